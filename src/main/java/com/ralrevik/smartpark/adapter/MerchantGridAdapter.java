/*
 * Fills the merchant grid from two parallel lists. The titles give the count and each tile's text,
 * and the drawable id at the same index becomes that tile's background. The drawable list needs at
 * least as many entries as titles.
 */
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
 * The merchant's function tiles: each title on the drawable at the same index.
 */
public class MerchantGridAdapter extends BaseAdapter {
	private List<String> titles;
	private List<Integer> drawableIds;
	private LayoutInflater inflater;

	public MerchantGridAdapter(Context context, List<String> titles, List<Integer> drawableIds) {
		this.titles = titles;
		this.drawableIds = drawableIds;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Only the titles decide the count; the drawable list is never measured.
		return titles == null ? 0 : titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled tile keeps its inflated views; both the text and the background are set
			// again below.
			convertView = inflater.inflate(R.layout.griditem_merchant, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(titles.get(position));
		name.setBackgroundResource(drawableIds.get(position));
		return convertView;
	}
}
