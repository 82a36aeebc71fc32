/*
 * Opens the payment plugin's PayActivity for the transaction number tn in mode "00", with no extra
 * arguments.
 */
package com.lanrovia.gxclz.pay.unionpay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionpayApi {
	
	private final String mMode="00";
	
	public void pay(Activity activity,String tn){
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mMode);
	}
	
}
