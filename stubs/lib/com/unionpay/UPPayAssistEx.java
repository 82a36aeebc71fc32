/*
 * Stand-in for the UnionPay (银联) mobile payment plugin's entry class com.unionpay.UPPayAssistEx.
 * It opens the given payment activity for a result; that activity answers through
 * onActivityResult with extra "pay_result". Unpaid (cancel/fail) unless a test sets paid = true.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** requestCode the payment screen answers with */
	public static final int REQUEST_CODE = 10;

	/** test hook: only a test sets this; default unpaid */
	public static volatile boolean paid = false;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
