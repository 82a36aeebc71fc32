/*
 * Shows a paged, pull-to-refresh list of orders and handles cancel replies for its entries. init
 * binds the static list_order to OrderListAllAdapter and sends the first request. getOrderList
 * asks Net for a page and passes this activity as the callback, and onReceiveJSON merges each list
 * reply into list_order or applies a cancel result. The listeners and the reply handler share page
 * and isRefresh: a pull refresh resets them so the next reply replaces the list, while reaching
 * the last item makes the reply append. A successful cancel also removes the same order from
 * OrderToPayActivity's static list.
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
import com.lanrovia.gxclz.ui.adapter.OrderListAllAdapter;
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

public class OrderAllActivity extends Activity implements OnReceiveJSON, Url,
		View.OnClickListener {

	@ViewInject(R.id.lv_goods)
	private PullToRefreshListView mPullRefreshListView;

	private ListView listView;

	private LoadingDialog mLoadingDialog;

	public static OrderListAllAdapter adapter;
	/**
	 * Static, so it outlives any one instance; a new instance still holds old entries until its
	 * first reply clears them, because isRefresh starts true.
	 */
	public static ArrayList<OrderModel> list_order = new ArrayList<OrderModel>();

	private Net net;

	/**
	 * getOrderList requests page + 1, so the first request asks for page 1 and each successful
	 * list reply adds one.
	 */
	private int page = 0; // 请求页码
	// 待取消订单在列表中的位置
	public static int del_pos = -1;
	/**
	 * When true, the next list reply clears list_order before adding; the pull refresh and the
	 * cancel fallback set it, and the load-more listener clears it.
	 */
	private boolean isRefresh = true;// 是否刷新
	private LayoutInflater mLayoutInflater;
	// 无数据时显示的空view
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_state);

		init();
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, this.getResources()
				.getString(R.string.loading));

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Fills mPullRefreshListView from its @ViewInject annotation, so it must run before
		// getRefreshableView below.
		ViewUtils.inject(this);
		RelativeLayout layout_tab = (RelativeLayout) findViewById(R.id.layout_tab);
		LinearLayout layout_line = (LinearLayout) findViewById(R.id.layout_line);
		layout_tab.setVisibility(View.GONE);
		layout_line.setVisibility(View.GONE);
		listView = mPullRefreshListView.getRefreshableView();
		adapter = new OrderListAllAdapter(this, list_order, this,
				mLoadingDialog);
		listView.setAdapter(adapter);
		emptyView = mLayoutInflater
				.inflate(R.layout.list_empty_data, null);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With page back at 0 the request asks for page 1, and the reply replaces the
				// whole list.
				isRefresh = true;
				page = 0;
				getOrderList();
			}

		});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				mPullRefreshListView.loadingFooterView(true, false,
						"数据加载中...");
				// The reply is appended, so the rows already shown stay in place.
				isRefresh = false;
				getOrderList();
			}
		});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头部占一个位置
				OrderModel order = list_order.get(position - 1);
				if (order != null)
					OrderDetailActivity.startActivity(OrderAllActivity.this,
							order.getId());
			}
		});

		mLoadingDialog.show();
		getOrderList();
	}

	private void getOrderList() {
		// Example: after two pages have loaded, page is 2 and this requests page 3.
		net.doGetOrder(this, "0", page + 1);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onReceiveJSON(JSONObject json) {

		try {
			// Both are closed before parsing, so neither stays up when a JSONException is thrown.
			mLoadingDialog.dismiss();
			mPullRefreshListView.onRefreshComplete();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
			} else {
				if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=my_order")) {
					if (json.getInt("status") == 1) {
						ArrayList<OrderModel> list_order_sub = new ArrayList<OrderModel>();
						// Parsed into a fresh list first, so a refresh clears the old entries only
						// after the new page has been read.
						OrderToPayActivity.parseOrderList(json, list_order_sub);
						if (isRefresh && list_order.size() > 0) {
							list_order.clear();
						}
						list_order.addAll(list_order_sub);
						page++;
						adapter.notifyDataSetChanged();
						// An empty page means nothing more to load, so the footer switches to its
						// end message.
						if (list_order_sub.size() == 0) {
							mPullRefreshListView.loadingFooterView(true, true,
									"没有数据啦");
						}
					} else if (!NetUtils.showResultMsg(this, json)) {
						Utils.showMessage(this, "", "订单获取失败，错误码"
								+ json.getInt("status"));
					}
				} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=order_cancel")) {
					if (json.getInt("status") == 1) {

						// With a valid del_pos the entry is marked cancelled in place and its id
						// is removed from the pay list; otherwise the first page is reloaded.
						if (del_pos >= 0 && del_pos < list_order.size()) {
							list_order.get(del_pos).setState("已取消");
							String id = list_order.get(del_pos).getId();
							for (int i = 0; i < OrderToPayActivity.list_order
									.size(); i++) {
								if (OrderToPayActivity.list_order.get(i)
										.getId().equals(id)) {
									OrderToPayActivity.list_order.remove(i);
									OrderToPayActivity.adapter
											.notifyDataSetChanged();
									break;
								}
							}
						} else {
							isRefresh = true;
							page = 0;
							getOrderList();
						}
						Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT)
								.show();
						// Reset so a later cancel reply cannot reuse this position.
						del_pos = -1;
						adapter.notifyDataSetChanged();
					} else if (!NetUtils.showResultMsg(this, json)) {
						Utils.showMessage(this, "", "取消订单失败，错误码"
								+ json.getInt("status"));
					}
				}
				// Checked after either kind of reply, so an empty list from a list or a cancel
				// reply both show the empty view.
				if (list_order.size() == 0) {
					mPullRefreshListView.setEmptyView(emptyView);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, this.getResources().getString(
					R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		mLoadingDialog.dismiss();
		mPullRefreshListView.onRefreshComplete();
		Toast.makeText(this,
				this.getResources().getString(R.string.net_error),
				Toast.LENGTH_LONG).show();
	}
}
