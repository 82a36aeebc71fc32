/*
 * Stand-in for the UnionPay (银联) plugin's payment screen com.unionpay.uppay.PayActivity.
 * It answers at once with extra "pay_result": "success" only if a test set UPPayAssistEx paid,
 * "fail" when no trade number was given, otherwise "cancel".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		String result;
		if (tn == null || tn.length() == 0) {
			result = "fail";
		} else if (UPPayAssistEx.paid) {
			result = "success";
		} else {
			result = "cancel";
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
