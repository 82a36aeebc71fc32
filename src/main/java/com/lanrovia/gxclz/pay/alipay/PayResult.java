/*
 * Splits the result text on ';' and, for parts starting with resultStatus or memo, keeps the text
 * between key={ and the last }. Missing or malformed parts leave the empty defaults.
 */
package com.lanrovia.gxclz.pay.alipay;

/**
 * 解析支付宝SDK返回的结果字符串：resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	private String resultStatus = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	/**
	 * Uses the last brace, so a value that itself contains } is kept whole. For example,
	 * memo={a}b} gives "a}b", resultStatus={42} gives "42", and resultStatus=42 gives "" because
	 * the prefix is missing.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		// This check catches a part with no closing brace after the prefix, where substring would
		// otherwise throw.
		if (start < 0 || end < start + prefix.length()) {
			return "";
		}
		return content.substring(start + prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
