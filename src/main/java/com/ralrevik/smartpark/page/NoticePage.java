/*
 * Shows the signed-in user's notices as a paged pull-to-refresh list inside HomeActivity, or a
 * login prompt when nobody is signed in. initData builds the adapter over currentnotices, wires
 * the click and pull listeners, and starts the first fetch through getNetworkData. getNoticerList
 * requests one page, and parseJson appends it and updates the empty-state views. onLoaded then
 * ends the pull animation. The isRefresh flag and the currentPage/pageCount pair are shared by the
 * pull listener and the request callbacks, so a new pull is ignored until the current request has
 * finished.
 */
package com.ralrevik.smartpark.page;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.HomeActivity;
import com.ralrevik.smartpark.LoginActivity;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.NoticeListAdapter;
import com.ralrevik.smartpark.base.BasePage;
import com.ralrevik.smartpark.bean.Notices;
import com.ralrevik.smartpark.bean.Shops;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.food.OrderDetailActivity;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticePage extends BasePage {

	/**
	 * Holds only the page most recently parsed by parseJson; it is replaced on every response.
	 */
	private List<Notices> notices = new ArrayList<Notices>();
	/**
	 * Accumulates every page loaded since the last reset and is the list the adapter shows; it is
	 * cleared on refresh, on initData and on resume after an order change.
	 */
	private List<Notices> currentnotices = new ArrayList<Notices>();

	@ViewInject(R.id.content_view)
	private PullableListView lv_item_news;

	private NoticeListAdapter mAdapter;

	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout refresh_view;

	// 未登录
	@ViewInject(R.id.ll_nodata_notice)
	private LinearLayout ll_nodata_notice;
	@ViewInject(R.id.btn_notice)
	private Button btn_notice;

	@ViewInject(R.id.no_data_notice)
	private TextView no_data_notice;

	@ViewInject(R.id.actionBar_tittle)
	private TextView actionBar_tittle;

	private Gson gson = new Gson();

	/**
	 * isRefresh is true from the moment a pull starts until onLoaded runs, so a second pull during
	 * that time does nothing.
	 */
	private boolean isRefresh = false, isFirst = true;
	private int currentPage = 1;
	private int pageSize = 10;
	/**
	 * Starts at 1 and keeps its last value when a response carries no page info.
	 */
	private int pageCount = 1;
	private HomeActivity mActivity;

	public NoticePage(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		MyLog.i("OrderPage_initView");

		// The page must be hosted by HomeActivity; the cast throws otherwise, and later calls to
		// reduceNoticeNum and changeNoticeImage depend on it.
		mActivity = (HomeActivity) context;

		View view = inflater.inflate(R.layout.page_notice, null);
		ViewUtils.inject(this, view); // 注入view和事件
		return view;
	}

	@Override
	public void initData() {
		MyLog.i("OrderPage_initData");

		// Resets paging and the shown list, because initData also runs again from onResume.
		currentPage = 1;
		currentnotices.clear();
		// 初始化适配器
		mAdapter = new NoticeListAdapter(mActivity, currentnotices, R.layout.listitem_notice);

		// 获取网络服务启动数据
		getNetworkData();

		AnimationAdapter animAdapter = new AlphaInAnimationAdapter(mAdapter);
		animAdapter.setAbsListView(lv_item_news);
		lv_item_news.setAdapter(animAdapter);
		// A tap opens the order detail only when the notice carries a shop, but an unread notice
		// is marked read whether or not it has a shop.
		lv_item_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Notices notice = mAdapter.getItem(position);
				Shops shop = notice.getShop();
				if (shop != null) {
					Intent intent = new Intent(mActivity, OrderDetailActivity.class);
					intent.putExtra("orderKey", notice.getOrderkey());
					intent.putExtra("shopName", shop.getShopname());
					intent.putExtra("isOrder", false);
					context.startActivity(intent);
				}
				// 点击未读的列表项后,标记为已读
				if ("1".equals(notice.getStatus())) {
					updateNotice(notice);
				}
			}
		});

		// 添加上下拉刷新监听事件
		MyListener myListener = new MyListener();

		refresh_view.setOnRefreshListener(myListener);

		btn_notice.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.i("OrderPage_onResume");
		// The order-change flag is global; it is cleared only after the reload starts, so the list
		// is rebuilt once per change.
		if (Constant.IS_ORDER_CHANGE) {
			currentPage = 1;
			currentnotices.clear();
			initData();
			Constant.IS_ORDER_CHANGE = false;
		}
	}

	/**
	 * Pulling is turned off while logged out, so no page request is made without userInfo.
	 */
	public void setUpAndDown(boolean isUp, boolean isDown) {
		lv_item_news.setCanPullUp(isUp);
		lv_item_news.setCanPullDown(isDown);
	}

	/**
	 * 数据刷新
	 */
	private void onLoaded() {
		// Only one of the refresh and load-more animations is running, so both are finished; the
		// flag is reset so the next pull is accepted.
		if (isRefresh) {
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			isRefresh = false;
		}
	}

	/**
	 * 获取网络服务启动数据
	 */
	public void getNetworkData() {
		// 是否已经登录
		if (MyApplication.isLogined) {
			refresh_view.setVisibility(View.VISIBLE);
			ll_nodata_notice.setVisibility(View.GONE);
			getNoticerList();
			setUpAndDown(true, true);
		} else {
			refresh_view.setVisibility(View.GONE);
			ll_nodata_notice.setVisibility(View.VISIBLE);
			no_data_notice.setText("您还没有登录，请登录后查看通知消息");
			btn_notice.setVisibility(View.VISIBLE);
			setUpAndDown(false, false);
		}

	}

	/**
	 * 
	 * @方法说明:更改消息状态
	 */
	public void updateNotice(final Notices notice) {
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("noticeid", notice.getNoticeid());
		// The notice id goes as a query parameter on a POST; only success changes local state.
		String createURL = "http://api.service.example/web/app/food/notice/updateNotice.json";
		DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params,
				new DataUtil.OnRequestServiceListener() {

					@Override
					public void onResponseSuccess(String json) {
						MyLog.i("通知标记为已读");
						// The status no longer equals "1", so tapping this item again does not
						// send another update.
						notice.setStatus("5");
						mAdapter.notifyDataSetChanged();

						mActivity.reduceNoticeNum();
						// 通知tab更换图像
						mActivity.changeNoticeImage();

					}

					// On any failure the notice stays as it is, so a later tap retries the update.
					@Override
					public void noNetwork() {

					}

					@Override
					public void onResponseServerFail(String code, String msg) {

					}

					@Override
					public void onResponseFail(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 获取通知列表信息
	 */
	public void getNoticerList() {
		SimpleHUD.showLoadingMessage(mActivity, "努力加载中...", true);
		// Paging goes in the URL: with pageSize 10 and currentPage 3 the server is asked for the
		// third block of ten notices.
		String createURL = "http://api.service.example/web/app/food/notice/getNoticePageList.json?userid="
				+ MyApplication.userInfo.getUserid() + "&pageSize=" + pageSize + "&currentPage="
				+ currentPage + "&type=1";
		DataUtil.requestPost(mActivity, createURL, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				parseJson(response);
				onLoaded();
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "无网络访问");
				// Rolls back a failed page, so the next load-more retries it: a failed page 3 sets
				// currentPage to 2, and a failed page 1 stays at 1.
				currentPage = Math.max(1, currentPage - 1);// 失败的页下次重新加载
				showNoDataNotice();
				onLoaded();
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				currentPage = Math.max(1, currentPage - 1);
				onLoaded();
				showNoDataNotice();
			}

			@Override
			public void onResponseFail(VolleyError error) {
				SimpleHUD.dismiss();
				currentPage = Math.max(1, currentPage - 1);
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
	protected void parseJson(String json) {
		// The response is read as a ValidateEntity wrapping a notice list plus optional page info.
		ValidateEntity<List<Notices>> validateEntity = gson.fromJson(json,
				new TypeToken<ValidateEntity<List<Notices>>>() {
				}.getType());

		notices = validateEntity.getEntity();

		if (validateEntity.getPage() != null) {
			pageCount = validateEntity.getPage().getPageCount();
		}
		if (notices != null) {
			// Appends rather than replaces, so load-more pages stack under the earlier ones.
			currentnotices.addAll(notices);
		}
		MyLog.e("pageCount : " + pageCount + " currentPage : " + currentPage
				+ " currentFoodOrders : " + currentnotices.size() + " pages : "
				+ (validateEntity.getPage() != null ? validateEntity.getPage().getCount() : null));
		mAdapter.setMlist(currentnotices);
		mAdapter.notifyDataSetChanged();
		showNoDataNotice();

		if (notices != null && notices.size() > 0) {
			// isLoadSuccess is set only when this page returned at least one notice.
			isLoadSuccess = true;
		}

	}

	/**
	 * 显示无数据时显示
	 */
	public void showNoDataNotice() {

		// 已经登录，但是信息为空
		if (MyApplication.isLogined) {
			// mAdapter is created in initData; before that, a logged-in user's views are left
			// unchanged.
			if (mAdapter != null) {
				if (mAdapter.getCount() > 0) {
					ll_nodata_notice.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				} else {
					ll_nodata_notice.setVisibility(View.VISIBLE);
					no_data_notice.setText("通知为空");
					btn_notice.setVisibility(View.GONE);
				}
			}
		} else {
			// 未登录
			refresh_view.setVisibility(View.GONE);
			ll_nodata_notice.setVisibility(View.VISIBLE);
			no_data_notice.setText("您还没有登录，请登录后查看通知消息");
			btn_notice.setVisibility(View.VISIBLE);
		}
		MyLog.i("currentFoodOrders.size() : " + currentnotices.size());

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.btn_notice:
			// 去登录
			Intent intentLogin = new Intent(mActivity, LoginActivity.class);
			// The login screen is started from the hosting activity with request code 0.
			mActivity.startActivityForResult(intentLogin, 0);
			break;
		}
	}

	/**
	 * 上下拉刷新监听器
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// A pull-down restarts from page 1 and empties the list at once, so stale rows vanish
			// before the new data arrives.
			if (!isRefresh) {
				currentPage = 1;
				currentnotices.clear();
				mAdapter.notifyDataSetChanged();
				isRefresh = true;
				getNetworkData();

			}
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			MyLog.i("onPullUpToRefresh");
			if (!isRefresh) {
				// With pageCount 3, a pull at page 3 shows the last-data toast and goes through
				// onLoaded to end the animation, while a pull at page 2 moves to page 3 and
				// fetches it.
				if (currentPage >= pageCount) {
					CommonUtil.showToast(context, "已经是最后一条数据了");
					isRefresh = true;
					onLoaded();
				} else {
					// 分页
					currentPage++;
					isRefresh = true;
					getNetworkData();
				}
			}
		}
	}
}
