package com.ralrevik.smartpark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.bean.FoodCartBean;

import java.util.List;

/**
 * The dishes of an order: name, number and their price together.
 */
public class OrderListAdapter extends BaseAdapter {
	private List<FoodCartBean> mList;
	private LayoutInflater inflater;

	public OrderListAdapter(Context context, List<FoodCartBean> mList) {
		this.mList = mList;
		inflater = LayoutInflater.from(context);
	}

	public void setMlist(List<FoodCartBean> mList) {
		this.mList = mList;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_food_order, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.food_name);
			holder.num = (TextView) convertView.findViewById(R.id.food_num);
			holder.price = (TextView) convertView.findViewById(R.id.food_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FoodCartBean food = mList.get(position);
		holder.name.setText(food.getName());
		holder.num.setText("x" + food.getNumber());
		holder.price.setText("￥" + food.getPrice() * food.getNumber());
		return convertView;
	}

	class ViewHolder {
		TextView name, num, price;
	}
}
