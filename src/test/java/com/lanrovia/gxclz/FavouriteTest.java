/*
 * Covers keeping goods as favourites from the goods list rows and from the detail screen, then
 * listing, deleting and opening them from the favourites screen on the My tab. goods(), row(),
 * started() and loggedIn() are borrowed from CartTest, and favourites() is shared so other tests
 * can reach the list. After each change, ShopServer.favourites() shows which goods ids the server
 * kept, so the screens are checked against server state. The second test covers the logged-out
 * redirect to login, a duplicate keep, and a favourite whose goods has been taken off sale.
 */
package com.lanrovia.gxclz;

import static com.lanrovia.gxclz.CartTest.goods;
import static com.lanrovia.gxclz.CartTest.row;
import static com.lanrovia.gxclz.CartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.lanrovia.gxclz.activity.GoodsDetailActivity;
import com.lanrovia.gxclz.activity.LoginActivity;

import org.junit.Test;

import standin.ShopServer;

/** Job 3: the favourite buttons and My tab -> MyFavActivity. */
public class FavouriteTest extends AppTestBase {

	/** My tab -> my favourites, once it shows the given number of rows. */
	static ListView favourites(Activity main, int rows) {
		// Tab 4 is the My tab, which holds the favourites entry.
		tab(main, 4);
		main.findViewById(R.id.layout_my_collect).performClick();
		Activity fav = follow(main);
		ListView lv = (ListView) fav.findViewById(R.id.lv_my_fav);
		// The list is filled only after the server replies, so the helper waits for the exact row
		// count instead of reading the adapter at once.
		idleUntil(() -> lv.getAdapter().getCount() == rows);
		return lv;
	}

	@Test
	public void favouritesAreKeptListedDeletedAndOpened() {
		Activity main = CartTest.loggedIn();
		tab(main, 1);
		ListView lv = goods(main);
		assertEquals("收藏成功!", toastAfter(row(lv, 0).findViewById(R.id.item_btn_coll)));
		// The header offset is added so that +1 selects the second goods row, whose detail screen
		// is then kept from its own favourite button.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		Activity detail = follow(main);
		idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("胡萝卜"));
		assertEquals("收藏成功!", toastAfter(detail.findViewById(R.id.btn_coll)));

		// Two favourites are expected: the first list row and the goods opened on the detail
		// screen.
		ListView fav = favourites(main, 2);
		assertTrue(texts(fav.getAdapter().getView(0, null, fav)).containsAll(java.util.Arrays.asList("土豆", "2.80", "内蒙古")));
		// Deleting the top row leaves one row, and the server's list must then hold only id 4, the
		// goods kept from the detail screen.
		fav.getAdapter().getView(0, null, fav).findViewById(R.id.ib_del).performClick();
		idleUntil(() -> fav.getAdapter().getCount() == 1);
		assertEquals("[4]", ShopServer.favourites("zhangsan").toString());
		// The list's context is the favourites activity, so the next started screen is read from
		// that activity rather than from main.
		Activity favScreen = (Activity) fav.getContext();
		fav.performItemClick(null, 0, 0);
		Activity opened = follow(favScreen);
		assertTrue(opened instanceof GoodsDetailActivity);
		// The detail screen is opened with the goods id passed in the "goods_id" extra; -1 would
		// mean the extra is missing.
		assertEquals(4, opened.getIntent().getIntExtra("goods_id", -1));
	}

	@Test
	public void loggedOutAlreadyKeptAndOffShelfGoods() {
		Activity main = startApp();
		tab(main, 1);
		ListView lv = goods(main);
		row(lv, 0).findViewById(R.id.item_btn_coll).performClick();
		// When logged out, the favourite button starts the login screen instead of sending a
		// request.
		assertEquals(LoginActivity.class.getName(), started(main));
		login("zhangsan", "abc123");
		// back(main) returns to the goods list after logging in, so the same row's button can be
		// tapped again, this time logged in.
		back(main);
		assertEquals("收藏成功!", toastAfter(row(lv, 0).findViewById(R.id.item_btn_coll)));
		assertEquals("收藏失败!", toastAfter(row(lv, 0).findViewById(R.id.item_btn_coll))); // -32: already kept
		// After the duplicate keep is refused, the server still holds a single copy of goods 3.
		assertEquals("[3]", ShopServer.favourites("zhangsan").toString());

		// Goods 3 is taken off sale on the server, so tapping its favourite row shows a dialog and
		// starts no detail screen.
		ShopServer.setOnSale(3, false);
		ListView fav = favourites(main, 1);
		fav.performItemClick(null, 0, 0);
		assertEquals("对不起，该商品已下架", dialogText());
		assertNull(shadowOf((Activity) fav.getContext()).getNextStartedActivity());
	}
}
