/*
 * Shows a one-line text grid of mixed items, each a DatumCategory, DatumCateter or DatumBrand, all
 * in the item_gv_cateter layout. The row's ViewHolder chooses the name field by the item's runtime
 * type. It colours the name green when it matches the last clicked category name held by
 * BaseApplication, or for brands the last chosen brand, and black otherwise. setDatas refills the
 * adapter's own list in place and redraws, so the grid keeps the same list object.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrovia.gxclz.BaseApplication;
import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.bean.DatumBrand;
import com.lanrovia.gxclz.bean.DatumCategory;
import com.lanrovia.gxclz.bean.DatumCateter;

import java.util.List;

public class CateterAdapter extends BaseObjectAdapter {
    private Context mContext;
    /**
     * This is the same list object the constructor receives; setDatas clears and refills it, so
     * the caller's list changes with it.
     */
    private List<Object> mDatas;
    private LayoutInflater mInflater;

    public CateterAdapter(Context context, List<Object> datas) {
        super(context, datas);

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

    private class ViewHolder extends BaseObjectAdapter.BaseViewHolder<Object> {
		public TextView item_gv_cat_name;
		
		public ViewHolder(View convertView) {
			super(convertView);
			item_gv_cat_name = (TextView) convertView.findViewById(R.id.item_gv_cat_name);
		}
		
		@Override
		public void setValues(Object object, int position) {
			if (object instanceof DatumCategory) {
				DatumCategory datumCategory = (DatumCategory) object;
				item_gv_cat_name.setText(datumCategory.getCatName());
                // Categories and sub-categories are both compared with getLastClick, so an equal
                // name of either type is highlighted.
                if (datumCategory.getCatName().equals(BaseApplication.getInstance().getLastClick())) {
                    item_gv_cat_name.setTextColor(mContext.getResources().getColor(R.color.green));
                } else {
                    item_gv_cat_name.setTextColor(mContext.getResources().getColor(R.color.black));
                }
			} else if (object instanceof DatumCateter) {
				DatumCateter datumCateter = (DatumCateter) object;
				item_gv_cat_name.setText(datumCateter.getCatName());
                if (datumCateter.getCatName().equals(BaseApplication.getInstance().getLastClick())) {
                    item_gv_cat_name.setTextColor(mContext.getResources().getColor(R.color.green));
                } else {
                    item_gv_cat_name.setTextColor(mContext.getResources().getColor(R.color.black));
                }
			} else if (object instanceof DatumBrand) {
				DatumBrand data = (DatumBrand) object;
				item_gv_cat_name.setText(data.getBrandName());
                if (data.getBrandName().equals(BaseApplication.getInstance().getLastBrand())) {
                    item_gv_cat_name.setTextColor(mContext.getResources().getColor(R.color.green));
                } else {
                    item_gv_cat_name.setTextColor(mContext.getResources().getColor(R.color.black));
                }
			}
		}
	}

    public void setDatas(List<Object> datas) {
        // Clearing and then copying keeps the same list object rather than replacing it.
        mDatas.clear();
        mDatas.addAll(datas);

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Object object = getItem(position);
        if (convertView == null) {
            // Every listed type inflates the same layout, so any recycled cell fits any item type.
            if (object instanceof DatumCategory) {
                convertView = mInflater.inflate(R.layout.item_gv_cateter, parent, false);
            } else if (object instanceof DatumCateter) {
                convertView = mInflater.inflate(R.layout.item_gv_cateter, parent, false);
            } else if (object instanceof DatumBrand) {
                convertView = mInflater.inflate(R.layout.item_gv_cateter, parent, false);
            }
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setValues(object, position);
        return convertView;
    }

}
