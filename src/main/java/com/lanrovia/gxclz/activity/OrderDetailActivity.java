/*
 * Loads one order by the id passed in the intent and shows its goods, total, status and recipient.
 * init finds the views and requests the detail. onReceiveJSON hands the detail reply to parseInfo,
 * which refills the goods list behind CartGoodsAdapter and sets the text fields. The cancel and
 * pay buttons appear only while the status contains "待付款". A successful cancel requests the detail
 * again so the new status shows, and the static activity field lets close() finish the open
 * instance.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.model.AddressModel;
import com.lanrovia.gxclz.model.GoodsModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.lanrovia.gxclz.view.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener,
		OnReceiveJSON, Url {
	private LoadingDialog mLoadingDialog;

	private ImageButton ib_back;
	private LinearLayout  layout_pay;
	
	private Button btn_cancel,btn_gopay;
	private TextView tv_order_time, // 下单时间
			tv_actual_pay,// 实付款
			tv_order_no, // 订单编号
			tv_delivery_time, // 送货时间
			tv_order_state,	// 订单状态
			receive_people_name, // 收件人名字
			receive_people_mobile, // 收件人手机号
			receive_people_address;// 收件人收货地址
	private AddressModel address;
	private ArrayList<GoodsModel> list_goods;// 订单中的商品

	private CartGoodsAdapter adapter;
	private NoScrollListView lv_goods;
	private Net net;
	/**
	 * Set in onCreate and reset to null in onDestroy, so close() does nothing once the screen is
	 * gone.
	 */
	static Activity activity;
	
	/**
	 * Read from the "order_id" extra; reused for the cancel call and for the reload after a
	 * cancel.
	 */
	private String order_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_detail);
		activity = this;
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, this.getResources()
				.getString(R.string.loading));
		receive_people_name = (TextView) this
				.findViewById(R.id.receive_people_name);
		receive_people_mobile = (TextView) this
				.findViewById(R.id.receive_people_mobile);
		receive_people_address = (TextView) this
				.findViewById(R.id.receive_people_address);
		tv_actual_pay = (TextView) this.findViewById(R.id.tv_order_actualpay);
		tv_order_no = (TextView) this.findViewById(R.id.tv_order_no);
		tv_order_time = (TextView) this.findViewById(R.id.tv_order_time);
		tv_delivery_time = (TextView) this.findViewById(R.id.tv_delivery_time);
		tv_order_state = (TextView) this.findViewById(R.id.tv_order_state);
		layout_pay = (LinearLayout) findViewById(R.id.layout_pay);
		
		lv_goods = (NoScrollListView) this.findViewById(R.id.lv_goods);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_gopay = (Button) findViewById(R.id.btn_gopay);
		
		
		// parseInfo refills this same list object that the adapter holds, so notifyDataSetChanged
		// shows the new goods.
		list_goods = new ArrayList<GoodsModel>();
		adapter = new CartGoodsAdapter(this, list_goods);
		lv_goods.setAdapter(adapter);

		address = new AddressModel();
		
		order_id = this.getIntent().getStringExtra("order_id");
		net.doGetOrderDetail(this, order_id);
		// Both onReceiveJSON and onPostException dismiss this dialog.
		mLoadingDialog.show();
	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void parseInfo(JSONObject json) throws JSONException {
		// getJSONObject throws JSONException when "data" is missing, which onReceiveJSON turns
		// into the data error toast; the fields below use optString, which yields an empty string
		// instead.
		JSONObject data = json.getJSONObject("data");

		System.out.println(data.toString());
		/**
		 * 解析订单中的商品
		 */
		JSONArray array_goods = data.optJSONArray("goods");
		// Cleared first so a reload after a cancel does not list the goods twice.
		if (list_goods.size() > 0) {
			list_goods.clear();
		}
		if (array_goods != null) {
			for (int i = 0; i < array_goods.length(); i++) {
				JSONObject good_json = array_goods.getJSONObject(i);
				GoodsModel good = new GoodsModel();
				good.setAmount(good_json.optString("goods_number"));
				good.setId(good_json.optString("goods_id"));
				good.setImagesUrl(good_json.optString("goods_thumb"));
				good.setName(good_json.optString("goods_name"));
				good.setPlace(good_json.optString("place"));
				good.setPrice(good_json.optString("goods_price"));
				good.setSize(good_json.optString("goods_specifications"));
				list_goods.add(good);
			}
		}

		adapter.notifyDataSetChanged();

		// orderNo and sum are final because the pay button's listener captures them for
		// PayActivity.
		final String orderNo = data.optString("order_sn");
		tv_order_no.setText(orderNo);
		tv_order_time.setText(data.optString("add_time"));
		tv_delivery_time.setText(data.optString("best_time"));
		final String sum = data.optString("sum");
		tv_actual_pay.setText(sum + "元");
		String status = data.optString("status");
		tv_order_state.setText(status);
		// Example: a status of "待付款" shows the pay bar and hides the status text, and any other
		// status does the reverse; listeners are attached only in the first case.
		if (status!=null && status.contains("待付款")) {
			layout_pay.setVisibility(View.VISIBLE);
			tv_order_state.setVisibility(View.GONE);
			
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mLoadingDialog.show();
					// The cancel reply comes back through onReceiveJSON, which reloads the detail
					// on success.
					net.doCancelOrder(OrderDetailActivity.this, order_id);
				}
			});
			
			btn_gopay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PayActivity.startActivity(OrderDetailActivity.this, orderNo, sum);
				}
			});
		}else{
			layout_pay.setVisibility(View.GONE);
			tv_order_state.setVisibility(View.VISIBLE);
		}
		
		
		// address is the single instance made in init, overwritten by each detail reply.
		address.setAddress(data.optString("address"));
		address.setMobile(data.optString("mobile"));
		address.setName(data.optString("consignee"));
		setAddress(address);
	}

	/**
	 * 将收货地址显示出来
	 * 
	 * @param address
	 *            收货地址完整信息
	 */
	private void setAddress(AddressModel address) {
		// Each field is set only when non-null, so a null value leaves the previous text in place.
		if (address != null) {
			if (address.getName() != null) {
				receive_people_name.setText(address.getName());
			}
			if (address.getMobile() != null) {
				receive_people_mobile.setText(address.getMobile());
			}
			if (address.getAddress() != null) {
				receive_people_address.setText(address.getAddress());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the id under the "order_id" key that init reads; both order list screens open details
	 * through this.
	 */
	public static void startActivity(Context from, String order_id) {
		Intent intent = new Intent(from, OrderDetailActivity.class);
		intent.putExtra("order_id", order_id);
		from.startActivity(intent);
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			// Dismissed before parsing so the dialog closes even when a JSONException is thrown
			// below.
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
			} else {
				if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=orderdetail")) {
					if (json.getInt("status") == 1) {
						parseInfo(json);
					} else if (!NetUtils.showResultMsg(this, json)) {
						Utils.showMessage(this, "", "订单信息获取失败，错误码"
								+ json.getInt("status"));
					}
				} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=order_cancel")) {
					if (json.getInt("status") == 1) {
						// The fresh detail reply goes through parseInfo again, which hides the pay
						// bar unless the status still contains "待付款".
						net.doGetOrderDetail(this, order_id);
						Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT)
								.show();
					} else if (!NetUtils.showResultMsg(this, json)) {
						Utils.showMessage(this, "", "取消订单失败，错误码"
								+ json.getInt("status"));
					}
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
		Toast.makeText(this,
				this.getResources().getString(R.string.net_error),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * activity is null before onCreate and after onDestroy, so this only finishes a detail screen
	 * that is alive.
	 */
	public static void close() {
		if (activity!=null) {
			activity.finish();
		}
	}

	@Override
	public void onDestroy() {
		// Cleared before the superclass call so close() no longer reaches this instance while it
		// is being destroyed.
		activity = null;
		super.onDestroy();
	}

	/**
	 * Renders each GoodsModel of the list passed in as one goods row; it reads that list directly,
	 * so changes appear after notifyDataSetChanged.
	 */
	public static class CartGoodsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<GoodsModel> mDatas;

		public CartGoodsAdapter(Context context, ArrayList<GoodsModel> datas) {
			mContext = context;
			mDatas = datas;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return mDatas != null ? mDatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the GoodsModel; getView reads mDatas directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated and its views are cached in a ViewHolder tag, and a recycled
			// row reads the holder back, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_order_goods_item,
						parent, false);
				holder = new ViewHolder();
				holder.mName = (TextView) convertView
						.findViewById(R.id.tv_cart_goods_name);
				holder.mPrice = (TextView) convertView
						.findViewById(R.id.tv_cart_goods_price);
				holder.mPlace = (TextView) convertView
						.findViewById(R.id.tv_cart_goods_place);
				holder.mSize = (TextView) convertView
						.findViewById(R.id.tv_cart_goods_size);
				holder.mAmount = (TextView) convertView
						.findViewById(R.id.tv_cart_goods_amount);
				holder.mIcon = (ImageView) convertView
						.findViewById(R.id.iv_cart_goods);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mName.setText(mDatas.get(position).getName());
			holder.mPrice.setText(mDatas.get(position).getPrice());
			holder.mPlace.setText(mDatas.get(position).getPlace());
			// Example: an amount of "3" shows as "x3".
			holder.mAmount.setText("x" + mDatas.get(position).getAmount());
			holder.mSize.setText(mDatas.get(position).getSize());
			// Loads the thumbnail URL into the row's image view asynchronously through the shared
			// ImageLoader instance.
			ImageLoader.getInstance().displayImage(
					mDatas.get(position).getImagesUrl(), holder.mIcon);
			return convertView;
		}

		class ViewHolder {
			public ImageView mIcon;
			public TextView mName, mPrice, mAmount, mPlace, mSize;
			public int vId;
		}

	}
}
