/*
 * Base for ListView adapters whose subclasses answer getCount, getItem, getItemId and getView from
 * the shared mDatas list. Each row's view is held by a BaseViewHolder, which binds one item
 * through setValues(item, position).
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器基类：保存 context 和数据列表，子类实现 getCount/getItem/getItemId/getView，
 * 行视图通过 BaseViewHolder.setValues(item, position) 绑定一条数据。
 */
public abstract class BaseObjectAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<Object> mDatas;

	public BaseObjectAdapter(Context context, List<Object> datas) {
		mContext = context;
		mDatas = datas;
	}

	/**
	 * 行视图缓存：构造时拿到行的根视图，setValues 把一条数据填进去。
	 */
	public static abstract class BaseViewHolder<T> {
		protected View convertView;

		public BaseViewHolder(View convertView) {
			this.convertView = convertView;
		}

		public abstract void setValues(T object, int position);
	}
}
