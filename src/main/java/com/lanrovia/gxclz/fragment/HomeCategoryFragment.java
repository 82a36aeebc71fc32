/*
 * Shows a pageable goods list filtered by category, subcategory or brand, with price and sales
 * sort toggles, a search box and a cart badge. Three loaders fetch pages from the shop server, and
 * each records in type which one ran. Pull-to-refresh, load-more and sort taps then re-run that
 * same loader, using the shared page, isRefresh, order and sort fields. The category, subcategory
 * and brand pickers fill the shared objects list and open one popup grid, and a single
 * onItemClickListener routes taps from both the goods list and that grid by the item's class. List
 * requests share TAG_SORT and picker requests share TAG_POPUP, so a new list request cancels the
 * previous one, and onDestroy cancels both.
 */
package com.lanrovia.gxclz.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrovia.gxclz.BaseApplication;
import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.GoodsDetailActivity;
import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.activity.SearchActivity;
import com.lanrovia.gxclz.bean.BrandBean;
import com.lanrovia.gxclz.bean.CategoryBean;
import com.lanrovia.gxclz.bean.CateterBean;
import com.lanrovia.gxclz.bean.DatumBrand;
import com.lanrovia.gxclz.bean.DatumCategory;
import com.lanrovia.gxclz.bean.DatumCateter;
import com.lanrovia.gxclz.bean.DatumGoodsList;
import com.lanrovia.gxclz.bean.GoodsListBean;
import com.lanrovia.gxclz.bean.GsonRequest;
import com.lanrovia.gxclz.bean.OrderType;
import com.lanrovia.gxclz.bean.SortType;
import com.lanrovia.gxclz.ui.adapter.CateterAdapter;
import com.lanrovia.gxclz.ui.adapter.GoodsListAdapter;
import com.lanrovia.gxclz.utils.ToastUtils;
import com.lanrovia.gxclz.utils.UiUtil;
import com.lanrovia.gxclz.view.BadgeView;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wavefar.lib.widget.pulltorefresh.PullToRefreshBase;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshListView;

@SuppressWarnings("deprecation")
public class HomeCategoryFragment extends BaseFragment {
	/**
	 * Values of type. LEVEL_2 is what getGoodsList records and is also the else branch of every
	 * dispatch, so any value other than 1 or 3 behaves as a subcategory load.
	 */
	private static final int LEVEL_1 = 1;
	private static final int LEVEL_2 = 2;
	private static final int LEVEL_BRAND = 3;
	/**
	 * Volley tags: list loads are tagged TAG_SORT and cancel each other, while picker loads are
	 * tagged TAG_POPUP.
	 */
	private final String TAG_SORT = "sort";
	private final String TAG_POPUP = "category_popup";
	@ViewInject(R.id.tv_order_cat)
	private TextView tv_order_cat;
	@ViewInject(R.id.tv_order_brand)
	private TextView tv_order_brand;
	@ViewInject(R.id.tv_order_price)
	private TextView tv_order_price;
	@ViewInject(R.id.field_search)
	private EditText field_search;
	@ViewInject(R.id.tv_order_sales)
	private TextView tv_order_sales;
	/**
	 * Not injected; it is looked up in onCreateView after initView, and initRemind anchors the
	 * badge to it.
	 */
	private TextView tv_cart_count;
	private View rootView;
	private LoadingDialog mLoadingDialog;
	/**
	 * Backing list of whichever picker is open. The popup's CateterAdapter is built over this same
	 * list, so every caller clears and refills it before calling initPoupWindow.
	 */
	private List<Object> objects = new ArrayList<Object>();
	private PopupWindow popupWindow;
	/** drawable */
	private Drawable arrow_down;
	private Drawable arrow_up;
	private Drawable line_under;
	private Drawable line_none;
	/** goods list */
	@ViewInject(R.id.lv_goods)
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private View emptyView;
	/**
	 * Id of the last tapped header tab. It is 0 until the first tap, so the first tap on any tab
	 * repaints all four tab drawables.
	 */
	private int click_type;
	/**
	 * Query values sent by every loader: order is shop_price or click_count, and sort is asc or
	 * desc. They persist when the loader changes, so picking a new category keeps the current
	 * sort.
	 */
	private String order, sort;
	/**
	 * Subcategory lists are cached per parent category id, and brand lists per m_cat_id. Both live
	 * as long as the fragment, so reopening a picker for the same id skips the request.
	 */
	private Map<Integer, List<DatumCateter>> cateterMap = new HashMap<Integer, List<DatumCateter>>();
	private Map<Integer, List<DatumBrand>> brandMap = new HashMap<Integer, List<DatumBrand>>();
	private GoodsListAdapter goodsAdapter;
	private int page = 1;
	/** isRefresh: 是否刷新 */
	private boolean isRefresh = true;
	// type 为1，加载全部
	// type 为2，加载指定分类商品
	// type 为3，加载品牌商品
	private int type = LEVEL_1;
	// m_cat_id为所属分类，主要用于品牌加载
	private int m_cat_id;
	/**
	 * Shared with goodsAdapter. Responses clear it when isRefresh is true and append otherwise, so
	 * load-more grows it page by page.
	 */
	private List<DatumGoodsList> goodsList = new ArrayList<DatumGoodsList>();
	/** 存储数据用 */
	private int categor_id, cateter_id, brand_id;
	/** isCateter:二级分类切换 */
	private boolean isCateter = false;
	/**
	 * Static so that the static remind can update it without a fragment reference; initRemind
	 * replaces it each time the view is set up.
	 */
	private static BadgeView badge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so inflation, injection, drawable loading and
		// dialog creation happen only on the first call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_category, null);
			ViewUtils.inject(this, rootView);
			arrow_down = getResources().getDrawable(R.drawable.arrow_down);
			arrow_up = getResources().getDrawable(R.drawable.arrow_up);
			line_under = getResources().getDrawable(R.drawable.line_h);
			line_none = getResources().getDrawable(R.drawable.line_n);
			// setCompoundDrawables draws each drawable at its own bounds, so each one needs bounds
			// set here or it would draw with empty bounds.
			arrow_down.setBounds(0, 0, arrow_down.getMinimumWidth(), arrow_down.getMinimumHeight());
			arrow_up.setBounds(0, 0, arrow_up.getMinimumWidth(), arrow_up.getMinimumHeight());
			line_under.setBounds(0, 0, line_under.getMinimumWidth(), line_under.getMinimumHeight());
			line_none.setBounds(0, 0, line_none.getMinimumWidth(), line_none.getMinimumHeight());
			mLoadingDialog = LoadingDialog.create(getActivity(), getResources().getString(R.string.loading));
		}
		// These run on every onCreateView, not only the first. Each time the view is recreated,
		// the sort resets to price ascending and the list reloads page 1 of the current cateter_id.
		order = OrderType.shop_price.toString();
		sort = SortType.asc.toString();
		page = 1;
		isRefresh = true;
		initView();
		getGoodsList();
		tv_cart_count = (TextView) rootView.findViewById(R.id.tv_cart_count);
		initRemind();
		// The fragment may return a rootView that is still attached to a previous container. A
		// view can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the tagged goods, category, cateter and brand requests so their callbacks do
		// not touch views after the fragment is gone.
		BaseApplication.getInstance().cancelPendingRequests(TAG_SORT);
		BaseApplication.getInstance().cancelPendingRequests(TAG_POPUP);
	}

	/**
	 * Loads one page of the subcategory cateter_id. It records LEVEL_2 so that later refresh,
	 * paging and sort taps call it again, and it copies cateter_id into m_cat_id so the brand
	 * picker lists brands for this subcategory.
	 */
	private void getGoodsList() {
		m_cat_id = cateter_id;
		type = LEVEL_2;
		// Cancelling first means only the newest list request can write into goodsList.
		BaseApplication.getInstance().cancelPendingRequests(TAG_SORT);
		String url = "http://shop.server.example:8810/index.php?m=Home&c=Index&a=goodslist&" + "cat_id=" + cateter_id + "&page="
				+ page + "&" + "order=" + order + "&sort=" + sort;
		GsonRequest<GoodsListBean> gsonRequest = new GsonRequest<GoodsListBean>(url, GoodsListBean.class, new Response.Listener<GoodsListBean>() {
					@Override
					public void onResponse(GoodsListBean goods) {
						// This response body is repeated in getGoodsAll and getBrandGoodsList; any
						// change here must be copied to both.
						mPullRefreshListView.onRefreshComplete();
						mPullRefreshListView.loadingFooterView(false, true, "");
						if (goods != null) {
							// isRefresh true means a new query or page 1, so the old rows are
							// dropped; false means load-more, so rows are appended. Example: page
							// 2 returning 20 items after 20 existing rows gives 40 rows.
							if (isRefresh) {
								goodsList.clear();
							}
							if (goods.getData() != null) {
								goodsList.addAll(goods.getData());
								goodsAdapter.notifyDataSetChanged();
							}
							// A missing or empty page shows the no-more-data footer; on a refresh
							// it also leaves goodsList empty.
							if (goods.getData() == null || goods.getData().size() == 0) {
								mPullRefreshListView.loadingFooterView(true, true,
										"没有数据啦");
							}
						}
						// Replaces the loading placeholder set in initView with the empty-data
						// view once a response leaves no rows.
						if (goodsList.size() == 0) {
							mPullRefreshListView.setEmptyView(emptyView);
						}
						// On page 1, scrolls back to the top so a re-sorted or re-filtered list
						// starts at its first row.
						if (page == 1) {
							listView.setSelection(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						mPullRefreshListView.onRefreshComplete();
						mPullRefreshListView.loadingFooterView(true, true,
								"加载数据失败");
						// Undoes the page++ of a failed load-more so the next attempt requests the
						// same page; for example, a failure on page 3 returns page to 2. Refresh
						// failures stay at page 1.
						if (!isRefresh && page > 1) {
							page -= 1;
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG_SORT);
	}

	/**
	 * Loads one page of all goods under the top-level category categor_id and records LEVEL_1.
	 * getCateter calls it when a category that has at least one subcategory is picked.
	 */
	private void getGoodsAll() {
		type = LEVEL_1;
		BaseApplication.getInstance().cancelPendingRequests(TAG_SORT);
		String url = "http://shop.server.example:8810/index.php?m=Home&c=Index&a=goodsall&" + "cat_id=" + categor_id
				+ "&page=" + page + "&" + "order=" + order + "&sort=" + sort;
		GsonRequest<GoodsListBean> gsonRequest = new GsonRequest<GoodsListBean>(url, GoodsListBean.class, new Response.Listener<GoodsListBean>() {
					@Override
					public void onResponse(GoodsListBean goods) {
						mPullRefreshListView.onRefreshComplete();
						mPullRefreshListView.loadingFooterView(false, true, "");
						if (goods != null) {
							if (isRefresh) {
								goodsList.clear();
							}
							if (goods.getData() != null) {
								goodsList.addAll(goods.getData());
								goodsAdapter.notifyDataSetChanged();
							}
							if (goods.getData() == null || goods.getData().size() == 0) {
								mPullRefreshListView.loadingFooterView(true, true,
										"没有数据啦");
							}
						}
						if (goodsList.size() == 0) {
							mPullRefreshListView.setEmptyView(emptyView);
						}
						if (page == 1) {
							listView.setSelection(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						mPullRefreshListView.onRefreshComplete();
						mPullRefreshListView.loadingFooterView(true, true,
								"加载数据失败");
						if (!isRefresh && page > 1) {
							page -= 1;
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG_SORT);
	}

	/**
	 * Loads one page of goods for brand_id and records LEVEL_BRAND, so later refresh, paging and
	 * sort taps stay on this brand.
	 */
	private void getBrandGoodsList() {
		type = LEVEL_BRAND;
		BaseApplication.getInstance().cancelPendingRequests(TAG_SORT);
		String url = "http://shop.server.example:8810/index.php?m=Home&c=Index&a=brand_goods&brand_id=" + brand_id
				+ "&page=" + page + "&" + "order=" + order + "&sort=" + sort;
		GsonRequest<GoodsListBean> gsonRequest = new GsonRequest<GoodsListBean>(url, GoodsListBean.class, new Response.Listener<GoodsListBean>() {
					@Override
					public void onResponse(GoodsListBean goods) {
						mPullRefreshListView.onRefreshComplete();
						mPullRefreshListView.loadingFooterView(false, true, "");
						if (goods != null) {
							if (isRefresh) {
								goodsList.clear();
							}
							if (goods.getData() != null) {
								goodsList.addAll(goods.getData());
								goodsAdapter.notifyDataSetChanged();
							}
							if (goods.getData() == null || goods.getData().size() == 0) {
								mPullRefreshListView.loadingFooterView(true, true,
										"没有数据啦");
							}
						}
						if (goodsList.size() == 0) {
							mPullRefreshListView.setEmptyView(emptyView);
						}
						if (page == 1) {
							listView.setSelection(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						mPullRefreshListView.onRefreshComplete();
						mPullRefreshListView.loadingFooterView(true, true,
								"加载数据失败");
						if (!isRefresh && page > 1) {
							page -= 1;
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG_SORT);
	}

	/**
	 * Runs on every onCreateView and builds a new adapter over the same goodsList. Rows already
	 * loaded stay in that list until the page-1 request from onCreateView answers and clears them.
	 */
	private void initView() {
		initHead();
		listView = mPullRefreshListView.getRefreshableView();
		goodsAdapter = new GoodsListAdapter(getActivity(), goodsList);
		listView.setAdapter(goodsAdapter);
		emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_data, null);
		View loadView = LayoutInflater.from(getActivity()).inflate(R.layout.loading, null);
		// The loading layout serves as the empty view until the first response; the list callbacks
		// switch to emptyView only when no rows come back.
		mPullRefreshListView.setEmptyView(loadView);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-to-refresh restarts at page 1 of whichever loader ran last, as
						// chosen by type.
						isRefresh = true;
						page = 1;
						if (type == LEVEL_1) {
							getGoodsAll();
						} else if (type == LEVEL_BRAND) {
							getBrandGoodsList();
						} else {
							getGoodsList();
						}
					}
				});
		// 加载更多
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// 正在加载数据中...
						mPullRefreshListView.loadingFooterView(true, false,
								"数据加载中...");
						// Load-more appends the next page because isRefresh is false; the error
						// callbacks step page back if the request fails.
						isRefresh = false;
						page++;
						if (type == LEVEL_1) {
							getGoodsAll();
						} else if (type == LEVEL_BRAND) {
							getBrandGoodsList();
						} else {
							getGoodsList();
						}
					}
				});
		setlistener();
	}

	private void initHead() {
		field_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to the key-up of Enter, so one press searches once. Returning false
				// leaves the event to the EditText's own handling.
				if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_UP) {
					actionSearch();
				}
				return false;
			}
		});
	}

	@OnClick({ R.id.btn_back, R.id.iv_search, R.id.tv_order_cat, R.id.tv_order_brand, R.id.tv_order_price,
			R.id.tv_order_sales, R.id.btn_car })
	public void click(View v) {
		// The category and brand tabs open a picker. The price and sales tabs set order and sort,
		// then reload page 1 through the loader that type names.
		switch (v.getId()) {
			case R.id.btn_back :
				MainTabActivity.go2tab(getActivity(), MainTabActivity.TAB_HOME);
				break;
			case R.id.iv_search :
				actionSearch();
				break;
			case R.id.btn_car :
				MainTabActivity.go2tab(getActivity(), MainTabActivity.TAB_CAR);
				break;
			case R.id.tv_order_cat :
				// 选中背景改变
				if (click_type != v.getId()) {
					tv_order_cat.setCompoundDrawables(null, null, null, line_under);
					tv_order_brand.setCompoundDrawables(null, null, null, line_none);
					tv_order_price.setCompoundDrawables(null, null, arrow_down, line_none);
					tv_order_sales.setCompoundDrawables(null, null, arrow_down, line_none);
				}
				click_type = v.getId();
				// After a subcategory has been chosen, this tab reopens the subcategory picker for
				// categor_id without reloading goods (needClear false). Otherwise it shows the
				// top-level categories, fetching them only when the app-wide cache is empty.
				if (isCateter) {
					getCateter(categor_id, false);
				} else {
					if (BaseApplication.getInstance().getCategorys().size() == 0) {
						getCategory();
					} else {
						objects.clear();
						objects.addAll(BaseApplication.getInstance().getCategorys());
						initPoupWindow(tv_order_cat);
					}
				}
				break;
			case R.id.tv_order_brand :
				if (click_type != v.getId()) {
					tv_order_cat.setCompoundDrawables(null, null, null, line_none);
					tv_order_brand.setCompoundDrawables(null, null, null, line_under);
					tv_order_price.setCompoundDrawables(null, null, arrow_down, line_none);
					tv_order_sales.setCompoundDrawables(null, null, arrow_down, line_none);
				}
				click_type = v.getId();
				// Brands are listed for m_cat_id, which the last subcategory load or category pick
				// set.
				getBrandList();
				break;
			case R.id.tv_order_price :
				// 选中背景改变
				if (click_type != v.getId()) {
					tv_order_cat.setCompoundDrawables(null, null, null, line_none);
					tv_order_brand.setCompoundDrawables(null, null, null, line_none);
					tv_order_price.setCompoundDrawables(null, null, arrow_up, line_under);
					tv_order_sales.setCompoundDrawables(null, null, arrow_down, line_none);
					sort = SortType.asc.toString();
				} else if (sort.equals(SortType.asc.toString())) {
					tv_order_price.setCompoundDrawables(null, null, arrow_down, line_under);
					sort = SortType.desc.toString();
				} else {
					tv_order_price.setCompoundDrawables(null, null, arrow_up, line_under);
					sort = SortType.asc.toString();
				}
				page = 1;
				click_type = v.getId();
				// Page 1 together with isRefresh makes the reload replace the list instead of
				// appending to it.
				order = OrderType.shop_price.toString();
				isRefresh = true;
				if (type == LEVEL_1) {
					getGoodsAll();
				} else if (type == LEVEL_BRAND) {
					getBrandGoodsList();
				} else {
					getGoodsList();
				}
				break;
			case R.id.tv_order_sales :
				// 选中背景改变
				if (click_type != v.getId()) {
					tv_order_cat.setCompoundDrawables(null, null, null, line_none);
					tv_order_brand.setCompoundDrawables(null, null, null, line_none);
					tv_order_price.setCompoundDrawables(null, null, arrow_down, line_none);
					tv_order_sales.setCompoundDrawables(null, null, arrow_up, line_under);
					sort = SortType.asc.toString();
				} else if (sort.equals(SortType.asc.toString())) {
					tv_order_sales.setCompoundDrawables(null, null, arrow_down, line_under);
					sort = SortType.desc.toString();
				} else {
					tv_order_sales.setCompoundDrawables(null, null, arrow_up, line_under);
					sort = SortType.asc.toString();
				}
				// Same toggle as the price tab, but sorting by click_count.
				order = OrderType.click_count.toString();
				page = 1;
				click_type = v.getId();
				isRefresh = true;
				if (type == LEVEL_1) {
					getGoodsAll();
				} else if (type == LEVEL_BRAND) {
					getBrandGoodsList();
				} else {
					getGoodsList();
				}
				break;
		}
	}

	/** 商品、分类、品牌表项点击 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// Used by both the goods list and the picker grid, so the item's class decides the action.
		// Goods open the detail screen, a category opens its subcategories, and a subcategory or
		// brand reloads the list.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 普通商品
			Object object = parent.getItemAtPosition(position);
			if (object instanceof DatumGoodsList) {
				DatumGoodsList goods = (DatumGoodsList)object;
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("goods_id", goods.getGoodsId());
				startActivity(intent);
			} else if (object instanceof DatumCategory) {
				DatumCategory dc = (DatumCategory)object;
				BaseApplication.getInstance().setLastClick(dc.getCatName());
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// needClear true makes getCateter also switch the list to all goods of this
				// category when it has subcategories.
				getCateter(dc.getCatId(), true);
			} else if (object instanceof DatumCateter) {
				DatumCateter dc = (DatumCateter)object;
				BaseApplication.getInstance().setLastClick(dc.getCatName());
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Setting isCateter makes the next category tab tap reopen this subcategory level.
				isCateter = true;
				cateter_id = dc.getCatId();
				page = 1;
				isRefresh = true;
				getGoodsList();
			} else if (object instanceof DatumBrand) {
				DatumBrand data = (DatumBrand)object;
				BaseApplication.getInstance().setLastBrand(data.getBrandName());
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Page 1 with isRefresh replaces the list with the first page of this brand,
				// keeping the current order and sort.
				brand_id = data.getBrandId();
				page = 1;
				isRefresh = true;
				getBrandGoodsList();
			}
		}
	};

	private void setlistener() {
		mPullRefreshListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Hides the soft keyboard using the decor view's window token, so it does not depend on which
	 * view holds focus.
	 */
	private void clearKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void actionSearch() {
		clearKeyBoard();
		String search_keyword = field_search.getText().toString();
		// An empty keyword only shows a toast; otherwise SearchActivity receives it as the keyword
		// extra.
		if (TextUtils.isEmpty(search_keyword)) {
			ToastUtils.showToast(getActivity(), "搜索关键字不能为空");
		} else {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("keyword", search_keyword);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Builds a new full-width popup anchored to mview through UiUtil on each call and replaces the
	 * earlier popupWindow reference. Its grid shows objects and uses onItemClickListener, so taps
	 * are routed by item class.
	 */
	private void initPoupWindow(View mview) {
		// 获取自定义布局文件layout_pop_cateter.xml的视图
		View pop_view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pop_cateter, null);
		// 创建PopupWindow实例，宽度铺满，高度自适应
		popupWindow = UiUtil.showPopupWindow(getActivity(), pop_view, mview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 5, 0);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		GridView gv = (GridView)pop_view.findViewById(R.id.gv_cateter);
		gv.setAdapter(new CateterAdapter(getActivity(), objects));
		gv.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Shows the subcategories of cat_id from cateterMap, or on a miss fetches them behind the
	 * loading dialog and caches the result. m_cat_id is set first so that the brand picker follows
	 * this category. With needClear and a non-empty list, the goods list switches to all goods of
	 * cat_id from page 1; an empty list only shows the popup.
	 */
	public void getCateter(final int cat_id, final boolean needClear) {
		m_cat_id = cat_id;
		List<DatumCateter> tmps = cateterMap.get(cat_id);
		if (tmps != null) {
			objects.clear();
			objects.addAll(tmps);
			initPoupWindow(tv_order_cat);
			if (needClear && tmps.size() > 0) {
				page = 1;
				isRefresh = true;
				isCateter = true;
				categor_id = cat_id;
				getGoodsAll();
			}
		} else {
			mLoadingDialog.show();
			String url = "http://shop.server.example:8810/index.php?m=Home&c=Index&a=cateter&cat_id="
					+ cat_id;
			GsonRequest<CateterBean> gsonRequest = new GsonRequest<CateterBean>(url,
					CateterBean.class, new Response.Listener<CateterBean>() {
						@Override
						public void onResponse(CateterBean cateter) {
							mLoadingDialog.dismiss();
							if (cateter != null && cateter.getData() != null) {
								objects.clear();
								objects.addAll(cateter.getData());
								// Cached under cat_id, so a later open of the same category is
								// served from the map without a request.
								cateterMap.put(cat_id, cateter.getData());
								initPoupWindow(tv_order_cat);
								if (needClear && cateter.getData().size() > 0) {
									page = 1;
									isRefresh = true;
									isCateter = true;
									categor_id = cat_id;
									getGoodsAll();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							mLoadingDialog.dismiss();
							ToastUtils.showToast(getActivity(), "获取分类错误！");
						}
					});
			BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG_POPUP);
		}
	}

	/**
	 * Fetches the top-level categories and stores them in the BaseApplication cache, so later tab
	 * taps skip the request, then opens the picker. A null body or null data only closes the
	 * dialog.
	 */
	private void getCategory() {
		mLoadingDialog.show();
		String url = "http://shop.server.example:8810/index.php?m=Home&c=Index&a=category";
		GsonRequest<CategoryBean> gsonRequest = new GsonRequest<CategoryBean>(url, CategoryBean.class,
				new Response.Listener<CategoryBean>() {
					@Override
					public void onResponse(CategoryBean category) {
						mLoadingDialog.dismiss();
						if (category != null && category.getData() != null) {
							BaseApplication.getInstance().setCategorys(category.getData());
							objects.clear();
							objects.addAll(category.getData());
							initPoupWindow(tv_order_cat);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						mLoadingDialog.dismiss();
						ToastUtils.showToast(getActivity(), "获取分类错误！");
					}
				});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG_POPUP);
	}

	/**
	 * Follows the same cache-then-fetch pattern as getCateter, keyed by m_cat_id. A response with
	 * no data shows a no-brand toast instead of a popup.
	 */
	private void getBrandList() {
		List<DatumBrand> tmps = brandMap.get(m_cat_id);
		if (tmps != null) {
			objects.clear();
			objects.addAll(tmps);
			initPoupWindow(tv_order_brand);
		} else {
			mLoadingDialog.show();
			String url = "http://shop.server.example:8810/index.php?m=Home&c=Index&a=brand_list&&cat_id=" + m_cat_id;
			GsonRequest<BrandBean> request = new GsonRequest<BrandBean>(url, BrandBean.class,
					new Response.Listener<BrandBean>() {
						@Override
						public void onResponse(BrandBean bean) {
							mLoadingDialog.dismiss();
							if (bean != null && bean.getData() != null) {
								objects.clear();
								objects.addAll(bean.getData());
								brandMap.put(m_cat_id, bean.getData());
								initPoupWindow(tv_order_brand);
							}
							 else {
								 ToastUtils.showToast(getActivity(), "暂无品牌信息");
							 }
							
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							mLoadingDialog.dismiss();
							ToastUtils.showToast(getActivity(), "获取品牌错误！");
						}
					});
			BaseApplication.getInstance().addToRequestQueue(request, TAG_POPUP);
		}
	}

	/**
	 * Sets the subcategory flag and opens the top-level category picker. When the categories are
	 * already cached, any open popup is closed first; otherwise they are fetched.
	 */
	public void setCateter(boolean isCateter) {
		this.isCateter = isCateter;
		if (BaseApplication.getInstance().getCategorys().size() == 0) {
			getCategory();
		} else {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			objects.clear();
			objects.addAll(BaseApplication.getInstance().getCategorys());
			initPoupWindow(tv_order_cat);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			remind(MainTabActivity.getRemindCount());
		}
	}

	/**
	 * Attaches a red badge with white text to the top-right of tv_cart_count; it is skipped if
	 * that view was not found.
	 */
	private void initRemind() {
		if (tv_cart_count != null) {
			badge = new BadgeView(getActivity(), tv_cart_count);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(12);
			badge.setBadgeMargin(3, 3);
			badge.setBadgeMargin(5);
		}
	}

	/**
	 * Writes count into the badge and shows it only for positive values, so 0 hides it and 3 shows
	 * "3". It does nothing before initRemind has created the badge.
	 */
	public static void remind(int count) {
		if (badge != null) {
			badge.setText(String.valueOf(count));
			if (count > 0) {
				badge.show();
			} else {
				badge.hide();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the cart badge each time the fragment resumes, because the count may have
		// changed while it was away.
		remind(MainTabActivity.getRemindCount());
	}
}
