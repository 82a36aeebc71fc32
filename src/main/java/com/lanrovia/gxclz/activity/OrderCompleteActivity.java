/*
 * Shows a paged, pull-to-refresh list of orders fetched with the filter argument "4", with a
 * private list and no cancel handling. init binds list_order to an OrderListSendingAdapter and
 * sends the first request. getOrderList asks Net for page + 1 with this activity as the callback.
 * onReceiveJSON then either replaces or extends list_order, depending on isRefresh. Tapping a row
 * opens OrderDetailActivity for that order's id.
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

public class OrderCompleteActivity extends Activity implements OnReceiveJSON,
		Url, View.OnClickListener {

	@ViewInject(R.id.lv_goods)
	private PullToRefreshListView mPullRefreshListView;

	private ListView listView;

	private LoadingDialog mLoadingDialog;

	private OrderListSendingAdapter adapter;
	private ArrayList<OrderModel> list_order = new ArrayList<OrderModel>();

	private Net net;

	/**
	 * Each successful list reply adds one, so the pages requested run 1, 2, 3 until a pull refresh
	 * sets this back to 0.
	 */
	private int page = 0; // 请求页码
	// 待取消订单在列表中的位置
	public static int del_pos = -1;
	/**
	 * Decides whether the next list reply clears list_order first; the pull refresh sets it and
	 * the load-more listener clears it.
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
		
		ViewUtils.inject(this);
		RelativeLayout layout_tab = (RelativeLayout) findViewById(R.id.layout_tab);
		LinearLayout layout_line = (LinearLayout) findViewById(R.id.layout_line);
		layout_tab.setVisibility(View.GONE);
		layout_line.setVisibility(View.GONE);
		listView = mPullRefreshListView.getRefreshableView();
		adapter = new OrderListSendingAdapter(this, list_order);
		listView.setAdapter(adapter);
		// Inflated against the list with attach false, so it takes that parent's layout params but
		// stays detached until a reply leaves the list empty.
		emptyView = mLayoutInflater.inflate(R.layout.list_empty_data,mPullRefreshListView,false);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				// Back at 0, the request asks for page 1, and isRefresh makes that reply replace
				// the whole list.
				page = 0;
				getOrderList();
			}

		});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				mPullRefreshListView.loadingFooterView(true, false,"数据加载中...");
				// The next reply is appended below the rows already shown.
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
					OrderDetailActivity.startActivity(OrderCompleteActivity.this,
							order.getId());
			}
		});
		
		// First load: isRefresh starts true and page 0, so page 1 fills the list.
		mLoadingDialog.show();
		getOrderList();
	}

	@Override
	public void onClick(View v) {
	}

	private void getOrderList() {
		net.doGetOrder(this, "4", page + 1);
	}

	@Override
	public void onReceiveJSON(JSONObject json) {

		try {
			// Closed before parsing, so the dialog and pull indicator end even when a
			// JSONException is thrown below.
			mLoadingDialog.dismiss();
			mPullRefreshListView.onRefreshComplete();
			// Only a reply whose requestRef matches the list request changes the list; any other
			// reply only reaches the empty-view check.
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
			} else {
				if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=my_order")) {
					if (json.getInt("status") == 1) {
						ArrayList<OrderModel> list_order_sub = new ArrayList<OrderModel>();
						// Parsed into a separate list, so a refresh clears old rows only after the
						// new page has been read.
						OrderToPayActivity.parseOrderList(json, list_order_sub);
						if (isRefresh && list_order.size() > 0) {
							list_order.clear();
						}
						list_order.addAll(list_order_sub);
						page++;
						adapter.notifyDataSetChanged();
						// An empty page means nothing more to load, so the footer shows its end
						// message.
						if (list_order_sub.size()==0) {
							mPullRefreshListView.loadingFooterView(true, true,"没有数据啦");
						}
					} else if (!NetUtils.showResultMsg(this, json)) {
						// Reached only when status is not 1 and NetUtils.showResultMsg did not
						// already show a message for this reply.
						Utils.showMessage(this, "", "订单获取失败，错误码"
								+ json.getInt("status"));
					}
				}
				// The empty view is attached once no rows remain; it is not detached here when
				// rows come back.
				if (list_order.size()==0) {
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
		// A failed request ends the loading state the same way a reply does, then shows the
		// network error text.
		mLoadingDialog.dismiss();
		mPullRefreshListView.onRefreshComplete();
		Toast.makeText(this,
				this.getResources().getString(R.string.net_error),
				Toast.LENGTH_LONG).show();
	}
}
