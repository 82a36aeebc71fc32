/*
 * Checks that the My and Pay tabs show the card balance set in CardGateway, and that returning to
 * My shows a changed balance.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import standin.CardGateway;

/** The Pay and My tabs show the balance the card gateway keeps for the user's card. */
public class CardBalanceTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myAndPayTabsShowTheCardBalance() {
		// 12345 is shown as ¥123.45, and 500 further down as ¥5.0, so the balance is held in
		// hundredths.
		CardGateway.setBalance(PayOrderTest.CARD, 12345);
		final Activity main = startApp();
		login("zhangsan", "abc123");
		tab(main, "我的");
		// The balance arrives asynchronously, so the test waits for the exact label text.
		idleUntil(() -> "余额：¥123.45元".equals(text(main, R.id.tv_remain_money)));
		tab(main, "充值");
		assertEquals("¥123.45元", text(main, R.id.tv_money_remain));
		CardGateway.setBalance(PayOrderTest.CARD, 500);
		tab(main, "我的");
		// Passes only if switching back to My fetches the balance again rather than keeping
		// 123.45.
		idleUntil(() -> "余额：¥5.0元".equals(text(main, R.id.tv_remain_money)));
	}
}
