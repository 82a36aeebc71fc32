/*
 * Shows orders out for delivery as rows with order number, delivery time, amount, state text and a
 * nested non-scrolling list of the order's goods. Rows are recycled through a ViewHolder kept in
 * the view's tag. Tapping any goods line opens the detail screen for the order that contains it.
 * There are no action buttons, so a row carries no state besides its text and its nested adapter.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.OrderDetailActivity;
import com.lanrovia.gxclz.model.GoodsModel;
import com.lanrovia.gxclz.model.OrderModel;
import com.lanrovia.gxclz.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 配送中的订单适配器
 */
public class OrderListSendingAdapter extends BaseAdapter {
	private List<OrderModel> mDatas;
	private Context mContext;
	private LayoutInflater mInflater;

	public OrderListSendingAdapter(Context context, List<OrderModel> datas) {
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and child lookups happen only for a new row; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_order_sending_item,
					parent, false);
			holder = new ViewHolder();
			holder.tv_order_no = (TextView) convertView
					.findViewById(R.id.tv_order_no);
			holder.tv_delivery_time = (TextView) convertView
					.findViewById(R.id.tv_delivery_time);
			holder.tv_order_actualpay = (TextView) convertView
					.findViewById(R.id.tv_order_actualpay);
			holder.tv_order_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			holder.lv_goods_sub = (NoScrollListView) convertView
					.findViewById(R.id.lv_goods_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderModel order = mDatas.get(position);

		if (order == null) {
			return null;
		}
		// Every text field is written on each bind, and left blank for null values, so a recycled
		// row never keeps the previous order's text. The 元 suffix is added only when an amount is
		// present.
		if (order.getOrderNo() != null) {
			holder.tv_order_no.setText(order.getOrderNo());
		} else {
			holder.tv_order_no.setText("");
		}
		if (order.getDeliveryTime() != null) {
			holder.tv_delivery_time.setText(order.getDeliveryTime());
		} else {
			holder.tv_delivery_time.setText("");
		}
		if (order.getMoney() != null) {
			holder.tv_order_actualpay.setText(order.getMoney() + "元");
		} else {
			holder.tv_order_actualpay.setText("");
		}
		if (order.getState() != null) {
			holder.tv_order_state.setText(order.getState());
		} else {
			holder.tv_order_state.setText("");
		}
		ArrayList<GoodsModel> list_good = order.getGoodList();
		// A new goods adapter and click listener are attached on each bind, so the nested list and
		// the order id it opens match the current row.
		OrderListGoodsAdapter adapter = new OrderListGoodsAdapter(mContext,
				list_good);
		holder.lv_goods_sub.setAdapter(adapter);
		holder.lv_goods_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				OrderDetailActivity.startActivity(mContext, order.getId());
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_order_no;
		public TextView tv_delivery_time;
		public TextView tv_order_actualpay;
		public TextView tv_order_state;

		public NoScrollListView lv_goods_sub;
	}
}
