package com.ralrevik.smartpark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevik.smartpark.R;

import java.util.List;

/**
 * The order remark tags, one per cell.
 */
public class OrderNoticeGridAdapter extends BaseAdapter {
	private List<String> mList;
	private LayoutInflater inflater;

	public OrderNoticeGridAdapter(Context context, List<String> mList) {
		this.mList = mList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_order_notice, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(mList.get(position));
		return convertView;
	}
}
