/*
 * Shows orders in a paged pull-to-refresh list, requested with the fixed type argument "3", and
 * opens an order's detail screen when a row is tapped. init builds the views and listeners and
 * sends the first request. Every request goes through getOrderList. Because the activity is its
 * own OnReceiveJSON callback, the reply comes back to onReceiveJSON, or to onPostException when
 * the network fails. The fields page, isRefresh and isLoading carry state from the listener that
 * starts a request to the callback that finishes it. OrderToPayActivity.parseOrderList turns each
 * reply into order rows.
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
import com.lanrovia.gxclz.model.OrderModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.ui.adapter.OrderListSendingAdapter;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshBase;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshListView;

public class OrderSendedActivity extends Activity implements OnReceiveJSON,
		Url, View.OnClickListener {
	
	private LoadingDialog mLoadingDialog;
	private Net net;
	@ViewInject(R.id.lv_goods)
	private PullToRefreshListView mPullRefreshListView;
	private OrderListSendingAdapter adapter;
	private ArrayList<OrderModel> list_order = new ArrayList<OrderModel>();
	/**
	 * Count of pages already merged into list_order. Requests ask for page + 1, so 0 means the
	 * next reply is page 1.
	 */
	private int page = 0;
	private ListView listView;
	private LayoutInflater mLayoutInflater;
	private View emptyView;
	/**
	 * Set by whoever starts a request: true makes the reply replace list_order, false appends it
	 * as the next page.
	 */
	private boolean isRefresh = true;
	// True while a page request is pending, so the last row asks for no second one.
	private boolean isLoading;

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
		mLoadingDialog = LoadingDialog.create(OrderSendedActivity.this,
				getResources().getString(R.string.loading));
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run after setContentView and before mPullRefreshListView is used, because the
		// @ViewInject field stays null until xUtils fills it here.
		ViewUtils.inject(this);
		RelativeLayout layout_tab = (RelativeLayout) findViewById(R.id.layout_tab);
		LinearLayout layout_line = (LinearLayout) findViewById(R.id.layout_line);
		// The shared layout's tab bar and its underline are hidden on this screen.
		layout_tab.setVisibility(View.GONE);
		layout_line.setVisibility(View.GONE);
		listView = mPullRefreshListView.getRefreshableView();
		adapter = new OrderListSendingAdapter(OrderSendedActivity.this, list_order);
		listView.setAdapter(adapter);
		// Inflated without attaching. It is installed as the list's empty view only after a reply
		// leaves list_order empty.
		emptyView = mLayoutInflater.inflate(R.layout.list_empty_data,
				mPullRefreshListView, false);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						isRefresh = true;
						// Resetting to 0 makes the next request ask for page 1 again, and
						// isRefresh makes that page replace the rows.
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
						// The list position runs one ahead of the index into list_order: a tap at
						// position 1 reads list_order.get(0).
						final OrderModel order = list_order.get(position - 1);
						if (order != null) {
							OrderDetailActivity.startActivity(OrderSendedActivity.this, order.getId());
						}
					}
				});
		// The dialog is shown only for this first load, but every reply or failure dismisses it.
		mLoadingDialog.show();
		getOrderList();
	}

	private void getOrderList() {
		isLoading = true;
		// Example: with two pages already merged, page is 2 and this asks for page 3.
		net.doGetOrder(this, "3", page + 1);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			// Stops the pull indicator whichever request this reply belongs to.
			mPullRefreshListView.onRefreshComplete();
			String requestNetUrl = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestNetUrl);
			if (requestNetUrl == null) {
				Log.e("test", "no requestRef");
			} else if (requestNetUrl.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=my_order")) {
				// Cleared only for an order-list reply, so the next last-row scroll can start
				// another page.
				isLoading = false;
				if (json.getInt("status") == 1) {
					ArrayList<OrderModel> list_order_sub = new ArrayList<OrderModel>();
					// The page is parsed into a fresh list before list_order is touched, so a
					// JSONException part way through leaves the rows on screen unchanged.
					OrderToPayActivity.parseOrderList(json, list_order_sub);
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
					// NetUtils.showResultMsg gets the first chance to report the failure. Only
					// when it returns false does a generic dialog carrying the numeric status
					// appear.
					if (!NetUtils.showResultMsg(OrderSendedActivity.this, json))
						Utils.showMessage(OrderSendedActivity.this, "",
								"订单获取失败，错误码" + json.getInt("status"));
				}

			}
			// Checked after every parsed reply, including status errors, so a first load that
			// fails leaves the placeholder showing.
			if (list_order.size() == 0) {
				mPullRefreshListView.setEmptyView(emptyView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply, such as one without requestRef or without a required order field,
			// ends here with the data-error toast.
			Toast.makeText(OrderSendedActivity.this,
					getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public void onPostException(Exception e) {
		mLoadingDialog.dismiss();
		// Clearing the flag lets the next last-row scroll retry the same page, since page was not
		// advanced.
		isLoading = false;
		mPullRefreshListView.onRefreshComplete();
		Toast.makeText(OrderSendedActivity.this,
				getResources().getString(R.string.net_error),
				Toast.LENGTH_LONG).show();
	}
}
