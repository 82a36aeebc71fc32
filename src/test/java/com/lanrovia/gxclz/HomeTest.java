/*
 * Checks the home tab after its server data has loaded: the banner pager with its dots, the
 * welcome image, the slide pager with arrows, the category grid, and the screens that banner pages
 * and the mobile area open. home() starts the app and waits until all three sources have filled
 * their views, and the other tests and GoodsDetailTest build on it. page() asks a pager's adapter
 * for the view at a position, so a page can be tapped without scrolling to it. started() turns the
 * next started intent into its class name, or null.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrovia.gxclz.activity.MobileAreaActivity;
import com.lanrovia.gxclz.activity.SpecShopCartActivity;
import com.lanrovia.gxclz.activity.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Home tab: banner pager with dots, welcome image, slides, category grid; the mobile area. */
public class HomeTest extends AppTestBase {

	/** The home tab once banner (3 + built-in page), slides and categories have arrived. */
	static Activity home() {
		final Activity main = startApp();
		final ViewPager banner = (ViewPager) main.findViewById(R.id.view_pager_banner);
		final ViewPager slide = (ViewPager) main.findViewById(R.id.view_pager_slide);
		final GridView grid = (GridView) main.findViewById(R.id.gv_category);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Four banner pages are three from the server plus the built-in page, and the grid
				// must hold five categories. The slide pager only needs an adapter set.
				return banner.getAdapter().getCount() == 4 && slide.getAdapter() != null && grid.getCount() == 5;
			}
		});
		return main;
	}

	/** The page view the pager's own adapter builds for a position. */
	static View page(Activity a, int pagerId, int position) {
		ViewPager pager = (ViewPager) a.findViewById(pagerId);
		return (View) pager.getAdapter().instantiateItem(pager, position);
	}

	static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The intent is removed when it is read, so each call reports only what the latest tap
		// started, and null if that tap started nothing.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void homeShowsBannerDotsSlidesAndCategoryGrid() {
		Activity main = home();
		ViewPager banner = (ViewPager) main.findViewById(R.id.view_pager_banner);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll);
		// There is one dot per banner page, and only the dot of the current page is enabled.
		assertEquals(4, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		// Idling the main looper for ten seconds lets the banner advance on its own to item 1, and
		// the enabled dot moves with it.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(1, banner.getCurrentItem());
		assertTrue(dots.getChildAt(1).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());
		idleUntilImage((ImageView) main.findViewById(R.id.iv_show));

		ViewPager slide = (ViewPager) main.findViewById(R.id.view_pager_slide);
		assertTrue(texts(slide).contains("热销产品"));
		// Each arrow tap moves the slide pager by one page: right goes to 1, left goes back to 0.
		main.findViewById(R.id.iv_right).performClick();
		assertEquals(1, slide.getCurrentItem());
		main.findViewById(R.id.iv_left).performClick();
		assertEquals(0, slide.getCurrentItem());

		GridView grid = (GridView) main.findViewById(R.id.gv_category);
		assertTrue(texts(grid).contains("时令水果"));
		// Tapping the second category switches to the fragment tagged "CATEGORY" and shows a
		// popup. The test then waits until that tab's list holds three goods.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		idleUntilPopup("进口水果");
		View tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("CATEGORY").getView();
		assertTrue(tab.isShown());
		SearchTest.idleUntilCount(SearchTest.list(tab), 3);
		assertTrue(texts(tab).contains("红富士苹果"));
	}

	@Test
	public void bannerAndWelcomeLinksOpenTheirScreens() {
		Activity main = home();
		// The test waits for page 0's image to load before tapping it.
		idleUntilImage((ImageView) page(main, R.id.view_pager_banner, 0));
		page(main, R.id.view_pager_banner, 0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		// The web intent is launched by hand so that the URL loaded into its WebView can be read.
		Activity webScreen = launch(web);
		assertTrue(webScreen instanceof WebActivity);
		assertEquals("http://www.shop.example:8810/images/banner_fruit_detail.png",
				shadowOf((WebView) webScreen.findViewById(R.id.webView)).getLastLoadedUrl());
		page(main, R.id.view_pager_banner, 1).performClick();
		assertEquals(SpecShopCartActivity.class.getName(), started(main));
		page(main, R.id.view_pager_banner, 2).performClick();
		// Banner page 2 starts no screen when tapped.
		assertNull(started(main));
		page(main, R.id.view_pager_banner, 3).performClick();
		assertEquals(MobileAreaActivity.class.getName(), started(main));
		main.findViewById(R.id.iv_show).performClick();
		assertEquals(SpecShopCartActivity.class.getName(), started(main));
	}

	@Test
	public void mobileAreaTilesOpenTheirPagesInTheWebScreen() {
		Activity main = home();
		page(main, R.id.view_pager_banner, 3).performClick();
		Activity area = follow(main);
		int[] tiles = { R.id.layout_mobile_4gfxtc, R.id.layout_mobile_4gllw, R.id.layout_mobile_llkc,
				R.id.layout_mobile_lltc, R.id.layout_mobile_lldjb };
		// codes pairs with tiles by index, and each entry is a fragment the loaded URL must
		// contain. The first two tiles expect the same fragment.
		String[] codes = { "4g/tc/", "4g/tc/", "commCode=LLKC", "commCode=XSJLL", "commCode=GRPSDIEJIA" };
		for (int i = 0; i < tiles.length; i++) {
			area.findViewById(tiles[i]).performClick();
			// The web screen is started from the mobile area activity, so it is followed from
			// there, not from main.
			Activity web = follow(area);
			String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
			// The URL is passed as the assertion message, so a failure shows what was actually
			// loaded.
			assertTrue(url, url.contains(codes[i]));
		}
	}
}
