/*
 * Lists goods matching a search keyword, one page at a time, from a shop search endpoint fetched
 * with Volley GsonRequest. The keyword comes from the launching intent and can be replaced in the
 * search field. Pull-to-refresh, a new search and each sort tab reset to page 1 with isRefresh
 * set, so the next response replaces goodsList. Reaching the last row requests the next page and
 * appends it. isLoading and noMore keep paging from overlapping or running past an empty page. A
 * static BadgeView on the cart button shows MainTabActivity's count and is refreshed on each
 * resume.
 */
package com.lanrovia.gxclz.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrovia.gxclz.BaseApplication;
import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.bean.DatumGoodsList;
import com.lanrovia.gxclz.bean.GoodsListBean;
import com.lanrovia.gxclz.bean.GsonRequest;
import com.lanrovia.gxclz.bean.OrderType;
import com.lanrovia.gxclz.bean.SortType;
import com.lanrovia.gxclz.ui.adapter.GoodsListAdapter;
import com.lanrovia.gxclz.utils.ToastUtils;
import com.lanrovia.gxclz.view.BadgeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.wavefar.lib.widget.pulltorefresh.PullToRefreshBase;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshListView;

public class SearchActivity extends BaseActivity {
	/**
	 * Fields marked ViewInject are filled by ViewUtils.inject in onCreate and are null before that
	 * call.
	 */
	@ViewInject(R.id.field_search)
	private EditText field_search;
	@ViewInject(R.id.lv_goods)
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	@ViewInject(R.id.tv_order_brand)
	private TextView tv_order_brand;
	@ViewInject(R.id.tv_order_cat)
	private TextView tv_order_cat;
	@ViewInject(R.id.tv_order_price)
	private TextView tv_order_price;
	@ViewInject(R.id.tv_order_sales)
	private TextView tv_order_sales;

	/**
	 * Bounds are set once in onCreate because setCompoundDrawables draws each drawable at its own
	 * bounds.
	 */
	private Drawable arrow_down, arrow_up, line_under, line_none;
	private String keyword;

	/**
	 * Sent as the order and sort query parameters; onCreate starts them at shop price ascending.
	 */
	private String order, sort;// 排序
	// 记住上一个点击
	private int click_type;
	private View rootView;
	private TextView emptyView;
	private GoodsListAdapter goodsAdapter;
	private TextView tv_cart_count;
	/**
	 * Static so remind can be called without an instance; it points at the badge made by the last
	 * initRemind call.
	 */
	private static BadgeView badge;
	
	/**
	 * Tag for every search request, used to cancel a pending one before a new one is queued.
	 */
	private final String TAG_SORT = "saerch";
	private int page = 1;
	/**
	 * True means the next response replaces goodsList; false means it is appended.
	 */
	private boolean isRefresh = true;
	// A page request is pending / the last page came back empty: the last row then asks for none.
	private boolean isLoading, noMore;
	/**
	 * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to redraw.
	 */
	private List<DatumGoodsList> goodsList = new ArrayList<DatumGoodsList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		// Expects the caller to pass a "keyword" extra; setSelection puts the cursor after its
		// last character.
		keyword = getIntent().getStringExtra("keyword");
		field_search.setText(keyword);
		field_search.setSelection(keyword.length());
		// 初始化icon
		arrow_down = getResources().getDrawable(R.drawable.arrow_down);
		arrow_up = getResources().getDrawable(R.drawable.arrow_up);
		line_under = getResources().getDrawable(R.drawable.line_h);
		line_none = getResources().getDrawable(R.drawable.line_n);
		arrow_down.setBounds(0, 0, arrow_down.getMinimumWidth(),
				arrow_down.getMinimumHeight());
		arrow_up.setBounds(0, 0, arrow_up.getMinimumWidth(),
				arrow_up.getMinimumHeight());
		line_under.setBounds(0, 0, line_under.getMinimumWidth(),
				line_under.getMinimumHeight());
		line_none.setBounds(0, 0, line_none.getMinimumWidth(),
				line_none.getMinimumHeight());
		order = OrderType.shop_price.toString();
		sort = SortType.asc.toString();
		initView();
		// The first page is requested before the cart badge is set up.
		getGoodsList();
		tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
		initRemind();
	}

	private void getGoodsList() {
		// Cancelling first keeps an older page or sort order from arriving after the one requested
		// now.
		BaseApplication.getInstance().cancelPendingRequests(TAG_SORT);
		isLoading = true;
		// A refresh clears noMore so paging works again on the new result set.
		if (isRefresh) {
			noMore = false;
		}
		String url_keyword = null;
		try {
			// UTF-8 URL encoding lets spaces and non-ASCII keywords pass in the query; "a b"
			// becomes "a+b".
			url_keyword = URLEncoder.encode(keyword,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://www.shop.example:8810/index.php?m=Home&c=Index&a=search" +  "&keyword=" + url_keyword + "&page=" + page + "&order=" + order + "&sort=" + sort;
		GsonRequest<GoodsListBean> gsonRequest = new GsonRequest<GoodsListBean>(
				url, GoodsListBean.class,
				new Response.Listener<GoodsListBean>() {
					@Override
					public void onResponse(GoodsListBean goods) {
						// Both callbacks end the refresh animation and clear isLoading so the next
						// page can be requested.
						mPullRefreshListView.onRefreshComplete();
						isLoading = false;
						if( goods != null ){
							// The old items are cleared only when the response arrives, so they
							// stay visible while it loads.
							if (isRefresh) {
								goodsList.clear();
							}
							if(goods.getData() != null){
								goodsList.addAll(goods.getData());
							}
							goodsAdapter.notifyDataSetChanged();
							// A null or empty page stops paging. On a refresh this can mean the
							// list ends up empty, which the check below handles.
							if(goods.getData() == null || goods.getData().size() == 0){
								noMore = true;
								mPullRefreshListView.loadingFooterView(true, true, "没有数据啦");
							}
						}
						// Until this runs, the loading view set in initView is the empty view; it
						// is swapped for the no-data view only when nothing was loaded.
						if (goodsList.size() == 0) {
							mPullRefreshListView.setEmptyView(emptyView);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						mPullRefreshListView.onRefreshComplete();
						isLoading = false;
						mPullRefreshListView.loadingFooterView(true, true, "加载数据失败");
						// Undoes the increment from a failed load-more so the next scroll retries
						// the same page: a failed page 3 sets page back to 2, and the next
						// last-row event asks for 3 again.
						if (!isRefresh && page > 1) {
							page -= 1;
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest,TAG_SORT);
	}

	private void initView() {
		initHead();
		listView = mPullRefreshListView.getRefreshableView();
		goodsAdapter = new GoodsListAdapter(mContext, goodsList);
		listView.setAdapter(goodsAdapter);
		// Inflated now but only attached as the empty view once a response leaves the list empty.
		emptyView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_empty_data, null);
		View loadView = LayoutInflater.from(mContext).inflate(R.layout.loading, null);
		// Shown in place of the list while the first page is loading.
		mPullRefreshListView.setEmptyView(loadView);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(PullToRefreshBase<ListView> refreshView) {
								isRefresh = true;
								// 重置页数
								page = 1;
								getGoodsList();
							}
						});

		// Each time the last row becomes visible, the next page is requested and appended, unless
		// one is pending or the last page was empty.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
							@Override
							public void onLastItemVisible() {
								if (isLoading || noMore) {
									return;
								}
								// 加载数据
								mPullRefreshListView.loadingFooterView(true, false, "数据加载中...");
								// Appending mode, then the next page number, in that order before
								// the request is built.
								isRefresh = false;
								page += 1;
								getGoodsList();
							}
						});
		setlistener();
	}

	private void initHead() {
		// Search runs on key-up of Enter only, so one press searches once. Returning false lets
		// the field still handle the key.
		field_search.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
						&& event.getAction() == KeyEvent.ACTION_UP) {
					actionSearch();
				}
				return false;
			}
		});
	}

	/**
	 * Each sort tab works the same way. Switching to another tab resets the other tabs' marks and
	 * sorts ascending, while clicking the same tab again flips between asc and desc. Every sort
	 * click then goes back to page 1 with isRefresh set and reloads.
	 */
	@OnClick({ R.id.btn_back, R.id.iv_search, R.id.tv_order_price,
			R.id.tv_order_sales, R.id.tv_order_brand, R.id.tv_order_cat,
			R.id.btn_car })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_car:
			MainTabActivity.go2tab(mContext, MainTabActivity.TAB_CAR);
			break;
		case R.id.iv_search:
			actionSearch();
			break;
		case R.id.tv_order_brand:
			// Brand and category tabs show only an underline, with no arrow, in either direction.
			if (click_type != v.getId()) {
				tv_order_cat.setCompoundDrawables(null, null, null, line_none);
				tv_order_brand.setCompoundDrawables(null, null, null, line_under);
				tv_order_price.setCompoundDrawables(null, null, arrow_down, line_none);
				tv_order_sales.setCompoundDrawables(null, null, arrow_down, line_none);
				sort = SortType.asc.toString();
			} else {
				if (sort.equals(SortType.asc.toString())) {
					tv_order_brand.setCompoundDrawables(null, null, null,
							line_under);
					sort = SortType.desc.toString();
				} else {
					tv_order_brand.setCompoundDrawables(null, null, null,
							line_under);
					sort = SortType.asc.toString();
				}
			}
			page = 1;
			click_type = v.getId();
			order = OrderType.brand_id.toString();
			isRefresh = true;
			getGoodsList();
			break;
		case R.id.tv_order_cat:
			if (click_type != v.getId()) {
				tv_order_cat.setCompoundDrawables(null, null, null, line_under);
				tv_order_brand.setCompoundDrawables(null, null, null, line_none);
				tv_order_price.setCompoundDrawables(null, null, arrow_down,
						line_none);
				tv_order_sales.setCompoundDrawables(null, null, arrow_down,
						line_none);
				sort = SortType.asc.toString();
			} else {
				if (sort.equals(SortType.asc.toString())) {
					tv_order_cat.setCompoundDrawables(null, null, null,
							line_under);
					sort = SortType.desc.toString();
				} else {
					tv_order_cat.setCompoundDrawables(null, null, null,
							line_under);
					sort = SortType.asc.toString();
				}
			}
			page = 1;
			click_type = v.getId();
			order = OrderType.cat_id.toString();
			isRefresh = true;
			getGoodsList();
			break;

		case R.id.tv_order_price:
			if (click_type != v.getId()) {
				tv_order_cat.setCompoundDrawables(null, null, null, line_none);
				tv_order_brand.setCompoundDrawables(null, null, null, line_none);
				// For price and sales the arrow shows the direction: up for asc, down for desc. A
				// first price click gives asc with an up arrow, and a second gives desc with a
				// down arrow.
				tv_order_price.setCompoundDrawables(null, null, arrow_up,
						line_under);
				tv_order_sales.setCompoundDrawables(null, null, arrow_down,
						line_none);
				sort = SortType.asc.toString();
			} else {
				if (sort.equals(SortType.asc.toString())) {
					tv_order_price.setCompoundDrawables(null, null, arrow_down,
							line_under);
					sort = SortType.desc.toString();
				} else {
					tv_order_price.setCompoundDrawables(null, null, arrow_up,
							line_under);
					sort = SortType.asc.toString();
				}
			}
			page = 1;
			click_type = v.getId();
			order = OrderType.shop_price.toString();
			isRefresh = true;
			getGoodsList();
			break;
		case R.id.tv_order_sales:
			if (click_type != v.getId()) {
				tv_order_cat.setCompoundDrawables(null, null, null, line_none);
				tv_order_brand.setCompoundDrawables(null, null, null, line_none);
				tv_order_price.setCompoundDrawables(null, null, arrow_down,
						line_none);
				tv_order_sales.setCompoundDrawables(null, null, arrow_up,
						line_under);
				sort = SortType.asc.toString();
			} else {
				if (sort.equals(SortType.asc.toString())) {
					tv_order_sales.setCompoundDrawables(null, null,
							arrow_down, line_under);
					sort = SortType.desc.toString();
				} else {
					tv_order_sales.setCompoundDrawables(null, null, arrow_up,
							line_under);
					sort = SortType.asc.toString();
				}
			}
			// The sales tab sorts by click_count.
			order = OrderType.click_count.toString();
			page = 1;
			click_type = v.getId();
			isRefresh = true;
			getGoodsList();
			break;
		}
	}

	private void setlistener() {
		mPullRefreshListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * getItemAtPosition goes through the parent, which counts the pull-to-refresh list's header
	 * rows. The instanceof check skips any row that is not a goods item.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object object = parent.getItemAtPosition(position);
			if (object instanceof DatumGoodsList) {
				DatumGoodsList goods = (DatumGoodsList) object;
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("goods_id", goods.getGoodsId());
				startActivity(intent);
			}
		}

	};

	// 关闭软键盘
	private void clearKeyBoard() {
		// Uses the decor view's window token so the keyboard closes whichever view holds focus.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void actionSearch() {
		clearKeyBoard();
		keyword = field_search.getText().toString();
		// An empty keyword only shows a toast; the list and the last request stay as they were.
		if (TextUtils.isEmpty(keyword)) {
			ToastUtils.showToast(mContext, "搜索关键字不能为空");
			return;
		}

		// 清除现有列表
		goodsList.clear();
		goodsAdapter.notifyDataSetChanged();

		// 重置页数
		page = 1;
		isRefresh = true;
		getGoodsList();
	}

	private void initRemind() {
		// The badge is built only when the layout has tv_cart_count; otherwise remind does
		// nothing.
		if (tv_cart_count != null) {
			badge = new BadgeView(this, tv_cart_count);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(12);
			badge.setBadgeMargin(3, 3);
			badge.setBadgeMargin(5);
		}
	}

	public static void remind(int num) {
		if (badge != null) {
			badge.setText(String.valueOf(num));
			// The text is always updated, but the badge is only visible for a count above zero.
			if (num > 0) {
				badge.show();
			} else {
				badge.hide();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up cart changes made while another screen was in front.
		remind(MainTabActivity.getRemindCount());
	}
}
