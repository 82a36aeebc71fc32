/*
 * Covers the mobile score exchange form, its record list on the My tab and the appointment form.
 * The exchange and appointment screens are launched directly by Intent. The My-tab entry for the
 * exchange only shows a notice, so each test first logs in through myTab; records then reopens the
 * list from the main screen kept in the field main. Submissions are checked in ShopServer's
 * exchange list, and changing a record there shows up the next time the list is opened.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.ScoreExchangeActivity;
import com.lanrovia.gxclz.activity.YuYueActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import standin.ShopServer;

/** Mobile score exchange (the screen no entry opens yet), its records and the appointment form. */
public class ScoreExchangeTest extends AppTestBase {

	/**
	 * This is set by myTab and read by records, so myTab must run first in each test.
	 */
	private Activity main;

	private void myTab() {
		main = startApp();
		login("zhangsan", "abc123");
		tab(main, "我的");
	}

	/**
	 * All three fields are overwritten before the tap, so an empty string clears a field.
	 */
	private static void exchange(Activity a, String mobile, String code, String money) {
		((TextView) a.findViewById(R.id.et_mobile)).setText(mobile);
		((TextView) a.findViewById(R.id.et_vcode)).setText(code);
		((TextView) a.findViewById(R.id.et_money)).setText(money);
		a.findViewById(R.id.btn_confirm).performClick();
	}

	/**
	 * The wait ends as soon as either the list header or the empty text is visible, so the method
	 * returns after loading whichever way it turned out.
	 */
	private Activity records() {
		main.findViewById(R.id.layout_score_exchange_result).performClick();
		final Activity a = follow(main);
		idleUntil(() -> a.findViewById(R.id.layout_item_title).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.scorechange_null_tv).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void exchangeIsSubmittedAndListedInTheRecords() {
		myTab();
		main.findViewById(R.id.layout_score_exchange).performClick();
		// The entry only shows this notice, which is why the form is launched directly next.
		assertEquals("移动积分活动暂未开始，敬请期待", shownDialogText());
		final Activity a = launch(new Intent(app(), ScoreExchangeActivity.class));
		exchange(a, "13800138000", "123456", "10.5");
		idleUntil(() -> "积分兑换申请成功，请耐心等待处理结果！".equals(shownDialogText()));
		latestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(a.isFinishing());
		// The server stores mobile|code|amount|state: 10.5 is kept as 10.50, and state 0 means not
		// yet exchanged.
		assertEquals(Collections.singletonList("13800138000|123456|10.50|0"), ShopServer.scoreExchanges("zhangsan"));
		ListView list = (ListView) records().findViewById(R.id.lv_scorechange_record);
		View row = list.getAdapter().getView(0, null, list);
		// The row shows the amount as typed, 10.5, not the server's 10.50.
		assertEquals("10.5元", ((TextView) row.findViewById(R.id.item_tv_money)).getText().toString());
		assertEquals("未兑换", ((TextView) row.findViewById(R.id.item_tv_result)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.item_tv_date)).getText().length() > 0);
		// The record is marked by its code, and the list is opened again so that it reloads from
		// the server.
		ShopServer.markExchanged("123456");
		list = (ListView) records().findViewById(R.id.lv_scorechange_record);
		assertEquals("已兑换", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_tv_result)).getText().toString());
	}

	@Test
	public void exchangeFormChecksAndAUsedCode() {
		myTab();
		// Before any exchange, only the empty-list text is visible.
		assertEquals(View.VISIBLE, records().findViewById(R.id.scorechange_null_tv).getVisibility());
		Activity a = launch(new Intent(app(), ScoreExchangeActivity.class));
		// Each case leaves the fields before its own bad one valid, so the toasts follow field
		// order: mobile, then code, then amount. The code 1 passes the format check but 12a does
		// not.
		String[][] cases = { { "", "1", "1", "请输入手机号" }, { "1380013800", "1", "1", "请输入正确的手机号" },
				{ "13800138000", "", "1", "请输入验证码" }, { "13800138000", "12a", "1", "请输入正确的验证码格式" },
				{ "13800138000", "1", "", "请输入兑换金额" } };
		for (String[] c : cases) {
			exchange(a, c[0], c[1], c[2]);
			assertEquals(Arrays.toString(c), c[3], latestToast());
		}
		// The first submission with code 777 is stored. Submitting the same code again is refused
		// by the server in a dialog.
		exchange(a, "13800138000", "777", "5");
		idleUntil(() -> ShopServer.scoreExchanges("zhangsan").size() == 1);
		exchange(a, "13800138000", "777", "5");
		idleUntil(() -> "积分兑换验证码已存在".equals(shownDialogText()));
	}

	@Test
	public void appointmentFormChecksItsFieldsAndConfirms() {
		Activity a = launch(new Intent(app(), YuYueActivity.class));
		String[] fields = { "张三", "13800138000", "天河区龙口小区" };
		int[] ids = { R.id.et_name, R.id.et_mobile, R.id.et_address };
		String[] missing = { "请输入联系人姓名！", "请输入联系电话！！", "请输入报装地址！" };
		// Pass i taps confirm with field i still empty and the earlier fields filled, so the
		// missing-field toasts appear in order before the final confirm succeeds.
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.btn_confirm).performClick();
			assertEquals(missing[i], latestToast());
			((TextView) a.findViewById(ids[i])).setText(fields[i]);
		}
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals("你的报装申请资料已提交成功！", shownDialogText());
		latestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(a.isFinishing());
	}
}
