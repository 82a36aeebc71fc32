/*
 * Drives the co-brand card binding screen through its form and checks what ShopServer records for
 * the test account. screen() logs in, opens the card entry on the My tab and returns the screen
 * that click opened. bind() fills both number fields and taps confirm, and bindRefused() then
 * waits for a given dialog text. The tests cover a successful bind, the form's own checks shown as
 * toasts, and each refusal that comes back from the server, including the case where ShopServer's
 * bank link is switched off.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import standin.ShopServer;

/** Binding the co-brand card: My tab -> co-brand card screen. */
public class CoBrandCardTest extends AppTestBase {

	/**
	 * Every accepted bind uses this bank number. The format test shows that the same digits with
	 * the last one removed (18 digits instead of 19) are refused, so its length matters.
	 */
	private static final String BANK = "6222020200112233445";

	private Activity screen() {
		Activity main = startApp();
		login("zhangsan", "abc123");
		tab(main, "我的");
		main.findViewById(R.id.layout_co_brandcard).performClick();
		// The click opens the bind screen on top of main, and follow(main) returns that new
		// activity. The helpers fill in and read views on that activity, not on main.
		return follow(main);
	}

	private static void bind(Activity a, String bank, String card) {
		((TextView) a.findViewById(R.id.et_bankcard_no)).setText(bank);
		((TextView) a.findViewById(R.id.et_co_brandcard_no)).setText(card);
		a.findViewById(R.id.btn_confirm).performClick();
	}

	/**
	 * Server refusals arrive as a dialog only after the reply comes back, so this helper polls
	 * with idleUntil instead of reading the dialog text straight after the tap.
	 */
	private static void bindRefused(Activity a, String bank, String card, final String message) {
		bind(a, bank, card);
		idleUntil(() -> message.equals(shownDialogText()));
	}

	@Test
	public void bindsTheCoBrandCard() {
		Activity a = screen();
		bind(a, BANK, "600001");
		idleUntil(() -> "联名卡绑定成功！".equals(shownDialogText()));
		// The list is checked only after the success dialog is dismissed. At that point the input
		// layout must be GONE and the bound number shown, and ShopServer must hold it under the
		// "bank_card" key.
		latestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.layout_et).getVisibility());
		assertEquals("600001", ((TextView) a.findViewById(R.id.tv_brand_card)).getText().toString());
		assertEquals("600001", ShopServer.user("zhangsan").get("bank_card"));
	}

	@Test
	public void formChecksTheCardNumbers() {
		Activity a = screen();
		// Each form check fails before any request is sent, so the toast can be read right after
		// the click with no idle step. The checks run in the form's order on the same screen: an
		// empty bank number, a short bank number, an empty card number, then a card number that
		// contains a letter.
		bind(a, "", "600001");
		assertEquals("请输入银行卡号", latestToast());
		bind(a, "622202020011223344", "600001");
		assertEquals("银行卡号格式不正确", latestToast());
		bind(a, BANK, "");
		assertEquals("请输入联名卡号", latestToast());
		bind(a, BANK, "60000a");
		assertEquals("联名卡号格式不正确", latestToast());
	}

	@Test
	public void serverRefusalsAreShown() {
		Activity a = screen();
		bindRefused(a, BANK, "600002", "绑卡失败，银行卡号与联名卡号不一致，请重新绑定");
		bindRefused(a, "6222020200112233447", "600003", "绑卡失败，该卡已经与其它用户绑定，请重新绑定");
		bindRefused(a, BANK, "699999", "绑卡失败，请联系客户人员操作，谢谢！");
		// With the bank link down, even the card number that binds in the success test is refused
		// with the network-error message. The flag is set after the other refusals so that it
		// affects only this last attempt.
		ShopServer.setBankLinkDown(true);
		bindRefused(a, BANK, "600001", "绑卡失败，网络连接异常");
	}
}
