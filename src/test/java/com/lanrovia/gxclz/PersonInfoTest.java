/*
 * Drives the personal-data screens reached from the My tab after a real login, and checks each
 * change in three places: the screen, the record ShopServer keeps and the app's own state
 * (SystemConfig.loginUserModel and stored preferences). Every test builds the screen chain with
 * personInfo, opens one edit form, types, confirms and waits for the dialog. The refusal tests
 * show that local checks answer with a toast, while refusals from the server answer with a dialog
 * and leave the server record untouched.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.app.SystemConfig;

import org.junit.Test;

import standin.ShopServer;

/** Personal data from the My tab: shown, and password, e-mail and mobile changed. */
public class PersonInfoTest extends AccountTestBase {

	/**
	 * The main screen is captured before login so that, once the logged-in state is set and
	 * backToMain(null) has run, viewId is tapped on that same screen. The account may be a user
	 * name or a mobile number, and the password is always abc123.
	 */
	private Activity personInfo(int viewId, String account) {
		MainTabActivity main = myTab();
		login(account, "abc123");
		backToMain(null);
		return open(main, viewId);
	}

	@Test
	public void myTabNameShowsThePersonalData() {
		// The expected values are zhangsan's record in ShopServer, and the password field shows
		// the plain password.
		Activity info = personInfo(R.id.tv_member_name, "zhangsan");
		assertEquals("zhangsan", text(info, R.id.tv_account));
		assertEquals("13800138000", text(info, R.id.tv_mobile));
		assertEquals("zhangsan@example.com", text(info, R.id.tv_email));
		assertEquals("abc123", text(info, R.id.tv_psw));
	}

	@Test
	public void changePassword() {
		// There are two hops: ib_edit opens the info screen and iv_edit_psw opens the password
		// form on it.
		Activity reset = open(personInfo(R.id.ib_edit, "zhangsan"), R.id.iv_edit_psw);
		type(reset, R.id.et_old_psw, "abc123");
		type(reset, R.id.et_new_psw, "new456");
		type(reset, R.id.et_new_psw_repeat, "new456");
		click(reset, R.id.btn_confirm);
		awaitDialog("密码修改成功");
		press(R.id.positiveButton);
		assertTrue(reset.isFinishing());
		// After the change, the new password must be in the server record and in the logged-in
		// model, and no "psw" preference may be stored.
		assertEquals("new456", ShopServer.user("zhangsan").get("password"));
		assertEquals("new456", SystemConfig.loginUserModel.getPsw());
		assertNull(pref("psw"));
	}

	@Test
	public void passwordChangeChecksAndWrongOldPassword() {
		// The checks fire in a fixed order: a mismatched repeat first, then a new password equal
		// to the old one. Both are toasts, so neither reaches the server.
		Activity reset = open(personInfo(R.id.ib_edit, "zhangsan"), R.id.iv_edit_psw);
		type(reset, R.id.et_old_psw, "abc123");
		type(reset, R.id.et_new_psw, "new456");
		type(reset, R.id.et_new_psw_repeat, "new457");
		click(reset, R.id.btn_confirm);
		assertEquals("两次输入的密码不一致", latestToast());
		// The repeat now matches, but the new password equals the old abc123, so the second local
		// check fires.
		type(reset, R.id.et_new_psw, "abc123");
		type(reset, R.id.et_new_psw_repeat, "abc123");
		click(reset, R.id.btn_confirm);
		assertEquals("新密码与原密码一致", latestToast());
		// With the old password abc124 and the new one abc123 they differ locally, so the request
		// goes out and the server refuses the old password.
		type(reset, R.id.et_old_psw, "abc124");
		click(reset, R.id.btn_confirm);
		awaitDialog("旧密码错误");
		assertEquals("abc123", ShopServer.user("zhangsan").get("password"));
	}

	@Test
	public void changeEmail() {
		Activity reset = open(personInfo(R.id.ib_edit, "zhangsan"), R.id.iv_edit_email);
		type(reset, R.id.et_email, "zhang.san@mail.cn");
		click(reset, R.id.btn_confirm);
		awaitDialog("验证邮件已发出，请留意你的邮箱");
		press(R.id.positiveButton);
		assertTrue(reset.isFinishing());
		// The new address is already in the server record once the dialog is confirmed.
		assertEquals("zhang.san@mail.cn", ShopServer.user("zhangsan").get("email"));
	}

	@Test
	public void malformedAndTakenEmailAreRefused() {
		Activity reset = open(personInfo(R.id.ib_edit, "zhangsan"), R.id.iv_edit_email);
		type(reset, R.id.et_email, "zs@");
		click(reset, R.id.btn_confirm);
		assertEquals("请输入正确的邮箱", latestToast());
		type(reset, R.id.et_email, "lisi@example.com");
		click(reset, R.id.btn_confirm);
		awaitDialog("邮箱已经存在");
		assertEquals("zhangsan@example.com", ShopServer.user("zhangsan").get("email"));
	}

	@Test
	public void changeMobileWithTheTextedCode() {
		// The login here uses the mobile number, which is why the stored "account" preference must
		// follow the new number afterwards.
		final Activity reset = open(personInfo(R.id.ib_edit, "13800138000"), R.id.iv_edit_mobile);
		type(reset, R.id.et_mobile, "13912345678");
		click(reset, R.id.btn_get_vcode);
		awaitDialog("验证码已发送，请留意查收你的手机短信");
		final Button getCode = (Button) reset.findViewById(R.id.btn_get_vcode);
		// A disabled get-code button means the countdown has started, and that is awaited before
		// the dialog is dismissed.
		idleUntil(() -> !getCode.isEnabled());
		press(R.id.positiveButton);
		// vcodeFor returns the code the server issued for that number, so the test types the real
		// code.
		type(reset, R.id.et_vcode, ShopServer.vcodeFor("13912345678"));
		click(reset, R.id.btn_confirm);
		awaitDialog("手机号码已成功修改");
		press(R.id.positiveButton);
		assertTrue(reset.isFinishing());
		assertEquals("13912345678", SystemConfig.loginUserModel.getMobilePhone());
		assertEquals("13912345678", pref("account"));
		// The server record, now looked up by the new number, still belongs to zhangsan.
		assertEquals("zhangsan", ShopServer.user("13912345678").get("user_name"));
	}

	@Test
	public void registeredMobileAndWrongCodeAreRefused() {
		Activity reset = open(personInfo(R.id.ib_edit, "zhangsan"), R.id.iv_edit_mobile);
		// 13900139000 is already registered, so the server refuses at the code request and no code
		// is issued.
		type(reset, R.id.et_mobile, "13900139000");
		click(reset, R.id.btn_get_vcode);
		awaitDialog("该手机号码已注册");
		press(R.id.positiveButton);
		// The number is now free, but 000000 was never issued for it, so the confirm is refused.
		type(reset, R.id.et_mobile, "13912345678");
		type(reset, R.id.et_vcode, "000000");
		click(reset, R.id.btn_confirm);
		awaitDialog("验证码不正确");
		assertFalse(ShopServer.user("zhangsan").get("mobile_phone").equals("13912345678"));
	}
}
