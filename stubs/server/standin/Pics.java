package standin;

/*
 * Stand-in for the shop server's static images (goods, category, banner pictures and
 * /Apps/Uploads/adMobileArea.jpg): small solid-colour pictures drawn in memory.
 */

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Pics {

	private static final Map<String, byte[]> CACHE = new HashMap<String, byte[]>();

	private Pics() {
	}

	/** A 160x160 picture in one colour derived from name; format "png" or "jpg". */
	static synchronized byte[] make(String name, String format) throws IOException {
		String key = format + ":" + name;
		byte[] b = CACHE.get(key);
		if (b != null) return b;
		System.setProperty("java.awt.headless", "true");
		int h = name.hashCode();
		int rgb = 0x404040 | (h & 0xBFBFBF);
		BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 160; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format.equals("jpg") ? "jpeg" : "png", out);
		b = out.toByteArray();
		CACHE.put(key, b);
		return b;
	}
}
