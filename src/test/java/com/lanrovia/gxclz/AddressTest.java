/*
 * Tests address management end to end. The helpers open the manage screen from the My tab and open
 * the edit screen once its district choices load. They then fill and save the form and pass the
 * result back to the list. Assertions check both the screen rows and ShopServer.addresses, where a
 * leading * marks the default address. The cases cover add, edit, changing the default, delete,
 * form validation, the five-address limit, and how the default moves when the default address is
 * deleted.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import standin.ShopServer;

/** Job 4: My tab -> AddressManageActivity -> AddressEditActivity. The seed user has 张三's address (default). */
public class AddressTest extends AppTestBase {

	static ViewGroup rows(Activity manage, int count) {
		ViewGroup list = (ViewGroup) manage.findViewById(R.id.layout_address_parent);
		// Polls until the list holds exactly count rows, so callers also wait for the reload after
		// an add or a delete.
		idleUntil(() -> list.getChildCount() == count);
		return list;
	}

	static Activity manage(Activity main) {
		tab(main, 4);
		main.findViewById(R.id.layout_my_address).performClick();
		return follow(main);
	}

	/** Opens the edit screen (from add, or a row's edit button) once its district choices are loaded. */
	static Activity edit(Activity manage, int row) {
		(row < 0 ? manage.findViewById(R.id.btn_add_addr)
				: ((ViewGroup) manage.findViewById(R.id.layout_address_parent)).getChildAt(row).findViewById(R.id.ib_edit_addr))
				.performClick();
		Activity edit = follow(manage);
		// The choices load asynchronously, and sp_guizi having entries shows that the dependent
		// spinners are filled.
		idleUntil(() -> ((Spinner) edit.findViewById(R.id.sp_guizi)).getCount() > 0);
		return edit;
	}

	static void fill(Activity edit, String name, String mobile) {
		((TextView) edit.findViewById(R.id.et_address_name)).setText(name);
		((TextView) edit.findViewById(R.id.et_address_mobile)).setText(mobile);
	}

	/** Saves the edit screen, confirms its message and returns to the list. */
	static void save(Activity manage, Activity edit, String message) {
		assertEquals(message, dialogAfter(edit.findViewById(R.id.btn_save)));
		dialogOk();
		// result delivers the edit screen's result to manage, as a real return would, so the list
		// reloads.
		result(manage, edit);
	}

	/** Adds an address in district 越秀区 (its only estate and locker). */
	static void add(Activity manage, String name) {
		Activity edit = edit(manage, -1);
		((Spinner) edit.findViewById(R.id.sp_quxian)).setSelection(1);
		settle();
		fill(edit, name, "13912345678");
		save(manage, edit, "地址已成功添加");
	}

	@Test
	public void addressesAreListedAddedEditedMadeDefaultAndDeleted() {
		Activity manage = manage(CartTest.loggedIn());
		ViewGroup list = rows(manage, 1);
		assertTrue(texts(list).containsAll(Arrays.asList("张三", "13800138000", "天河区龙口小区1号智能柜")));

		Activity edit = edit(manage, -1);
		Spinner district = (Spinner) edit.findViewById(R.id.sp_quxian);
		assertEquals(2, district.getCount());
		district.setSelection(1);
		settle();
		assertTrue(texts(edit.getWindow().getDecorView()).containsAll(Arrays.asList("越秀区", "东山花园", "东门智能柜")));
		fill(edit, "李四", "13912345678");
		save(manage, edit, "地址已成功添加");
		rows(manage, 2);
		// The * stays on 张三, so a newly added address does not become the default.
		assertEquals("[*张三 天河区龙口小区1号智能柜, 李四 越秀区东山花园东门智能柜]", ShopServer.addresses("zhangsan").toString());

		assertEquals("默认地址设置成功", toastAfter(list.getChildAt(1).findViewById(R.id.default_select)));
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.default_select)).isChecked());
		assertEquals("[张三 天河区龙口小区1号智能柜, *李四 越秀区东山花园东门智能柜]", ShopServer.addresses("zhangsan").toString());

		// Opens row 1, now the default, and changes its name and district. The server list shows
		// that it stays default.
		edit = edit(manage, 1);
		assertEquals("李四", ((TextView) edit.findViewById(R.id.et_address_name)).getText().toString());
		assertEquals("越秀区", ((Spinner) edit.findViewById(R.id.sp_quxian)).getSelectedItem());
		((TextView) edit.findViewById(R.id.et_address_name)).setText("王五");
		((Spinner) edit.findViewById(R.id.sp_quxian)).setSelection(0);
		settle();
		save(manage, edit, "地址已成功修改");
		idleUntil(() -> texts(list).contains("王五"));
		assertEquals("[张三 天河区龙口小区1号智能柜, *王五 天河区龙口小区1号智能柜]", ShopServer.addresses("zhangsan").toString());

		// Deleting the non-default 张三 leaves 王五 as the only address, still marked default.
		assertEquals("地址已移除", toastAfter(list.getChildAt(0).findViewById(R.id.ib_del_addr)));
		assertEquals(1, list.getChildCount());
		assertEquals("[*王五 天河区龙口小区1号智能柜]", ShopServer.addresses("zhangsan").toString());
	}

	@Test
	public void formChecksAtMostFiveAndOneDefaultKept() {
		Activity manage = manage(CartTest.loggedIn());
		rows(manage, 1);
		Activity edit = edit(manage, -1);
		// Each case is name, mobile and expected toast. The second name has six characters, one
		// over the five allowed, and 129… fails the mobile format check.
		String[][] bad = {{"", "13912345678", "请输入收货人姓名"}, {"欧阳小明明明", "13912345678", "收货人姓名长度不能超过五个字符"},
				{"李四", "", "请输入手机号码"}, {"李四", "12912345678", "请输入正确的手机号"}};
		for (String[] c : bad) {
			fill(edit, c[0], c[1]);
			assertEquals(c[2], toastAfter(edit.findViewById(R.id.btn_save)));
		}
		// Exactly five characters is accepted.
		fill(edit, "欧阳小明明", "13912345678");
		save(manage, edit, "地址已成功添加");
		// Adds 客户3 to 客户5, each time waiting for the previous count so the list has reloaded,
		// until there are 5 addresses.
		for (int n = 3; n <= 5; n++) {
			rows(manage, n - 1);
			add(manage, "客户" + n);
		}
		ViewGroup list = rows(manage, 5);
		assertEquals("收货地址最多可以创建5个", dialogAfter(manage.findViewById(R.id.btn_add_addr)));
		dialogOk();

		// Row 0 is the seed default 张三. Deleting it makes the first remaining address, 欧阳小明明, the
		// default.
		toastAfter(list.getChildAt(0).findViewById(R.id.ib_del_addr)); // the default one
		assertEquals(4, list.getChildCount());
		assertTrue(ShopServer.addresses("zhangsan").get(0).startsWith("*欧阳小明明"));
	}
}
