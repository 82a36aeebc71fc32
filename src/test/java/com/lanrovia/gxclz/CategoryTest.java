/*
 * Tests the category tab: paging the all-goods list (including a failed page that is retried),
 * sorting by price and sales, opening goods detail, picking a category, sub-category and brand
 * from the grid pop-ups, the empty states, and the back and cart buttons. Lists and counts are
 * read through SearchTest helpers, and pop-up cells are found by their text.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.GoodsDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.ShopServer;

/** Category tab: goods of a sub-category, a category and a brand; pop-ups, sorting, paging, buttons. */
public class CategoryTest extends AppTestBase {

	/** Opens the category tab of the main screen; returns its view. */
	static View categoryTab(Activity main) {
		((ViewGroup) main.findViewById(R.id.layout_tab)).getChildAt(1).performClick();
		settle();
		// The tab's fragment is found by the tag "CATEGORY"; the other tests below use "HOME" and
		// "CAR" the same way.
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("CATEGORY").getView();
	}

	/** The cell of the shown pop-up grid with that text. */
	static TextView cell(String text) {
		// Scans only the grid's laid-out children, so a cell scrolled out of view is not found.
		GridView gv = (GridView) idleUntilPopup(text).findViewById(R.id.gv_cateter);
		for (int i = 0; i < gv.getChildCount(); i++) {
			TextView name = (TextView) gv.getChildAt(i).findViewById(R.id.item_gv_cat_name);
			if (name.getText().toString().equals(text)) {
				return name;
			}
		}
		throw new AssertionError("no cell " + text);
	}

	/** Taps the pop-up cell with that text. */
	static void pick(String text) {
		TextView cell = cell(text);
		GridView gv = (GridView) popup().findViewById(R.id.gv_cateter);
		// The position comes from the cell's view and is also passed as the id.
		int pos = gv.getPositionForView(cell);
		gv.performItemClick(cell, pos, pos);
	}

	static int green() {
		return app().getResources().getColor(R.color.green);
	}

	@Test
	public void allGoodsPageOnScrollAndARowOpensTheGoods() {
		View tab = categoryTab(startApp());
		ListView lv = SearchTest.list(tab);
		// The first page holds 10 rows; stopping the server makes the next page fail with an error
		// footer.
		SearchTest.idleUntilCount(lv, 10);
		assertEquals("土豆", SearchTest.first(lv));
		ShopServer.stop();
		scrollToEnd(lv);
		SearchTest.idleUntilFooter(lv, "加载数据失败");
		ShopServer.start();
		// Scrolling to the top and back to the end asks for the failed page again; 14 rows means
		// that page brought 4 more.
		lv.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		scrollToEnd(lv); // the failed page again
		SearchTest.idleUntilCount(lv, 14);
		scrollToEnd(lv);
		SearchTest.idleUntilFooter(lv, "没有数据啦");

		tab.findViewById(R.id.tv_order_price).performClick();
		// Two clicks on price, then one and two clicks on sales, each reorder the list; the first
		// row shows which order applies.
		tab.findViewById(R.id.tv_order_price).performClick();
		SearchTest.idleUntilFirst(lv, "智利车厘子");
		tab.findViewById(R.id.tv_order_sales).performClick();
		SearchTest.idleUntilFirst(lv, "香菇");
		tab.findViewById(R.id.tv_order_sales).performClick();
		SearchTest.idleUntilFirst(lv, "红富士苹果");

		lv.setSelection(0);
		settle();
		// Tapping list position 1 must open goods detail for goods id 6.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent detail = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(6, detail.getIntExtra("goods_id", -1));
	}

	@Test
	public void categorySubCategoryAndBrandPopupsChooseTheGoods() {
		View tab = categoryTab(startApp());
		ListView lv = SearchTest.list(tab);
		SearchTest.idleUntilCount(lv, 10);
		tab.findViewById(R.id.tv_order_cat).performClick();
		// Five first-level categories in the pop-up.
		assertEquals(5, ((GridView) idleUntilPopup("新鲜蔬菜").findViewById(R.id.gv_cateter)).getCount());
		ShopServer.stop(); // the sub-categories cannot be fetched: the tab keeps the first-level list
		pick("时令水果");
		idleUntil(() -> "获取分类错误！".equals(latestToast()));
		ShopServer.start();
		tab.findViewById(R.id.tv_order_cat).performClick();
		idleUntilPopup("新鲜蔬菜");
		pick("时令水果");
		idleUntilPopup("进口水果");
		// Picking a category lists the whole category (3 rows); picking a sub-category narrows it
		// to 1 row.
		SearchTest.idleUntilCount(lv, 3); // goodsall of the whole category
		pick("进口水果");
		SearchTest.idleUntilCount(lv, 1); // goodslist of the sub-category
		assertEquals("智利车厘子", SearchTest.first(lv));

		tab.findViewById(R.id.tv_order_cat).performClick();
		// The chosen cell is coloured green and the others are not, for categories and brands
		// alike.
		assertEquals(green(), cell("进口水果").getCurrentTextColor());
		assertFalse(green() == cell("国产水果").getCurrentTextColor());
		tab.findViewById(R.id.tv_order_brand).performClick();
		pick("鲜果园");
		SearchTest.idleUntilCount(lv, 3); // brand_goods
		tab.findViewById(R.id.tv_order_brand).performClick();
		assertEquals(green(), cell("鲜果园").getCurrentTextColor());
	}

	@Test
	public void emptySubCategoryShowsTheEmptyViewAndNoBrands() {
		// Taking goods 8 off sale leaves the picked sub-category with nothing to list.
		ShopServer.setOnSale(8, false);
		View tab = categoryTab(startApp());
		SearchTest.idleUntilCount(SearchTest.list(tab), 10);
		tab.findViewById(R.id.tv_order_cat).performClick();
		pick("时令水果");
		pick("进口水果");
		idleUntilShown(tab, "暂无数据");
		tab.findViewById(R.id.tv_order_brand).performClick();
		// With nothing listed, the brand button reports no brands in a toast.
		idleUntil(() -> "暂无品牌信息".equals(latestToast()));
	}

	@Test
	public void leavingTheMainScreenDropsItsPendingReplies() {
		// Replies are held for HOLD ms while the main screen is built directly, without the
		// splash, and then destroyed.
		ShopServer.setReplyDelay(HOLD);
		org.robolectric.android.controller.ActivityController<com.lanrovia.gxclz.activity.MainTabActivity> c = org.robolectric.Robolectric
				.buildActivity(com.lanrovia.gxclz.activity.MainTabActivity.class).setup();
		categoryTab(c.get()).findViewById(R.id.tv_order_cat).performClick(); // home banner and categories pending
		c.pause().stop().destroy();
		releaseReplies();
		// Passes if the replies that land after destroy open no pop-up, or only one that is not
		// shown.
		assertTrue(popup() == null || !popup().isShown());
	}

	@Test
	public void backAndCartButtonsSwitchTabs() {
		Activity main = startApp();
		View tab = categoryTab(main);
		FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
		tab.findViewById(R.id.btn_back).performClick();
		settle();
		assertTrue(fm.findFragmentByTag("CATEGORY").isHidden());
		assertFalse(fm.findFragmentByTag("HOME").isHidden());
		// categoryTab clicks the tab again, so the category fragment is visible before the cart
		// button is tested.
		categoryTab(main).findViewById(R.id.btn_car).performClick();
		settle();
		assertTrue(fm.findFragmentByTag("CATEGORY").isHidden());
		assertFalse(fm.findFragmentByTag("CAR").isHidden());
	}
}
