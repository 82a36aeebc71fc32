/*
 * Exercises registration opened from the login screen while logged out: requesting an SMS code,
 * the form's field-by-field checks, the agreement page, a closed registration, and the server's
 * refusals. fill puts valid values in every field, so a test changes one field at a time. Success
 * and refusals are checked against ShopServer's user records.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;

import java.util.Map;

import standin.ShopServer;

/** Register from the login screen: code by SMS, the form's checks, the server's refusals. */
public class RegisterTest extends AccountTestBase {

	/**
	 * Logged out, the My tab shows layout_unlogin, which leads to the login screen, and its
	 * tv_register opens the form.
	 */
	private Activity openRegister() {
		Activity login = open(myTab(), R.id.layout_unlogin);
		return open(login, R.id.tv_register);
	}

	/**
	 * The password and real name are fixed valid values, and the repeat equals the password, so
	 * only the arguments vary between tests.
	 */
	private static void fill(Activity reg, String account, String mobile, String vcode) {
		type(reg, R.id.et_account, account);
		type(reg, R.id.et_psw, "lisi123");
		type(reg, R.id.et_psw_repeat, "lisi123");
		type(reg, R.id.et_name, "李四");
		type(reg, R.id.et_mobile, mobile);
		type(reg, R.id.et_vcode, vcode);
	}

	@Test
	public void registerWithTheTextedCode() {
		final Activity reg = openRegister();
		// The code is left empty because a code exists only after it is requested.
		fill(reg, "lisi01", "17712345678", "");
		click(reg, R.id.btn_get_vcode);
		awaitDialog("验证码已发送，请留意查收你的手机短信");
		final Button getCode = (Button) reg.findViewById(R.id.btn_get_vcode);
		// The button text must show the label followed by a number from 110 to 129, which proves
		// the countdown is running.
		idleUntil(() -> !getCode.isEnabled() && getCode.getText().toString().matches("获取验证码1[12][0-9]"));
		press(R.id.positiveButton);

		type(reg, R.id.et_vcode, ShopServer.vcodeFor("17712345678"));
		click(reg, R.id.btn_register);
		awaitDialog("注册成功！马上去登录！");
		press(R.id.positiveButton);
		assertTrue(reg.isFinishing());
		Map<String, String> user = ShopServer.user("lisi01");
		assertEquals("17712345678", user.get("mobile_phone"));
		assertEquals("李四", user.get("realname"));
		assertEquals("lisi123", user.get("password"));
	}

	@Test
	public void agreementLinkShowsTheAgreement() {
		// The agreement is loaded as data with a base URL, so the shadow's last
		// loadDataWithBaseURL call holds its text.
		Activity agreement = open(openRegister(), R.id.tv_agreement);
		WebView page = (WebView) agreement.findViewById(R.id.wv_agreemwnt);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("用户注册协议"));
	}

	@Test
	public void closedRegistrationDisablesTheForm() {
		// The flag is set before the screen opens so that the check the screen makes on opening
		// sees the closed state.
		ShopServer.setRegisterClosed(true);
		Activity reg = openRegister();
		awaitDialog("注册功能暂时关闭");
		assertFalse(reg.findViewById(R.id.btn_register).isEnabled());
		assertFalse(reg.findViewById(R.id.btn_get_vcode).isEnabled());
		assertFalse(reg.findViewById(R.id.et_account).isEnabled());
	}

	@Test
	public void formIsCheckedFieldByField() {
		Activity reg = openRegister();
		fill(reg, "lisi01", "13912345678", "123456");
		// Each row holds the field id, a bad value, the expected toast and the valid value to
		// restore. Examples: 123456 is all digits, 1isi starts with a digit, li-123 contains a
		// hyphen, the six-character name exceeds five, 12912345678 has 2 as its second digit.
		Object[][] bad = {
				{ R.id.et_account, "123456", "账号不能由纯数字组成", "lisi01" },
				{ R.id.et_account, "1isi", "用户名必须以字母开头，由数字、字母、下划线组成，4-16位", "lisi01" },
				{ R.id.et_psw, "li-123", "密码只能由数字、字母、下划线组成，6-16位", "lisi123" },
				{ R.id.et_psw_repeat, "lisi124", "两次输入的密码不一致", "lisi123" },
				{ R.id.et_name, "Lisi", "真实姓名必须为汉字且长度不能超过5位", "李四" },
				{ R.id.et_name, "欧阳李四五六", "真实姓名必须为汉字且长度不能超过5位", "李四" },
				{ R.id.et_mobile, "12912345678", "请输入正确的手机号", "13912345678" },
				{ R.id.et_mobile, "1|912345678", "请输入正确的手机号", "13912345678" } };
		for (Object[] b : bad) {
			type(reg, (Integer) b[0], (String) b[1]);
			click(reg, R.id.btn_register);
			assertEquals(b[2], latestToast());
			// The valid value is restored so the next row fails on its own field only.
			type(reg, (Integer) b[0], (String) b[3]);
		}
		// No dialog means every refusal was local and no request reached the server.
		assertNull(dialogText());
	}

	@Test
	public void serverRefusesTakenMobileTakenNameAndWrongCode() {
		Activity reg = openRegister();
		// 13800138000 belongs to zhangsan, so it is refused both at the code request and again at
		// register.
		fill(reg, "lisi01", "13800138000", "000000");
		click(reg, R.id.btn_get_vcode);
		awaitDialog("该手机号码已注册");
		press(R.id.positiveButton);
		click(reg, R.id.btn_register);
		awaitDialog("该手机号码已注册");
		press(R.id.positiveButton);
		type(reg, R.id.et_mobile, "13912345678");
		// With a free mobile number, the taken name zhangsan is now the first refusal.
		type(reg, R.id.et_account, "zhangsan");
		click(reg, R.id.btn_register);
		awaitDialog("用户名已存在");
		press(R.id.positiveButton);
		// Only the code is still wrong, and afterwards no user lisi01 may exist.
		type(reg, R.id.et_account, "lisi01");
		click(reg, R.id.btn_register);
		awaitDialog("验证码不正确");
		assertNull(ShopServer.user("lisi01"));
	}
}
