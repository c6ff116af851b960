/*
 * Shows one progress text per row, in a layout the caller chooses.
 */
package com.ralrevik.smartpark.adapter;

import android.content.Context;

import com.ralrevik.smartpark.R;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;

import java.util.List;

/**
 * The steps of an order's progress, one text per row.
 */
public class OrderProgressListAdapter extends CommonAdapter<String> {

	/**
	 * The layout must contain a view with id status, which convert fills.
	 */
	public OrderProgressListAdapter(Context context, List<String> mList, int layoutId) {
		super(context, mList, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, String item) {
		holder.setText(R.id.status, item);
	}
}
