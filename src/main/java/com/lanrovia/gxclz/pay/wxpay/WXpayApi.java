/*
 * Runs WeChat app payment in two steps. getPrepayId builds a signed XML unified order, posts it
 * through UnifiedOrder on a worker thread and reports the parsed reply to a handler. The caller
 * then passes that map to genPayReq, which signs a client request and sends it to the WeChat app.
 * Both signatures come from genSign over sorted keys plus Constants.API_KEY, and isWXAppInstalled
 * lets the caller check for the app first.
 */
package com.lanrovia.gxclz.pay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.lanrovia.gxclz.pay.cardpay.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.wxpay.UnifiedOrder;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

public class WXpayApi {

	// 预支付ID获取成功
	private static final int PREPAY_ID_GET_SUCCESS = 0;
	// 预支付ID获取失败
	private static final int PREPAY_ID_GET_FAIL = 1;
	// 预支付ID获取异常
	private static final int PREPAY_ID_GET_EXCEPTION = 2;

	/**
	 * 是否安装了微信
	 */
	public boolean isWXAppInstalled(Context context) {
		// Creates and registers a fresh API object on every call; nothing is kept between calls.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(Constants.APP_ID);
		return msgApi.isWXAppInstalled();
	}

	/**
	 * 统一下单获取预支付信息，结果发给handler：0 成功（obj为返回的Map），1 失败，2 异常
	 */
	public void getPrepayId(Activity activity, final Handler handler, final WXOrderModel order) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String entity = genProductArgs(order);
					// A network call, which is why this whole body runs off the main thread.
					String content = UnifiedOrder.post(entity);
					Map<String, String> result = decodeXml(content);
					// An empty reply makes decodeXml return null and is reported as failure (1).
					// Only return_code is tested here, and the caller receives the whole map to
					// check the other fields.
					if (result == null || !"SUCCESS".equals(result.get("return_code"))) {
						handler.sendEmptyMessage(PREPAY_ID_GET_FAIL);
						return;
					}
					// Sent with what = 0 and the reply map as obj.
					handler.obtainMessage(PREPAY_ID_GET_SUCCESS, result).sendToTarget();
				} catch (Exception e) {
					// Any exception is reported as what = 2, including a money string that does
					// not parse or is null.
					e.printStackTrace();
					handler.sendEmptyMessage(PREPAY_ID_GET_EXCEPTION);
				}
			}
		}).start();
	}

	/**
	 * 根据预支付信息生成支付请求并发给微信
	 */
	public void genPayReq(Activity activity, Map<String, String> result) {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = result.get("prepay_id");
		// A fixed value that must also appear in the client signature below.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		// Seconds since the epoch, so 1234567890123 ms gives "1234567890".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		// The TreeMap keeps keys in ascending order, which genSign relies on. These key names are
		// lowercase without underscores, unlike those of the order request.
		TreeMap<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		// Signed over the new nonce and timestamp, so each call produces a different sign.
		req.sign = genSign(signParams);

		IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
		msgApi.registerApp(Constants.APP_ID);
		msgApi.sendReq(req);
	}

	/**
	 * 统一下单请求报文
	 */
	private String genProductArgs(WXOrderModel order) {
		// 金额处理。元转分
		String total_fee = String.valueOf(Math.round(Double.valueOf(order.getMoney()) * 100));
		// total_fee is the yuan amount times 100, rounded to a whole number, so "19.9" gives 1990
		// even if the floating product lands just under it.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("appid", Constants.APP_ID);
		params.put("body", order.getProductName());
		params.put("mch_id", Constants.MCH_ID);
		params.put("nonce_str", genNonceStr());
		params.put("notify_url", order.getNotifyUrl());
		params.put("out_trade_no", order.getTradeNo());
		params.put("spbill_create_ip", "127.0.0.1");
		params.put("total_fee", total_fee);
		params.put("trade_type", "APP");
		// sign is computed before it is put in, so it is not part of its own input. The TreeMap
		// then sorts it among the other keys.
		params.put("sign", genSign(params));

		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// CDATA wraps each value so characters such as < or & in the body do not break the
			// XML.
			sb.append("<").append(entry.getKey()).append("><![CDATA[").append(entry.getValue()).append("]]></").append(entry.getKey()).append(">");
		}
		sb.append("</xml>");
		return sb.toString();
	}

	/**
	 * 签名：参数按键名排序拼成 k=v&...&key=API_KEY，MD5后转大写
	 */
	private String genSign(TreeMap<String, String> params) {
		// Sorted pairs become a=1&b=2& and then key= plus API_KEY, and MD5.signature turns that
		// text into uppercase hex.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		sb.append("key=").append(Constants.API_KEY);
		return MD5.signature(sb.toString());
	}

	private String genNonceStr() {
		Random random = new Random();
		// A random number below 10000 joined with the current milliseconds, hashed into 32 hex
		// characters.
		return MD5.signature(String.valueOf(random.nextInt(10000)) + System.currentTimeMillis());
	}

	/**
	 * 解析统一下单返回的XML
	 */
	private Map<String, String> decodeXml(String content) throws Exception {
		// An empty reply yields null, which getPrepayId reports as failure.
		if (content == null || content.length() == 0) {
			return null;
		}
		Map<String, String> xml = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(content));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// Every element except the root becomes a key with its text, and for a repeated name
			// the last one wins. nextText leaves the parser on the end tag, so the next call moves
			// past it.
			if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
				String name = parser.getName();
				xml.put(name, parser.nextText());
			}
			event = parser.next();
		}
		return xml;
	}
}
