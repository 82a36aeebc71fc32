/*
 * Walks through the forgotten-password flow from the login screen: request an SMS code for a
 * mobile number, check the code to reach step 2, and set a new password. The code is read back
 * from ShopServer.vcodeFor, so the test types what the server issued. Logging in afterwards shows
 * that the old password is refused and the new one works. The second test covers an unknown mobile
 * number and a wrong code, after which step 2 stays hidden.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lanrovia.gxclz.app.SystemConfig;

import org.junit.Test;

import standin.ShopServer;

/** Forgotten password, from the login screen: code by SMS, check it, set a new password. */
public class PasswordTest extends AccountTestBase {

	@Test
	public void forgottenPasswordIsSetAnewWithTheTextedCode() {
		Activity login = open(myTab(), R.id.layout_unlogin);
		final Activity forget = open(login, R.id.tv_forget_psw);
		type(forget, R.id.et_mobile, "13800138000");
		click(forget, R.id.btn_get_vcode);
		awaitDialog("验证码已发送，请留意查收你的手机短信");
		press(R.id.positiveButton);
		type(forget, R.id.et_vcode, ShopServer.vcodeFor("13800138000"));
		click(forget, R.id.btn_next);
		// Step 2 is shown only after the server accepts the code, so the test waits for it, and
		// step 1 must be hidden by then.
		idleUntil(() -> forget.findViewById(R.id.layout_step2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, forget.findViewById(R.id.layout_step1).getVisibility());
		type(forget, R.id.et_new_psw, "new456");
		type(forget, R.id.et_new_psw_repeat, "new456");
		click(forget, R.id.btn_confirm);
		awaitDialog("密码设置成功，马上去登录");
		press(R.id.positiveButton);
		assertTrue(forget.isFinishing());

		// Logging in with the old password first shows that the server really replaced it, not
		// only the screen.
		type(login, R.id.et_account, "zhangsan");
		type(login, R.id.et_psw, "abc123");
		click(login, R.id.btn_login);
		awaitDialog("用户名或密码错误");
		press(R.id.positiveButton);
		type(login, R.id.et_psw, "new456");
		click(login, R.id.btn_login);
		idleUntil(() -> SystemConfig.isLogin);
	}

	@Test
	public void unknownMobileAndWrongCodeAreRefused() {
		Activity forget = open(open(myTab(), R.id.layout_unlogin), R.id.tv_forget_psw);
		type(forget, R.id.et_mobile, "13912345678");
		click(forget, R.id.btn_get_vcode);
		awaitDialog("手机号码不存在");
		press(R.id.positiveButton);
		type(forget, R.id.et_mobile, "13800138000");
		// In this test no code was requested for 13800138000, so the code typed here is refused
		// and the flow stays on step 1.
		type(forget, R.id.et_vcode, "000000");
		click(forget, R.id.btn_next);
		awaitDialog("验证码不正确");
		assertEquals(View.GONE, forget.findViewById(R.id.layout_step2).getVisibility());
	}
}
