/*
 * Builds the shop's home screen: a list with pull-to-refresh switched off whose one header holds
 * an auto-scrolling banner pager with page dots, a welcome image, a slide pager stepped by arrows,
 * and a category grid, plus a search field. On every view creation the banner is reset to a local
 * entry and four requests under one tag reload banner, welcome image, slides and categories, each
 * listener updating its widget. The page-change listener and currentRemoteIndex keep the dots in
 * step with the banner. Category taps and searches hand off to the host tab activity and the
 * search screen.
 */
package com.lanrovia.gxclz.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrovia.gxclz.BaseApplication;
import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.activity.MobileAreaActivity;
import com.lanrovia.gxclz.activity.SearchActivity;
import com.lanrovia.gxclz.activity.SpecShopCartActivity;
import com.lanrovia.gxclz.activity.WebActivity;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.bean.BannerBean;
import com.lanrovia.gxclz.bean.CategoryBean;
import com.lanrovia.gxclz.bean.DatumBanner;
import com.lanrovia.gxclz.bean.DatumCategory;
import com.lanrovia.gxclz.bean.GsonRequest;
import com.lanrovia.gxclz.bean.SlideBean;
import com.lanrovia.gxclz.ui.adapter.BannerAdapter;
import com.lanrovia.gxclz.ui.adapter.CategoryAdapter;
import com.lanrovia.gxclz.ui.adapter.SlideAdapter;
import com.lanrovia.gxclz.ui.adapter.TempAdapter;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.ToastUtils;
import com.lanrovia.gxclz.view.AutoScrollViewPager;
import com.lanrovia.gxclz.view.LineGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.wavefar.lib.widget.pulltorefresh.PullToRefreshBase;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshListView;

public class HomeMainFragment extends BaseFragment {

	/**
	 * Tag on every request queued here, used to cancel them all in onDestroy.
	 */
	private final String TAG_HOME = "home";
	private View rootView;

	@ViewInject(R.id.list)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * These views live in the list header, so initView finds them in the header view instead of
	 * injecting them.
	 */
	private ImageView iv_show;
	private AutoScrollViewPager view_pager_banner;
	private LineGridView gv_category;
	private AutoScrollViewPager view_pager_slide;
	private LinearLayout ll;
	private CategoryAdapter categoryAdapter;
	private View emptyView;

	@ViewInject(R.id.field_search)
	private EditText field_search;

	/**
	 * One list object is kept for the fragment's life; the category reply clears and refills it,
	 * and grid clicks index into it by position.
	 */
	private List<DatumCategory> categorys = new ArrayList<DatumCategory>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, injection and header setup happen once; later calls reuse the cached view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, null);
			ViewUtils.inject(this, rootView);

			initView();
			initHead();

			categoryAdapter = new CategoryAdapter(getContext(), this.categorys);
			gv_category.setAdapter(categoryAdapter);
			gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Casts the host to MainTabActivity; the position indexes categorys directly
				// because the grid's adapter was built on that list.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					((MainTabActivity) getActivity())
							.goCateter(categorys.get(position).getCatId());
				}
			});
		}

		// Runs on every view creation and before the requests, so the banner shows the local entry
		// until the server's banner reply installs a new adapter.
		resetBannerBeanAndView(null);

		// All home data is fetched again each time the view is created, even when the cached view
		// is reused.
		initData();

		// The cached view may still be attached to the container from an earlier creation, and a
		// view can have only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView() {
		ListView listView = mPullRefreshListView.getRefreshableView();
		// The list mainly serves as a scrolling host for the header added below.
		listView.setAdapter(new TempAdapter(getActivity()));

		View homeView = View.inflate(getActivity(),
				R.layout.layout_home_headview, null);
		// Added with isSelectable false, so taps on the header area are not treated as list item
		// clicks.
		listView.addHeaderView(homeView, null, false);

		iv_show = (ImageView) homeView.findViewById(R.id.iv_show);
		view_pager_banner = (AutoScrollViewPager) homeView
				.findViewById(R.id.view_pager_banner);
		gv_category = (LineGridView) homeView.findViewById(R.id.gv_category);
		view_pager_slide = (AutoScrollViewPager) homeView
				.findViewById(R.id.view_pager_slide);
		ll = (LinearLayout) homeView.findViewById(R.id.ll);
		emptyView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_empty_data, null);

		// Pull gestures are switched off; data reloads only through onCreateView.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		ImageView iv_left = (ImageView) homeView.findViewById(R.id.iv_left);
		ImageView iv_right = (ImageView) homeView.findViewById(R.id.iv_right);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ViewPager clamps the requested page into the adapter's range, so on the first
				// slide a left tap stays put.
				int index = view_pager_slide.getCurrentItem();
				view_pager_slide.setCurrentItem(index - 1);
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Likewise clamped, so on the last slide a right tap stays put.
				int index = view_pager_slide.getCurrentItem();
				view_pager_slide.setCurrentItem(index + 1);
			}
		});
	}

	/**
	 * The four requests are independent and their replies may arrive in any order.
	 */
	private void initData() {
		getBanner();
		getShowImage();
		getSlide();
		getCategory();
	}

	/**
	 * xUtils binds this handler to the search icon's click.
	 */
	@OnClick({ R.id.iv_search })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			actionSearch();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Replies that come after the fragment is gone would build views without an activity.
		BaseApplication.getInstance().cancelPendingRequests(TAG_HOME);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Auto-scroll runs only while the fragment is visible; onResume restarts it.
		view_pager_banner.stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		view_pager_banner.startAutoScroll();
	}

	/**
	 * Takes the server banner, or an empty one when passed null, and appends a fixed entry linking
	 * to the mobile area, so the placeholder and every server reply end with that entry. A fresh
	 * adapter and page listener are set, auto-scroll restarts, and the dots are rebuilt for the
	 * new page count.
	 */
	private void resetBannerBeanAndView(BannerBean banner) {
		BannerBean newBanner;
		if (banner != null)
			newBanner = banner;
		else
			newBanner = new BannerBean();
		DatumBanner datumBanner = new DatumBanner();
		datumBanner.setAdCode("http://www.shop.example:8810/Apps/Uploads/adMobileArea.jpg");
		datumBanner.setAdLink(SystemConfig.ADLINK_MOBILE);
		newBanner.getData().add(datumBanner);
		view_pager_banner.setAdapter(new BannerAdapter(getActivity(), newBanner));
		view_pager_banner.setOnPageChangeListener(new MyOnPageChangeListener());
		// 10 * 1000 = 10000, the interval handed to the pager between automatic page turns.
		view_pager_banner.setInterval(10 * 1000);
		view_pager_banner.startAutoScroll();
		// Moves the pager to the first page so initDots reads index 0 and lights the first dot.
		if (newBanner.getData().size() != 0) {
			view_pager_banner.setCurrentItem(0);
		}
		initDots(newBanner.getData().size());
	}

	private void getBanner() {
		GsonRequest<BannerBean> gsonRequest = new GsonRequest<BannerBean>(
				"http://www.shop.example:8810/index.php?m=Home&c=Index&a=banner", BannerBean.class,
				new Response.Listener<BannerBean>() {
					@Override
					public void onResponse(BannerBean banner) {
						// The server banner replaces the placeholder adapter; a null reply gets
						// the placeholder again through the same method.
						resetBannerBeanAndView(banner);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG_HOME);
	}

	private void getShowImage() {
		GsonRequest<BannerBean> gsonRequest = new GsonRequest<BannerBean>(
				"http://www.shop.example:8810/index.php?m=Home&c=Index&a=welcome", BannerBean.class,
				new Response.Listener<BannerBean>() {
					@Override
					public void onResponse(BannerBean banner) {
						// Only a reply with exactly one entry sets the welcome image and its
						// click; any other reply leaves the image view as it was.
						if (banner != null) {
							if (banner.getData() != null) {
								if (banner.getData().size() == 1) {
									final DatumBanner datumBanner = banner
											.getData().get(0);
									if (datumBanner != null) {
										if (!StringUtils.isEmpty(datumBanner
												.getAdCode())) {
											ImageLoader.getInstance()
													.displayImage(
															datumBanner
																	.getAdCode(),
															iv_show);
										}
									}
									// Routes taps on the entry's link: the spec cart and mobile
									// area markers open their own screens, any other non-empty
									// link opens in the web screen, and an empty link does
									// nothing.
									iv_show.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (!StringUtils
													.isEmpty(datumBanner
															.getAdLink())) {
												if (SystemConfig.ADLINK_SPEC
														.equals(datumBanner
																.getAdLink())) {
													SpecShopCartActivity
															.startActivity(getActivity());
												} else if (SystemConfig.ADLINK_MOBILE
														.equals(datumBanner
																.getAdLink())) {
													MobileAreaActivity
															.startActivity(getActivity());
												} else {
													WebActivity
															.startActivity(
																	getActivity(),
																	datumBanner
																			.getAdLink());
												}
											}
										}
									});
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG_HOME);
	}

	private void getSlide() {
		GsonRequest<SlideBean> gsonRequest = new GsonRequest<SlideBean>(
				"http://www.shop.example:8810/index.php?m=Home&c=Index&a=slide", SlideBean.class,
				new Response.Listener<SlideBean>() {
					@Override
					public void onResponse(SlideBean slide) {
						if (slide != null) {
							SlideAdapter slideAdapter = new SlideAdapter(
									getContext(), slide);
							// Looping is set on the adapter before it is attached, and each reply
							// replaces the pager's adapter outright.
							slideAdapter.setInfiniteLoop(false);
							view_pager_slide.setAdapter(slideAdapter);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG_HOME);
	}

	private void getCategory() {
		GsonRequest<CategoryBean> gsonRequest = new GsonRequest<CategoryBean>(
				"http://www.shop.example:8810/index.php?m=Home&c=Index&a=category", CategoryBean.class,
				new Response.Listener<CategoryBean>() {
					@Override
					public void onResponse(CategoryBean category) {
						if (category != null) {
							// Cleared and refilled in place so the list object given to the
							// adapter is the one updated, then shared with BaseApplication.
							categorys.clear();
							categorys.addAll(category.getData());
							categoryAdapter.notifyDataSetChanged();

							BaseApplication.getInstance().setCategorys(
									categorys);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG_HOME);
	}

	/**
	 * One dot per banner page; the enabled dot marks the page shown.
	 */
	private ImageView[] dots;
	/**
	 * Index of the enabled dot, kept equal to the banner pager's current page.
	 */
	private int currentRemoteIndex = 0;

	/**
	 * Rebuilds one dot per page; a size below 1 leaves the old dots. The pager starts a new adapter
	 * on its first page, so currentRemoteIndex starts there again too.
	 */
	private void initDots(int size) {
		if (size < 1)
			return;
		dots = new ImageView[size];

		ll.removeAllViews();

		// Each dot starts disabled with a 5-pixel margin on every side.
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			ImageView iv = new ImageView(getActivity());
			iv.setImageResource(R.drawable.dot);
			iv.setEnabled(false);
			iv.setLayoutParams(params);
			dots[i] = iv;
			ll.addView(iv);
		}
		// Reads the pager's current page, which resetBannerBeanAndView has just set to 0.
		currentRemoteIndex = view_pager_banner.getCurrentItem();
		dots[currentRemoteIndex].setEnabled(true);
	}

	/**
	 * Moves the highlight from the previous page's dot to the selected page's dot.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Example: moving from page 0 to page 2 enables dots[2], disables dots[0] and stores
			// 2; reselecting the current page changes nothing.
			if (currentRemoteIndex != position) {
				// dots stays null until initDots has run with a size of at least 1.
				if(null != dots){
					dots[position].setEnabled(true);
					dots[currentRemoteIndex].setEnabled(false);
				}
			}
			currentRemoteIndex = position;
		}
	}

	private void clearKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was explicitly forced open.
		inputManager
				.hideSoftInputFromWindow(getActivity().getWindow()
						.getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Hides the keyboard first, then either warns about an empty keyword or opens the search
	 * screen with the text in the keyword extra; whitespace-only text counts as non-empty.
	 */
	private void actionSearch() {
		clearKeyBoard();
		String search_keyword = field_search.getText().toString();
		if (TextUtils.isEmpty(search_keyword)) {
			ToastUtils.showToast(getActivity(), "搜索关键字不能为空");
		} else {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("keyword", search_keyword);
			getActivity().startActivity(intent);
		}
	}

	private void initHead() {

		field_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on the key-up of Enter only, so one press searches once instead of on both
				// down and up.
				if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
						&& event.getAction() == KeyEvent.ACTION_UP) {
					actionSearch();
				}
				// Returning false leaves the key event to the field's normal handling.
				return false;
			}
		});
	}

}
