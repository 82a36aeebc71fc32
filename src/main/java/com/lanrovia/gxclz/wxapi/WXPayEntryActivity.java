/*
 * Receives payment results: onCreate and onNewIntent pass the launching intent to
 * IWXAPI.handleIntent, which reports back through onResp. The shared Constants.type chooses
 * between recharge and goods-order wording for the title and the success text. A successful
 * recharge also calls ChargeActivity.paySuccess.
 */
package com.lanrovia.gxclz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.ChargeActivity;
import com.lanrovia.gxclz.pay.wxpay.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private TextView tv_title, tv_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wxpay_result);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_message = (TextView) findViewById(R.id.tv_message);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 1表示充值订单，2表示商品订单
		tv_title.setText(Constants.type == 1 ? "充值结果" : "支付结果");

		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the activity is reused for a new result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK counts as paid. Every code other than ERR_OK and ERR_USER_CANCEL shows the
		// failure text.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			if (Constants.type == 1) {
				tv_message.setText("支付成功，正在充值");
				ChargeActivity.paySuccess();
			} else {
				tv_message.setText("订单支付成功");
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			tv_message.setText("支付取消！");
		} else {
			tv_message.setText("支付失败！");
		}
	}
}
