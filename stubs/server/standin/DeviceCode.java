package standin;

/*
 * Stand-in server side of the app's device_code (utils/NetUtils.getActKey):
 * reads the IMEI and uid back out of the key the app sends.
 */

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeviceCode {

	private static final Pattern ORIGIN = Pattern.compile("^dc=(.*)\\|dt=ad\\|ui=(.*)$", Pattern.DOTALL);

	private DeviceCode() {
	}

	/** Returns {imei, uid}, or null when the key cannot be read. */
	static String[] decode(String key) {
		if (key == null) return null;
		// '+' arrives raw in GET queries and is read back as a space; line breaks are padding noise.
		String k = key.replace(' ', '+').replaceAll("\\s", "");
		if (k.isEmpty()) return null;
		String s;
		try {
			s = new String(Base64.getDecoder().decode(k), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (s.isEmpty()) return null;
		String origin = new StringBuilder(s.substring(0, s.length() - 1)).reverse().toString() + s.charAt(s.length() - 1);
		Matcher m = ORIGIN.matcher(origin);
		return m.matches() ? new String[] {m.group(1), m.group(2)} : null;
	}

	/** The key the app builds for uid and imei (what getActKey returns, trailing newline included). */
	static String encode(String uid, String imei) {
		String origin = "dc=" + imei + "|dt=ad|ui=" + uid;
		String s = new StringBuilder(origin.substring(0, origin.length() - 1)).reverse().toString()
				+ origin.charAt(origin.length() - 1);
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)) + "\n";
	}
}
