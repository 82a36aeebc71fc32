/*
 * Stand-in for the Alipay (支付宝) mobile SDK's com.alipay.sdk.app.PayTask.
 * pay(orderInfo) answers "resultStatus={6001};memo={用户取消};result={}" (cancelled)
 * unless a test sets paid = true, then "resultStatus={9000};...".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** test hook: only a test sets this; default unpaid */
	public static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (paid && orderInfo != null && orderInfo.length() > 0) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
