/*
 * Lists the PayWay entries in listview_pay_way rows: icon, title, notice and a check mark on the
 * row at selectedPosition. setSelectedPosition only stores the position, so the check mark moves
 * only after notifyDataSetChanged.
 */
package com.ralrevik.smartpark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.bean.PayWay;

import java.util.List;

/**
 * The ways to pay. The chosen row shows a check mark; the first is chosen at the start, as the
 * order's pay mode starts at the first way.
 */
public class PayListAdapter extends BaseAdapter {
	private List<PayWay> mList;
	private LayoutInflater inflater;
	/**
	 * Position 0 is the first row, so the check mark starts on the first way.
	 */
	private int selectedPosition = 0;

	public PayListAdapter(Context context, List<PayWay> mList) {
		this.mList = mList;
		inflater = LayoutInflater.from(context);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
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
		ViewHolder holder;
		// The holder keeps the four child views found at inflation, so recycled rows skip the
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_pay_way, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.notice = (TextView) convertView.findViewById(R.id.tv_notice);
			holder.check = (ImageView) convertView.findViewById(R.id.iv_check_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PayWay payWay = mList.get(position);
		// imgId is used as a drawable resource id, so it must be one.
		holder.img.setImageResource(payWay.getImgId());
		holder.title.setText(payWay.getTitle());
		holder.notice.setText(payWay.getNotice());
		// INVISIBLE keeps the mark's width, so titles line up across rows.
		holder.check.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		ImageView img, check;
		TextView title, notice;
	}
}
