/*
 * Lists shopping-cart goods in a ListView using the list_cart_goods_item row, with the selection
 * checkbox hidden. Each row shows the name, the price with a 元 suffix, place, amount, size and
 * image. The plus and minus buttons leave the local list unchanged. They ask Net to set the cart
 * item's count to the current amount plus or minus one, and the reply goes to the OnReceiveJSON
 * given to the constructor. The caller must update mDatas and the adapter before the new count can
 * show.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.model.GoodsModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CartGoodsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so the owner's changes show after notifyDataSetChanged; a null list
	 * counts as empty in getCount.
	 */
	private ArrayList<GoodsModel> mDatas;
	private LayoutInflater mInflater;
	private OnReceiveJSON mOnRece;

	public CartGoodsAdapter(Context context, ArrayList<GoodsModel> datas,
			OnReceiveJSON onRece) {
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(mContext);
		mOnRece = onRece;
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public CheckBox mCheckBox;
		public TextView mName, mPrice, mPlace, mSize;
		public EditText mNum;
		public ImageButton mAddIb, mReduceIb;
		public ImageView mIcon;
		public int vId;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater
					.inflate(R.layout.list_cart_goods_item, parent, false);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView
					.findViewById(R.id.tv_cart_goods_name);
			holder.mPrice = (TextView) convertView
					.findViewById(R.id.tv_cart_goods_price);
			holder.mPlace = (TextView) convertView
					.findViewById(R.id.tv_cart_goods_place);
			holder.mSize = (TextView) convertView
					.findViewById(R.id.tv_cart_goods_size);
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.cart_goods_select);
			holder.mAddIb = (ImageButton) convertView
					.findViewById(R.id.ib_cart_goods_add);
			holder.mReduceIb = (ImageButton) convertView
					.findViewById(R.id.ib_cart_goods_reduce);
			holder.mNum = (EditText) convertView
					.findViewById(R.id.et_cart_goods_count);
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.iv_cart_goods);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.mName.setText(mDatas.get(position).getName());
		holder.mPrice
				.setText(mDatas.get(position).getPrice() + "元");
		holder.mPlace.setText(mDatas.get(position).getPlace());
		// The amount is a String, used as is for display; the buttons below parse it as an
		// integer.
		holder.mNum.setText(mDatas.get(position).getAmount());
		holder.mSize.setText(mDatas.get(position).getSize());
		ImageLoader.getInstance().displayImage(
				mDatas.get(position).getImagesUrl(), holder.mIcon);

		holder.mCheckBox.setVisibility(View.GONE);

		// The final copy lets the click listeners find the goods bound at this position; both
		// listeners are set again on each bind, so a recycled row never keeps an older position.
		final int tempPosition = position;
		holder.vId = tempPosition;
		holder.mAddIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: amount "3" sends a request to set the count to "4"; an amount that is
				// not an integer makes parseInt throw NumberFormatException.
				final GoodsModel goods = mDatas.get(tempPosition);
				Net net=Net.getInstance();
				net.setShopCartGoodsNum(mOnRece,
						goods.getRecId(),goods.getId(),
						 String.valueOf(Integer.parseInt(goods.getAmount()) + 1));
			}
		});
		holder.mReduceIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final GoodsModel goods = mDatas.get(tempPosition);
				// Minus does nothing at amount 1, so the count sent is never below 1; for example
				// "2" sends "1".
				if (Integer.parseInt(goods.getAmount()) > 1) {
					Net net=Net.getInstance();
					net.setShopCartGoodsNum(mOnRece,
							goods.getRecId(),goods.getId(),
							 String.valueOf(Integer.parseInt(goods.getAmount()) - 1));
				}
			}
		});

		return convertView;
	}
}
