/*
 * Exercises the goods detail screen, opened either from a home slide or launched directly with a
 * "goods_id" extra. text() reads a TextView's content, and description() reads the HTML that was
 * last loaded into the description WebView through Robolectric's shadow, so no rendering is
 * needed. The tests check the goods fields and the stock text and colour, the description and
 * comments tabs, the amount stepper, and the bottom bar's phone, cart, home and favourite actions
 * when logged out. They also cover recreating the screen while it is on the comments tab, and the
 * comments tab for an unknown goods id.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.GoodsDetailActivity;
import com.lanrovia.gxclz.activity.LoginActivity;
import com.lanrovia.gxclz.activity.MainTabActivity;

import org.junit.Test;

/** Goods detail: the goods, its description and comments tabs, amount, and the bottom buttons. */
public class GoodsDetailTest extends AppTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String description(Activity a) {
		// getLastLoadDataWithBaseURL() records the last loadDataWithBaseURL call, and its data
		// field is the HTML body that was passed in.
		return shadowOf((WebView) a.findViewById(R.id.wv_goods_detail)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void detailFromTheHomeSlideShowsGoodsDescriptionCommentsAndAmount() {
		Activity main = HomeTest.home();
		main.findViewById(R.id.iv_right).performClick(); // 精品好货: its first goods is 有机小白菜
		// Page 1 is built by the slide pager's own adapter, and its first image opens the detail
		// screen of that slide's first goods.
		HomeTest.page(main, R.id.view_pager_slide, 1).findViewById(R.id.imageView1).performClick();
		final Activity d = follow(main);
		assertTrue(d instanceof GoodsDetailActivity);
		idleUntilShown(d.getWindow().getDecorView(), "有机小白菜");
		assertEquals("广东从化", text(d, R.id.tv_goods_place));
		assertEquals("￥3.5元", text(d, R.id.tv_goods_price));
		assertEquals("500克/份", text(d, R.id.tv_goods_specifications));
		assertEquals("【有货】", text(d, R.id.tv_inventory));
		// The colour is compared with the app's R.color.available resource, not with a literal
		// value, so the check follows the resource if it changes.
		assertEquals(d.getResources().getColor(R.color.available), ((TextView) d.findViewById(R.id.tv_inventory)).getCurrentTextColor());
		assertEquals(5, ((ViewGroup) d.findViewById(R.id.layout_rank)).getChildCount());
		// The goods picture and the detail picture load on their own, so each is waited for
		// separately.
		idleUntilImage((ImageView) d.findViewById(R.id.iv_goods_pic));
		idleUntilImage((ImageView) d.findViewById(R.id.iv_goods_detail));
		assertTrue(description(d).contains("当天采摘的有机小白菜"));

		d.findViewById(R.id.rbtn_comment).performClick();
		View root = d.getWindow().getDecorView();
		idleUntilShown(root, "菜很新鲜，配送也快");
		assertTrue(texts(root).contains("价格实惠，下次还买"));
		assertTrue(texts(root).contains("感谢您的支持！")); // the reply under its comment
		assertFalse(texts(root).contains("尚未审核的评论")); // status 0
		// After switching back from the comments tab, settle() lets the tab change finish. The
		// description must still be the last data loaded into the WebView.
		d.findViewById(R.id.rbtn_detail).performClick();
		settle();
		assertTrue(description(d).contains("当天采摘的有机小白菜"));

		// The amount starts at 1, and reduce does not take it lower. Then two adds give 3 and one
		// reduce gives 2.
		d.findViewById(R.id.ib_cart_goods_reduce).performClick();
		assertEquals("1", text(d, R.id.et_cart_goods_count));
		d.findViewById(R.id.ib_cart_goods_add).performClick();
		d.findViewById(R.id.ib_cart_goods_add).performClick();
		d.findViewById(R.id.ib_cart_goods_reduce).performClick();
		assertEquals("2", text(d, R.id.et_cart_goods_count));
	}

	@Test
	public void outOfStockGoodsAndTheBottomButtons() {
		// Goods 5 is out of stock, and the screen is launched without logging in, so the bottom
		// buttons show their logged-out behaviour.
		Activity d = launch(new Intent(app(), GoodsDetailActivity.class).putExtra("goods_id", 5));
		idleUntilShown(d.getWindow().getDecorView(), "香菇");
		assertEquals("【缺货】", text(d, R.id.tv_inventory));
		assertEquals(d.getResources().getColor(R.color.unavailable), ((TextView) d.findViewById(R.id.tv_inventory)).getCurrentTextColor());

		d.findViewById(R.id.layout_phone).performClick();
		// getNextStartedActivity() removes the recorded intent, so each later check reads the
		// intent started by the next tap.
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-0000-000", dial.getDataString());
		// logged out, add-to-cart and favourite ask for the login
		d.findViewById(R.id.btn_add2car).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d.findViewById(R.id.btn_coll).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// The cart button starts MainTabActivity with "tab" set to "CAR" and finishes the detail
		// screen.
		d.findViewById(R.id.layout_car).performClick();
		Intent car = shadowOf(d).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), car.getComponent().getClassName());
		assertEquals("CAR", car.getStringExtra("tab"));
		assertTrue(d.isFinishing());

		// A second detail screen is needed because the first one is finishing after the cart tap.
		Activity d2 = launch(new Intent(app(), GoodsDetailActivity.class).putExtra("goods_id", 5));
		d2.findViewById(R.id.layout_home).performClick();
		assertEquals("HOME", shadowOf(d2).getNextStartedActivity().getStringExtra("tab"));
		assertTrue(d2.isFinishing());
	}

	@Test
	public void screenRecreatedOnTheCommentsTabComesBack() {
		// An ActivityController is used so the screen can be recreated. setup() takes it through
		// create, start and resume.
		org.robolectric.android.controller.ActivityController<GoodsDetailActivity> c = org.robolectric.Robolectric
				.buildActivity(GoodsDetailActivity.class, new Intent(app(), GoodsDetailActivity.class).putExtra("goods_id", 1)).setup();
		c.get().findViewById(R.id.rbtn_comment).performClick();
		idleUntilShown(c.get().getWindow().getDecorView(), "菜很新鲜，配送也快");
		// recreate() destroys the activity and builds a new one, which must show the goods again
		// even though the old one was on the comments tab.
		c.recreate();
		idleUntilShown(c.get().getWindow().getDecorView(), "有机小白菜");
	}

	@Test
	public void commentsOfUnknownGoodsToastTheServersInfo() {
		// No goods has id 999, so the comments request fails and the server's info text is shown
		// as a toast.
		Activity d = launch(new Intent(app(), GoodsDetailActivity.class).putExtra("goods_id", 999));
		d.findViewById(R.id.rbtn_comment).performClick();
		idleUntil(() -> "商品不存在".equals(latestToast()));
	}
}
