/*
 * Tests adding goods to the cart from category rows, the goods detail, search and the special
 * area, and the cart tab's listing, quantity changes, totals, deletion and stock capping. Each
 * step asserts both the UI (toasts, dialogs, badges, money label) and ShopServer.cart, which maps
 * goods ids to quantities. The static helpers here are reused by CheckoutTest.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.GoodsDetailActivity;
import com.lanrovia.gxclz.activity.LoginActivity;
import com.lanrovia.gxclz.activity.SearchActivity;
import com.lanrovia.gxclz.activity.SpecGoodsDetailActivity;

import org.junit.Test;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshListView;

import java.util.Arrays;

import standin.ShopServer;

/** Job 1 (add to cart) and job 2 (cart tab). Goods rows by price: 0 = 土豆 2.80 (id 3), 1 = 胡萝卜 3.00 (id 4). */
public class CartTest extends AppTestBase {

	/** The main screen of a freshly started app, logged in as the seed user. */
	static Activity loggedIn() {
		// Starts from the splash screen, logs in through a separate LoginActivity, then pauses and
		// resumes main so it sees the logged-in state.
		Activity main = startApp();
		login("zhangsan", "abc123");
		back(main);
		return main;
	}

	/** The goods list of a screen (category tab, search, special area), once filled. */
	static ListView goods(Activity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_goods)).getRefreshableView();
		// Waits until the adapter holds at least one data row beyond its headers and footers.
		idleUntil(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		return lv;
	}

	static View row(ListView lv, int i) {
		// Builds a fresh, unattached row view with no convertView; clicking its buttons still runs
		// the adapter's listeners for data row i.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static void addRow(Activity main, int i) {
		tab(main, 1);
		// Opens the category tab first, so i indexes the category goods list.
		assertEquals("加入购物车成功!", toastAfter(row(goods(main), i).findViewById(R.id.item_btn_add2car)));
	}

	/** Opens the cart tab and waits for the given number of rows. */
	static ListView cart(Activity main, int rows) {
		tab(main, 2);
		ListView lv = (ListView) main.findViewById(R.id.lv_shop_cart);
		// Waits for an exact row count, so callers also use it to wait for an empty cart (0).
		idleUntil(() -> lv.getAdapter().getCount() == rows);
		return lv;
	}

	static String started(Activity a) {
		// Consumes the next started intent; throws if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void addToCartFromRowsDetailsAndSearchRaisesTheBadges() {
		Activity main = startApp();
		tab(main, 1);
		// Not logged in yet, so adding opens the login screen instead of changing the cart.
		row(goods(main), 0).findViewById(R.id.item_btn_add2car).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));
		login("zhangsan", "abc123");
		back(main);

		ListView lv = goods(main);
		assertEquals("加入购物车成功!", toastAfter(row(lv, 0).findViewById(R.id.item_btn_add2car)));
		assertEquals("1", badge(main.findViewById(R.id.layout_tab)));
		assertEquals("1", badge(main.findViewById(R.id.realtabcontent)));

		// Position headerCount is the first data row.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Activity detail = follow(main);
		assertTrue(detail instanceof GoodsDetailActivity);
		// Raising the detail quantity to 2 before adding takes the badge from 1 to 1 + 2 = 3.
		detail.findViewById(R.id.ib_cart_goods_add).performClick();
		assertEquals("加入购物车成功!", toastAfter(detail.findViewById(R.id.btn_add2car)));
		assertEquals("3", badge(detail.getWindow().getDecorView()));
		assertEquals("3", badge(main.findViewById(R.id.layout_tab)));

		((TextView) main.findViewById(R.id.field_search)).setText("胡萝卜");
		main.findViewById(R.id.iv_search).performClick();
		Activity search = follow(main);
		assertTrue(search instanceof SearchActivity);
		assertEquals("加入购物车成功!", toastAfter(row(goods(search), 0).findViewById(R.id.item_btn_add2car)));
		assertEquals("4", badge(search.getWindow().getDecorView()));
		assertEquals("4", badge(main.findViewById(R.id.realtabcontent)));

		main.findViewById(R.id.iv_show).performClick(); // the welcome picture opens the special area
		Activity spec = follow(main);
		ListView specRows = goods(spec);
		specRows.performItemClick(null, specRows.getHeaderViewsCount(), 0);
		Activity specDetail = follow(spec);
		assertTrue(specDetail instanceof SpecGoodsDetailActivity);
		assertEquals("加入购物车成功!", toastAfter(specDetail.findViewById(R.id.btn_add2car)));
		assertEquals("5", badge(main.findViewById(R.id.layout_tab)));
		// Goods 3 three times (1 from the row, 2 from the detail), goods 4 once from search, goods
		// 101 once from the special area.
		assertEquals("{3=3, 4=1, 101=1}", ShopServer.cart("zhangsan").toString());
	}

	@Test
	public void stockAndShelfCodesShowTheirMessages() {
		Activity main = loggedIn();
		tab(main, 1);
		View add = row(goods(main), 0).findViewById(R.id.item_btn_add2car);
		// With stock 0 the add is refused. With stock 1 the first add succeeds and the second is
		// refused because the cart already holds 1.
		ShopServer.setInventory(3, 0);
		assertEquals("库存为空", toastAfter(add));
		ShopServer.setInventory(3, 1);
		assertEquals("加入购物车成功!", toastAfter(add));
		assertEquals("库存不足", toastAfter(add));
		ShopServer.setOnSale(3, false);
		// An off-sale item is reported in a dialog, not a toast.
		assertEquals("对不起，该商品已下架", dialogAfter(add));
		// Only the one successful add counts toward the badge.
		assertEquals("1", badge(main.findViewById(R.id.layout_tab)));
		assertEquals("{3=1}", ShopServer.cart("zhangsan").toString());
	}

	static String money(Activity main) {
		return ((TextView) main.findViewById(R.id.tv_money)).getText().toString();
	}

	@Test
	public void cartTabListsChangesAndDeletesTheRows() {
		Activity main = startApp();
		tab(main, 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_unlogin).getVisibility());
		main.findViewById(R.id.btn_go_login).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));
		login("zhangsan", "abc123");
		back(main);
		addRow(main, 0);
		addRow(main, 0);
		// Two adds of row 0 and one of row 1 give two cart rows, with quantities 2 and 1.
		addRow(main, 1);

		ListView lv = cart(main, 2);
		assertEquals(View.GONE, main.findViewById(R.id.layout_unlogin).getVisibility());
		assertTrue(texts(row(lv, 0)).containsAll(Arrays.asList("土豆", "2.80元", "2")));
		// 2 × 2.80 + 3.00 = 8.6; the extra plus click below makes it 3 × 2.80 + 3.00 = 11.4.
		assertEquals("8.6元", money(main));
		assertEquals("3", badge(main.findViewById(R.id.layout_tab)));

		row(lv, 0).findViewById(R.id.ib_cart_goods_add).performClick();
		idleUntil(() -> money(main).equals("11.4元"));
		row(lv, 0).findViewById(R.id.ib_cart_goods_reduce).performClick();
		idleUntil(() -> money(main).equals("8.6元"));
		assertEquals("{3=2, 4=1}", ShopServer.cart("zhangsan").toString());

		main.findViewById(R.id.tv_edit_shop_cart).performClick();
		// Deleting in edit mode with nothing selected only asks for a selection.
		assertEquals("请选择要删除的商品", dialogAfter(main.findViewById(R.id.btn_delete)));
		dialogOk();
		main.findViewById(R.id.select_all).performClick();
		main.findViewById(R.id.btn_delete).performClick();
		idleUntil(() -> lv.getAdapter().getCount() == 0);
		assertTrue(ShopServer.cart("zhangsan").isEmpty());
		assertNull(badge(main.findViewById(R.id.layout_tab)));
	}

	@Test
	public void quantityBeyondStockIsCappedAndNoStockRemovesTheRow() {
		Activity main = loggedIn();
		addRow(main, 0);
		addRow(main, 0);
		addRow(main, 1);
		ListView lv = cart(main, 2);
		// Goods 3 now has stock 1 while the cart holds 2; plus is refused and the quantity is
		// capped to 1, giving 2.80 + 3.00 = 5.8.
		ShopServer.setInventory(3, 1);
		assertEquals("库存不足，当前库存量为1", dialogAfter(row(lv, 0).findViewById(R.id.ib_cart_goods_add)));
		dialogOk();
		assertEquals("5.8元", money(main));
		assertEquals("{3=1, 4=1}", ShopServer.cart("zhangsan").toString());

		ShopServer.setInventory(4, 0);
		// With stock 0 the row stays until the dialog's OK is clicked, then goes, leaving 2.8.
		assertEquals("库存不足，当前库存量为0", dialogAfter(row(lv, 1).findViewById(R.id.ib_cart_goods_add)));
		assertEquals(2, lv.getAdapter().getCount());
		dialogOk();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("2.8元", money(main));
		assertFalse(ShopServer.cart("zhangsan").containsKey(4));
	}
}
