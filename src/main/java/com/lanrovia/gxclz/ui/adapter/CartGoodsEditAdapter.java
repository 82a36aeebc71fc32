/*
 * Lists cart goods for editing, with a checkbox per row whose state lives in mIsSelected, a list
 * of booleans that matches mDatas index for index. initCheck must run after the goods list is
 * filled and before the rows are drawn, because getView reads mIsSelected.get(position) and needs
 * one entry per item. Ticking a box writes the new state into mIsSelected and redraws the list,
 * and callers read the selections through getmIsSelected. The price is shown without a unit, and
 * the add and reduce buttons get no listeners here.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.model.GoodsModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CartGoodsEditAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<GoodsModel> mDatas;
    private LayoutInflater mInflater;
    /**
     * Index i holds whether goods item i is selected; only initCheck resizes it, and
     * setmIsSelected replaces it.
     */
    private ArrayList<Boolean> mIsSelected = new ArrayList<Boolean>();

    public CartGoodsEditAdapter(Context context, ArrayList<GoodsModel> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Resets every item to unselected, so three goods give [false, false, false]; run it again
     * whenever mDatas changes size so the indexes stay matched.
     */
    public void initCheck() {
        if (mIsSelected.size() > 0) {
            mIsSelected.clear();
        }
        for (int i = 0; i < mDatas.size(); i++) {
            getmIsSelected().add(false);
        }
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
        holder.mPrice.setText(mDatas.get(position).getPrice());
        holder.mPlace.setText(mDatas.get(position).getPlace());
        holder.mNum.setText(mDatas.get(position).getAmount());
        holder.mSize.setText(mDatas.get(position).getSize());
        ImageLoader.getInstance().displayImage(
                mDatas.get(position).getImagesUrl(), holder.mIcon);

        // drop the recycled row's listener so setChecked doesn't write to its old position
        holder.mCheckBox.setOnCheckedChangeListener(null);
        // Throws IndexOutOfBoundsException unless initCheck or setmIsSelected has given
        // mIsSelected at least position + 1 entries.
        holder.mCheckBox.setChecked(getmIsSelected().get(position));

        final int tempPosition = position;
        holder.vId = tempPosition;
        holder.mCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // notifyDataSetChanged rebinds the visible rows, so each checkbox is set
                        // again from mIsSelected.
                        getmIsSelected().set(tempPosition, isChecked);
                        notifyDataSetChanged();
                    }
                });

        return convertView;
    }

    public ArrayList<Boolean> getmIsSelected() {
        return mIsSelected;
    }

    /**
     * The given list replaces the adapter's own and is used directly; it needs an entry for each
     * item in mDatas.
     */
    public void setmIsSelected(ArrayList<Boolean> mIsSelected) {
        this.mIsSelected = mIsSelected;
    }
}
