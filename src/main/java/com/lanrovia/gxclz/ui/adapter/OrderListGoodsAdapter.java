package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.model.GoodsModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 订单列表中一个订单的商品行（名称、价格、产地、规格、数量、图片）。
 */
public class OrderListGoodsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GoodsModel> mDatas;
	private LayoutInflater mInflater;

	public OrderListGoodsAdapter(Context context, ArrayList<GoodsModel> datas) {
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

		GoodsModel goods = mDatas.get(position);
		holder.mName.setText(goods.getName());
		holder.mPrice.setText(goods.getPrice());
		holder.mPlace.setText(goods.getPlace());
		// 数量显示为 "x3"
		holder.mAmount.setText("x" + goods.getAmount());
		holder.mSize.setText(goods.getSize());
		ImageLoader.getInstance().displayImage(goods.getImagesUrl(),
				holder.mIcon);
		return convertView;
	}

	static class ViewHolder {
		public ImageView mIcon;
		public TextView mName, mPrice, mAmount, mPlace, mSize;
	}
}
