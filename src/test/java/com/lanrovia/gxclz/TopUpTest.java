/*
 * Tops up the balance card from the Pay tab. The amount grid is loaded from the server, the chosen
 * amount leads to ChargeActivity, and payment goes through WXAPIFactory's static flags. The
 * recharge order is then followed in ShopServer and the card's balance in CardGateway. The second
 * test marks an order paid behind the app's back and shows that revisiting the Pay tab credits it
 * exactly once. The last test removes the prepay card and checks that both top-up and balance
 * payment are refused.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.ChargeActivity;
import com.lanrovia.gxclz.activity.PayActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import standin.CardGateway;
import standin.ShopServer;

/** Topping up the balance card from the Pay tab. */
public class TopUpTest extends AppTestBase {

	/**
	 * This is set by payTab and used by text and chargeScreen, so payTab must run first.
	 */
	private Activity main;

	/** Main tabs, logged in, on the Pay tab with its amounts loaded. */
	private GridView payTab() {
		main = startApp();
		login("zhangsan", "abc123");
		tab(main, "充值");
		final GridView grid = (GridView) main.findViewById(R.id.gv_money_choose);
		// The wait ends when the four amounts from the server are in the grid.
		idleUntil(() -> grid.getAdapter().getCount() == 4);
		return grid;
	}

	private static void choose(GridView grid, int position) {
		// The click is made with a freshly built view for that position, since the grid may not
		// have laid out children.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Opens the charge screen for the amount at this position. */
	private Activity chargeScreen(GridView grid, int position) {
		choose(grid, position);
		main.findViewById(R.id.btn_pay).performClick();
		Activity charge = follow(main);
		assertTrue(charge instanceof ChargeActivity);
		return charge;
	}

	@Test
	public void chooseAnAmountAndPayItByWeChat() {
		GridView grid = payTab();
		assertEquals("99元", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_price)).getText().toString());
		assertEquals(PayOrderTest.CARD, text(R.id.tv_money_account));
		// The amount at position 3 has too few cards available, so a dialog is shown and no screen
		// opens.
		choose(grid, 3);
		main.findViewById(R.id.btn_pay).performClick();
		assertEquals("充值卡数量不足", shownDialogText());
		final Activity charge = chargeScreen(grid, 1);
		assertEquals("99.0元", text(R.id.tv_actual_pay));
		// Paying 99.0 credits 128.2.
		assertEquals("128.2元", text(R.id.tv_actual_money));
		// While paid is unset, the payment reports a cancel, and the recharge order stays pending.
		WXAPIFactory.wxAppInstalled = true;
		charge.findViewById(R.id.layout_pay_wx).performClick();
		charge.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> shadowOf(charge).peekNextStartedActivity() != null);
		Activity result = follow(charge);
		assertEquals("充值结果", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("支付取消！", ((TextView) result.findViewById(R.id.tv_message)).getText().toString());
		assertEquals("pending", ShopServer.rechargeState(ShopServer.lastRechargeOrderId()));
		WXAPIFactory.paid = true;
		charge.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> shadowOf(charge).peekNextStartedActivity() != null);
		result = follow(charge);
		assertEquals("支付成功，正在充值", ((TextView) result.findViewById(R.id.tv_message)).getText().toString());
		idleUntil(() -> "充值成功".equals(shownDialogText()));
		idleUntil(() -> "credited".equals(ShopServer.rechargeState(ShopServer.lastRechargeOrderId())));
		// The gateway balance is 12820 hundredths, which is 128.2 from the single credit.
		assertEquals(12820, CardGateway.getBalance(PayOrderTest.CARD));
	}

	@Test
	public void paidRechargeIsCreditedOnceThroughRechargeSpecial() {
		GridView grid = payTab();
		Activity charge = chargeScreen(grid, 1);
		charge.findViewById(R.id.btn_pay).performClick();
		// The payment is answered with a cancel, yet the order is then marked paid on the server.
		answerForResult(charge);
		assertEquals("支付取消！", latestToast());
		final String orderid = ShopServer.lastRechargeOrderId();
		ShopServer.markPaid(orderid);
		// Leaving and returning to the Pay tab makes it look at the paid order and credit it.
		tab(main, "首页");
		tab(main, "充值");
		idleUntil(() -> "credited".equals(ShopServer.rechargeState(orderid)));
		idleUntil(() -> "¥128.2元".equals(text(R.id.tv_money_remain)));
		// A second visit must not credit it again, as the count of top-up requests to CardGateway
		// shows.
		tab(main, "首页");
		tab(main, "充值");
		settle();
		int topUps = 0;
		for (java.util.Map<String, String> r : CardGateway.getRequests()) {
			topUps += "allinpay.ppcs.cardsingletopup.add".equals(r.get("method")) ? 1 : 0;
		}
		assertEquals(1, topUps);
		assertEquals(12820, CardGateway.getBalance(PayOrderTest.CARD));
	}

	@Test
	public void withoutABalanceAccountNothingCanBeToppedUpOrPaid() {
		// The card is taken away before start, so the Pay tab finds no balance account.
		ShopServer.takePrepayCard("zhangsan");
		payTab();
		assertEquals("你还没有余额账号", shownDialogText());
		main.findViewById(R.id.btn_pay).performClick();
		assertEquals("你还没有余额账号！", latestToast());
		// PayActivity is launched directly with order extras to show that paying by balance is
		// refused without a card number.
		Activity pay = launch(new Intent(app(), PayActivity.class).putExtra("order_no", "1").putExtra("total_money", "1.00"));
		pay.findViewById(R.id.layout_pay_remain).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		assertEquals("你还没有余额卡号", shownDialogText());
	}
}
