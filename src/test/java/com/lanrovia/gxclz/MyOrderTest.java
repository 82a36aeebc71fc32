/*
 * Covers the order lists on the My tab and the order detail screen: one tab for all orders and one
 * tab each for to pay, being sent, sent and complete. fourOrders() places one order per goods row
 * and sets the status of the later ones on ShopServer, myOrders() opens the tab activity, and
 * list() selects a tab and starts that tab's activity by hand. order() collects the texts of an
 * order row plus those of its first goods line. The tests check each list, cancelling and paying
 * an order that awaits payment, and that pull-to-refresh and load-more do not send a second
 * request while one is still pending.
 */
package com.lanrovia.gxclz;

import static com.lanrovia.gxclz.CartTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanrovia.gxclz.activity.OrderDetailActivity;
import com.lanrovia.gxclz.activity.PayActivity;

import org.junit.Test;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ShopServer;

/** Job 6: My tab -> MyOrderActivity (all, to pay, being sent, sent, complete) -> OrderDetailActivity. */
public class MyOrderTest extends AppTestBase {

	/**
	 * Indexed by tab, in the class comment's order: 0 is all orders, then to pay, being sent, sent
	 * and complete.
	 */
	static final int[] RADIOS = {R.id.radio_button_0, R.id.radio_button_1, R.id.radio_button_2, R.id.radio_button_3,
			R.id.radio_button_4};

	/** Places orders of goods rows 0..3; all but the first are moved on to states 2, 3, 4 by the test's hook. */
	static List<String> fourOrders(Activity main) {
		// Order i comes from goods row i. For i > 0 its status is set to i + 1, so orders 1, 2 and
		// 3 get states 2, 3 and 4, and order 0 keeps the state it was placed in.
		List<String> sn = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			CheckoutTest.placeOrder(main, i);
			sn.add(ShopServer.lastOrderSn());
			if (i > 0) {
				ShopServer.setOrderStatus(sn.get(i), i + 1);
			}
		}
		return sn;
	}

	static TabActivity myOrders(Activity main) {
		tab(main, 4);
		main.findViewById(R.id.layout_my_order).performClick();
		return (TabActivity) follow(main);
	}

	/**
	 * Checks a tab's radio button and returns the list of the tab's activity. Robolectric's TabHost
	 * only records the chosen tab, so its activity is started here from the tab's intent.
	 */
	static ListView list(TabActivity orders, int tab, int rows) {
		orders.findViewById(RADIOS[tab]).performClick();
		// The shadow TabHost gives the current tab spec, and that spec's content intent is the tab
		// activity to start.
		Intent in = shadowOf(shadowOf(orders.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity a = launch(in);
		// The launched tab screen is registered as the current activity, so
		// orders.getCurrentActivity() returns it later.
		shadowOf(orders).setCurrentActivity(a);
		// The list is wrapped in a PullToRefreshListView, and rows are read from the inner
		// ListView it wraps.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_goods)).getRefreshableView();
		// rows() leaves out header and footer views, so the wait is on data rows only.
		idleUntil(() -> rows(lv) == rows);
		return lv;
	}

	/** Texts of an order row followed by those of its first goods line. */
	static List<String> order(ListView lv, int i) {
		View row = row(lv, i);
		// Each order row holds its own nested list of goods, and only the first goods line is
		// added to the texts.
		ListView goods = (ListView) row.findViewById(R.id.lv_goods_sub);
		List<String> t = texts(row);
		t.addAll(texts(goods.getAdapter().getView(0, null, goods)));
		return t;
	}

	@Test
	public void eachListShowsItsOrdersAndARowOpensTheDetail() {
		Activity main = CartTest.loggedIn();
		List<String> sn = fourOrders(main);
		TabActivity orders = myOrders(main);

		ListView all = list(orders, 0, 4);
		// The all-orders list is newest first. Row 0 is the last order placed (state 4, complete),
		// and row 3 is the first order, still showing its cancel and pay buttons.
		assertTrue(order(all, 0).containsAll(Arrays.asList(sn.get(3), "已完成", "4.20元", "菠菜", "广东增城", "4.20", "x1")));
		assertTrue(order(all, 3).containsAll(Arrays.asList(sn.get(0), "取消订单", "去付款", "土豆", "x1")));
		String[][] expect = {{sn.get(0), "去付款", "土豆"}, {sn.get(1), "配送中", "胡萝卜"}, {sn.get(2), "已送达", "有机小白菜"},
				{sn.get(3), "已完成", "菠菜"}};
		// Each status tab from 1 to 4 must show exactly one order, and expect[t - 1] gives that
		// order's number, status text and goods.
		for (int t = 1; t <= 4; t++) {
			assertTrue(order(list(orders, t, 1), 0).containsAll(Arrays.asList(expect[t - 1])));
		}

		// Header count + 1 selects the second data row, which is sn.get(2) in state 3. Its detail
		// must show that status and the delivery details.
		all.performItemClick(null, all.getHeaderViewsCount() + 1, 0);
		Activity detail = follow(orders.getCurrentActivity());
		assertTrue(detail instanceof OrderDetailActivity);
		idleUntil(() -> texts(detail.getWindow().getDecorView()).contains(sn.get(2)));
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("已送达", "张三", "天河区龙口小区1号智能柜", "有机小白菜", "x1", "3.50元")));
	}

	@Test
	public void anOrderAwaitingPaymentCanBeCancelledOrPaid() {
		Activity main = CartTest.loggedIn();
		CheckoutTest.placeOrder(main, 0);
		String first = ShopServer.lastOrderSn();
		CheckoutTest.placeOrder(main, 1);
		String second = ShopServer.lastOrderSn();
		TabActivity orders = myOrders(main);

		// Both new orders await payment, and row 0 is the one placed second.
		ListView toPay = list(orders, 1, 2);
		Activity toPayScreen = (Activity) toPay.getContext();
		row(toPay, 0).findViewById(R.id.btn_gopay).performClick();
		Intent pay = shadowOf(toPayScreen).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(second, pay.getStringExtra("order_no"));
		assertEquals("3.00", pay.getStringExtra("total_money"));

		// Cancelling row 0 takes it off the to-pay list and sets its server status to 5. The
		// all-orders list then shows it as cancelled at the top.
		assertEquals("订单已取消", toastAfter(row(toPay, 0).findViewById(R.id.btn_cancel)));
		assertEquals(1, toPay.getAdapter().getCount() - toPay.getHeaderViewsCount() - toPay.getFooterViewsCount());
		assertEquals(5, ShopServer.orderStatus(second));
		ListView all = list(orders, 0, 2);
		assertTrue(order(all, 0).containsAll(Arrays.asList(second, "已取消")));

		// The second row of the all-orders list is the first order. Its detail shows the pay
		// layout once loaded, and cancelling from the detail screen also sets status 5.
		all.performItemClick(null, all.getHeaderViewsCount() + 1, 0);
		Activity detail = follow((Activity) all.getContext());
		idleUntil(() -> detail.findViewById(R.id.layout_pay).getVisibility() == View.VISIBLE);
		assertEquals("订单已取消", toastAfter(detail.findViewById(R.id.btn_cancel)));
		idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("已取消"));
		assertEquals(5, ShopServer.orderStatus(first));
	}

	@Test
	public void aPendingRefreshOrPageIsNotAskedForAgain() {
		Activity main = CartTest.loggedIn();
		// i / 10 is 0 for i from 0 to 9 and 1 for i from 10 to 19. That gives statuses 1 and 2, so
		// each of the two tabs gets a full first page of ten orders.
		for (int i = 0; i < 20; i++) { // a full page of orders to pay and one of orders being sent
			ShopServer.setOrderStatus(ShopServer.placeOrder("zhangsan", 1, 1), 1 + i / 10);
		}
		TabActivity orders = myOrders(main);
		for (int tab = 1; tab <= 2; tab++) {
			ListView lv = list(orders, tab, 10);
			// One more order for the same tab means page 2 holds a single row.
			ShopServer.setOrderStatus(ShopServer.placeOrder("zhangsan", 1, 1), tab); // page 2 now holds one
			// With HOLD, replies are kept until releaseReplies() is called. A page-end scroll made
			// while the refresh is pending must not fetch page 2, so the list still shows 10 rows.
			ShopServer.setReplyDelay(HOLD);
			pull(lv);
			scrollToEnd(lv); // while the refresh is pending
			releaseReplies();
			assertEquals(10, rows(lv));
			ShopServer.setReplyDelay(HOLD);
			// The second page-end scroll happens while page 2 is pending and must not fetch it
			// again, so the list ends with 11 rows instead of 12.
			scrollToEndAgain(lv);
			scrollToEndAgain(lv); // while page 2 is pending
			releaseReplies();
			assertEquals(11, rows(lv));
		}
	}

	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Pulls the list down from its top far enough to refresh it. */
	static void pull(ListView lv) {
		// The test climbs from the list to the PullToRefreshListView because the pull gesture is
		// handled by that wrapper, not by the inner list.
		View list = (View) lv.getParent();
		while (!(list instanceof PullToRefreshListView)) {
			list = (View) list.getParent();
		}
		lv.setSelection(0);
		org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		lv.scrollListBy(-lv.getHeight()); // up to the header row, which setSelection passes over
		org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		// All three events share one down time. The drag goes from y 10 to y 400, a pull of 390
		// pixels, and is released at 400.
		long t = android.os.SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}
}
