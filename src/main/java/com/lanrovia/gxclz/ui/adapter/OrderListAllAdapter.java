/*
 * Lists all orders as rows showing order number, delivery time, amount and a nested non-scrolling
 * list of the order's goods. Each row also shows either a state label or, for unpaid orders,
 * cancel and pay buttons. Tapping a goods line opens the order's detail screen. Cancelling stores
 * the row position in static del_pos fields of two activities, shows the shared loading dialog and
 * sends a cancel request through Net with the owner's OnReceiveJSON. Paying opens the pay screen
 * with the order number and amount.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.OrderAllActivity;
import com.lanrovia.gxclz.activity.OrderDetailActivity;
import com.lanrovia.gxclz.activity.OrderToPayActivity;
import com.lanrovia.gxclz.activity.PayActivity;
import com.lanrovia.gxclz.model.GoodsModel;
import com.lanrovia.gxclz.model.OrderModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.lanrovia.gxclz.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部订单适配器
 */
public class OrderListAllAdapter extends BaseAdapter {
	private List<OrderModel> mDatas;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Both come from the owning screen. The adapter only shows the dialog and hands the callback
	 * to Net, and it never dismisses the dialog itself.
	 */
	private OnReceiveJSON mOnRece;
	private LoadingDialog mLoadingDialog;

	public OrderListAllAdapter(Context context, List<OrderModel> datas,
			OnReceiveJSON onRece, LoadingDialog loadingDialog) {
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(mContext);
		mOnRece = onRece;
		mLoadingDialog = loadingDialog;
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
		// A fresh row is inflated on every call and convertView is ignored. Because of this, a
		// view set to GONE for one order never carries over to another row, at the cost of
		// inflating and looking up views on every bind.
		convertView = mInflater.inflate(R.layout.list_order_all_item, parent,
				false);

		ViewHolder holder = new ViewHolder();

		holder.tv_order_no = (TextView) convertView
				.findViewById(R.id.tv_order_no);
		holder.tv_delivery_time = (TextView) convertView
				.findViewById(R.id.tv_delivery_time);
		holder.tv_order_state = (TextView) convertView
				.findViewById(R.id.tv_order_state);
		holder.tv_order_actualpay = (TextView) convertView
				.findViewById(R.id.tv_order_actualpay);
		holder.layout_pay = (LinearLayout) convertView
				.findViewById(R.id.layout_pay);
		holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
		holder.btn_gopay = (Button) convertView.findViewById(R.id.btn_gopay);
		holder.lv_goods_sub = (NoScrollListView) convertView
				.findViewById(R.id.lv_goods_sub);
		convertView.setTag(holder);

		final OrderModel order = mDatas.get(position);

		if (order == null) {
			return null;
		}

		// A state containing the unpaid text switches the row to the pay/cancel layout. Any other
		// state, or null, shows the state label, left blank when null. The same test is repeated
		// below for the button listeners.
		if (order.getState() != null && order.getState().contains("待付款")) {
			holder.tv_order_state.setVisibility(View.GONE);
			holder.layout_pay.setVisibility(View.VISIBLE);
		} else {
			holder.tv_order_state.setVisibility(View.VISIBLE);
			holder.layout_pay.setVisibility(View.GONE);
			if (order.getState() != null) {
				holder.tv_order_state.setText(order.getState());
			} else {
				holder.tv_order_state.setText("");
			}
		}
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
		// The amount is concatenated directly, so a value of 30 shows as 30元.
		holder.tv_order_actualpay.setText(order.getMoney() + "元");

		ArrayList<GoodsModel> list_good = order.getGoodList();
		// A new goods adapter is built on each bind. A tap on any goods line opens the detail for
		// the whole order by its id, whichever line was tapped.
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

		if (order.getState() != null && order.getState().contains("待付款")) {
			// Copied into a final local so the anonymous listener can capture the row index.
			final int temposition = position;
			holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 去删除这个订单
					OrderAllActivity.del_pos = temposition;
					OrderToPayActivity.del_pos = temposition;
					Log.e("test", "del_pos=" + OrderAllActivity.del_pos);
					mLoadingDialog.show();
					Net net = Net.getInstance();
					net.doCancelOrder(mOnRece, order.getId());
				}
			});
			holder.btn_gopay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PayActivity.startActivity(mContext, order.getOrderNo(),order.getMoney());
				}
			});
		} else {
			holder.btn_cancel.setVisibility(View.GONE);
			holder.btn_gopay.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView tv_order_no;
		public TextView tv_delivery_time;
		public TextView tv_order_state;
		public TextView tv_order_actualpay;

		public LinearLayout layout_pay;
		public Button btn_cancel;
		public Button btn_gopay;

		public NoScrollListView lv_goods_sub;
	}
}
