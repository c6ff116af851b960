/*
 * Shows a shop's food orders in a pull-to-refresh list and filters them locally by status through
 * a spinner. The shop id comes from the launching intent, and pages are fetched from the server
 * one at a time. Pages pile up in currentFoodOrders: a pull-down restarts at page one, and a
 * pull-up asks for the next page until pageCount is reached. When the spinner's third entry is
 * selected, the action bar offers a bulk accept. It posts one accept request per order of that
 * status, counts the answers and reloads from page one once all have returned. Tapping a row opens
 * the order detail screen, and a user who is not logged in sees a login prompt instead of the
 * list.
 */
package com.ralrevik.smartpark.setting.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.ralrevik.smartpark.LoginActivity;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.MyOrderAdapter;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.Foodorders;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.food.OrderDetailActivity;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;
import com.ralrevik.smartpark.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 外卖订单
 *
 */
public class OrderActivity extends BaseActivity{
	@ViewInject(R.id.refresh_view) private PullToRefreshLayout refresh_view;
	@ViewInject(R.id.content_view) private PullableListView lv_item_news;
	private MyOrderAdapter mAdapter;
	/**
	 * Holds only the most recently parsed page; each parse replaces it before appending it to
	 * currentFoodOrders.
	 */
	private List<Foodorders> foodOrders = new ArrayList<Foodorders>();//所有订单
	private Gson gson = new Gson();
	@ViewInject(R.id.no_data_notice) private TextView no_data_notice;
	@ViewInject(R.id.actionBar_right) private TextView barRight;//一键接单
	/**
	 * Set when a pull or load-more starts and cleared in onLoaded, so gestures made while a
	 * request is running are ignored.
	 */
	private boolean isRefresh = false;
	private String shopid = "";
	ArrayAdapter arrayadapter;
	@ViewInject(R.id.ll_barleft) private LinearLayout ll_barleft;
	@ViewInject(R.id.ll_nodata_notice) private LinearLayout ll_nodata_notice;
	@ViewInject(R.id.btn_notice) private Button btn_notice;
	/**
	 * Every page loaded so far, in arrival order; it is cleared whenever loading restarts at page
	 * one.
	 */
	private List<Foodorders> currentFoodOrders = new ArrayList<Foodorders>();//当前需要用的订单
	@ViewInject(R.id.spinner) private Spinner spinner;
	/**
	 * Skips the first onItemSelected call, which arrives when the spinner first gets its adapter,
	 * so that it does not apply a filter.
	 */
	private boolean isFirst = true;
	/**
	 * Paging state: currentPage starts at 1, and pageCount is updated from the server's page info
	 * in parseJson.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private int pageCount = 1;
	/**
	 * Index into typestrings of the active filter; parseJson reapplies it after every load.
	 */
	private int typePosition = 0;
	/**
	 * Bulk-accept counters, reset by acceptAllOrder and checked in acceptOrderAnswered.
	 */
	private int accept_order_allnum = 0;//接单总数
	private int accept_order_num = 0;//成功接单数
	private int accept_order_fail = 0;//失败接单数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		initView();
		setViewsValue();
	}
	
	@Override
	protected void initView() {
		ViewUtils.inject(this);
	}
	
	@Override
	protected void setViewsValue() {
		currentPage = 1;
		currentFoodOrders.clear();
		// Requires the intent to carry extras with "shopid"; every list request sends this value.
		shopid = getIntent().getExtras().getString("shopid");
		
		//初始化加载
		if(MyApplication.isLogined ){
			lv_item_news.setVisibility(View.VISIBLE);
			ll_nodata_notice.setVisibility(View.GONE);
			getNetworkData();
		}else{//用户未登录
			lv_item_news.setVisibility(View.GONE);
			ll_nodata_notice.setVisibility(View.VISIBLE);
			no_data_notice.setText("您还没有登录，请登录后查看订单");
			btn_notice.setVisibility(View.VISIBLE);
			
		}

		//为了显示动画listview
		mAdapter = new MyOrderAdapter(context, currentFoodOrders);
		AnimationAdapter animAdapter = new AlphaInAnimationAdapter(mAdapter);
        animAdapter.setAbsListView(lv_item_news);
        lv_item_news.setAdapter(animAdapter);
        
		//spinner 
  		String[] typeArray = context.getResources().getStringArray(R.array.orderType);
  		typestrings = Utils.arrayToList(typeArray);
  		// Inserting the "all" label at index 0 shifts every orderType entry down by one, so
  		// position 2 is the array's second entry; getTypeOrder treats this label as no filter.
  		typestrings.add(0, "全部订单");
  		arrayadapter = new ArrayAdapter<String>(context, R.layout.spinner_item_black,
  				typestrings);
  		arrayadapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
  		spinner.setAdapter(arrayadapter);
  		
  		//设置spinner点击
  		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

  			@Override
  			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
  					long arg3) {
  				MyLog.i("spinner。setOnItem " + arg2);
  				// Whenever the filter changes, the adapter gets a filtered list and the empty
  				// notice is updated.
  				if(!isFirst){
  					List<Foodorders> mFoodOrders = getTypeOrder(typestrings.get(arg2));
  					mAdapter.setFoodOrders(mFoodOrders);
  					mAdapter.notifyDataSetChanged();
  		  			showNoDataNotice();
  		  			typePosition = arg2;
  		  			// The bulk accept label appears only at position 2 with a non-empty list; with
  		  			// an empty list the text is left unchanged, and other positions clear it.
  		  			if(arg2 == 2){
  		  				if (null==mFoodOrders || !(mFoodOrders.size()>0)) {
  		  				}else {
  		  					barRight.setText("一键接单");
  						}
  		  			}else {
  		  				barRight.setText("");
  		  			}
        		}
  				isFirst = false;
  			}

  			@Override
  			public void onNothingSelected(AdapterView<?> arg0) {
  				
  			}
  		});
  		
  		//设置到item点击事件
        lv_item_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes the adapter's current, possibly filtered, list rather than
				// currentFoodOrders.
				Foodorders mFoodorders = (Foodorders) mAdapter.getItem(position);
        		Intent intent = new Intent(context, OrderDetailActivity.class);
        		intent.putExtra("orderKey", mFoodorders.getOrderkey());//订单号
        		intent.putExtra("shopName", mFoodorders.getShop().getShopname());
        		intent.putExtra("isOrder", true);//是订单过来
        		context.startActivity(intent);
			}
        });
        
        refresh_view.setOnRefreshListener(new MyListener());
		lv_item_news.setCanPullUp(true);
		lv_item_news.setCanPullDown(true);
		//设置点击事件
        btn_notice.setOnClickListener(this);
        ll_barleft.setOnClickListener(this);
        barRight.setOnClickListener(this);
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//订单有变化时刷新列表
		if(Constant.IS_ORDER_CHANGE){
			currentPage = 1;
			currentFoodOrders.clear();
			getNetworkData();
			Constant.IS_ORDER_CHANGE = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Ends both the refresh and the load-more animations whichever one was running, and re-enables
	 * gestures.
	 */
	private void onLoaded(){
		refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
		refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		isRefresh = false;
	}
	
	public void acceptAllOrder(){
		// Always uses the status at spinner position 2, whatever filter is shown.
		List<Foodorders> mFoodorders = getTypeOrder(typestrings.get(2));
		if (null!=mFoodorders && !mFoodorders.isEmpty()) {
			SimpleHUD.showLoadingMessage(context, "操作中....", true);
			// Success and failure callbacks count up against this total. The list reloads once
			// the count reaches it, for example after the third of 3 orders.
			accept_order_allnum = mFoodorders.size();
			accept_order_num = 0;
			accept_order_fail = 0;
			for (Foodorders mFoodorder : mFoodorders) {
				MyLog.e("foodorder.getStatus() : " + mFoodorder.getStatus());
				// All requests go out at once, so their callbacks may arrive in any order.
				acceptOrder(mFoodorder.getShopid(), mFoodorder.getOrderkey());
			}
			
		}else {
			CommonUtil.showToastCenter(context, "无订单可接");
		}
		
	}
	
	/**
	 * Posts one accept request; every callback ends up in acceptOrderAnswered, with success
	 * counted here and failures counted in acceptOrderFail.
	 */
	public void acceptOrder(String shopid,String orderkey ) {
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("shopid", shopid);//店铺id
		params.addQueryStringParameter("orderkey", orderkey);//订单id
		params.addQueryStringParameter("userid", MyApplication.userInfo.getUserid());
		
		String url = "http://api.parking.example/web/app/food/order/sellerAcceptOrder.json";
		MyLog.i("shopid ："+shopid+" orderkey :"+orderkey+" userid :"+MyApplication.userInfo.getUserid());
		
		DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST, 20,
				params, new DataUtil.OnRequestServiceListener() {

					@Override
					public void onResponseServerFail(String code, String serverMsg) {
						acceptOrderFail(serverMsg);
					}

					@Override
					public void onResponseSuccess(String string) {
						accept_order_num++;
						acceptOrderAnswered();
					}

					@Override
					public void onResponseFail(HttpException arg0, String arg1) {
						acceptOrderFail("无网络访问");
					}

					@Override
					public void noNetwork() {
						acceptOrderFail("无网络访问");
					}
		});
	}

	//接单失败：提示
	private void acceptOrderFail(String msg) {
		CommonUtil.showToast(context, msg);
		accept_order_fail++;
		acceptOrderAnswered();
	}

	//全部应答后刷新列表；失败的已各自提示，没有失败才提示成功
	private void acceptOrderAnswered() {
		// Runs once every request has answered. Example: with 3 orders, 2 successes and 1 failure
		// give 3 >= 3, so there is no success toast but the list reloads.
		if (accept_order_num + accept_order_fail>=accept_order_allnum) {
			if (accept_order_fail == 0) {
				CommonUtil.showToast(context, "一键接单成功");
			}
			currentPage = 1;
			currentFoodOrders.clear();
			getFoodOrderList();
		}
	}

	/**
	 * Shows a loading indicator before fetching; the list request's success and HTTP-failure
	 * callbacks dismiss it. Without a login it only ends the pull animation.
	 */
	public void getNetworkData(){
		if(MyApplication.isLogined ){
			SimpleHUD.showLoadingMessage(context, "努力加载中...", true);
			getFoodOrderList();
		}else {
			onLoaded();
		}
	}

	//获得外卖订单列表
	public void getFoodOrderList(){
		// Asks for one page, for example with pageSize 10 and currentPage 2 it requests orders 11
		// to 20 of the shop.
		String url = "http://api.parking.example/web/app/food/order/getShopOrderListPage.json"
				+"?shopid="+shopid+"&pageSize="+pageSize+"&currentPage="+currentPage;

		DataUtil.requestPost(context, url, new DataUtil.OnRequestPostListener() {
			
			@Override
			public void onResponseSuccess(String result) {
				SimpleHUD.dismiss();
				parseJson(result);
				onLoaded();
			}
			
			@Override
			public void onResponseFail(VolleyError volleyError) {
				SimpleHUD.dismiss();
				showNoDataNotice();
				onLoaded();
			}
			
			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "无网络访问");
				showNoDataNotice();
				onLoaded();
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				onLoaded();
				showNoDataNotice();
			}
		});
	}
	
	//解析json并处理
	protected void parseJson(String result){
		// Parses the response wrapper; its entity is the page's order list, and its optional page
		// info supplies the total page count.
		ValidateEntity<List<Foodorders>> info = gson.fromJson(result,
				new TypeToken<ValidateEntity<List<Foodorders>>>() {}.getType());
		foodOrders = info.getEntity();
		if(info.getPage() != null)
			pageCount = info.getPage().getPageCount();
		// Appends rather than replaces, so the list grows with each load-more.
		currentFoodOrders.addAll(foodOrders);
		MyLog.e("pageCount : "+pageCount + " currentPage : "+currentPage+" currentFoodOrders : "+currentFoodOrders.size()+" pages : "+(info.getPage() != null ? info.getPage().getCount() : 0));
		// Reapplies the active filter to the grown list and restores the spinner to that filter.
		mAdapter.setFoodOrders(getTypeOrder(typestrings.get(typePosition)));
		mAdapter.notifyDataSetChanged();
		showNoDataNotice();
		spinner.setSelection(typePosition, true);
	}
	
	//得到各种状态的订单
	public List<Foodorders> getTypeOrder(String type) {
		List<Foodorders> mFoodorders = null;
		MyLog.i("type : "+type);
		if ("全部订单".equals(type)){
			// The "all" label returns the live currentFoodOrders list itself, so later clears and
			// appends show up in the adapter.
			mFoodorders = currentFoodOrders;
		}else {
			mFoodorders = new ArrayList<Foodorders>();
			if (null!=currentFoodOrders) {
				for (Foodorders order: currentFoodOrders) {
					// A status matches when the adapter's display text for it equals the spinner
					// label.
					if (type.equals(mAdapter.getStatus(order.getStatus())))
						mFoodorders.add(order);
				}
			}
		}
		
		return mFoodorders;
	}
	
	//没有数据时显示提示
	public void showNoDataNotice(){
		// Counts the adapter's filtered list, so a filter with no matches shows "订单为空" even when
		// other orders are loaded.
		if(mAdapter.getCount() > 0){//有数据
			ll_nodata_notice.setVisibility(View.GONE);
			lv_item_news.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			
		}else{//没有数据
			
			ll_nodata_notice.setVisibility(View.VISIBLE);
			lv_item_news.setVisibility(View.GONE);
			no_data_notice.setText("订单为空");
			btn_notice.setVisibility(View.GONE);
		}
		
	}
	
	//判断是否是卖家
	public boolean isSeller(){
		// True only when logged in and the user's status string equals "3".
		return MyApplication.isLogined 
				&& "3".equals(MyApplication.userInfo.getStatus());
	}
	
	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down restarts at page one and discards the loaded orders before fetching.
			if(!isRefresh){
				currentPage = 1;
				currentFoodOrders.clear();
	 			isRefresh = true;
	 			getNetworkData();
			}
			
		}
	
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
 			MyLog.i("onPullUpToRefresh");
 			if(!isRefresh){
 				// Example: with pageCount 3 and currentPage 3, no request is sent. isRefresh is
 				// set only so that onLoaded can clear it while ending the animation.
 				if(currentPage >= pageCount){
 					CommonUtil.showToast(context, "已经是最后一条数据了");
 					isRefresh = true;
 					onLoaded();
 					return;
 				}
 				
	 			currentPage++;
	 			isRefresh = true;
	 			getNetworkData();
 			}
 			
		}
	
	}

	@Override
	protected void onPressClick(View view) {
		// Handles the clicks that setViewsValue registers on the back area, the action bar label
		// and the login button.
		switch (view.getId()) {
		case R.id.ll_barleft:
			finish();
			break;
		case R.id.actionBar_right:
			acceptAllOrder();
			break;
			
		case R.id.btn_notice://未登陆按钮登录
			Intent intentLogin = new Intent(context, LoginActivity.class);
			startActivityForResult(intentLogin, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Spinner labels, filled in setViewsValue; a spinner position indexes this list directly.
	 */
	List<String> typestrings;
}
