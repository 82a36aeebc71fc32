/*
 * Shows orders requested with the fixed type argument "1" in a paged pull-to-refresh list, and
 * also handles the reply to an order cancellation. init wires the list and sends the first request
 * through getOrderList. onReceiveJSON branches on the reply's request reference: it either merges
 * a page of orders or applies a cancellation. onPostException handles network failures.
 * list_order, adapter and del_pos are static, and a successful cancel also marks the matching
 * order in OrderAllActivity's static list. parseOrderList, the JSON-to-model conversion, is public
 * and static and serves the other order screens as well.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.model.GoodsModel;
import com.lanrovia.gxclz.model.OrderModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.ui.adapter.OrderListAllAdapter;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshBase;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshListView;

public class OrderToPayActivity extends Activity implements OnReceiveJSON,
		Url, View.OnClickListener {
	
	private LoadingDialog mLoadingDialog;
	private Net net;
	@ViewInject(R.id.lv_goods)
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Static, so it holds the adapter from the most recently created instance of this screen.
	 */
	public static OrderListAllAdapter adapter;
	/**
	 * Static, so its rows outlive any single instance of this screen until a refresh clears them.
	 */
	public static ArrayList<OrderModel> list_order = new ArrayList<OrderModel>();
	/**
	 * Pages merged so far. Requests ask for page + 1, and a successful order-list reply advances
	 * it by one.
	 */
	private int page = 0;
	private LayoutInflater mLayoutInflater;
	private View emptyView;
	private boolean isRefresh = true;
	// True while a page request is pending, so the last row asks for no second one.
	private boolean isLoading;

	/**
	 * Index into list_order of the order whose cancellation reply is awaited. -1 means none, and
	 * it goes back to -1 after every successful cancel.
	 */
	public static int del_pos = -1;// 要删除的订单的位置
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_state);
		init();
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(OrderToPayActivity.this,
				getResources().getString(R.string.loading));
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must come after setContentView and before mPullRefreshListView is read, since xUtils
		// fills that field here.
		ViewUtils.inject(this);
		RelativeLayout layout_tab = (RelativeLayout) findViewById(R.id.layout_tab);
		LinearLayout layout_line = (LinearLayout) findViewById(R.id.layout_line);
		layout_tab.setVisibility(View.GONE);
		layout_line.setVisibility(View.GONE);
		listView = mPullRefreshListView.getRefreshableView();
		adapter = new OrderListAllAdapter(OrderToPayActivity.this, list_order, OrderToPayActivity.this, mLoadingDialog);
		listView.setAdapter(adapter);
		emptyView = mLayoutInflater.inflate(R.layout.list_empty_data,
				mPullRefreshListView, false);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						isRefresh = true;
						// Together with isRefresh, restarts at page 1 and replaces the rows
						// instead of appending.
						page = 0;
						// 刷新数据
						getOrderList();
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (isLoading)
							return;
						mPullRefreshListView.loadingFooterView(true, false,
								"数据加载中...");
						isRefresh = false;
						getOrderList();
					}
				});
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Positions run one ahead of list_order indexes: position 1 opens
						// list_order.get(0).
						final OrderModel order = list_order.get(position - 1);
						if (order != null) {
							OrderDetailActivity.startActivity(OrderToPayActivity.this, order.getId());
						}
					}
				});
		mLoadingDialog.show();
		getOrderList();
	}

	private void getOrderList() {
		isLoading = true;
		// Example: with three pages merged, page is 3 and this asks for page 4.
		net.doGetOrder(this, "1", page + 1);
	}

	@Override
	public void onClick(View v) {

	}

	
	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			mPullRefreshListView.onRefreshComplete();
			String requestNetUrl = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestNetUrl);
			if (requestNetUrl == null) {
				Log.e("test", "no requestRef");
			} else if (requestNetUrl.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=my_order")) {
				isLoading = false;
				if (json.getInt("status") == 1) {
					ArrayList<OrderModel> list_order_sub = new ArrayList<OrderModel>();
					// Filling a fresh list first means a parse failure leaves the shown rows
					// unchanged.
					parseOrderList(json, list_order_sub);
					if (isRefresh) {
						if (list_order.size() > 0) {
							list_order.clear();
						}
					}
					list_order.addAll(list_order_sub);
					page++;
					adapter.notifyDataSetChanged();
					// An empty page switches the footer to its end-of-data message.
					if (list_order_sub.size() == 0)
						mPullRefreshListView.loadingFooterView(true, true,
								"没有数据啦");
				} else {
					if (!NetUtils.showResultMsg(OrderToPayActivity.this, json))
						Utils.showMessage(OrderToPayActivity.this, "",
								"订单获取失败，错误码" + json.getInt("status"));
				}
			} else if (requestNetUrl.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=order_cancel")) {
				if (json.getInt("status") == 1) {
					// A valid del_pos lets the cancelled row be handled in place. Otherwise the
					// screen cannot tell which row went, so it reloads from page 1.
					if (del_pos >= 0 && del_pos < list_order.size()) {
						String id = list_order.get(del_pos).getId();
						// Linear search by order id. Only the first match in OrderAllActivity's
						// list is marked cancelled and its adapter refreshed.
						for (int i = 0; i < OrderAllActivity.list_order.size(); i++) {
							if (OrderAllActivity.list_order.get(i).getId()
									.equals(id)) {
								OrderAllActivity.list_order.get(i).setState("已取消");
								OrderAllActivity.adapter.notifyDataSetChanged();
								break;
							}
						}
						// Removed only after its id was read above, because removal shifts every
						// later row down by one.
						list_order.remove(del_pos);
					} else {
						isRefresh = true;
						page = 0;
						// This reload is an order-list request, so its reply later passes through
						// the branch above and replaces list_order.
						getOrderList();
					}
					Toast.makeText(OrderToPayActivity.this, "订单已取消",
							Toast.LENGTH_SHORT).show();
					del_pos = -1;
					adapter.notifyDataSetChanged();
				} else {
					// NetUtils.showResultMsg reports the failure first, and the generic dialog
					// with the status appears only when it returns false.
					if (!NetUtils.showResultMsg(OrderToPayActivity.this, json))
						Utils.showMessage(OrderToPayActivity.this, "",
								"取消订单失败，错误码" + json.getInt("status"));
				}

			}
			// Runs after both kinds of reply, so cancelling the last order shows the empty
			// placeholder.
			if (list_order.size() == 0) {
				mPullRefreshListView.setEmptyView(emptyView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(OrderToPayActivity.this,
					getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public void onPostException(Exception e) {
		mLoadingDialog.dismiss();
		// The flag is cleared so a later last-row scroll can retry the page, which was never
		// advanced.
		isLoading = false;
		mPullRefreshListView.onRefreshComplete();
		Toast.makeText(OrderToPayActivity.this,
				getResources().getString(R.string.net_error),
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Clears the given list, then appends one OrderModel per element of the "data" array, each
	 * with its goods; a missing "data" array leaves the list empty. Example: "data" holding two
	 * orders, the first with three goods, yields two models, the first carrying three GoodsModels.
	 */
	public static void parseOrderList(JSONObject json, ArrayList<OrderModel> list_order) throws JSONException{
		JSONArray array_order = json.optJSONArray("data");
		if (list_order.size() > 0) {
			list_order.clear();
		}
		if (array_order != null) {
			for (int i = 0; i < array_order.length(); i++) {
				JSONObject order_json = array_order.getJSONObject(i);
				OrderModel order = new OrderModel();
				// best_time, order_id and order_sn are read with getString, so an order lacking
				// one throws JSONException. sum and status use optString and become empty strings
				// when absent.
				order.setDeliveryTime(order_json.getString("best_time"));
				order.setId(order_json.getString("order_id"));
				order.setMoney(order_json.optString("sum"));
				order.setState(order_json.optString("status"));
				order.setOrderNo(order_json.getString("order_sn"));
				ArrayList<GoodsModel> list_good = new ArrayList<GoodsModel>();
				// A missing goods array still gives the order an empty, non-null goods list.
				JSONArray array_good = order_json.optJSONArray("goods");
				if (array_good != null) {
					for (int j = 0; j < array_good.length(); j++) {
						JSONObject good_json = array_good.getJSONObject(j);
						GoodsModel good = new GoodsModel();
						// Every goods field uses getString, so one missing field stops the parse.
						// The target then holds only the orders finished before it, since an order
						// is added only after all its goods.
						good.setAmount(good_json.getString("goods_number"));
						good.setImagesUrl(good_json.getString("goods_thumb"));
						good.setName(good_json.getString("goods_name"));
						good.setPlace(good_json.getString("place"));
						good.setPrice(good_json.getString("goods_price"));
						good.setSize(good_json.getString("goods_specifications"));
						list_good.add(good);
					}
				}
				order.setGoodList(list_good);
				list_order.add(order);
			}
		}
	}
}
