/*
 * Binds a list of food orders to list rows through the Android BaseAdapter contract. getView
 * inflates or recycles a row, keeps its child views in a ViewHolder stored as the view's tag, then
 * fills in the shop name and logo, creation time, status label, a dish summary and a total with a
 * coloured prefix. getStatus turns each order's status code into a label from a string-array
 * resource.
 */
package com.ralrevik.smartpark.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.bean.Foodorders;
import com.ralrevik.smartpark.bean.Orderdetail;
import com.welvenix.flduilibrary.util.TimeUtil;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	List<Foodorders> foodOrders;
	BitmapUtils bitmapUtils;

	public ImageLoader imageLoader;

	public MyOrderAdapter(Context context, List<Foodorders> foodOrders) {
		this.context = context;
		this.foodOrders = foodOrders;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Only the backing list is swapped, so the list view does not redraw until the caller invokes
	 * notifyDataSetChanged. A null list makes getCount report zero rows.
	 */
	public void setFoodOrders(List<Foodorders> foodOrders) {
		this.foodOrders = foodOrders;
	}

	@Override
	public int getCount() {
		return foodOrders == null ? 0 : foodOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return foodOrders == null ? position : foodOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child lookups are cached in a ViewHolder set as the tag. Recycled rows reuse that holder
		// and skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_food_myorder,
					parent, false);
			holder = new ViewHolder();

			holder.hall_name = (TextView) convertView
					.findViewById(R.id.hall_name);
			holder.hall_pic = (ImageView) convertView
					.findViewById(R.id.hall_pic);
			
			holder.order_food = (TextView) convertView
					.findViewById(R.id.order_food);
			
			holder.order_price = (TextView) convertView
					.findViewById(R.id.order_price);
			holder.order_time = (TextView) convertView
					.findViewById(R.id.order_time);
			holder.order_state = (TextView) convertView
					.findViewById(R.id.order_state);
			holder.order_handle_time = (TextView) convertView
					.findViewById(R.id.order_handle_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Foodorders foodOrder = (Foodorders) getItem(position);

		holder.hall_name.setText(foodOrder.getShop().getShopname());
		
		holder.order_time.setText("订单时间：" + foodOrder.getCreatetime());
		bitmapUtils.display(holder.hall_pic, foodOrder.getShop().getSmalllogo());
		String status = foodOrder.getStatus();

		holder.order_state.setText(getStatus(status));

		String food_name = "";

		List<Orderdetail> orderdetails = foodOrder.getOrderdetails();

		// One detail shows just its dish name. Two or more show the first dish name followed by
		// the total count, so three details give the first name followed by " 等3样菜".
		if (orderdetails != null && orderdetails.size() > 0) {
			if (orderdetails.size() > 1) {
				food_name = orderdetails.get(0).getFoods().getFoodname()
						+ " 等" + orderdetails.size() + "样菜";
			} else {
				food_name = orderdetails.get(0).getFoods().getFoodname();
			}
		}
		// An order with no details clears the text, because a recycled row would otherwise still
		// show the previous order's dishes.
		if(!TextUtils.isEmpty(food_name)){
			String food_notice = "[外卖] 点了 " + food_name;
			SpannableStringBuilder builder = new SpannableStringBuilder(food_notice);
	    	ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
			// The string starts with the tag, so indexOf returns 0 and the red span covers only
			// the tag's four characters.
			int bstart = food_notice.indexOf("[外卖]");
			int bend = bstart + "[外卖]".length();
			builder.setSpan(redSpan, bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			holder.order_food.setText(builder);
		}else{
			holder.order_food.setText("");
		}
		
		String food_price = "金额：" + foodOrder.getCashtotal() + "元";
		SpannableStringBuilder builder_p = new SpannableStringBuilder(food_price);
    	ForegroundColorSpan greySpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black_l));
		// The prefix sits at index 0, so only its three characters turn grey and the amount keeps
		// the view's default colour.
		int bstart = food_price.indexOf("金额：");
		int bend = bstart + "金额：".length();
		builder_p.setSpan(greySpan, bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		holder.order_price.setText(builder_p);
		holder.order_handle_time.setText(TimeUtil.parseTime(foodOrder.getCreatetime()));
		return convertView;
	}

	/**
	 * Codes "0" to "5" map to the same array index, "7" maps to index 6 and "9" to index 7. Any
	 * other code, including "6", "8" or null, returns an empty string, and the orderType array
	 * must hold at least eight entries.
	 */
	public String getStatus(String status) {
		String[] typeArray = context.getResources().getStringArray(R.array.orderType);
		String state = "";
		if ("0".equals(status)) {
			state = typeArray[0];
		} else if ("1".equals(status)) {
			state = typeArray[1];
		} else if ("2".equals(status)) {
			state = typeArray[2];
		} else if ("3".equals(status)) {
			state = typeArray[3];
		} else if ("4".equals(status)) {
			state = typeArray[4];
		} else if ("5".equals(status)) {
			state = typeArray[5];
		} else if ("7".equals(status)) {
			state = typeArray[6];
		} else if ("9".equals(status)) {
			state = typeArray[7];
		}
		return state;
	}

	public class ViewHolder {
		public TextView hall_name;
		public ImageView hall_pic;
		public TextView order_food;
		public TextView order_price;
		public TextView order_time;
		public TextView order_state;
		public TextView order_handle_time;
	}
}
