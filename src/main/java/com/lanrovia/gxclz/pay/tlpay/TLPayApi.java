/*
 * Prepares an order for the payment plugin and launches it. createOrder checks the inputs, then
 * builds a JSON object and a query-style string holding the same fields in a fixed order. The
 * string, with the key appended, is MD5-hashed to upper-case hex and stored in the JSON as
 * signMsg. pay hands the JSON text to APPayAssistEx.startPay only when createOrder returned an
 * object.
 */
package com.lanrovia.gxclz.pay.tlpay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.allinpay.appayassistex.APPayAssistEx;
import com.lanrovia.gxclz.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TLPayApi {
	
	private static final String mMode = "00";
	
	private static final String merchantId = "YOUR_MERCHANT_ID";
	
	private static final String key = "YOUR_SIGN_KEY";
		
	/**
	 * 发起支付
	 * @param activity 当前activity
	 * @param notifyUrl 订单异步通知地址
	 * @param orderNo 订单号
	 * @param money 金额
	 */
	public void pay(Activity activity,String notifyUrl,String orderNo,String money){
		// null comes back only when an input is empty, and in that case the user has already seen
		// a toast.
		JSONObject data = createOrder(activity, notifyUrl, orderNo, money);

		if (null != data) {
			// 调用支付控件
			APPayAssistEx.startPay(activity, data.toString(), mMode);
		}
	}
	
	/**
	 * 生成支付所需订单
	 * @param activity 当前activity
	 * @param notifyUrl 订单异步通知地址
	 * @param orderNo 订单号
	 * @param money 金额
	 * 
	 * @return 返回支付数据信息
	 */
	public JSONObject createOrder(Activity activity,String notifyUrl,String orderNo,String money) {
		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String orderDatetime = format.format(new Date());
		
		// 订单报文
		JSONObject paaParams = new JSONObject();
		try {
			
			// Only emptiness is checked; a non-empty but non-numeric money string throws
			// NumberFormatException from the amount conversion, because only JSONException is
			// caught.
			if (StringUtils.isEmpty(notifyUrl)) {
				Toast.makeText(activity, "后台异步通知参数异常！", Toast.LENGTH_SHORT).show();
				return null;
			}
			if (StringUtils.isEmpty(orderNo)) {
				Toast.makeText(activity, "订单号参数异常！", Toast.LENGTH_SHORT).show();
				return null;
			}
			if (StringUtils.isEmpty(money)) {
				Toast.makeText(activity, "金额参数异常！", Toast.LENGTH_SHORT).show();
				return null;
			}
			
			// The order of fields appended to content is the signing order. key is appended last
			// to content but is never put into paaParams.
			String content = "inputCharset=1";
			paaParams.put("inputCharset", "1");
			
			content = content + "&receiveUrl="+notifyUrl;
			paaParams.put("receiveUrl", notifyUrl);
			
			content = content + "&version=v1.0";
			paaParams.put("version", "v1.0");
			
			content = content + "&signType=1";
			paaParams.put("signType", "1");
			
			content = content + "&merchantId="+merchantId;
			paaParams.put("merchantId", merchantId);
			
			content = content + "&orderNo="+orderNo;
			paaParams.put("orderNo", orderNo);
			
			// Converts yuan to fen: "0.1" gives 0.1*100 = 10.000000000000002, which Math.round
			// turns into 10.
			String amount= String.valueOf(Math.round(Double.valueOf(money)*100));
			content = content + "&orderAmount="+amount;
			paaParams.put("orderAmount", amount);
			
			content = content + "&orderCurrency=0";
			paaParams.put("orderCurrency", "0");
			
			content = content + "&orderDatetime="+orderDatetime;
			paaParams.put("orderDatetime", orderDatetime);
			
			content = content + "&productName="+orderNo;
			paaParams.put("productName", orderNo);
			
			content = content + "&payType="+"27";
			paaParams.put("payType", "27");
			
			content = content + "&key="+key;
			
			String signMsg = md5(content);
			
			Log.e("test", "md5Str:"+signMsg);
			
			// 签名
			paaParams.put("signMsg", signMsg);

		} catch (JSONException e) {
			// After a JSONException the partly filled paaParams is still returned, possibly
			// without signMsg.
			e.printStackTrace();
		}

		return paaParams;
	}
	
	/**
	 * Hashes the UTF-8 bytes with MD5 and hex-encodes them; the checked exceptions are rethrown
	 * unchecked, so callers never handle them.
	 */
	public String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		return hexString(hash);
	}

	/**
	 * 将字节数组转化为16进制字符串
	 * @param bytes 字节数组
	 * @return
	 */
	public String hexString(byte[] bytes) {
		// Two characters per byte, so a 16-byte MD5 digest becomes 32 characters; an empty array
		// gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(hexString(bytes[i]));
		}
		return sb.toString();
	}

	/**
	 * 将字节转化为16进制字符串
	 * @param b 字节
	 * @return
	 */
	public String hexString(byte b) {
		// b >>> 4 first widens the byte to a sign-extended int, so & 0x0F is needed to keep the
		// high nibble in 0..15; for example b = -1 gives "FF". Digits are upper-case.
		char[] digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		// 依次取字节高四位与低四位
		char[] array = { digit[(b >>> 4) & 0X0F], digit[b & 0X0F] };
		String s = new String(array);
		return s;
	}
	
}
