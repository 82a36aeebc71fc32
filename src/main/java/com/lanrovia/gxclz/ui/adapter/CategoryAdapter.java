/*
 * Shows categories in a grid of item_gv_category cells. Each cell loads the category picture with
 * Picasso behind a loading placeholder, shows the category name, and joins the names of its
 * sub-categories into one description line. Items are read straight from the list passed in, and
 * getItem returns the DatumCategory at a position.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.bean.Cater;
import com.lanrovia.gxclz.bean.DatumCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<DatumCategory> mDatas;
    private LayoutInflater mInflater;

    public CategoryAdapter(Context context, List<DatumCategory> datas) {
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

    static class ViewHolder {
		public ImageView item_gv_cat_image;
		public TextView item_gv_cat_title;
		public TextView item_gv_cat_desc;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_gv_category, parent,
					false);
			holder = new ViewHolder();
			holder.item_gv_cat_image = (ImageView) convertView.findViewById(R.id.item_gv_cat_image);
			holder.item_gv_cat_title = (TextView) convertView.findViewById(R.id.item_gv_cat_title);
			holder.item_gv_cat_desc = (TextView) convertView.findViewById(R.id.item_gv_cat_desc);
		
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Every field is set again on each call, so a recycled cell never shows the previous
        // category's text.
        DatumCategory category = mDatas.get(position);
		Picasso.with(mContext).load(category.getPic())
				.placeholder(R.drawable.loading_img)
				.into(holder.item_gv_cat_image);
		holder.item_gv_cat_title.setText(category.getCatName());
		
		// Sub-category names are joined with 、 between them and none after the last; [A, B, C]
		// gives "A、B、C", a single name stays as is, and an empty list leaves the description
		// blank.
		List<Cater> caters = category.getCaters(); 
		String cat_desc = "";
		for (int i = 0; i < caters.size(); i++)
		{
			Cater cater = caters.get(i);
			cat_desc+=cater.getCatName();
			if ((caters.size() > 1) && (i != caters.size() - 1))
						cat_desc+="、";
		}
		
		holder.item_gv_cat_desc.setText(cat_desc);
		
        return convertView;
    }
}
