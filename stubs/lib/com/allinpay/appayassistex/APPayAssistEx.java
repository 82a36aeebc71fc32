/*
 * Stand-in for the Allinpay (通联) payment assistant com.allinpay.appayassistex.APPayAssistEx.
 * startPay opens APPayActivity (stand-in screen) for requestCode 1356; it answers with extra "result",
 * a JSON text whose "allinpay_pay_res" is "allinpay_pay_fail" unless a test sets paid = true.
 */
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;

public class APPayAssistEx {

	/** requestCode the payment screen answers with */
	public static final int REQUESTCODE = 1356;

	/** test hook: only a test sets this; default unpaid */
	public static volatile boolean paid = false;

	public static void startPay(Activity activity, String json, String mode) {
		Intent intent = new Intent(activity, APPayActivity.class);
		intent.putExtra("json", json);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUESTCODE);
	}
}
