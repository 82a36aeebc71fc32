/*
 * Hosts the five home tabs in one activity. Tab indicators are inflated into layout_tab, and
 * selectTab adds or shows the chosen fragment in realtabcontent, hides the rest and recolours the
 * indicators. A static reference to the live instance lets other screens switch tabs through
 * go2tab, update the cart badge through remind, or finish the screen through close, without
 * holding the activity. The cart count is kept in a static field, so a badge created later starts
 * with the last value.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.fragment.HomeCategoryFragment;
import com.lanrovia.gxclz.fragment.HomeMainFragment;
import com.lanrovia.gxclz.fragment.HomeMyFragment;
import com.lanrovia.gxclz.fragment.HomePayFragment;
import com.lanrovia.gxclz.fragment.HomeShopCartFragment;
import com.lanrovia.gxclz.view.BadgeView;

/**
 * 主界面：首页、分类、购物车、充值、我的 五个标签。
 * Each tab's fragment is added once and then shown/hidden, so the fragments see onHiddenChanged.
 */
public class MainTabActivity extends BaseActivity {

	/** Intent extra naming the tab to show (one of the tags below). */
	public static final String EXTRA_TAB = "tab";

	/**
	 * Each tag serves three roles: it is the FragmentManager tag of its fragment, an accepted
	 * EXTRA_TAB value, and the key indexOf searches for.
	 */
	public static final String TAB_HOME = "HOME";
	public static final String TAB_CATEGORY = "CATEGORY";
	public static final String TAB_CAR = "CAR";
	public static final String TAB_PAY = "PAY";
	public static final String TAB_MY = "MY";

	/**
	 * TAGS, TEXTS and the two icon arrays run in parallel by tab position. newFragment and the
	 * INDEX_ constants rely on this same order.
	 */
	private static final String[] TAGS = { TAB_HOME, TAB_CATEGORY, TAB_CAR, TAB_PAY, TAB_MY };
	private static final String[] TEXTS = { "首页", "分类", "购物车", "充值", "我的" };
	private static final int[] ICONS_NOR = { R.drawable.tab_home_nor, R.drawable.tab_catalog_nor,
			R.drawable.tab_car_nor, R.drawable.tab_charge_nor, R.drawable.tab_my_nor };
	private static final int[] ICONS_SEL = { R.drawable.tab_home_sel, R.drawable.tab_catalog_sel,
			R.drawable.tab_car_sel, R.drawable.tab_charge_sel, R.drawable.tab_my_sel };

	/**
	 * Positions in TAGS of the category tab and the cart tab.
	 */
	private static final int INDEX_CATEGORY = 1;
	private static final int INDEX_CAR = 2;

	/** The live instance, set in onCreate and cleared in onDestroy; used by the static helpers. */
	private static MainTabActivity activity;
	/** 购物车数量，最后一次传给remind的值 */
	private static int remindCount = 0;

	/**
	 * Each slot stays null until its tab is first selected, or until the fragment is found again
	 * after re-creation.
	 */
	private final Fragment[] fragments = new Fragment[TAGS.length];
	private final View[] tabViews = new View[TAGS.length];
	private BadgeView badge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;

		// Fragments restored by the FragmentManager after a re-creation are picked up again.
		FragmentManager fm = getSupportFragmentManager();
		// Without this lookup, a re-created activity would add a second copy of each restored
		// fragment on top of the first.
		for (int i = 0; i < TAGS.length; i++) {
			fragments[i] = fm.findFragmentByTag(TAGS[i]);
		}
		initTabs();
		// initRemind must follow initTabs, because the badge attaches to the icon view of the cart
		// tab.
		initRemind();

		int index = indexOf(getIntent().getStringExtra(EXTRA_TAB));
		// A missing or unknown tag opens the home tab.
		selectTab(index >= 0 ? index : 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for later reads. An unknown or missing tag leaves the
		// shown tab as it is.
		setIntent(intent);
		int index = indexOf(intent.getStringExtra(EXTRA_TAB));
		if (index >= 0) {
			selectTab(index);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only while it still points here, so a newer instance created
		// before this one is destroyed stays reachable.
		if (activity == this) {
			activity = null;
		}
	}

	private void initTabs() {
		LinearLayout layout_tab = (LinearLayout) findViewById(R.id.layout_tab);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAGS.length; i++) {
			View tab = inflater.inflate(R.layout.tab_indicator, layout_tab, false);
			// Width 0 with weight 1 gives the five indicators equal shares of the bar.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			layout_tab.addView(tab, params);
			((TextView) tab.findViewById(R.id.tv_tab)).setText(TEXTS[i]);
			// Copied into a final local so that each listener keeps its own position.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
			tabViews[i] = tab;
		}
	}

	/** 购物车数量角标，挂在购物车标签的图标上 */
	private void initRemind() {
		View iv_icon = tabViews[INDEX_CAR].findViewById(R.id.iv_icon);
		badge = new BadgeView(this, iv_icon);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.setTextColor(Color.WHITE);
		badge.setBadgeBackgroundColor(Color.RED);
		badge.setTextSize(12);
		badge.setBadgeMargin(3, 3);
		// Applies a count recorded while no instance existed. For example, remind(3) called before
		// this screen opened makes the badge show 3 now.
		remind(remindCount);
	}

	/**
	 * Linear, case-sensitive search over TAGS that returns -1 for null or unknown tags. For
	 * example, "CAR" gives 2 and "car" gives -1.
	 */
	private static int indexOf(String tag) {
		if (tag != null) {
			for (int i = 0; i < TAGS.length; i++) {
				if (TAGS[i].equals(tag)) {
					return i;
				}
			}
		}
		return -1;
	}

	private Fragment newFragment(int index) {
		// Cases follow the TAGS order. Any index past 3 yields the "my" fragment.
		switch (index) {
		case 0:
			return new HomeMainFragment();
		case 1:
			return new HomeCategoryFragment();
		case 2:
			return new HomeShopCartFragment();
		case 3:
			return new HomePayFragment();
		default:
			return new HomeMyFragment();
		}
	}

	/** Shows the fragment of the given tab (adding it the first time) and hides the others. */
	private void selectTab(int index) {
		// All changes go into one transaction so the switch applies at once. Fragments are hidden
		// rather than removed, which keeps their views and state.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			if (i == index) {
				// On the first visit the fragment is added under its tab tag, so findFragmentByTag
				// can find it again after re-creation.
				if (fragments[i] == null) {
					fragments[i] = newFragment(i);
					ft.add(R.id.realtabcontent, fragments[i], TAGS[i]);
				} else if (fragments[i].isHidden()) {
					ft.show(fragments[i]);
				}
			} else if (fragments[i] != null && !fragments[i].isHidden()) {
				ft.hide(fragments[i]);
			}
		}
		// commit is asynchronous, so the fragment changes take effect only when the main thread
		// runs the transaction.
		ft.commit();
		// The indicators update right away, whether or not the transaction has run yet.
		for (int i = 0; i < TAGS.length; i++) {
			boolean selected = i == index;
			((ImageView) tabViews[i].findViewById(R.id.iv_icon))
					.setImageResource(selected ? ICONS_SEL[i] : ICONS_NOR[i]);
			((TextView) tabViews[i].findViewById(R.id.tv_tab)).setTextColor(getResources().getColor(
					selected ? R.color.green : R.color.gray));
			tabViews[i].setSelected(selected);
		}
	}

	/** 跳到分类标签并显示catId的二级分类 */
	public void goCateter(int catId) {
		// selectTab creates the category fragment if it is missing, so the cast below never sees
		// null.
		selectTab(INDEX_CATEGORY);
		// The category fragment needs its views before getCateter can open the popup.
		getSupportFragmentManager().executePendingTransactions();
		((HomeCategoryFragment) fragments[INDEX_CATEGORY]).getCateter(catId, true);
	}

	/**
	 * Brings the main screen to the front with the given tab ("HOME" or "CAR") selected.
	 */
	public static void go2tab(Context context, String tab) {
		// When called from the live main screen itself, tabs are switched directly instead of
		// starting an activity. Any of the five tags works, and an unknown tag then does nothing.
		if (activity != null && context == activity) {
			int index = indexOf(tab);
			if (index >= 0) {
				activity.selectTab(index);
			}
			return;
		}
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.putExtra(EXTRA_TAB, tab);
		// CLEAR_TOP with SINGLE_TOP closes any screens above an existing main screen and delivers
		// the intent to its onNewIntent instead of creating a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an activity requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 更新购物车角标；数量<=0时隐藏。没有主界面实例时只记下数量。 */
	public static void remind(int count) {
		// Stored first, so the value survives until the initRemind of the next instance.
		remindCount = count;
		if (activity != null && activity.badge != null) {
			activity.badge.setText(String.valueOf(count));
			// Counts of zero or below hide the badge, although its text is still set. For example,
			// remind(0) hides it.
			if (count > 0) {
				activity.badge.show();
			} else {
				activity.badge.hide();
			}
		}
	}

	public static int getRemindCount() {
		return remindCount;
	}

	/** 关闭主界面（商家关店时调用） */
	public static void close() {
		// Does nothing when no main screen exists.
		if (activity != null) {
			activity.finish();
		}
	}
}
