/*
 * Fills listview_food_order rows from the cart beans of an order through the library's
 * CommonAdapter, which hands each row's holder and bean to convert.
 */
package com.ralrevik.smartpark.adapter;

import android.content.Context;

import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.bean.FoodCartBean;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;

import java.util.List;

/**
 * The dishes of an order: name, number and their price together.
 */
public class OrderListAdapter extends CommonAdapter<FoodCartBean> {

	public OrderListAdapter(Context context, List<FoodCartBean> mList) {
		super(context, mList, R.layout.listview_food_order);
	}

	@Override
	public void convert(ViewHolder holder, FoodCartBean food) {
		holder.setText(R.id.food_name, food.getName());
		holder.setText(R.id.food_num, "x" + food.getNumber());
		// The line total is price times number; a price of 12.5 with number 2 shows ￥25.0.
		holder.setText(R.id.food_price, "￥" + food.getPrice() * food.getNumber());
	}
}
