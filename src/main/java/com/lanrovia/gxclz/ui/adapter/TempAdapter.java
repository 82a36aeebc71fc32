/*
 * Supplies an empty adapter for a list whose content lives in header views. getCount is 0, so the
 * list has no rows, and getView still returns a blank View rather than null.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 首页列表的占位适配器：首页内容全部在列表头部视图中，列表本身没有行。
 */
public class TempAdapter extends BaseAdapter {
	private Context mContext;

	public TempAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(mContext);
	}
}
