/*
 * Binds FoodAddress rows to the listview_my_address layout: name, phone, address, a tag badge, and
 * a check mark on the row whose position equals addressPos. setMlist and setAddressPos only store
 * their values. Neither calls notifyDataSetChanged, so the list redraws only when its owner asks.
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
import com.ralrevik.smartpark.bean.FoodAddress;

import java.util.List;

/**
 * The user's delivery addresses. addressPos is the checked row; -1 is manage mode and -2 none, so
 * neither shows a check mark.
 */
public class AddressListAdapter extends BaseAdapter {
	private List<FoodAddress> mList;
	private LayoutInflater inflater;
	private int addressPos = -2;

	public AddressListAdapter(Context context, List<FoodAddress> mList) {
		this.mList = mList;
		inflater = LayoutInflater.from(context);
	}

	public void setMlist(List<FoodAddress> mList) {
		this.mList = mList;
	}

	public void setAddressPos(int addressPos) {
		this.addressPos = addressPos;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; getItem and getView index the list directly.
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
		// The holder holds the five child views found when the row is inflated, so a recycled row
		// skips the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_my_address, parent, false);
			holder = new ViewHolder();
			holder.checked = (ImageView) convertView.findViewById(R.id.iv_checked);
			holder.tag = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FoodAddress address = mList.get(position);
		holder.name.setText(address.getName());
		holder.phone.setText(address.getPhone());
		holder.address.setText(address.getAddress());
		String tag = address.getTag();
		holder.tag.setText(tag);
		// A null or empty tag hides the badge entirely, so no blank box takes up room.
		holder.tag.setVisibility(tag == null || tag.length() == 0 ? View.GONE : View.VISIBLE);
		// INVISIBLE keeps the mark's space, so the text lines up whether or not a row is checked.
		holder.checked.setVisibility(position == addressPos ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		ImageView checked;
		TextView tag, name, phone, address;
	}
}
