package com.ralrevik.smartpark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.bean.ParkModel;

import java.util.List;

/**
 * The parks chosen before. The list is the caller's own: clearing it empties the adapter.
 */
public class ParkHistoryAdapter extends BaseAdapter {
	private List<ParkModel> mList;
	private LayoutInflater inflater;

	public ParkHistoryAdapter(Context context, List<ParkModel> mList) {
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
			convertView = inflater.inflate(R.layout.listview_park_history, parent, false);
		}
		((TextView) convertView.findViewById(R.id.park_name)).setText(mList.get(position).getParkName());
		return convertView;
	}
}
