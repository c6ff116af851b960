/*
 * Hosts the main screen as four pages in a swipeable pager, kept in step with a bottom tab row:
 * swiping checks the matching tab, and checking a tab jumps to its page. On creation it parses the
 * cached park list if there is one, then always refreshes that list from the server, caching the
 * new JSON and storing the parsed list in DataUtil.parkList. It also fetches the unread notice
 * count to pick the notice tab icon. Pages load their data on first selection or when static flags
 * in Constant mark them stale. Back needs two presses within two seconds to quit, and a logged-in
 * user quits only after the push client ID upload succeeds.
 */
package com.ralrevik.smartpark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.BadgeView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.base.BasePage;
import com.ralrevik.smartpark.bean.ParkModel;
import com.ralrevik.smartpark.bean.Parks;
import com.ralrevik.smartpark.bean.RestaurantEntity;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.page.FoodPage;
import com.ralrevik.smartpark.page.NoticePage;
import com.ralrevik.smartpark.page.OrderPage;
import com.ralrevik.smartpark.page.SettingPage;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;
import com.ralrevik.smartpark.util.Upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面
 */

@SuppressLint("NewApi")
public class HomeActivity extends BaseActivity {
	/**
	 * Static, so it outlives this instance; set by the first back press and cleared by message 0
	 * two seconds later.
	 */
	private static boolean isExit = false;
	private HomePagerAdapter adapter;

	BadgeView badge;
	@ViewInject(R.id.main_radio)
	RadioGroup main_radio;
	@ViewInject(R.id.rb_notice)
	RadioButton rb_notice; // 公告
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;

	private int curIndex = 0;
	String fragment_tag = "";
	/**
	 * Updated by the tab listener, so it tracks the last tab chosen.
	 */
	private int curCheckId = R.id.rb_function; // 当前选中的选项卡id

	/**
	 * Changed only by the tab listener; because onPageSelected checks the tab, swiping updates it
	 * too.
	 */
	private int currentPage = 0; // 当前显示页面
	private ArrayList<BasePage> pages = new ArrayList<BasePage>();
	public List<RestaurantEntity> mlist = new ArrayList<RestaurantEntity>();

	public ParkModel parkModel = new ParkModel();
	/**
	 * Tab ids in page order, so Ids[i] is the tab for page i; this must match the order pages are
	 * added in setViewsValue.
	 */
	private int[] Ids = { R.id.rb_function, R.id.rb_order, R.id.rb_notice, R.id.rb_setting };

	/**
	 * Any value above zero shows the notice-with-data icon.
	 */
	public int noticeNumber = 0; // 公告数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		try {
			// initView must run first because it injects the views setViewsValue uses; an
			// exception in either is only printed, leaving the screen partly set up.
			initView();
			setViewsValue();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initView() {
		// Fills the @ViewInject fields; before this main_radio, rb_notice and viewPager are null.
		ViewUtils.inject(this);

		// 有本地园区数据时先解析本地数据，再请求服务器更新
		String json = sharedPreferencesMenager.getParkaArea();
		// 解析数据
		if (!TextUtils.isEmpty(json)) {
			MyLog.i("园区-本地数据");
			// Parsing the cached JSON first gives DataUtil.parkList a value at once; the network
			// result later overwrites it.
			parseJsonData(json);
			getParkData();
		} else {
			MyLog.i("园区-网络数据");
			getParkData();
		}

		getNoticeData();
	}

	@Override
	protected void setViewsValue() {

		// 检查版本更新
		new Upgrade(context, "http://oms.example/park_web/app/food/version/getVesion.json");

		// Order matters: getFoodPage, getOrderPage and getNoticePage cast by index 0, 1 and 2, and
		// the tab listener maps tabs to the same indexes.
		pages.add(new FoodPage(context));
		pages.add(new OrderPage(context));
		pages.add(new NoticePage(context));
		pages.add(new SettingPage(context));

		adapter = new HomePagerAdapter(context, pages);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(0);
		// ViewPager滚动监听-选项卡联动
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				BasePage page = pages.get(position);
				MyLog.i(page + "--------------------------------- : " + position);
				// The order page reloads whenever IS_ORDER_CHANGE is set, even after a good load;
				// other pages reload only while isLoadSuccess is false, so a page whose load
				// failed retries on each visit.
				if (position == 1 && Constant.IS_ORDER_CHANGE) { // 订单有变化时，刷新订单界面
					page.initData();
					Constant.IS_ORDER_CHANGE = false;
				} else if (!page.isLoadSuccess) {
					page.initData();
				}

				// Keeps the tabs in step with swipes; the check fires the tab listener, whose
				// setCurrentItem targets the page already shown.
				main_radio.check(Ids[position]);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The first page is loaded explicitly, since the page listener handles later selections.
		pages.get(currentPage).initData();
		viewPager.setCurrentItem(currentPage);

		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_function:
					currentPage = 0;
					break;
				case R.id.rb_order:
					currentPage = 1;
					break;
				case R.id.rb_notice:
					currentPage = 2;
					break;
				case R.id.rb_setting:
					currentPage = 3;
					break;
				}

				// Passing false skips the scroll animation, so tapping a tab switches pages
				// directly.
				viewPager.setCurrentItem(currentPage, false);
				curCheckId = checkedId;

			}
		});
		// Checking after the listener is attached routes the initial tab through it, so page and
		// tab agree.
		main_radio.check(curCheckId);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i("Homeactivity_onResume");

		// Only the page on screen is told about the resume.
		BasePage page = pages.get(currentPage);
		page.onResume();
		// Reloads the food page even when it is not shown; clearing the flag makes the reload
		// happen once.
		if (Constant.HOME_DATA_IS_CHANGE) {
			getFoodPage().initData();
			Constant.HOME_DATA_IS_CHANGE = false;
		}

		// After a login change the order and notice pages are only marked unloaded; onPageSelected
		// refetches them when next selected.
		if (Constant.IS_LOGIN_CHANGE) {
			getOrderPage().isLoadSuccess = false;
			getNoticePage().isLoadSuccess = false;
			Constant.IS_LOGIN_CHANGE = false;

		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.i("HomeActivity_onDestroy");

		// 如果登陆状态，把个推clientID上传服务器
		if (MyApplication.isLogined) {
			// Logged-in users also upload the client ID on destroy; a successful upload ends the
			// process.
			uploadClientId();
		}

	}

	/**
	 * The cast relies on the page order set in setViewsValue; another order throws
	 * ClassCastException.
	 */
	public FoodPage getFoodPage() {
		return (FoodPage) pages.get(0);
	}

	public OrderPage getOrderPage() {
		return (OrderPage) pages.get(1);
	}

	public NoticePage getNoticePage() {
		return (NoticePage) pages.get(2);
	}

	/**
	 * Each page owns one content view, which the adapter adds on instantiate and removes on
	 * destroy. The view itself is returned as the key, so isViewFromObject is an identity check.
	 * The list is the activity's own pages list, held by reference.
	 */
	class HomePagerAdapter extends PagerAdapter {

		private ArrayList<BasePage> pages;

		private Context mContext;

		public HomePagerAdapter(Context context, ArrayList<BasePage> pages) {
			mContext = context;
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position).getContentView());
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position).getContentView(), 0);
			return pages.get(position).getContentView();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 carries a serialized ParkModel under "parkModel"; the food page refresh
		// is posted to the handler as message 12 rather than done here.
		if (20 == resultCode) { // 刷新数据
			parkModel = (ParkModel) data.getExtras().getSerializable("parkModel");

			mHandler.sendEmptyMessage(12);
		}

		// Result code 21 reloads whichever page is current.
		if (21 == resultCode) { // 刷新数据
			BasePage page = pages.get(currentPage);
			page.initData();
			viewPager.setCurrentItem(currentPage);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	/**
	 * 双击退出函数
	 */
	private void exit() {
		// The first press arms isExit and posts message 0 after 2000 ms to disarm it; only a
		// second press within those two seconds exits.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			try {
				// 如果登陆状态，把个推clientID上传服务器
				if (MyApplication.isLogined) {
					uploadClientId();
				} else {
					finishAffinity();
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			} catch (Exception e) {
				System.exit(1);
				e.printStackTrace();
			}

		}
	}

	@Override
	public void handledMessage(Message msg) {
		super.handledMessage(msg);
		switch (msg.what) {
		// Delayed disarm posted by exit.
		case 0:
			isExit = false;
			break;
		// Posted from onActivityResult once parkModel holds the new park; the food list is cleared
		// before being refilled from that park.
		case 12:
			getFoodPage().clearList();
			getFoodPage().RefreshHallData(parkModel);
			SimpleHUD.showLoadingMessage(context, "正在加载中...", true);
			break;
		default:
			break;
		}
	}

	/**
	 * 把个推clientID上传服务器，成功后退出应用
	 */
	public void uploadClientId() {
		Map<String, String> map = new HashMap<String, String>();
		// The body carries the user id and the push client id, the latter under the key "token".
		map.put("userid", MyApplication.userInfo.getUserid()); // 用户ID
		map.put("token", MyApplication.clientid); // 手机的clientID

		String createURL = "http://oms.example/park_web/app/food/user/updateToken.json";
		DataUtil.requestPost(context, createURL, Request.Method.POST, false, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String json) {
				// Only a successful upload finishes the task's activities and ends the process;
				// failures are only logged.
				SimpleHUD.dismiss();
				MyLog.e("个推clientID上传成功 : " + MyApplication.clientid);
				finishAffinity();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}

			@Override
			public void onResponseServerFail(String errorNo, String strMsg) {

			}

			@Override
			public void onResponseFail(VolleyError error) {

				MyLog.e("个推clientID上传失败");

			}

			@Override
			public void noNetwork() {

			}
		}, map);
	}

	/**
	 * 获取未读公告数
	 */
	public void getNoticeData() {
		// The query string is built by concatenating the user id, with type=1.
		String createURL = "http://oms.example/park_web/app/food/notice/getNotReadNoticeCount.json" + "?userid="
				+ MyApplication.userInfo.getUserid() + "&type=1";
		DataUtil.requestPost(context, createURL, Request.Method.GET, false, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String json) {
				if (!TextUtils.isEmpty(json)) {
					ValidateEntity<String> entity = gson.fromJson(json, new TypeToken<ValidateEntity<String>>() {
					}.getType());
					String noticeNum = entity.getEntity();
					// An empty entity string counts as zero; for example "3" sets noticeNumber to
					// 3 and switches the tab to the data icon.
					noticeNumber = Integer.parseInt(noticeNum.equals("") ? "0" : noticeNum);
					changeNoticeImage();
					MyLog.e("noticeNum : " + noticeNum);
				}
			}

			@Override
			public void onResponseServerFail(String errorNo, String strMsg) {

			}

			@Override
			public void onResponseFail(VolleyError error) {

			}

			@Override
			public void noNetwork() {

			}
		});

	}

	/**
	 * 减少未读公告数
	 */
	public void reduceNoticeNum() {
		// The count never goes below zero, however often this is called. It does not update the
		// icon; changeNoticeImage does that.
		if (noticeNumber > 0) {
			noticeNumber--;
		} else {
			noticeNumber = 0;
		}

	}

	/**
	 * 切换公告-数据提示
	 */
	public void changeNoticeImage() {
		MyLog.i("noticeNumber : " + noticeNumber);
		if (noticeNumber > 0) {
			CommonUtil.setTextTopDrawable(context, rb_notice, R.drawable.icon_notice_data);
		} else {
			CommonUtil.setTextTopDrawable(context, rb_notice, R.drawable.icon_notice);
		}

	}

	/**
	 * 获取园区数据，并缓存到本地
	 */
	public void getParkData() {
		String createURL = "http://oms.example/park_web/app/food/park/getParkList.json";
		// Success, failure and no network each dismiss the loading HUD.
		DataUtil.requestPost(context, createURL, Request.Method.GET, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String json) {
				SimpleHUD.dismiss();
				if (!TextUtils.isEmpty(json)) {
					// 解析数据
					parseJsonData(json);
					// The cache is written only after parsing, so JSON that makes parsing throw is
					// never saved.
					sharedPreferencesMenager.saveParkaArea(json);
				}
			}

			@Override
			public void onResponseServerFail(String errorNo, String strMsg) {

			}

			@Override
			public void onResponseFail(VolleyError error) {
				SimpleHUD.dismiss();
				MyLog.e("HomeActivity_定位园区异常");

			}

			@Override
			public void noNetwork() {
				SimpleHUD.dismiss();
			}
		});

	}

	protected void parseJsonData(String json) {
		// The JSON is wrapped in ValidateEntity, whose entity is the park list; the result
		// replaces the static DataUtil.parkList.
		ValidateEntity<List<Parks>> entity = gson.fromJson(json, new TypeToken<ValidateEntity<List<Parks>>>() {
		}.getType());
		DataUtil.parkList = entity.getEntity();

	}
}
