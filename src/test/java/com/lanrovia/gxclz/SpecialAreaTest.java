/*
 * Follows the special area from the second home banner page into SpecShopCartActivity. Its
 * RadioGroup tabs each load their own goods list, and switching back before the other tab's reply
 * arrives must keep the current tab's goods. The list reuses SearchTest's header/footer helpers
 * for paging and the row click opens SpecGoodsDetailActivity, whose price and specification fields
 * are checked.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.SpecGoodsDetailActivity;
import com.lanrovia.gxclz.activity.SpecShopCartActivity;

import org.junit.Test;

/** The special area from its banner: tabs, goods of a tab with paging, a row opens its detail. */
public class SpecialAreaTest extends AppTestBase {

	@Test
	public void specialAreaTabsPageGoodsAndOpenTheDetail() {
		// Banner page 1 links into the special area.
		Activity main = HomeTest.home();
		HomeTest.page(main, R.id.view_pager_banner, 1).performClick(); // GoTo:NewYearShoppingArea
		Activity spec = follow(main);
		assertTrue(spec instanceof SpecShopCartActivity);
		View root = spec.getWindow().getDecorView();
		idleUntilShown(root, "新春坚果礼盒");
		assertTrue(texts(root).contains("供销菜篮子"));
		assertTrue(texts(root).contains("腊味礼盒"));
		String date = ((TextView) spec.findViewById(R.id.tv_delivery_time)).getText().toString();
		// The delivery date is shown as four-digit year, month and day separated by hyphens.
		assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2}"));

		RadioGroup tabs = (RadioGroup) spec.findViewById(R.id.main_radio);
		assertEquals("节日鲜肉", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		// The second tab's reply is still outstanding when the first is chosen again. After settle
		// its goods must not have replaced the list.
		tabs.getChildAt(0).performClick(); // back before the other tab's goods arrive
		settle();
		assertTrue(texts(root).contains("新春坚果礼盒"));
		assertFalse(texts(root).contains("清远走地鸡"));
		tabs.getChildAt(1).performClick();
		idleUntilShown(root, "清远走地鸡");
		ListView lv = SearchTest.list(root);
		// Child 1 is the first goods row after the header, and its first text is the goods name.
		assertEquals("年夜饭猪肉套餐", texts(lv.getChildAt(1)).get(0));
		scrollToEnd(lv);
		SearchTest.idleUntilFooter(lv, "没有数据啦");
		// The tab holds only two goods, so one page ends with the no-more-data footer.
		assertEquals(2, lv.getAdapter().getCount() - 2);

		// The list scrolls back to the top so that child 1 is again the first goods row.
		lv.setSelection(0);
		settle();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Activity d = follow(spec);
		assertTrue(d instanceof SpecGoodsDetailActivity);
		idleUntilShown(d.getWindow().getDecorView(), "年夜饭猪肉套餐");
		assertEquals("￥99.0元", GoodsDetailTest.text(d, R.id.tv_goods_price));
		assertEquals("2500克/份", GoodsDetailTest.text(d, R.id.tv_goods_specifications));
	}
}
