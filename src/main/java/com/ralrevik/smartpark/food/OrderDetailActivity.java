/*
 * Shows one order in two pager pages under two radio tabs: progress at index 0 and details at
 * index 1. Ids, tabs and pages share these indexes. Swiping checks the matching radio button, and
 * a checked button calls select, which recolours the tabs and moves the pager. onResume is passed
 * on to every page, and the bar's right button reloads only the details page.
 */
package com.ralrevik.smartpark.food;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.base.BasePage;
import com.ralrevik.smartpark.page.OrderDetailPage;
import com.ralrevik.smartpark.page.OrderProcessPage;

import java.util.ArrayList;

/**
 * One order: its progress and its details, two pages in a pager under two tabs. The pages read the
 * extras orderKey, isOrder and foodOrder themselves; the title is the shop's name when given. The
 * bar's right button reloads the order.
 */
public class OrderDetailActivity extends BaseActivity {
	private ViewPager viewPager;
	private RadioGroup order_radio;
	private RadioButton[] tabs;
	private ArrayList<BasePage> pages = new ArrayList<BasePage>();
	/**
	 * Kept so the refresh button can reach the details page directly.
	 */
	private OrderDetailPage detailPage;
	private int[] Ids = { R.id.rb_order_process, R.id.rb_order_detail };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_oder_detail);
		// initView must run before setViewsValue, which uses viewPager, order_radio and tabs.
		initActionBar();
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.pager_menu);
		order_radio = (RadioGroup) findViewById(R.id.order_radio);
		tabs = new RadioButton[] { (RadioButton) findViewById(Ids[0]), (RadioButton) findViewById(Ids[1]) };
	}

	@Override
	protected void setViewsValue() {
		String shopName = getIntent().getStringExtra("shopName");
		// Without a shop name the title falls back to a fixed text.
		tittle.setText(TextUtils.isEmpty(shopName) ? "订单详情" : shopName);
		barRight.setText("刷新");
		barRight.setOnClickListener(this);
		pages.add(new OrderProcessPage(this));
		pages.add(detailPage = new OrderDetailPage(this));
		// Both pages load their data now, not when they are first shown.
		for (BasePage page : pages) {
			page.initData();
		}
		viewPager.setAdapter(new OrderPagerAdapter());
		// Swiping checks a tab, which calls select, which sets the same page again. The loop ends
		// because checking the checked id, or setting the current page, does nothing.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				order_radio.check(Ids[position]);
			}
		});
		order_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the progress tab's maps to the details page.
				select(checkedId == Ids[0] ? 0 : 1);
			}
		});
		// the details open first
		order_radio.check(Ids[1]);
		// The check above already calls select through the listener; this call makes sure select
		// has run with 1.
		select(1);
	}

	/** Shows the page at position and marks its tab. */
	private void select(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab turns text_red and the other black_l.
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.text_red : R.color.black_l));
		}
		// False switches pages without the scroll animation.
		viewPager.setCurrentItem(position, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each page gets onResume, for example to refresh after returning from another screen.
		for (BasePage page : pages) {
			page.onResume();
		}
	}

	@Override
	protected void onPressClick(View view) {
		if (view.getId() == R.id.actionBar_right) {
			// Only the details page reloads; the progress page keeps what it showed.
			detailPage.getFoodOrderDetail();
		}
	}

	class OrderPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's content view itself, so identity is the test.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages keep their content views, so a view removed here can be added again later.
			container.removeView(pages.get(position).getContentView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Index 0 puts the view first among the container's children.
			container.addView(pages.get(position).getContentView(), 0);
			return pages.get(position).getContentView();
		}
	}
}
