/*
 * Checks logging in from the My tab, logging out, and the forced logout that happens when the
 * account logs in on another device. It uses AccountTestBase's helpers to open screens, type,
 * click, wait for dialogs and read preferences. Login state is read from SystemConfig's static
 * fields (isLogin, ACTKEY, loginUserModel), and the server side from ShopServer.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrovia.gxclz.activity.LoginActivity;
import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.app.SystemConfig;

import org.junit.Test;

import standin.ShopServer;

/** Log in from the My tab, log out, and the logout forced by a login on another device. */
public class LoginTest extends AccountTestBase {

	@Test
	public void loginFromMyTabShowsTheUserAndRemembersTheAccount() {
		MainTabActivity main = myTab();
		Activity login = open(main, R.id.layout_unlogin);
		type(login, R.id.et_account, "zhangsan");
		type(login, R.id.et_psw, "abc123");
		click(login, R.id.btn_login);
		// Login completes after the server replies, so the test polls isLogin instead of checking
		// it right after the click.
		idleUntil(() -> SystemConfig.isLogin);
		assertTrue(login.isFinishing());
		assertEquals(ShopServer.deviceCode("10001", SystemConfig.IMEI), SystemConfig.ACTKEY);
		assertFalse(ShopServer.queried("abc123"));
		backToMain(null);
		assertEquals("zhangsan", text(main, R.id.tv_member_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_logout).getVisibility());

		// A fresh login screen is prefilled with the saved account but not the password, and no
		// "psw" preference is stored.
		Activity again = launch(new Intent(app(), LoginActivity.class));
		assertEquals("zhangsan", text(again, R.id.et_account));
		assertEquals("", text(again, R.id.et_psw));
		assertNull(pref("psw"));
	}

	@Test
	public void wrongPasswordIsRefusedAndTheMobileLogsIn() {
		Activity login = open(myTab(), R.id.layout_unlogin);
		// A mobile number works in the account field. After the wrong password is refused, only
		// the password is retyped, and the same user then logs in.
		type(login, R.id.et_account, "13800138000");
		type(login, R.id.et_psw, "abc124");
		click(login, R.id.btn_login);
		awaitDialog("用户名或密码错误");
		assertFalse(SystemConfig.isLogin);
		press(R.id.positiveButton);
		type(login, R.id.et_psw, "abc123");
		click(login, R.id.btn_login);
		idleUntil(() -> SystemConfig.isLogin);
		assertEquals("zhangsan", SystemConfig.loginUserModel.getUserName());
	}

	@Test
	public void logoutFromMyTabAfterConfirming() {
		MainTabActivity main = myTab();
		login("zhangsan", "abc123");
		// A non-zero reminder count is set so the test can show that logout resets it to 0.
		MainTabActivity.remind(3);
		backToMain(null);
		click(main, R.id.btn_logout);
		awaitDialog("是否确定要退出登录？");
		// The negative button dismisses the confirm dialog and leaves the user logged in.
		press(R.id.negativeButton);
		assertTrue(SystemConfig.isLogin);

		click(main, R.id.btn_logout);
		// Once confirmed, logout clears isLogin and the reminder count at once, while the server's
		// record of the logout is only awaited afterwards.
		press(R.id.positiveButton);
		assertFalse(SystemConfig.isLogin);
		assertEquals(0, MainTabActivity.getRemindCount());
		idleUntil(() -> ShopServer.loggedOut("zhangsan"));
		assertEquals(ShopServer.deviceCode("", SystemConfig.IMEI), SystemConfig.ACTKEY);
		assertNull(pref("psw"));
		assertEquals("zhangsan", pref("account"));
		// Logout starts MainTabActivity, and that intent is handed to backToMain(), after which
		// the My tab must show its logged-out views.
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
		backToMain(back);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_unlogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_logout).getVisibility());
	}

	@Test
	public void loginOnAnotherDeviceLogsThisOneOut() {
		MainTabActivity main = myTab();
		login("zhangsan", "abc123");
		// After the server records a login on another device, the next request from this device
		// (the help feedback) is answered with the forced-logout dialog. The feedback is therefore
		// never stored.
		ShopServer.loginElsewhere("zhangsan", "860000000000001");
		Activity help = open(main, R.id.layout_my_help);
		type(help, R.id.et_help_advice, "多进些水果");
		click(help, R.id.btn_confirm);
		awaitDialog("您的账号在另外一台设备登录了！如果非本人操作，请确认您的账号安全!");
		press(R.id.positiveButton);
		assertFalse(SystemConfig.isLogin);
		assertNull(pref("psw"));
		assertEquals(MainTabActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShopServer.lastFeedback());
	}
}
