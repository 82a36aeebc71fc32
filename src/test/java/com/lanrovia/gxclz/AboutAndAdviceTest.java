/*
 * Tests the My tab's feedback and about-us screens against ShopServer. Feedback text must reach
 * the server unchanged, and a logged-out user is sent to the login screen. Blank feedback is
 * refused with a toast. The about page shows the server's text, unless that text is empty.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanrovia.gxclz.activity.LoginActivity;
import com.lanrovia.gxclz.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ShopServer;

/** Help and advice (feedback) and about us, from the My tab. */
public class AboutAndAdviceTest extends AccountTestBase {

	@Test
	public void feedbackIsSent() {
		MainTabActivity main = myTab();
		login("zhangsan", "abc123");
		Activity help = open(main, R.id.layout_my_help);
		// The & and = characters must arrive unchanged, as the last assertion checks.
		type(help, R.id.et_help_advice, "希望增加晚间配送时段&周末=8#");
		click(help, R.id.btn_confirm);
		awaitDialog("您的意见已提交，我们会认真处理，感谢您对我们的支持！");
		press(R.id.positiveButton);
		assertTrue(help.isFinishing());
		assertEquals("希望增加晚间配送时段&周末=8#", ShopServer.lastFeedback());
	}

	@Test
	public void feedbackNeedsALoginAndAText() {
		MainTabActivity main = myTab();
		click(main, R.id.layout_my_help);
		awaitDialog("你还未登录，请先登录");
		press(R.id.positiveButton);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login("zhangsan", "abc123");
		Activity help = open(main, R.id.layout_my_help);
		// The input is only spaces, which StringUtils.isEmpty alone would not reject, so the
		// screen must trim the input before checking.
		type(help, R.id.et_help_advice, "   ");
		click(help, R.id.btn_confirm);
		assertEquals("请输入您的意见或建议", latestToast());
		// Letting pending work run first makes the null check show that nothing was sent, not that
		// nothing was sent yet.
		settle();
		assertNull(ShopServer.lastFeedback());
	}

	@Test
	public void aboutUsShowsTheServersText() {
		ShopServer.setAboutUs("社区生鲜，当日送达");
		final Activity about = open(myTab(), R.id.layout_about_us);
		idleUntil(() -> "社区生鲜，当日送达".equals(text(about, R.id.tv_about_us)));
	}

	@Test
	public void emptyAboutUsKeepsTheLayoutText() {
		ShopServer.setAboutUs("");
		Activity about = open(myTab(), R.id.layout_about_us);
		// Waits for the latest dialog to close, meaning the request has finished, before checking
		// that the layout's own text was kept.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(about.getString(R.string.about_us_info), text(about, R.id.tv_about_us));
	}
}
