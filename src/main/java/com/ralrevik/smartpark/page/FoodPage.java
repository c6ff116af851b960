/*
 * Shows a pull-to-refresh list of restaurants for one park, with an ad carousel header and a
 * search dialog over the loaded rows. initView must run before initData: it sets mActivity,
 * injects the views and takes the shared location client. initData calls getData, which either
 * uses the logged-in user's park or starts a location fix whose listener picks a park. Both paths
 * go through RefreshHallData, which shows the park name and calls getHallData; its response is
 * appended by parseJsonData to mlist and shoplList together, so the two lists stay index-aligned
 * for every click handler. currentPage, pageCount and isRefresh drive paging and the refresh
 * layout's state.
 */
package com.ralrevik.smartpark.page;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.AutoViewPager;
import com.welvenix.flduilibrary.view.ClearEditText;
import com.welvenix.flduilibrary.view.RollViewPager;
import com.google.gson.reflect.TypeToken;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.AdWebViewActivity;
import com.ralrevik.smartpark.HomeActivity;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.FoodHomeAdapter;
import com.ralrevik.smartpark.base.BasePage;
import com.ralrevik.smartpark.bean.HomeAd;
import com.ralrevik.smartpark.bean.ParkModel;
import com.ralrevik.smartpark.bean.RestaurantEntity;
import com.ralrevik.smartpark.bean.Shops;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.food.OrderMealActivity;
import com.ralrevik.smartpark.food.ParkActivity;
import com.ralrevik.smartpark.util.DataUtil;
import com.ralrevik.smartpark.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 美食
 */
public class FoodPage extends BasePage {

	/**
	 * These fields stay null until ViewUtils.inject runs in initView.
	 */
	@ViewInject(R.id.content_view)
	private PullableListView lv_item_news;
	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout refresh_view;
	@ViewInject(R.id.no_data_notice)
	private TextView no_data_notice;
	@ViewInject(R.id.actionBar_tittle)
	public TextView actionBar_tittle;
	@ViewInject(R.id.btn_search)
	public TextView btn_search;

	private View view;
	private FoodHomeAdapter adapter;
	/**
	 * Rows shown by adapter; index i always describes the same shop as shoplList index i, because
	 * both are appended in one loop and cleared together.
	 */
	public List<RestaurantEntity> mlist = new ArrayList<RestaurantEntity>();
	private List<RestaurantEntity> mlistMiddle = new ArrayList<RestaurantEntity>();
	private List<HomeAd> homeAds;
	RollViewPager mViewPager;
	private HomeActivity mActivity;
	/**
	 * Raw shop objects, sent whole as the "shopInfo" extra when a row is opened.
	 */
	private List<Shops> shoplList = new ArrayList<Shops>();
	private AutoViewPager auto_pager;
	private View listHeaderView;
	private ImageView head_pic;
	private TextView barTitle;
	private FoodHomeAdapter searchAdapter;
	private Dialog searchDialog;
	private LocationClient mLocationClient;
	private double latitude;
	private double longitude;
	private ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * True while a pull-down or pull-up request is pending; it blocks overlapping pulls and lets
	 * onLoaded know a gesture must be finished.
	 */
	private boolean isRefresh = false;
	private String locationsString = "";
	/**
	 * Park currently listed; null until getData, a location fix or RefreshHallData sets it, and
	 * kept afterwards so refresh and load-more reuse it.
	 */
	private ParkModel parkModel;
	private ParkModel defaultparkModel = new ParkModel();
	private int currentPage = 1;
	private int pageSize = 10;
	/**
	 * Starts at 1, so a load-more before any response already counts as the last page.
	 */
	private int pageCount = 1;
	private boolean isShow = true;

	public FoodPage(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		MyLog.i("FoodPage_initView");
		// The page must be hosted by HomeActivity, whose gson and sharedPreferencesMenager are
		// used later.
		mActivity = (HomeActivity) context;
		view = inflater.inflate(R.layout.page_home, null);
		ViewUtils.inject(this, view);
		// The ad header is inflated here but only attached to the list once a page returns rows.
		listHeaderView = mActivity.getLayoutInflater().inflate(
				R.layout.home_head_view, null);
		auto_pager = (AutoViewPager) listHeaderView
				.findViewById(R.id.auto_pager);

		// The listener is registered in initData and the client started in getLocation.
		mLocationClient = ((MyApplication) (mActivity.getApplication())).mLocationClient;
		return view;
	}

	@Override
	public void initData() {
		MyLog.i("FoodPage_initData");
		actionBar_tittle.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		// The adapter is given mlist itself, so appending to mlist and notifying refreshes the
		// rows.
		adapter = new FoodHomeAdapter(context, mlist);
		lv_item_news.setAdapter(adapter);
		getData();
		lv_item_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position1, long id) {
				int position;
				// With the ad header attached, list position 0 is the header, so tapping position
				// 3 opens mlist index 2.
				if (lv_item_news.getHeaderViewsCount() > 0) {
					if (position1 == 0) {
						return;
					}
					position = position1 - 1;
				} else {
					position = position1;
				}
				Intent intent = new Intent(context, OrderMealActivity.class);
				intent.putExtra("name", mlist.get(position).getName());
				intent.putExtra("cid", mlist.get(position).getCid());
				intent.putExtra("shopInfo", shoplList
						.get(position));
				context.startActivity(intent);
			}
		});
		refresh_view.setOnRefreshListener(new MyListener());
		lv_item_news.setCanPullUp(true);
		lv_item_news.setCanPullDown(true);
		// A fix arrives in MyLocationListener, which chooses the park and loads it.
		mLocationClient.registerLocationListener(new MyLocationListener());

	}

	/**
	 * 加载结束刷新状态结束
	 */
	private void onLoaded() {
		// The first load never sets isRefresh, so only pull gestures are finished here; both
		// finish calls run because either gesture may be pending.
		if (isRefresh) {
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			isRefresh = false;
		}
	}

	private void getData() {
		// 先清空
		clearList();
		if (CommonUtil.isNetWorkConnected(mActivity)) {
			SimpleHUD.showLoadingMessage(mActivity, "正在加载中...", true);
			if (MyApplication.isLogined) {
				// A park chosen earlier is kept; the user's own park is only the first default.
				if (parkModel == null) {
					defaultparkModel
							.setParkId(MyApplication.userInfo.getPark()
									.getParkid());
					defaultparkModel.setParkName(MyApplication.userInfo
							.getPark().getParkname());
					parkModel = defaultparkModel;
				}
				RefreshHallData(parkModel);
			} else {
				getLocation();
			}
		} else {
			CommonUtil.showToast(context, "无网络访问");
			// The lists were just cleared, so the empty-data notice becomes visible.
			showNoDataNotice();
		}
	}

	@Override
	protected void processClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.actionBar_tittle:
			intent = new Intent(mActivity, ParkActivity.class);
			intent.putExtra("parkname", actionBar_tittle.getText().toString()
					.trim());
			// Request code 0; the chosen park comes back through HomeActivity's onActivityResult,
			// not through this page.
			mActivity.startActivityForResult(intent, 0);
			break;
		case R.id.btn_search:
			// Kept in a field so the dialog's own button can dismiss it.
			searchDialog = getSearchDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取定位信息
	 */
	public void getLocation() {
		// The client is configured before start; the listener stops it after the first fix.
		Utils.InitLocation(mLocationClient);
		mLocationClient.start();
	}

	/**
	 * 没有数据时显示提示
	 */

	public void showNoDataNotice() {
		if (mlist.size() > 0) {
			no_data_notice.setVisibility(View.GONE);
		} else {
			no_data_notice.setVisibility(View.VISIBLE);
		}
		// Notifies even when empty so cleared rows vanish from the list.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取首页顶部的图片
	 */
	public void showTopImg() {
		MyLog.i("showTopImg");
		String createURL = "http://oms.backend.example/app_web/app/food/home/getHomeList.json";
		// Ads are always requested as page 1 with 10 items, whatever list page is loaded.
		createURL += "?pageSize=" + "10" + "&currentPage=" + "1";
		DataUtil.requestPost(mActivity, createURL, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String result) {
				// Only success is handled; on any failure the carousel keeps its previous images.
				SimpleHUD.dismiss();
				if (!TextUtils.isEmpty(result)) {
					parseHomeAd(result);
				}
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {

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
	 * 解析首页广告数据
	 * 
	 * @param result
	 */
	public void parseHomeAd(String result) {
		// The TypeToken keeps the generic list type so Gson can build HomeAd items inside the
		// wrapper.
		ValidateEntity<List<HomeAd>> t = mActivity.gson.fromJson(result,
				new TypeToken<ValidateEntity<List<HomeAd>>>() {
				}.getType());
		homeAds = t.getEntity();
		if (homeAds != null) {
			// Cleared first because every successful list page triggers this again, which would
			// otherwise repeat images.
			urlList.clear();
			for (HomeAd homeAd : homeAds) {
				urlList.add(homeAd.getImagekey());
			}
			auto_pager.showTopImage(urlList, mViewPager,
					new RollViewPager.OnPagerClickCallback() {

						@Override
						public void onPagerClick(int position) {
							// The carousel position indexes homeAds, which is in the same order as
							// urlList.
							Intent intent = new Intent(mActivity,
									AdWebViewActivity.class);
							intent.putExtra("url", homeAds.get(position)
									.getLink());
							mActivity.startActivity(intent);
						}
					});
		}
	}

	/**
	 * 获取餐馆的数据
	 */
	public void getHallData(ParkModel hallModel) {
		String createURL = "http://oms.backend.example/app_web/app/food/shop/getShops.json";
		createURL += "?parkid=" + hallModel.getParkId();
		// For example currentPage 2 with pageSize 10 adds "&pageSize=10&currentPage=2".
		createURL += "&pageSize=" + pageSize + "&currentPage=" + currentPage;
		DataUtil.requestService(mActivity, createURL, HttpRequest.HttpMethod.GET, 10,
				new DataUtil.OnRequestServiceListener() {

					@Override
					public void onResponseSuccess(String result) {
						// Order on success: append rows, update the notice, cache the raw JSON,
						// then finish any pull gesture.
						SimpleHUD.dismiss();
						parseJsonData(result);
						showNoDataNotice();
						mActivity.sharedPreferencesMenager
								.saveFoodHall(result);
						onLoaded();
					}

					@Override
					public void onResponseServerFail(String code,
							String serverMsg) {
						// 请求失败
						CommonUtil.showToast(context, serverMsg);
						showNoDataNotice();
						onLoaded();

					}

					@Override
					public void onResponseFail(HttpException arg0,
							String message) {
						showNoDataNotice();
						onLoaded();
					}

					@Override
					public void noNetwork() {
						SimpleHUD.dismiss();
						CommonUtil.showToast(context, "无网络访问");
						showNoDataNotice();
						onLoaded();
					}
				});
	}

	/**
	 * 解析json数据
	 * 
	 * @param json
	 */
	private void parseJsonData(String json) {
		ValidateEntity<List<Shops>> shops = mActivity.gson.fromJson(json,
				new TypeToken<ValidateEntity<List<Shops>>>() {
				}.getType());

		List<Shops> pageShops = shops.getEntity();
		if (shops.getPage() != null) {
			// Without page info pageCount keeps its previous value.
			pageCount = shops.getPage().getPageCount();
		}

		mlistMiddle.clear();
		if (pageShops != null) {
			// Shops are appended before mapping, in the same order as the rows added below.
			shoplList.addAll(pageShops);
			for (Shops shopp : pageShops) {
				RestaurantEntity rest = new RestaurantEntity();
				rest.setCid(shopp.getShopid());
				rest.setLogo(shopp.getSmalllogo());
				rest.setName(shopp.getShopname());
				// For example ordernumber 120, originprice 20 and mealtime 30 give "总售120单 / 20元起送
				// / 30分钟"; without a meal time the last part is dropped.
				if (!TextUtils.isEmpty(shopp.getMealtime())) {
					rest.setItem_msg("总售" + shopp.getOrdernumber() + "单 / "
							+ shopp.getOriginprice() + "元起送 / "
							+ shopp.getMealtime() + "分钟");
				} else {
					rest.setItem_msg("总售" + shopp.getOrdernumber() + "单 / "
							+ shopp.getOriginprice() + "元起送");
				}
				// An empty or null grade rates 0; a non-numeric grade makes parseFloat throw
				// NumberFormatException.
				if (!TextUtils.isEmpty(shopp.getGrade())) {
					rest.setRate_numbers(Float.parseFloat(shopp.getGrade()
							.equals("") ? "0" : shopp.getGrade()));
				} else {
					rest.setRate_numbers(0);
				}
                // A row is marked resting only when tell is exactly "false".
                rest.setIs_rest(!isShowBtn(shopp.getTell()));

				rest.setActivity(shopp.getActivity());
				rest.setSupport(shopp.getSupport());
				mlist.add(rest);
			}
		}

		if (mlist.size() > 0) {
			// Removing before adding keeps a single header, since this runs for every page.
			lv_item_news.removeHeaderView(listHeaderView);
			lv_item_news.addHeaderView(listHeaderView);
			showTopImg();
			MyLog.e("mlist :" + mlist.size());
			adapter.setMlist(mlist);
			adapter.notifyDataSetChanged();
			// isLoadSuccess is inherited from BasePage.
			isLoadSuccess = true;
		}

	}

	/**
	 * 标志为"false"时返回false，否则返回true
	 * 
	 * @param flag
	 */
	public boolean isShowBtn(String flag) {
		MyLog.i("flag ： "+flag);
		// Comparing from the literal means a null flag returns true.
		if ("false".equals(flag)) {
			isShow = false;
		} else {
			isShow = true;
		}
		return isShow;
	}

	/**
	 * 根据园区去请求餐馆数据，园区编号为空时使用默认园区
	 * 
	 * @param parkModel
	 */
	public void RefreshHallData(ParkModel parkModel) {
		MyLog.i("RefreshHallData : " + parkModel);
		if (parkModel != null) {
			// A null or empty id is replaced with a default id and name in the passed model
			// itself; the recursive call then takes the else branch, so it recurses at most once.
			// A null model requests nothing.
			if (TextUtils.isEmpty(parkModel.getParkId())) {
				parkModel.setParkId("33");
				parkModel.setParkName("示范创业园");
				RefreshHallData(parkModel);
			} else {
				actionBar_tittle.setVisibility(View.VISIBLE);
				actionBar_tittle.setText(parkModel.getParkName());
				this.parkModel = parkModel;
				getHallData(parkModel);
			}
		}
	}

	public void clearList() {
			// pageCount is left as is; the next response overwrites it.
			currentPage = 1;
			mlist.clear();
			shoplList.clear();
			adapter.notifyDataSetChanged();
	}

	/**
	 * 餐馆搜索框
	 * 
	 * @return
	 */
	public Dialog getSearchDialog() {
		int width = mActivity.getResources().getDisplayMetrics().widthPixels;
		int heigth = mActivity.getResources().getDisplayMetrics().heightPixels;
		// The dialog is sized to the full screen in pixels.
		return DialogUtil.showDialog(mActivity, getSearchView(), width, heigth);
	}

	/**
	 * 设置搜索框
	 * 
	 * @return
	 */
	public View getSearchView() {
		View view = View.inflate(mActivity, R.layout.dialog_home_search, null);
		TextView btn_search = (TextView) view.findViewById(R.id.btn_search);
		final ClearEditText et_search = (ClearEditText) view
				.findViewById(R.id.et_search);
		ListView list_shop = (ListView) view.findViewById(R.id.list_shop);
		// The search list starts with every loaded row; typing replaces its list.
		searchAdapter = new FoodHomeAdapter(mActivity, mlist);
		MyLog.e("mlist :" + mlist.size());
		list_shop.setAdapter(searchAdapter);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This button only closes the dialog; filtering happens as the text changes.
				searchDialog.dismiss();
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// 当前搜索状态
				searchAdapter.setMlist(getSearchData(arg0));
				searchAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		list_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 搜索结果中的位置换算为完整列表中的位置
				int index = mlist.indexOf(getSearchData(et_search.getText())
						.get(position));
				// 跳转到美食
				Intent in = new Intent(context, OrderMealActivity.class);
				in.putExtra("name", mlist.get(index).getName());
				in.putExtra("cid", mlist.get(index).getCid());
				in.putExtra("shopInfo", shoplList.get(index));
				context.startActivity(in);

			}
		});
		return view;
	}

	public List<RestaurantEntity> getSearchData(CharSequence inputString) {

		List<RestaurantEntity> list_score = new ArrayList<RestaurantEntity>();
		// Empty input returns mlist itself rather than a copy.
		if (TextUtils.isEmpty(inputString)) {
			list_score = mlist;
		} else {
			if (mlist != null) {
				for (RestaurantEntity score : mlist) {
					// Matching is a case-sensitive substring test on the name.
					if (score.getName().contains(inputString)) {
						list_score.add(score);
					}
				}
			}
		}
		return list_score;
	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			if (!isRefresh) {
				currentPage = 1;
				clearList();
				isRefresh = true;
				RefreshHallData(parkModel);
			}

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			MyLog.i("onPullUpToRefresh");
			if (!isRefresh) {
				// For example pageCount 3 and currentPage 3 shows the toast; isRefresh is set only
				// so onLoaded finishes the gesture and resets it.
				if (currentPage >= pageCount) {
					CommonUtil.showToast(context, "已经是最后一条数据了");
					isRefresh = true;
					onLoaded();
				} else {
					// The list is not cleared, so the next page is appended below the current
					// rows.
					currentPage++;
					isRefresh = true;
					RefreshHallData(parkModel);
				}
			}

		}

	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			MyLog.e("location : " + location.getAddrStr());
			locationsString = location.getAddrStr();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// DataUtil maps the coordinates and address to a park model.
			parkModel = DataUtil.getParkPosition(latitude, longitude,
					locationsString);
			RefreshHallData(parkModel);
			// Stopping after the first fix means each getLocation call leads to a single park
			// request.
			mLocationClient.stop();
		}
	}

}
