/*
 * Tests checkout: cart Pay opens the settlement screen, then its Pay creates an order and opens
 * PayActivity, and the special area has its own basket and checkout. Screen changes are waited for
 * with peekNextStartedActivity and then built with follow. Each test checks the amounts shown, the
 * receiver and note stored by ShopServer, the emptied cart, and the refusals for an empty cart,
 * low stock, no address, a closed shop, no login and a closed settle window.
 */
package com.lanrovia.gxclz;

import static com.lanrovia.gxclz.CartTest.addRow;
import static com.lanrovia.gxclz.CartTest.cart;
import static com.lanrovia.gxclz.CartTest.goods;
import static com.lanrovia.gxclz.CartTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.PayActivity;
import com.lanrovia.gxclz.activity.ShopCloseMsgActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import standin.ShopServer;

/** Job 5: cart Pay -> SettlementActivity -> PayActivity, and the special area's own checkout. */
public class CheckoutTest extends AppTestBase {

	/** Clicks a pay button whose replies start the next screen; returns that screen. */
	static Activity next(Activity a, int button) {
		a.findViewById(button).performClick();
		// peek leaves the intent queued so follow can consume it.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return follow(a);
	}

	/** Cart Pay -> the settlement screen, once it shows its delivery times. */
	static Activity settlement(Activity main) {
		Activity set = next(main, R.id.btn_pay);
		// Settlement is treated as ready only once its delivery-time rows are built.
		idleUntil(() -> ((ViewGroup) set.findViewById(R.id.layout_delivery_time)).getChildCount() > 0);
		return set;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Puts goods row i in the cart and checks out with the default address; returns to the main screen. */
	static void placeOrder(Activity main, int i) {
		addRow(main, i);
		tab(main, 2);
		// Clicking Pay on the settlement screen opens the pay screen; back(main) then resumes the
		// main screen.
		next(settlement(main), R.id.btn_pay);
		back(main);
	}

	@Test
	public void cartCheckoutMakesAnOrderEmptiesTheCartAndOpensPay() {
		Activity main = CartTest.loggedIn();
		addRow(main, 0);
		addRow(main, 1);
		cart(main, 2);
		Activity set = settlement(main);
		List<String> shown = texts(set.getWindow().getDecorView());
		// 2.8 + 3.0 = 5.8 for one of each goods item.
		assertTrue(shown.containsAll(Arrays.asList("张三", "天河区龙口小区1号智能柜", "土豆x1", "¥2.8元", "胡萝卜x1", "5.8元")));
		// The text that follows the delivery-time label in tree order must end with the morning
		// window.
		assertTrue(shown.get(shown.indexOf("配送时间") + 1).endsWith("上午 9:00-12:00"));

		set.findViewById(R.id.layout_address).performClick();
		Activity picker = follow(set);
		// The picker starts with one address; after adding a second, its default_select makes it
		// the default.
		AddressTest.rows(picker, 1);
		AddressTest.add(picker, "李四");
		toastAfter(AddressTest.rows(picker, 2).getChildAt(1).findViewById(R.id.default_select));
		picker.findViewById(R.id.ib_back).performClick();
		// The picker's result makes settlement show the new default receiver and address.
		result(set, picker);
		assertEquals("李四", text(set, R.id.receive_people_name));
		assertEquals("越秀区东山花园东门智能柜", text(set, R.id.receive_people_address));

		((TextView) set.findViewById(R.id.et_word)).setText("放门口 谢谢");
		Activity pay = next(set, R.id.btn_pay);
		assertTrue(pay instanceof PayActivity);
		// Settlement finishes itself once the pay screen opens.
		assertTrue(set.isFinishing());
		String sn = ShopServer.lastOrderSn();
		assertEquals(sn, text(pay, R.id.tv_order_no));
		// The pay screen shows two decimals (5.80) where settlement showed one (5.8).
		assertEquals("5.80元", text(pay, R.id.tv_pay_money));
		// ShopServer stores the receiver name and the note joined by "|".
		assertEquals("李四|放门口 谢谢", ShopServer.orderNote(sn));
		assertTrue(ShopServer.cart("zhangsan").isEmpty());
		back(main);
		cart(main, 0);
		assertEquals(null, badge(main.findViewById(R.id.layout_tab)));
	}

	@Test
	public void specialAreaChecksOutItsOwnBasket() {
		Activity main = CartTest.loggedIn();
		main.findViewById(R.id.iv_show).performClick();
		Activity spec = follow(main);
		ListView lv = goods(spec);
		row(lv, 0).findViewById(R.id.ib_cart_goods_add).performClick();
		row(lv, 0).findViewById(R.id.ib_cart_goods_add).performClick();
		row(lv, 1).findViewById(R.id.ib_cart_goods_add).performClick();
		// Two of the first goods item and one of the second total 424.0.
		assertEquals("424.0元", text(spec, R.id.tv_money));
		// The delivery date shown here must reappear on the settlement screen.
		String date = text(spec, R.id.tv_delivery_time);

		Activity set = next(spec, R.id.btn_pay);
		idleUntil(() -> text(set, R.id.receive_people_name).equals("张三"));
		assertTrue(texts(set.getWindow().getDecorView()).containsAll(Arrays.asList(date, "新春坚果礼盒x2", "腊味礼盒x1", "上午", "424.0元")));
		Activity pay = next(set, R.id.btn_pay);
		String sn = ShopServer.lastOrderSn();
		assertEquals(sn, text(pay, R.id.tv_order_no));
		assertEquals("424.00元", text(pay, R.id.tv_pay_money));
		assertTrue(ShopServer.cart("zhangsan").isEmpty());
	}

	@Test
	public void checkoutStopsOnEmptyCartStockNoAddressAndClosedShop() {
		Activity main = CartTest.loggedIn();
		tab(main, 2);
		assertEquals("你的购物车什么也没有", dialogAfter(main.findViewById(R.id.btn_pay)));
		dialogOk();

		addRow(main, 0);
		addRow(main, 0);
		cart(main, 1);
		Activity set = settlement(main);
		set.findViewById(R.id.layout_address).performClick();
		Activity picker = follow(set);
		// Deleting the only address leaves settlement with an empty receiver, and Pay is refused
		// with a toast.
		toastAfter(AddressTest.rows(picker, 1).getChildAt(0).findViewById(R.id.ib_del_addr));
		picker.findViewById(R.id.ib_back).performClick();
		result(set, picker);
		assertEquals("", text(set, R.id.receive_people_name));
		assertEquals("请选择收货地址", toastAfter(set.findViewById(R.id.btn_pay)));
		// Settlement is closed without a result so that main can check out again.
		set.finish();

		// Stock 1 against 2 in the cart: settlement still opens, then a stock dialog appears.
		ShopServer.setInventory(3, 1);
		next(main, R.id.btn_pay);
		idleUntil(() -> "土豆库存不足".equals(dialogText()));

		ShopServer.setShopClosed(true, "今日已打烊");
		Activity closed = next(main, R.id.btn_pay);
		assertTrue(closed instanceof ShopCloseMsgActivity);
		assertEquals("今日已打烊", text(closed, R.id.tv_shop_close_msg));
		// A closed shop opens the close-message screen, finishes main, and places no order.
		assertTrue(main.isFinishing());
		assertEquals(null, ShopServer.lastOrderSn());
	}

	@Test
	public void specialAreaAsksForLoginGoodsAndTheSettlementWindow() {
		Activity main = startApp();
		main.findViewById(R.id.iv_show).performClick();
		Activity spec = follow(main);
		ListView lv = goods(spec);
		// Pay first asks for a login, then, once logged in, for at least one goods item.
		assertEquals("你还未登录，请先登录", dialogAfter(spec.findViewById(R.id.btn_pay)));
		dialogOk();
		login("zhangsan", "abc123");
		assertEquals("你没有选择任何商品", dialogAfter(spec.findViewById(R.id.btn_pay)));
		dialogOk();
		row(lv, 0).findViewById(R.id.ib_cart_goods_add).performClick();
		// With the special settle window closed, checkout ends in a timeout dialog.
		ShopServer.setSpecialSettleOpen(false);
		next(spec, R.id.btn_pay);
		idleUntil(() -> "下单超时".equals(dialogText())); // acticity_ready_order -5
	}
}
