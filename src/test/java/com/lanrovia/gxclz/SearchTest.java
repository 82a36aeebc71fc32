/*
 * Searches from the home and category tabs and checks the result list: its size, paging on scroll,
 * sort order and the row click that opens the goods detail. The results list is a
 * PullToRefreshListView, so row positions are offset by a header at 0 and a footer at the end.
 * Every helper here works on those positions and waits for the reply by idling instead of
 * sleeping. The helpers are static so that SpecialAreaTest can reuse them.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.GoodsDetailActivity;
import com.lanrovia.gxclz.activity.SearchActivity;
import com.lanrovia.gxclz.bean.DatumGoodsList;

import org.junit.Test;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshListView;

import standin.ShopServer;

/** Search from the home and category tabs: results, sorting, more pages, a row opens the goods. */
public class SearchTest extends AppTestBase {

	/**
	 * The results are the inner ListView of the pull-to-refresh widget, not the widget itself.
	 */
	static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.lv_goods)).getRefreshableView();
	}

	/** Name of the goods in the first row. */
	static String first(ListView lv) {
		// Position 1 is used because position 0 is the header.
		return ((DatumGoodsList) lv.getItemAtPosition(1)).getGoodsName();
	}

	/** Idles until the list holds that many goods rows (besides its header and footer). */
	static void idleUntilCount(final ListView lv, final int rows) {
		idleUntil(() -> lv.getAdapter().getCount() - 2 == rows);
	}

	/** Idles until the list's footer line shows the text. */
	static void idleUntilFooter(final ListView lv, final String text) {
		// The last position is the footer, whose texts carry the paging status.
		idleUntil(() -> texts(lv.getAdapter().getView(lv.getCount() - 1, null, lv)).contains(text));
	}

	/**
	 * count > 2 makes sure a goods row exists before first() reads position 1.
	 */
	static void idleUntilFirst(final ListView lv, final String name) {
		idleUntil(() -> lv.getAdapter().getCount() > 2 && name.equals(first(lv)));
	}

	@Test
	public void searchFromHomeSortsPagesAndOpensTheGoods() {
		ShopServer.setOnSale(15, true); // 11 goods weigh in 克: a full page and one more
		Activity main = startApp();
		main.findViewById(R.id.iv_search).performClick();
		// An empty keyword gives only a toast and no navigation.
		assertEquals("搜索关键字不能为空", latestToast());
		((TextView) main.findViewById(R.id.field_search)).setText("克");
		main.findViewById(R.id.iv_search).performClick();
		Activity search = follow(main);
		assertTrue(search instanceof SearchActivity);
		View root = search.getWindow().getDecorView();
		ListView lv = list(root);
		// The first page holds 10 rows of the 11 matches.
		idleUntilCount(lv, 10);
		assertEquals("土豆", first(lv));
		// With replies held, the page-2 request stays pending while the list is scrolled again.
		ShopServer.setReplyDelay(HOLD);
		scrollToEnd(lv);
		scrollToEndAgain(lv); // page 2 is still pending: no second request that would skip it
		releaseReplies();
		// After release, only page 2 has arrived: 10 + 1 = 11 rows, with nothing skipped.
		assertEquals(11, lv.getAdapter().getCount() - 2);
		// This scroll asks for page 3, which is empty, so the footer shows the no-more-data text.
		scrollToEndAgain(lv);
		idleUntilFooter(lv, "没有数据啦");
		scrollToEndAgain(lv); // past the last page nothing more is asked for
		settle();
		assertFalse(ShopServer.queried("&page=4&"));

		// The price header is tapped twice, and only the order after the second tap is checked.
		search.findViewById(R.id.tv_order_price).performClick();
		search.findViewById(R.id.tv_order_price).performClick();
		idleUntilFirst(lv, "智利车厘子");
		search.findViewById(R.id.tv_order_sales).performClick();
		idleUntilFirst(lv, "老式蛋糕");
		search.findViewById(R.id.tv_order_sales).performClick();
		idleUntilFirst(lv, "红富士苹果");

		// Position 1 is the first goods row, and 6 is that row's goods_id in ShopServer's data.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(6, detail.getIntExtra("goods_id", -1));
	}

	@Test
	public void searchFromCategoryTab() {
		Activity main = startApp();
		// The category tab has its own search field and button, found through CategoryTest's
		// helper.
		View tab = CategoryTest.categoryTab(main);
		tab.findViewById(R.id.iv_search).performClick();
		assertEquals("搜索关键字不能为空", latestToast());
		((TextView) tab.findViewById(R.id.field_search)).setText("苹果");
		tab.findViewById(R.id.iv_search).performClick();
		Activity search = follow(main);
		idleUntilShown(search.getWindow().getDecorView(), "红富士苹果");
		// Only one of the goods matches 苹果.
		assertEquals(1, list(search.getWindow().getDecorView()).getAdapter().getCount() - 2);
	}
}
