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
 * The dish categories beside the menu. The list is the caller's own, refilled in place; the
 * selected row is highlighted.
 */
public class FoodTypeAdapter extends BaseAdapter {
	private List<String> mList;
	private Context context;
	private int selectedPosition = 0;

	public FoodTypeAdapter(Context context, List<String> mList) {
		this.context = context;
		this.mList = mList;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * The menu calls this after moving the selection. A ListView empties itself on an
	 * invalidation, so the rows are redrawn instead.
	 */
	@Override
	public void notifyDataSetInvalidated() {
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_food_type, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_food_list_head);
		name.setText(mList.get(position));
		boolean selected = position == selectedPosition;
		convertView.setBackgroundColor(context.getResources().getColor(selected ? R.color.white : R.color.bg));
		name.setTextColor(context.getResources().getColor(selected ? R.color.text_red : R.color.black_l));
		return convertView;
	}
}
