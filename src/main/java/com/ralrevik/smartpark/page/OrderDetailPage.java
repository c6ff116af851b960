/*
 * Shows one food order on a page hosted by OrderDetailActivity and drives its status changes for
 * either the buyer or the seller. initData takes the order from the intent extras, or fetches it
 * by key when none is passed. setViews then fills the item list, address, prices and countdown,
 * and hands the order's status code to checkOrderStatus, which sets button texts and visibility.
 * Clicks choose a server action from the shared status string and the isOrder flag. Each action's
 * success callback writes a new code into status and re-runs checkOrderStatus, so the screen
 * changes without reloading the order.
 */
package com.ralrevik.smartpark.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.util.TimeUtil;
import com.welvenix.flduilibrary.view.NoScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.OrderListAdapter;
import com.ralrevik.smartpark.base.BasePage;
import com.ralrevik.smartpark.bean.FoodCartBean;
import com.ralrevik.smartpark.bean.Foodorders;
import com.ralrevik.smartpark.bean.Orderdetail;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.food.OrderDetailActivity;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;
import com.ralrevik.smartpark.util.PayUtil;
import com.ralrevik.smartpark.util.UtilJSON;
import com.ralrevik.smartpark.util.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * State lives in fields shared by the click listener and the request callbacks: orderKey names the
 * order in every request, foodOrder holds the last loaded order, and status holds its current code
 * as a string.
 */
public class OrderDetailPage extends BasePage {
	private Activity mActivity;
	@ViewInject(R.id.order_id)
	private TextView order_id;
	@ViewInject(R.id.order_time)
	private TextView order_time;
	@ViewInject(R.id.order_pay)
	private TextView order_pay;
	@ViewInject(R.id.order_send_time)
	private TextView order_send_time;
	@ViewInject(R.id.order_address)
	private TextView order_address;
	@ViewInject(R.id.btn_notice)
	private TextView btn_notice;
	@ViewInject(R.id.connect_hall)
	private Button connect_hall;
	@ViewInject(R.id.tv_order_desc)
	private TextView tv_order_desc;
	@ViewInject(R.id.tv_order_notice)
	private TextView tv_order_notice;
	@ViewInject(R.id.order_list)
	private NoScrollListView order_list;
	@ViewInject(R.id.rl_order_desc)
	private LinearLayout rl_order_desc;
	/**
	 * Starts true, and every setViews call toggles it through showorderDetail, so after the first
	 * load the detail section is hidden and each later load flips it again.
	 */
	private boolean isShow = true;
	
	private String orderKey;
	private OrderListAdapter adapter;
	/**
	 * This same list object backs the adapter; setViews clears and refills it in place, and the
	 * pay branch builds its title and description from it.
	 */
	public List<FoodCartBean> currentCarts = new ArrayList<FoodCartBean>();
	
	private Gson gson = new Gson();

	@ViewInject(R.id.iv_hall_pic)
	private ImageView iv_hall_pic;
	@ViewInject(R.id.tv_all_price)
	private TextView tv_all_price;
	@ViewInject(R.id.tv_actual_price)
	private TextView tv_actual_price;
	@ViewInject(R.id.tv_down_time)
	private TextView tv_down_time;
	BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	/**
	 * Read from the "isOrder" intent extra; isSeller returns it, and it selects the seller
	 * branches in the click handler and in checkOrderStatus.
	 */
	private boolean isOrder = false;//是否以商家身份查看订单
	@ViewInject(R.id.order_remark)
	private TextView order_remark;
	@ViewInject(R.id.order_name)
	private TextView order_name;
	@ViewInject(R.id.order_phone)
	private TextView order_phone;
	/**
	 * Status code as a string; it stays "0" until an order is loaded, is then taken from the
	 * server order in setViews, and is overwritten locally by each action's success callback.
	 */
	private String status = "0";//订单状态
	private Foodorders foodOrder;
	String orderphone = "";

	public OrderDetailPage(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		MyLog.i("SettingPage_initView");
		// The cast requires the hosting context to be an OrderDetailActivity; any other context
		// throws ClassCastException here.
		mActivity = (OrderDetailActivity) context;
		View view = inflater.inflate(R.layout.page_order_detail, null);
		// Fills every @ViewInject field from the inflated layout, so it must run before any of
		// those views is touched.
		ViewUtils.inject(this, view);
		bitmapUtils = new BitmapUtils(mActivity);
		httpUtils = new HttpUtils();
		return view;
	}
	
	@Override
	public void initData() {
		// orderKey is read first, but it is replaced by the passed order's own key when a whole
		// order object arrives in the extras.
		orderKey = mActivity.getIntent().getStringExtra(
				"orderKey");
		isOrder = mActivity.getIntent().getExtras().getBoolean("isOrder");
		foodOrder = (Foodorders)mActivity.getIntent().getExtras().getSerializable("foodOrder");
		// The adapter is bound to the still-empty currentCarts so that setViews can later refill
		// the same list and just notify it.
		adapter = new OrderListAdapter(context,currentCarts);
		order_list.setAdapter(adapter);
		
		// A passed order is rendered at once without a request; only a bare key leads to a network
		// fetch.
		if(foodOrder != null){
			orderKey = foodOrder.getOrderkey();
			setViews(foodOrder);
		}else{
			//没有值时获取详情
			getFoodOrderDetail();
		}
		
		btn_notice.setOnClickListener(new MyOnClickListener());
		connect_hall.setOnClickListener(new MyOnClickListener());
		tv_order_desc.setOnClickListener(new MyOnClickListener());
		tv_order_notice.setOnClickListener(new MyOnClickListener());
		isLoadSuccess = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//判断登录之后是否动态获取数据
		if(Constant.IS_LOGIN_CHANGE && !TextUtils.isEmpty(orderKey)){
			getFoodOrderDetail();
			Constant.IS_LOGIN_CHANGE = false;
		}
	}
	
	/**
	 * One listener class dispatches on the view id; each view gets its own instance, but all of
	 * them read and write the page's shared fields.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.actionBar_right:
				getFoodOrderDetail();
				break;
			case R.id.tv_order_notice:
				// tv_order_notice acts as a cancel button only while the order awaits payment; in
				// every other status it is just a label and clicks do nothing.
				if("0".equals(status)){//待支付时才是取消订单按钮
					cancleNoPayOrder();
					Constant.IS_ORDER_CHANGE = true;
				}
				break;
			case R.id.btn_notice:
				if(foodOrder != null){
					// btn_notice means different things by role and status: for the seller "1"
					// accepts and "2" starts delivery; for the buyer "0" pays, "1" refunds when
					// paymode is "1" and otherwise cancels, and "3" confirms receipt.
					if(isSeller()){
						//是商家
						if("1".equals(status)){//点击立即接单
							acceptOrder();
						}else if("2".equals(status)){//点击开始配送
							deliveryOrder();
						}
					}else{
						if("0".equals(status)){//待支付,前往支付
							String title = "";
							// currentCarts must hold at least one item here; for items A and B the
							// title becomes "智汇点餐-A 等", and for a single item A it is "智汇点餐-A".
							if(currentCarts.size() > 1){
								title = "智汇点餐-"+currentCarts.get(0).getName()+" 等";
							}else{
								title = "智汇点餐-"+currentCarts.get(0).getName();
							}
							String content = "";
							for(FoodCartBean food : currentCarts){
								content += food.getName() + " , ";
							}
							//去掉最后一个" ,"
							content = content.substring(0,content.length()-2);
							payOrder(foodOrder.getOrderkey(),foodOrder.getShopid(),title, content, foodOrder.getCashtotal());
						}else if("1".equals(status)){//待接单
							if("1".equals(foodOrder.getPaymode())){//已支付，但未收到餐
								refundOrder();//退款
							}else{
								cancleNoPayOrder();//取消订单
							}
						}else if("3".equals(status)){//正在配送中
							finishOrder();
						}
					}
					// Raised as soon as the click is handled, before any request has answered, and
					// whether or not an action was chosen for the current status.
					Constant.IS_ORDER_CHANGE = true;
				}
				break;
			case R.id.tv_order_desc:
				showorderDetail();
				break;
			case R.id.connect_hall:
				// The shop's phone is dialled only when the loaded order carries a shop object.
				if(foodOrder != null && foodOrder.getShop() != null){
					CommonUtil.callPhone(context, foodOrder.getShop().getTelephone());
				}
				break;
			}
		}
	}
	
	/**
	 * 查询订单详情(FoodOrder)
	 */
	public void getFoodOrderDetail(){
		// The loading HUD is dismissed in onResponseSuccess and replaced by a message in
		// onResponseFail.
		SimpleHUD.showLoadingMessage(context, "努力加载中...", true);
		// userid and orderKey go into the URL query, so orderKey must already be set from the
		// intent or from a passed order.
		String url = "http://oms.foodorder.example/order_web/app/food/order/getFoodOrder.json?userid=" + MyApplication.userInfo.getUserid()
				+ "&orderkey=" + orderKey;
		DataUtil.requestPost(context, url, new DataUtil.OnRequestPostListener() {
			
			@Override
			public void onResponseSuccess(String result) {
				SimpleHUD.dismiss();
				parseJson(result);
			}

			@Override
			public void onResponseServerFail(String serverCode, String serverMsg) {
				
			}

			@Override
			public void onResponseFail(VolleyError error) {
				MyLog.e("error"+error.getMessage());
				SimpleHUD.showInfoMessage(context, "数据加载失败...");
			}

			@Override
			public void noNetwork() {
				
			}
		});
	}
	
	/**
	 * Expects the order wrapped in a ValidateEntity envelope.
	 */
	protected void parseJson(String json) {
		ValidateEntity<Foodorders> mFoodorders = gson
				.fromJson(
						json,
						new TypeToken<ValidateEntity<Foodorders>>() {
						}.getType());
		// foodOrder is replaced even when the entity is null; that leaves the pay, accept and call
		// actions inert until a later load, while the screen keeps its old content.
		foodOrder = mFoodorders.getEntity();
		if(foodOrder != null){
			setViews(foodOrder);
		}
	}

	/**
	 * 支付宝支付
	 * @param orderkey
	 * @param shopid
	 * @param title
	 * @param content
	 * @param money
	 */
	public void payOrder(final String orderkey,final String shopid,String title,String content,String money){
		// PayUtil runs the payment; only its success result is forwarded to the server, together
		// with the order key and shop id captured by the final parameters.
		MyLog.i("title : " + title + " content : " +content + " money : "+ money);
		new PayUtil(mActivity, orderkey,title, content, money, new PayUtil.onPayListener() {
			
			@Override
			public void OnSuccess(String result) {
				MyLog.i("付款成功");
				changePayStatusXutil(orderkey, result, shopid);
			}
			
			@Override
			public void OnFail(String error) {
				
			}
		});
	}
	
	/**
	 * 付款成功后改变订单支付状态
	 * @param orderkey
	 * @param result  ：支付宝返回结果
	 */
	public void changePayStatusXutil(String orderkey,String result,String shopid){
		// Reports a finished payment: the session cookie, userid, shopid, orderkey and the raw
		// payment result are sent as query parameters of a POST.
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader("Cookie", "JSESSIONID="+MyApplication.userInfo.getSessionid());
		requestParams.addQueryStringParameter("userid", MyApplication.userInfo.getUserid());
		requestParams.addQueryStringParameter("shopid", shopid);
		requestParams.addQueryStringParameter("orderkey", orderkey);
		requestParams.addQueryStringParameter("alipayParameter", result);
		String url = "https://oms.foodorder.example/order_web/app/food/order/paymentOrder.json";
		// The expiry is set on the shared HttpUtils instance, so the value from the most recent
		// call, 15 s here or 20 s in acceptOrder, applies to whichever request goes next.
		httpUtils.configCurrentHttpCacheExpiry(1000 * 15);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e("error " + error.getMessage() + " : " + msg);
				SimpleHUD.showInfoMessage(context, "操作失败...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if(UtilJSON.parseCode(result)){
					MyLog.i("修改订单支付状态成功");
					// The order becomes "1" (paid, awaiting acceptance) locally; the order itself
					// is not refetched.
					status = "1";
					checkOrderStatus(status);
				}else{
					String code = UtilJSON.parseResult(result, "code");
					// Server codes map to messages: 500 shows a fixed server-error text, 400 shows
					// the server's msg, 414 shows msg and also clears the login flag and opens the
					// login screen, and any other code shows a generic network message.
					if ("500".equals(code)) {
						CommonUtil.showToast(context,"500服务器，网络异常！");
					} else if ("400".equals(code)) {
						CommonUtil.showToast(context, UtilJSON.parseResult(result, "msg"));
					} else if ("414".equals(code)) {
						CommonUtil.showToast(context, UtilJSON.parseResult(result, "msg"));
						MyApplication.isLogined = false;
						DataUtil.turnToLogin(context);
					}else{
						CommonUtil.showToast(context,"网络异常！");
					}
				}
			}
		});
	}
	
	/**** 展开／隐藏订单详情 ****/
	public void showorderDetail() {
		// Each call flips visibility, so two calls restore the previous state.
		isShow = !isShow;
		if (isShow) {
			rl_order_desc.setVisibility(View.VISIBLE);
		} else {
			rl_order_desc.setVisibility(View.GONE);
		}
	}
	
	/**** 取消订单接口 ****/
	public void cancleNoPayOrder() {
		// Used both for unpaid orders and for buyer orders in status "1" that are not paid online;
		// the current status is sent along, and on success the order becomes "5" (cancelled by the
		// user).
		SimpleHUD.showLoadingMessage(context, "操作中....", true);
		String url = "http://oms.foodorder.example/order_web/app/food/order/cancelUserOreder.json";
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addQueryStringParameter("userid", MyApplication.userInfo.getUserid());
		requestParams.addQueryStringParameter("orderkey", orderKey);
		requestParams.addQueryStringParameter("status", status);
		
		DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST, requestParams, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String response) {
				status = "5";
				SimpleHUD.dismiss();
				checkOrderStatus(status);
				SimpleHUD.showSuccessMessage(context, "操作成功!");
			}
			
			@Override
			public void onResponseServerFail(String serverCode, String serverMsg) {
				// A server-side refusal is reported as a changed order state and asks the user to
				// refresh.
				SimpleHUD.showInfoMessage(context, "订单状态已改变，请刷新重试");
			}

			@Override
			public void onResponseFail(HttpException error, String msg) {
				CommonUtil.showToast(context, "网络异常！");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "网络异常！");
			}
		});
	}
	
	/**
	 * 申请退款
	 */
	public void refundOrder(){
		// Requests a refund of the order's cashtotal; on success the local status becomes "9"
		// (refund in progress).
		SimpleHUD.showLoadingMessage(context, "申请退款中....", true);
		String url = "http://oms.foodorder.example/order_web/app/food/order/refundUserOrder.json";
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addQueryStringParameter("userid", MyApplication.userInfo.getUserid());
		requestParams.addQueryStringParameter("orderkey", orderKey);
		requestParams.addQueryStringParameter("cashtotal", foodOrder.getCashtotal());
		DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST, requestParams, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String response) {
				status = "9";
				SimpleHUD.dismiss();
				checkOrderStatus(status);
				SimpleHUD.showSuccessMessage(context, "操作成功!");
			}
			
			@Override
			public void onResponseServerFail(String serverCode, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
			}

			@Override
			public void onResponseFail(HttpException error, String msg) {
				CommonUtil.showToast(context, "网络异常！");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "网络异常！");
			}
		});
	}
	
	/**** 商家接单（http方式） ****/
	public void acceptOrder() {
		// The seller's accept goes straight through HttpUtils with the session cookie instead of
		// DataUtil; on success the order becomes "2" (accepted, awaiting delivery).
		SimpleHUD.showLoadingMessage(context, "操作中....", true);
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader("Cookie", "JSESSIONID="+MyApplication.userInfo.getSessionid());
		requestParams.addQueryStringParameter("shopid", foodOrder.getShopid());
		requestParams.addQueryStringParameter("orderkey", orderKey);
		requestParams.addQueryStringParameter("userid", MyApplication.userInfo.getUserid());
		String url = "http://oms.foodorder.example/order_web/app/food/order/sellerAcceptOrder.json";
		httpUtils.configCurrentHttpCacheExpiry(1000 * 20);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e("error " + error.getMessage() + " : " + msg);
				SimpleHUD.showInfoMessage(context, "操作失败...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				MyLog.e("response : " + json);
				if(UtilJSON.parseCode(json)){
					status = "2";
					SimpleHUD.dismiss();
					checkOrderStatus(status);
					SimpleHUD.showSuccessMessage(context, "操作成功!");
				}else{
					// Failure codes are handled exactly as in changePayStatusXutil.
					String code = UtilJSON.parseResult(json, "code");
					if ("500".equals(code)) {
						CommonUtil.showToast(context,"500服务器，网络异常！");
					} else if ("400".equals(code)) {
						CommonUtil.showToast(context, UtilJSON.parseResult(json, "msg"));
					} else if ("414".equals(code)) {
						CommonUtil.showToast(context, UtilJSON.parseResult(json, "msg"));
						MyApplication.isLogined = false;
						DataUtil.turnToLogin(context);
					}else{
						CommonUtil.showToast(context,"网络异常！");
					}
				}
			}
		});
		// send is asynchronous, so this log line runs before either callback.
		MyLog.i("json---->" + url);
	}
	
	/**
	 * 发起配送
	 */
	public void deliveryOrder(){
		// Only orderkey and shopid are sent; on success the order becomes "3" (being delivered).
		SimpleHUD.showLoadingMessage(context, "操作中....", true);
		String url = "http://oms.foodorder.example/order_web/app/food/order/sellerDeliveryOrder.json";
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addQueryStringParameter("orderkey", orderKey);
		requestParams.addQueryStringParameter("shopid", foodOrder.getShopid());
		DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST, requestParams, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String response) {
				status = "3";
				SimpleHUD.dismiss();
				checkOrderStatus(status);
				SimpleHUD.showSuccessMessage(context, "操作成功!");
			}
			
			@Override
			public void onResponseServerFail(String serverCode, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
			}

			@Override
			public void onResponseFail(HttpException error, String msg) {
				CommonUtil.showToast(context, "网络异常！");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "网络异常！");
			}
		});
	}
	
	/**
	 * 完成订单，确认收到餐
	 */
	public void finishOrder(){
		// The buyer confirms receipt; on success the order becomes "4" (finished).
		SimpleHUD.showLoadingMessage(context, "操作中....", true);
		String url = "http://oms.foodorder.example/order_web/app/food/order/finishUserOrder.json";
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addQueryStringParameter("userid", MyApplication.userInfo.getUserid());
		requestParams.addQueryStringParameter("orderkey", orderKey);
		requestParams.addQueryStringParameter("shopid", foodOrder.getShopid());
		DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST, requestParams, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String response) {
				status = "4";
				SimpleHUD.dismiss();
				checkOrderStatus(status);
				SimpleHUD.showSuccessMessage(context, "操作成功!");
			}
			
			@Override
			public void onResponseServerFail(String serverCode, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
			}

			@Override
			public void onResponseFail(HttpException error, String msg) {
				CommonUtil.showToast(context, "网络异常！");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "网络异常！");
			}
		});
	}
	
	/**
	 * 根据订单状态填充控件文字
	 * @param status
	 */
	public void checkOrderStatus(String status){
		// The parameter shadows the field, and callers pass the field. The method only changes
		// texts and visibility and never restores a view it hid, so connect_hall, once hidden for
		// a seller, stays hidden. Statuses "2" and "3" leave tv_down_time as setViews left it, "6"
		// changes nothing, and any other code, including null, falls to the final branch and shows
		// the finished text.
		MyLog.i("status : " + status + " isSeller :" + isSeller());
		if("0".equals(status)){//0：待支付
			tv_order_notice.setText("取消订单");
			tv_order_notice.setTextColor(mActivity.getResources().getColor(R.color.white));
			tv_order_notice.setBackgroundResource(R.drawable.btn_orange_press_selector);
			btn_notice.setVisibility(View.VISIBLE);
			btn_notice.setText("去付款");
			tv_down_time.setVisibility(View.GONE);
		}else if("1".equals(status)){//1：已付款，待接单
			if(isSeller()){//是商家
				btn_notice.setText("立即接单");
				connect_hall.setVisibility(View.GONE);
				tv_order_notice.setText("等待餐厅接单");
			}else{//是用户
				tv_order_notice.setTextColor(mActivity.getResources().getColor(R.color.black_l));
				tv_order_notice.setBackgroundResource(R.color.transparent);
				tv_order_notice.setText("等待餐厅接单");
				btn_notice.setText("取消订单");
			}
			btn_notice.setVisibility(View.VISIBLE);
			tv_down_time.setVisibility(View.GONE);
		}else if("2".equals(status)){//2：已接单，待配送
			if(isSeller()){//是商家
				btn_notice.setVisibility(View.VISIBLE);
				tv_order_notice.setText("餐厅已接单");
				btn_notice.setText("开始配送");
				connect_hall.setVisibility(View.GONE);
			}else{//是用户
				tv_order_notice.setText("餐厅已接单");
				btn_notice.setVisibility(View.GONE);
			}
		}else if("3".equals(status)){//3:正在配送中，待收货
			if(isSeller()){//是商家
				tv_order_notice.setText("正在配送中");
				btn_notice.setVisibility(View.GONE);
				connect_hall.setVisibility(View.GONE);
			}else{//是用户
				tv_order_notice.setText("正在配送中");
				btn_notice.setText("确认收餐");
				btn_notice.setVisibility(View.VISIBLE);
			}
		}else if("4".equals(status)){//4:完成
			if(isSeller()){//是商家
				connect_hall.setVisibility(View.GONE);
				btn_notice.setVisibility(View.GONE);
				tv_order_notice.setText("完成订单");
			}
			// Runs for both roles, so the seller branch above only adds hiding connect_hall.
			tv_order_notice.setText("完成订单");
			btn_notice.setVisibility(View.GONE);
			tv_down_time.setVisibility(View.GONE);
		}else if("5".equals(status)){//5:用户取消
			if(isSeller()){//是商家
				connect_hall.setVisibility(View.GONE);
				tv_order_notice.setText("用户取消订单");
			}else{//是用户
				tv_order_notice.setTextColor(mActivity.getResources().getColor(R.color.black_l));
				tv_order_notice.setBackgroundResource(R.color.transparent);
				tv_order_notice.setText("取消订单");
				btn_notice.setVisibility(View.GONE);
			}
			tv_down_time.setVisibility(View.GONE);
		}else if("6".equals(status)){//6:不改变界面
			
		}else if("7".equals(status)){//7:退款结束
			if(isSeller()){//是商家
				connect_hall.setVisibility(View.GONE);
				tv_order_notice.setText("用户取消订单");
			}else{//是用户
				tv_order_notice.setText("退款成功");
				btn_notice.setVisibility(View.GONE);
			}
			tv_down_time.setVisibility(View.GONE);
		}else if("9".equals(status)){//9:退款中
			tv_order_notice.setText("订单取消，退款中");
			btn_notice.setVisibility(View.GONE);
			tv_down_time.setVisibility(View.GONE);
		}else{
			tv_order_notice.setText("完成订单");
			btn_notice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Item rows come from the parameter and every other field from the foodOrder field; both
	 * callers pass the field itself, so the two are the same object.
	 */
	public void setViews(Foodorders foodorder){
		List<Orderdetail> orderdetails = foodorder.getOrderdetails();
		currentCarts.clear();
		if(orderdetails != null){
			for(Orderdetail orderdetail : orderdetails){
				FoodCartBean cart = new FoodCartBean();
				// Price and count arrive as strings, e.g. "12.5" becomes 12.5f and "2" becomes 2;
				// a non-numeric value throws NumberFormatException and stops the rendering.
				cart.setName(orderdetail.getFoods().getFoodname());
				cart.setPrice(Float.parseFloat(orderdetail.getFoods().getPrice()));
				cart.setNumber(Integer.parseInt(orderdetail.getNumber()));
				currentCarts.add(cart);
			}
			adapter.setMlist(currentCarts);
			adapter.notifyDataSetChanged();
		}
		String order_id_s = String.format(mActivity.getString(R.string.order_id), foodOrder.getOrderkey());
		String order_time_s = String.format(mActivity.getString(R.string.order_time), foodOrder.getCreatetime());
		// Paymode "1" is shown as online payment and any other value as payment on delivery.
		String order_pay_s = String.format(mActivity.getString(R.string.order_pay), foodOrder.getPaymode().equals("1") ? "在线支付" : "餐到付款");
		String order_send_time_s = String.format(mActivity.getString(R.string.order_send_time), foodOrder.getDeliverytime());
		
		String order_address_s = "";
		String order_name_s = "";
		if(foodOrder.getLocation() != null){
			order_address_s = String.format(mActivity.getString(R.string.order_address), foodOrder.getLocation().getAddress());
			// orderphone is a field and is not reset here, so an order without a location keeps
			// the phone text from the previous render.
			orderphone = String.format(mActivity.getString(R.string.order_phone), foodOrder.getLocation().getPhone());
			order_name_s = String.format(mActivity.getString(R.string.order_name), foodOrder.getLocation().getName());
		}
		order_id.setText(order_id_s);
		order_time.setText(order_time_s);
		order_address.setText(order_address_s);
		order_name.setText(order_name_s);
		order_phone.setText(orderphone);
		order_pay.setText(order_pay_s);
		order_send_time.setText(order_send_time_s);
		// An empty remark is shown as "无"; a null remark is passed through unchanged.
		order_remark.setText("".equals(foodOrder.getRemark())?"无":foodOrder.getRemark());
		
		// The prices are compared as strings: "30" and "30" show a single price, while "30" and
		// "25" show ￥30 struck through next to an actual ￥25; "30" against "30.0" also counts as
		// different.
		if(TextUtils.equals(foodOrder.getCashtotal(), foodOrder.getCashbefore())){
			tv_actual_price.setText("￥" + foodOrder.getCashbefore());
			tv_all_price.setVisibility(View.GONE);
		}else{
			tv_all_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			tv_all_price.setText("￥" + foodOrder.getCashbefore());
			tv_actual_price.setText("￥" + foodOrder.getCashtotal());
		}
		//图片
		if(foodOrder.getShop() != null){
			bitmapUtils.display(iv_hall_pic, foodOrder.getShop().getSmalllogo());
		}
		
		//不为空的时候,倒计时
		String timeString = foodorder.getFinishtime();
		MyLog.i("timeString : " + timeString);
		if(!TextUtils.isEmpty(timeString)){
			try {
				Date finishDate = TimeUtil.dateFormat0.parse(timeString);
				long endTime = finishDate.getTime();
				long startTime = System.currentTimeMillis();
				long midtime = endTime - startTime;
				if(midtime > 0){
					String down_time = String.format(mActivity.getString(R.string.down_time_notice), Utils.formatTime(midtime));
					tv_down_time.setText(down_time);
					tv_down_time.setVisibility(View.VISIBLE);
				}else{
					tv_down_time.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			tv_down_time.setVisibility(View.GONE);
		}
		
		// Toggles the detail section on every render, see isShow.
		showorderDetail();
		// Status is taken from the order only after all views are filled, and checkOrderStatus
		// then applies it to the buttons.
		status = foodOrder.getStatus();
		checkOrderStatus(status);
	}

	@Override
	protected void processClick(View v) {
		
	}
	
	/**
	 * The role comes only from the intent flag, not from the logged-in user's data.
	 */
	public boolean isSeller(){
		return isOrder;
	}
}
