/*
 * Stand-in for the WeChat Pay merchant "unified order" web service (POST /pay/unifiedorder, XML in, XML out),
 * which gives the prepay_id an app pays with. It moves no money: it answers an order that has
 * out_trade_no and a positive total_fee with return_code/result_code SUCCESS and a new prepay_id,
 * anything else with result_code FAIL and err_code_des. The signature is not checked.
 */
package com.tencent.wxpay;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnifiedOrder {

	private static final Pattern FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</\\1>", Pattern.DOTALL);
	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

	public static String post(String xml) {
		Map<String, String> req = new HashMap<String, String>();
		String body = xml == null ? "" : xml.replaceFirst("^\\s*<xml>", "").replaceFirst("</xml>\\s*$", "");
		Matcher m = FIELD.matcher(body);
		while (m.find()) {
			req.put(m.group(1), m.group(2));
		}

		StringBuilder sb = new StringBuilder("<xml>");
		append(sb, "return_code", "SUCCESS");
		append(sb, "return_msg", "OK");
		append(sb, "appid", req.get("appid"));
		append(sb, "mch_id", req.get("mch_id"));
		append(sb, "nonce_str", req.get("nonce_str"));
		long fee = -1;
		try {
			fee = Long.parseLong(req.get("total_fee"));
		} catch (Exception e) {
			fee = -1;
		}
		String tradeNo = req.get("out_trade_no");
		if (tradeNo == null || tradeNo.length() == 0 || fee <= 0) {
			append(sb, "result_code", "FAIL");
			append(sb, "err_code", "PARAM_ERROR");
			append(sb, "err_code_des", tradeNo == null || tradeNo.length() == 0 ? "缺少参数out_trade_no" : "total_fee参数错误");
		} else {
			append(sb, "result_code", "SUCCESS");
			append(sb, "trade_type", "APP");
			append(sb, "prepay_id", "wx" + SEQ.incrementAndGet());
		}
		sb.append("</xml>");
		return sb.toString();
	}

	private static void append(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append("><![CDATA[").append(value == null ? "" : value).append("]]></").append(name).append('>');
	}
}
