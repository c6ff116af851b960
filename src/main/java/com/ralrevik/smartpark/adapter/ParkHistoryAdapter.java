package com.ralrevik.smartpark.adapter;

import android.content.Context;

import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.bean.ParkModel;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;

import java.util.List;

/**
 * The parks chosen before. The list is the caller's own: clearing it empties the adapter.
 */
public class ParkHistoryAdapter extends CommonAdapter<ParkModel> {

	public ParkHistoryAdapter(Context context, List<ParkModel> mList) {
		super(context, mList, R.layout.listview_park_history);
	}

	@Override
	public void convert(ViewHolder holder, ParkModel park) {
		holder.setText(R.id.park_name, park.getParkName());
	}
}
