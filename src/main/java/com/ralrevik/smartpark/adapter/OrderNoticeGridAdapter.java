/*
 * Shows one remark tag string per griditem_order_notice cell.
 */
package com.ralrevik.smartpark.adapter;

import android.content.Context;

import com.ralrevik.smartpark.R;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;

import java.util.List;

/**
 * The order remark tags, one per cell.
 */
public class OrderNoticeGridAdapter extends CommonAdapter<String> {

	public OrderNoticeGridAdapter(Context context, List<String> mList) {
		super(context, mList, R.layout.griditem_order_notice);
	}

	@Override
	public void convert(ViewHolder holder, String tag) {
		// The view with id name takes the tag text.
		holder.setText(R.id.name, tag);
	}
}
