/*
 * Adapts a list of items to an adapter-backed view. getView gets a ViewHolder for layoutId,
 * reusing convertView where possible. It then has the subclass's convert fill it with that row's
 * item.
 */
package com.welvenix.flduilibrary.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行用 layoutId 布局，由子类在 convert 里填数据。列表为 null 时当作空列表。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mlist;
	protected int layoutId;

	public CommonAdapter(Context context, List<T> list, int layoutId) {
		this.mContext = context;
		this.mlist = list;
		this.layoutId = layoutId;
	}

	/**
	 * Replacing the list does not call notifyDataSetChanged, so the caller does that afterwards.
	 */
	public void setMlist(List<T> list) {
		this.mlist = list;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public T getItem(int position) {
		// With a null list getCount is 0, so the list widget asks for no items.
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item);
}
