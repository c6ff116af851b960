/*
 * Fills the restaurant info tab of OrderMealActivity from the Shops object passed in the
 * activity's intent as "shopInfo". initView keeps the inflater, because setLayout later inflates
 * one row per activity or support entry. initData loads the logo, names, prices and opening hours,
 * and turns the hall tab text red and the menu tab text black. Optional sections (notice, summary,
 * activities, supports) are hidden when their data is empty, and each tag's colour comes from
 * getDrawColor.
 */
package com.ralrevik.smartpark.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.util.MyLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BasePage;
import com.ralrevik.smartpark.bean.Shopactivity;
import com.ralrevik.smartpark.bean.Shops;
import com.ralrevik.smartpark.bean.Shopsupport;
import com.ralrevik.smartpark.food.OrderMealActivity;
import com.welvenix.flduilibrary.util.TimeUtil;

public class OrderHallPage extends BasePage {
	@ViewInject(R.id.iv_hall_pic)
	private ImageView iv_hall_pic;

	@ViewInject(R.id.tv_hall_name)
	private TextView tv_hall_name;

	@ViewInject(R.id.tv_average_time)
	private TextView tv_average_time;
	@ViewInject(R.id.tv_send_price)
	private TextView tv_send_price;
	@ViewInject(R.id.tv_ship_price)
	private TextView tv_ship_price;

	@ViewInject(R.id.tv_hall_address)
	private TextView tv_hall_address;
	@ViewInject(R.id.tv_hall_send_time)
	private TextView tv_hall_send_time;

	@ViewInject(R.id.ll_hall_notice)
	private LinearLayout ll_hall_notice;
	@ViewInject(R.id.tv_hall_notice)
	private TextView tv_hall_notice;

	@ViewInject(R.id.tv_hall_introduce)
	private TextView tv_hall_introduce;

	@ViewInject(R.id.ll_hall_activity)
	private LinearLayout ll_hall_activity;

	@ViewInject(R.id.activity_container)
	private LinearLayout activity_container;

	@ViewInject(R.id.ll_hall_support)
	private LinearLayout ll_hall_support;

	@ViewInject(R.id.promotion_container)
	private LinearLayout promotion_container;

	/**
	 * Kept from initView for setLayout; initView must run before initData adds any rows.
	 */
	private LayoutInflater inflater;
	private OrderMealActivity mActivity;
	private Shops shopInfo;
	BitmapUtils bitmapUtils;

	public OrderHallPage(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		MyLog.i("SettingPage_initView");
		// The page must be hosted by OrderMealActivity; rb_menu, rb_hall and the intent are read
		// from it.
		mActivity = (OrderMealActivity) context;

		View view = inflater.inflate(R.layout.layout_page_order_hall, null);
		ViewUtils.inject(this, view); // 注入view和事件
		this.inflater = inflater;
		return view;
	}

	@Override
	public void initData() {
		 // When the extra is missing, every field keeps its layout default, yet the page is still
		 // marked loaded below.
		 shopInfo = (Shops) mActivity.getIntent().getSerializableExtra(
				"shopInfo");
		bitmapUtils = new BitmapUtils(context);
		mActivity.rb_menu.setTextColor(mActivity.getResources().getColor(
				R.color.black_l));
		mActivity.rb_hall.setTextColor(mActivity.getResources().getColor(
				R.color.text_red));

		if (shopInfo != null) {
			bitmapUtils.display(iv_hall_pic, shopInfo.getSmalllogo());
			tv_hall_name.setText(shopInfo.getShopname());
			tv_average_time.setText(shopInfo.getMealtime()+"分钟");
			tv_send_price.setText("￥" + shopInfo.getOriginprice());
			tv_ship_price.setText("￥" + shopInfo.getConfigureprice());

			String address = String.format(mActivity.getResources().getString(
					R.string.hall_address), shopInfo.getShopaddress());

			String timeString = "";
			// Each time range is added only when its start time is present, but its end time is
			// not checked. With both ranges present, the morning range comes first and three
			// spaces separate it from the Arvo range. With only the Arvo range present, the string
			// begins with those spaces.
			if (!TextUtils.isEmpty(shopInfo.getMorningstarttime())) {
				timeString += TimeUtil.getDateHm(shopInfo.getMorningstarttime())
						+ " - "
						+ TimeUtil.getDateHm(shopInfo.getMorningendtime());
			}
			if (!TextUtils.isEmpty(shopInfo.getArvostarttime())) {
				timeString += "   "
						+ TimeUtil.getDateHm(shopInfo.getArvostarttime())
						+ " - "
						+ TimeUtil.getDateHm(shopInfo.getArvoendtime());
			}

			String opentime = String.format(mActivity.getResources()
					.getString(R.string.hall_opentime), timeString);
			tv_hall_address.setText(address);
			tv_hall_send_time.setText(opentime);

			if (!TextUtils.isEmpty(shopInfo.getShopaffiche())) {
				ll_hall_notice.setVisibility(View.VISIBLE);
				tv_hall_notice.setText(shopInfo.getShopaffiche());
			} else {
				ll_hall_notice.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(shopInfo.getShopsummary())) {
				tv_hall_introduce.setVisibility(View.VISIBLE);
				tv_hall_introduce.setText(shopInfo.getShopsummary());
			} else {
				tv_hall_introduce.setVisibility(View.GONE);
			}

			if (shopInfo.getActivity() != null && shopInfo.getActivity().size() > 0) {
					ll_hall_activity.setVisibility(View.VISIBLE);
					// Existing rows are removed first, so running initData again does not
					// duplicate them.
					activity_container.removeAllViews();
					for (Shopactivity shopactivity : shopInfo.getActivity()) {
						activity_container.addView(setLayout(
								shopactivity.getActivitytag(),
								shopactivity.getActivityinfo()));
					}
			} else {
				ll_hall_activity.setVisibility(View.GONE);
			}

			if (shopInfo.getSupport() != null && shopInfo.getSupport().size() > 0) {
					ll_hall_support.setVisibility(View.VISIBLE);
					// Cleared for the same reason as the activity rows.
					promotion_container.removeAllViews();
					for (Shopsupport shopsupport : shopInfo.getSupport()) {
						promotion_container.addView(setLayout(
								shopsupport.getSupporttag(),
								shopsupport.getSupportinfo()));
					}
			} else {
				ll_hall_support.setVisibility(View.GONE);
			}
		}
		// Set even when shopInfo is null, because nothing here is fetched over the network.
		isLoadSuccess = true;
	}

	/**
	 * Builds one tag-plus-text row: the tag text is shown with a background colour chosen by
	 * getDrawColor, and the description sits beside it.
	 */
	public RelativeLayout setLayout(String promotionTag,
			String promotionContent) {
		RelativeLayout promotionLayout = (RelativeLayout) inflater.inflate(
				R.layout.layout_restaurant_suport, null);
		TextView promotionTv = (TextView) promotionLayout
				.findViewById(R.id.restaurant_promotion_description);
		TextView promotionIcon = (TextView) promotionLayout
				.findViewById(R.id.restaurant_promotion_icon);
		promotionIcon.setText(promotionTag);
		// getDrawColor returns a colour resource id, which is resolved to an actual colour here.
		promotionIcon.setBackgroundColor(context.getResources().getColor(
				getDrawColor(promotionTag)));
		promotionTv.setText(promotionContent);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The margin is in pixels, not dp, so the gap varies with screen density.
		layoutParams.topMargin = 10;
		promotionLayout.setLayoutParams(layoutParams);
		return promotionLayout;
	}

	/**
	 * Only the three exact tag strings get their own colour; any other tag, including null, gets
	 * grey.
	 */
	public int getDrawColor(String str) {
		if ("减".equals(str)) {
			return R.color.you_jian;
		} else if ("票".equals(str)) {
			return R.color.you_piao;
		} else if ("付".equals(str)) {
			return R.color.you_fu;
		} else {
			return R.color.grey;
		}
	}

	@Override
	protected void processClick(View v) {
	}

}
