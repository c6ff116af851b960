/*
 * Hosts a shop's ordering screen as a two-page ViewPager, a menu page and a hall page, kept in
 * step with a two-button RadioGroup in both directions. The shop id and shop details arrive as
 * intent extras and are passed on, together with foodCartBeans, to FoodSensorActivity. The action
 * bar's right button searches foodCartBeans on the menu page and toggles the shop favourite on the
 * hall page. Favourite state lives in is_fav and collect: createCollect, deleteCollect and
 * checkCollect call the server, parseJson rebuilds both fields from the reply, and changeImgView
 * then redraws the icon.
 */
package com.ralrevik.smartpark.food;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.ClearEditText;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.LoginActivity;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.MenuSearchAdapter;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.base.BasePage;
import com.ralrevik.smartpark.bean.Collects;
import com.ralrevik.smartpark.bean.FoodCartBean;
import com.ralrevik.smartpark.bean.Shops;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.page.OrderHallPage;
import com.ralrevik.smartpark.page.OrderMenuPage;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderMealActivity extends BaseActivity {
	@ViewInject(R.id.actionBar_tittle)
	private TextView tittle;
	@ViewInject(R.id.pager_menu)
	private ViewPager viewPager;
	@ViewInject(R.id.order_radio)
	RadioGroup order_radio;
	@ViewInject(R.id.rb_menu)
	public RadioButton rb_menu;
	@ViewInject(R.id.rb_hall)
	public RadioButton rb_hall;
	public RelativeLayout rl_order_cart;
	@ViewInject(R.id.actionBar_right)
	private TextView barRight;
	@ViewInject(R.id.actionBar_shake)
	private TextView barShake;
	private MenuSearchAdapter searchAdapter;
	private Dialog searchDialog;
	@ViewInject(R.id.ll_barleft)
	private LinearLayout ll_barleft;
	public int count_num = 0;
	public float count_price = 0;
	public List<String> foodTypes = new ArrayList<String>();
	public List<Integer> foodCounts = new ArrayList<Integer>();
	/**
	 * Read in place by getSearchData and passed as-is to the shake screen.
	 */
	public List<FoodCartBean> foodCartBeans = new ArrayList<FoodCartBean>();
	private String shopId;
	private Shops shopInfo;
	private OrderPagerAdapter adapter;
	private Collects collect;
	/**
	 * Starts on the menu button; setViewsValue checks it once, and the radio listener overwrites
	 * it on every change.
	 */
	private int curCheckId = R.id.rb_menu;
	/**
	 * Index of the page showing, 0 for menu and 1 for hall. onPressClick uses it to pick the bar
	 * button's role, and checkCollect uses it to decide whether to redraw the icon.
	 */
	private int current_pos = 0;
	/**
	 * Flipped by changeImgViewPost before its request finishes, then restored by the failure
	 * callbacks or recomputed by parseJson on success.
	 */
	public boolean is_fav = false;

	private ArrayList<BasePage> pages = new ArrayList<BasePage>();
	/**
	 * Indexed by pager position, so this order must match the order of pages.
	 */
	private int[] Ids = { R.id.rb_menu, R.id.rb_hall };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_meal);
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
	}

	@Override
	protected void setViewsValue() {
		// getExtras() is dereferenced directly, so the launching intent must carry extras; shopId
		// is later sent with every favourite request.
		shopId = getIntent().getExtras().getString("cid");
		shopInfo = (Shops) getIntent().getSerializableExtra("shopInfo");
		pages.add(new OrderMenuPage(context));
		pages.add(new OrderHallPage(context));
		adapter = new OrderPagerAdapter(context, pages);
		viewPager.setAdapter(adapter);
		// The page listener is registered only below, so the starting page loads its data
		// explicitly here.
		pages.get(0).initData();
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				BasePage page = pages.get(position);
				LogUtils.i(page + "---------------------------------"
						+ position);
				// Pages load lazily on first visit; isLoadSuccess stops a page that already loaded
				// from fetching again on later swipes.
				if (!page.isLoadSuccess) {
					page.initData();
				}
				current_pos = position;
				if (position == 0) {
					rb_menu.setTextColor(getResources().getColor(
							R.color.text_red));
					rb_hall.setTextColor(getResources().getColor(
							R.color.black_l));
					// On the menu tab the right bar button shows a search icon; on the hall tab
					// changeImgView shows the favourite state instead.
					CommonUtil.setTextRightDrawable(context, barRight,
							R.drawable.taobao_xp_hl_search_icon);
				} else {
					rb_menu.setTextColor(getResources().getColor(
							R.color.black_l));
					rb_hall.setTextColor(getResources().getColor(
							R.color.text_red));
					changeImgView();
					MyLog.i("is_fav : " + is_fav);
				}
				// Keeps the tabs in step after a swipe; the radio listener then asks the pager for
				// the page that is already showing.
				order_radio.check(Ids[position]);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		order_radio
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_menu:
							MyLog.e("rb_menu");
							// Passing false switches pages without the scroll animation.
							viewPager.setCurrentItem(0, false);
							break;
						case R.id.rb_hall:
							MyLog.e("rb_hall");
							viewPager.setCurrentItem(1, false);
							break;
						default:
							break;
						}
						// 记录当前选中的id
						curCheckId = checkedId;
					}
				});
		// Applies the initial selection, which through the listener puts the pager on page 0.
		order_radio.check(curCheckId);
		// The favourite lookup needs a user id, so it runs only for a logged-in user.
		if (MyApplication.isLogined)
			checkCollect();
		barRight.setOnClickListener(this);
		ll_barleft.setOnClickListener(this);
		barShake.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode; a result of 21 reloads the favourite state and
		// shows a loading HUD.
		switch (resultCode) {
		case 21:
			checkCollect();
			SimpleHUD.showLoadingMessage(context, "加载中...", true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.ll_barleft:
			finish();
			break;
		case R.id.actionBar_shake:
			// The shake screen receives foodCartBeans as a parcelable list, plus the same shop
			// extras this screen was opened with.
			Intent intent = new Intent(context, FoodSensorActivity.class);
			intent.putParcelableArrayListExtra("foodCartBeans",
					(ArrayList) foodCartBeans);
			intent.putExtra("cid", shopId);
			intent.putExtra("shopInfo", shopInfo);
			startActivity(intent);
			break;
		case R.id.actionBar_right:
			// The same bar button searches on the menu page and toggles the favourite on the hall
			// page.
			if (current_pos == 0) {
				searchDialog = getSearchDialog();
			} else {
				changeImgViewPost();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setBarTitle(String tilteName) {
		tittle.setText(tilteName);
	}

	public void changeImgViewPost() {
		if (MyApplication.isLogined) {// 已登录
			// The flag flips before the request, so create or delete is chosen from the new value,
			// and each failure callback sets it back. Example: is_fav false becomes true,
			// createCollect runs, and a network error resets it to false. The icon is redrawn only
			// on success.
			is_fav = !is_fav;
			if (is_fav) {
				createCollect();
			} else {
				deleteCollect();
			}
		} else {// 未登录
			Intent intentLogin = new Intent(context, LoginActivity.class);
			// Logged-out users are sent to login instead, and the result comes back through
			// onActivityResult.
			startActivityForResult(intentLogin, 0);
		}
	}

	public void changeImgView() {
		if (is_fav) {
			CommonUtil.setTextRightDrawable(context, barRight,
					R.drawable.ddt_album_piture_detail_digg);
		} else {
			CommonUtil.setTextRightDrawable(context, barRight,
					R.drawable.ddt_album_piture_detail_no_digg);
		}
	}

	/**
	 * 店铺收藏
	 */
	public void createCollect() {
		// Sends the user id, the shop id and a type of "1". On success parseJson stores the
		// returned collect record, so its id is available to deleteCollect.
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("userid",
				MyApplication.userInfo.getUserid());
		params.addQueryStringParameter("shopid", shopId);
		params.addQueryStringParameter("type", "1");
		String createURL = "http://api.mealservice.example/web/app/food/collects/createCollect.json";
		DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params,
				new DataUtil.OnRequestServiceListener() {

					@Override
					public void onResponseSuccess(String res) {
						CommonUtil.showToastCenter(context, "收藏成功");
						parseJson(res);
						changeImgView();
						// Raised after either a successful create or a successful delete; it is a
						// shared static flag outside this screen.
						Constant.IS_LOVE_CHANGE = true;
					}

					@Override
					public void onResponseFail(HttpException error, String msg) {
						is_fav = false;
						CommonUtil.showToastCenter(context, "网络异常");
					}

					@Override
					public void noNetwork() {
						is_fav = false;
						CommonUtil.showToastCenter(context, "网络异常");
					}

					@Override
					public void onResponseServerFail(String errorCode,
							String errorMsg) {
						is_fav = false;
						CommonUtil.showToastCenter(context, errorMsg);
					}
				});
	}

	protected void parseJson(String res) {
		// gson comes from the base class, and the reply is unwrapped from ValidateEntity. If the
		// entity is null, collect becomes null and is_fav keeps its current value.
		ValidateEntity<Collects> validateEntity = gson.fromJson(res,
				new TypeToken<ValidateEntity<Collects>>() {
				}.getType());
		collect = validateEntity.getEntity();
		if (collect != null)
			initLiveImg(collect.getStatus());
	}

	/**
	 * 根据后台返回的状态值设置当前收藏状态
	 * 
	 * @param status
	 *            1：已收藏，其他或空：未收藏
	 */
	public void initLiveImg(String status) {
		// Example: "1" gives true, "0" gives false, and null or "" gives false.
		if (!TextUtils.isEmpty(status)) {
			if ("1".equals(status)) {
				is_fav = true;
			} else {
				is_fav = false;
			}
		} else {
			is_fav = false;
		}
	}

	/**
	 * 取消收藏
	 */
	public void deleteCollect() {
		RequestParams params = new RequestParams("UTF-8");
		if (collect != null) {
			// collectid is added only once a collect record has been parsed; otherwise the request
			// carries no parameters.
			params.addQueryStringParameter("collectid", collect.getCollectid());
		}
		String createURL = "http://api.mealservice.example/web/app/food/collects/deleteCollect.json";
		DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params,
				new DataUtil.OnRequestServiceListener() {

					@Override
					public void onResponseSuccess(String res) {
						CommonUtil.showToastCenter(context, "取消收藏");
						parseJson(res);
						changeImgView();
						Constant.IS_LOVE_CHANGE = true;
					}

					@Override
					public void onResponseFail(HttpException error, String msg) {
						// Each failure restores true, undoing the flip made in changeImgViewPost.
						is_fav = true;
						CommonUtil.showToastCenter(context, "网络异常");
					}

					@Override
					public void noNetwork() {
						is_fav = true;
						CommonUtil.showToastCenter(context, "网络异常");
					}

					@Override
					public void onResponseServerFail(String errorCode,
							String errorMsg) {
						is_fav = true;
						CommonUtil.showToastCenter(context, errorMsg);
					}
				});
	}

	/**
	 * 检查是否收藏
	 */
	public void checkCollect() {
		// The user id and shop id travel in the query string rather than as request parameters.
		String createURL = "http://api.mealservice.example/web/app/food/collects/findCollect.json"
				+ "?userid=" + MyApplication.userInfo.getUserid() + "&shopid="
				+ shopId;
		DataUtil.requestPost(context, createURL,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String res) {
						parseJson(res);
						// The icon is redrawn only on the hall page, because on the menu page the
						// bar button holds the search icon; onPageSelected redraws from is_fav
						// when the hall page is shown.
						if (current_pos == 1)
							changeImgView();
					}

					@Override
					public void onResponseFail(VolleyError error) {
					}

					@Override
					public void noNetwork() {
						CommonUtil.showToastCenter(context, "网络异常");
					}

					@Override
					public void onResponseServerFail(String errorCode,
							String errorMsg) {
					}
				});
	}

	/**
	 * 搜索菜品
	 */
	public Dialog getSearchDialog() {
		// The dialog is sized to the full screen width and height in pixels.
		int width = getResources().getDisplayMetrics().widthPixels;
		int heigth = getResources().getDisplayMetrics().heightPixels;
		return DialogUtil
				.showDialog(context, getSearchView(), width, heigth);
	}

	public View getSearchView() {
		View view = View.inflate(context, R.layout.dialog_home_search, null);
		TextView btn_search = (TextView) view.findViewById(R.id.btn_search);
		ClearEditText et_search = (ClearEditText) view
				.findViewById(R.id.et_search);
		ListView list_shop = (ListView) view.findViewById(R.id.list_shop);
		// The adapter starts with every item in foodCartBeans and also receives the menu page.
		searchAdapter = new MenuSearchAdapter(context, foodCartBeans,
				getOrderMenuPage());
		list_shop.setAdapter(searchAdapter);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// searchDialog is assigned when getSearchDialog returns, which happens before any
				// click can arrive.
				searchDialog.dismiss();
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each text change replaces the adapter list with a fresh filter of foodCartBeans.
				searchAdapter.setmList(getSearchData(s));
				searchAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		list_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
			}
		});
		return view;
	}

	public List<FoodCartBean> getSearchData(CharSequence s) {
		List<FoodCartBean> foodCartBeanlist = new ArrayList<FoodCartBean>();
		if (TextUtils.isEmpty(s)) {
			// An empty query returns foodCartBeans itself, not a copy, so the full list shows.
			foodCartBeanlist = foodCartBeans;
		} else if (foodCartBeans != null) {
			for (FoodCartBean cartBean : foodCartBeans) {
				// Matching is a case-sensitive substring test: the query "rice" matches "Fried
				// rice" but not "Rice bowl".
				if (cartBean.getName().contains(s)) {
					foodCartBeanlist.add(cartBean);
				}
			}
		}
		return foodCartBeanlist;
	}

	public OrderMenuPage getOrderMenuPage() {
		// The cast depends on the menu page being added first in setViewsValue.
		return (OrderMenuPage) pages.get(0);
	}

	public void setOrderBtnView() {
		getOrderMenuPage().setOrderBtnView();
	}

	public void clearCart() {
		getOrderMenuPage().clearCart();
	}

	/**
	 * Serves the pages' prebuilt content views instead of building new ones, and shares the
	 * activity's own pages list.
	 */
	class OrderPagerAdapter extends PagerAdapter {

		private Context mContext;
		private ArrayList<BasePage> pages;

		public OrderPagerAdapter(Context ct, ArrayList<BasePage> pages) {
			mContext = ct;
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		/**
		 * 判断页面视图是否就是instantiateItem返回的对象
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the content view itself as the page key, so an identity test
			// is enough.
			return arg1 == arg0;
		}

		/**
		 * 从容器中移除指定位置的页面视图
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position)
					.getContentView());
		}

		/**
		 * 将指定位置的页面视图加入容器，并返回该视图
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position)
					.getContentView(), 0);
			// Each page's view is inserted at index 0, and the same view object is returned as the
			// key.
			return pages.get(position).getContentView();
		}

	}
}
