/*
 * Stand-in for the Allinpay (通联) payment screen opened by APPayAssistEx.startPay.
 * It answers at once with extra "result" = {"allinpay_pay_res":"allinpay_pay_success"} only if a test
 * set APPayAssistEx paid, otherwise {"allinpay_pay_res":"allinpay_pay_fail"}.
 */
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean success = false;
		try {
			// 订单报文必须是JSON
			new JSONObject(getIntent().getStringExtra("json"));
			success = APPayAssistEx.paid;
		} catch (Exception e) {
			success = false;
		}
		JSONObject result = new JSONObject();
		try {
			result.put("allinpay_pay_res", success ? "allinpay_pay_success" : "allinpay_pay_fail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent data = new Intent();
		data.putExtra("result", result.toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
