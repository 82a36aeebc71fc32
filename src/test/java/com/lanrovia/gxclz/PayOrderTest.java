/*
 * Pays a new order on the pay screen with each payment way and checks the screen's dialogs and
 * toasts, the screens it starts, and the order status on ShopServer. payScreen() logs in, places a
 * 20.40 order and launches PayActivity with the same extras checkout would pass. pay() chooses a
 * way and taps pay, while payThroughSdk() taps pay and returns the SDK's answer through the
 * activity result. Each SDK class answers unpaid until its static paid flag is set, so every test
 * shows the unpaid answer first and then the paid one.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.allinpay.appayassistex.APPayAssistEx;
import com.lanrovia.gxclz.activity.PayActivity;
import com.lanrovia.gxclz.activity.ShopCloseMsgActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;

import standin.CardGateway;
import standin.ShopServer;

/** Paying an order on the pay screen, by each way; the payment stand-ins answer unpaid unless a test sets them paid. */
public class PayOrderTest extends AppTestBase {

	/**
	 * The card that CardGateway charges for balance payments. The balance test gives it funds, and
	 * the refusal test leaves it without any.
	 */
	static final String CARD = "8668083660000000001";
	/**
	 * Set by payScreen(), so the tests can look up this order's status and amount on ShopServer.
	 */
	private String sn;

	/** Logs in and opens the pay screen for a new 20.40 order with the extras checkout passes. */
	private Activity payScreen() {
		login("zhangsan", "abc123");
		sn = ShopServer.placeOrder("zhangsan", 14, 3);
		// The total is taken from ShopServer.orderMoney, so the screen shows the amount the server
		// holds.
		return launch(new Intent(app(), PayActivity.class).putExtra("order_no", sn).putExtra("total_money", ShopServer.orderMoney(sn)));
	}

	/** Chooses a way of paying and taps the pay button. */
	private static void pay(Activity pay, int way) {
		pay.findViewById(way).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
	}

	/** Taps the pay button and hands the SDK stand-in's answer back. */
	private static void payThroughSdk(Activity pay) {
		pay.findViewById(R.id.btn_pay).performClick();
		answerForResult(pay);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void balanceCardPaysTheOrderThroughTheGateway() {
		CardGateway.setBalance(CARD, 10000);
		Activity pay = payScreen();
		assertEquals("20.40元", text(pay, R.id.tv_pay_money));
		pay(pay, R.id.layout_pay_remain);
		assertEquals("余额支付", text(pay, R.id.tv_pay_way));
		idleUntil(() -> "订单支付成功".equals(shownDialogText()));
		idleUntil(() -> ShopServer.orderStatus(sn) == 2);
		// The balance is kept in cents: 10000 - 2040 (20.40) = 7960. The order moves to status 2
		// once it is paid.
		assertEquals(7960, CardGateway.getBalance(CARD));
	}

	@Test
	public void payScreenRefusals() {
		Activity pay = payScreen();
		pay(pay, R.id.layout_pay_remain);
		idleUntil(() -> "余额不足".equals(shownDialogText()));
		// A refused balance payment leaves the order at status 1.
		assertEquals(1, ShopServer.orderStatus(sn));
		// The refusals come in order: insufficient balance, then a payment status error once the
		// server already marks the order paid, then the shop-closed screen once the shop is
		// closed.
		ShopServer.markPaid(sn);
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> "支付状态不正常".equals(shownDialogText()));
		ShopServer.setShopClosed(true, "店休");
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertTrue(follow(pay) instanceof ShopCloseMsgActivity);
	}

	@Test
	public void unionPayAnswersThroughActivityResult() {
		Activity pay = payScreen();
		// Before any way is chosen, the screen shows the default way, and the pay button uses it.
		assertEquals("银联支付", text(pay, R.id.tv_pay_way));
		payThroughSdk(pay);
		assertEquals("支付取消！", latestToast());
		// The static paid flag switches the SDK's answer from cancelled to paid for the next
		// payment.
		UPPayAssistEx.paid = true;
		payThroughSdk(pay);
		assertEquals("订单支付成功", shownDialogText());
	}

	@Test
	public void allinpayAnswersThroughActivityResult() {
		Activity pay = payScreen();
		pay.findViewById(R.id.layout_pay_tl).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		// The amount in the JSON request is in cents, so 20.40 becomes "2040".
		assertTrue(shadowOf(pay).peekNextStartedActivityForResult().intent.getStringExtra("json").contains("\"orderAmount\":\"2040\""));
		answerForResult(pay);
		assertEquals("支付失败！", latestToast());
		APPayAssistEx.paid = true;
		payThroughSdk(pay);
		assertEquals("订单支付成功", shownDialogText());
	}

	@Test
	public void alipayAnswersThroughTheHandler() {
		Activity pay = payScreen();
		// This way answers through a handler instead of an activity result, so the test polls for
		// the toast and then for the success dialog.
		pay(pay, R.id.layout_pay_ali);
		idleUntil(() -> "支付取消".equals(latestToast()));
		PayTask.paid = true;
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> "订单支付成功".equals(shownDialogText()));
	}

	@Test
	public void weChatPayShowsItsResultScreen() {
		Activity pay = payScreen();
		pay(pay, R.id.layout_pay_wx);
		// When no app is installed, the dialog appears at once without any request. After
		// wxAppInstalled is set, the result screen shows the cancelled message, and after paid is
		// set it shows the success message.
		assertEquals("你的手机没有安装微信", shownDialogText());
		WXAPIFactory.wxAppInstalled = true;
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Activity result = follow(pay);
		assertEquals("支付结果", text(result, R.id.tv_title));
		assertEquals("支付取消！", text(result, R.id.tv_message));
		WXAPIFactory.paid = true;
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals("订单支付成功", text(follow(pay), R.id.tv_message));
	}
}
