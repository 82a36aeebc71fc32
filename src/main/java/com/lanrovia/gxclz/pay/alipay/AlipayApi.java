/*
 * Builds the order parameter string from an AliOrderModel and hands it to the payment SDK on a new
 * thread, then posts the raw result string of the SDK to the given handler. PayResult can split
 * that string into its parts. The handler must be bound to a looper that reads messages with what
 * = 1.
 */
package com.lanrovia.gxclz.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class AlipayApi {

	// 商户PID
	private static final String PARTNER = "YOUR_ALI_PARTNER";
	// 商户收款账号
	private static final String SELLER = "YOUR_ALI_SELLER";

	// 支付结果消息
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * 调用支付宝SDK支付，结果以 what=1、obj=结果字符串 发给handler
	 * @param activity 当前activity
	 * @param handler 接收支付结果
	 * @param order 订单信息
	 */
	public void pay(final Activity activity, final Handler handler, AliOrderModel order) {
		// Built on the calling thread before the worker starts, so the order is read only once.
		final String orderInfo = getOrderInfo(order);

		// 支付接口会阻塞，必须在子线程中调用
		Thread payThread = new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				// Blocks until the SDK finishes, then returns its result text.
				String result = payTask.pay(orderInfo);

				// obtainMessage targets this handler, so the result is handled on the handler's
				// thread, not this worker.
				Message msg = handler.obtainMessage();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		payThread.start();
	}

	/**
	 * 生成订单信息
	 */
	private String getOrderInfo(AliOrderModel order) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + order.getTradeNo() + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + order.getProductName() + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + order.getProductDescription() + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + order.getMoney() + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + order.getNotifyUrl() + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		// Pairs are joined with & and every value sits in double quotes, for example
		// partner="…"&seller_id="…", followed by the fixed service, payment type, charset and
		// timeout pairs.
		return orderInfo;
	}
}
