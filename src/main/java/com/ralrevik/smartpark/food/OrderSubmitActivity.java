/*
 * Runs the checkout screen for a food order. It takes cart items and prices from its intent and
 * shows the priced item list. It loads the user's addresses and lets the user choose an address, a
 * delivery slot, a payment mode and a note. Submitting posts the order; payment mode 1 first runs
 * payment and records it on the server, then the order detail screen opens. The fields tie the
 * steps together: loadAddressData and onActivityResult fill locationId, checkInputEnable copies
 * time and note from the views, submitOrderXutils stores the returned foodOrder, and
 * turnToActivity hands that order on and closes the screen. A phone-verification dialog with a
 * button countdown, driven by handler messages with what 11, is also built here.
 */
package com.ralrevik.smartpark.food;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.fun.dialog.ActionSheetDialog;
import com.welvenix.flduilibrary.fun.dialog.SheetItem;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.util.TimeUtil;
import com.welvenix.flduilibrary.view.NoScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.ralrevik.smartpark.adapter.PayListAdapter;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.FoodAddress;
import com.ralrevik.smartpark.bean.FoodCartBean;
import com.ralrevik.smartpark.bean.Foodorders;
import com.ralrevik.smartpark.bean.Locations;
import com.ralrevik.smartpark.bean.PayWay;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.setting.AddressActivity;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;
import com.ralrevik.smartpark.util.PayUtil;
import com.ralrevik.smartpark.util.UtilJSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交订单
 */
public class OrderSubmitActivity extends BaseActivity {
    @ViewInject(R.id.order_meal_list)
    private NoScrollListView  order_meal_list;
    @ViewInject(R.id.order_total_count)
    private TextView order_total_count;
    @ViewInject(R.id.order_catual_count)
    private TextView order_catual_count;
    @ViewInject(R.id.order_time)
    private TextView order_time;
    @ViewInject(R.id.order_pay)
    private TextView order_pay;
    @ViewInject(R.id.order_submit)
    private Button order_submit;
    @ViewInject(R.id.rl_order_count)
    private RelativeLayout rl_order_count;
    @ViewInject(R.id.rl_order_time)
    private RelativeLayout rl_order_time;
    @ViewInject(R.id.rl_order_notice)
    private RelativeLayout rl_order_notice;
    @ViewInject(R.id.rl_order_pay)
    private RelativeLayout rl_order_pay;
    @ViewInject(R.id.order_pay_list)
    private NoScrollListView order_pay_list;

    /**
     * Order returned by the create call; null until a submit succeeds. It is the object passed to
     * the detail screen, and its status is set to "1" once payment is recorded.
     */
    private Foodorders foodOrder;

    // 收货人信息
    @ViewInject(R.id.rl_address)
    private RelativeLayout  rl_address;
    @ViewInject(R.id.ll_address)
    private LinearLayout  ll_address;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_add_address)
    private TextView tv_add_address;
    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;
    /**
     * Set only from the address screen's result; locationId and the shown name, phone and address
     * are copied from it.
     */
    private FoodAddress foodAddress;

    private OrderListAdapter adapter;
    private PayListAdapter pAdapter;
    /**
     * Undiscounted total from the "count_price" extra, or 0 when the extra is absent; catual_price
     * is read the same way.
     */
    private float count_price = 0;
    private float catual_price = 0;
    /**
     * current_price is the amount handed to payment, set once in setViewsValue.
     */
    private float current_price = 0;

    /**
     * Starts true to match the meal list being visible; the rl_order_count click case flips it and
     * the list's visibility together.
     */
    private boolean is_show_order_list = true;
    /**
     * Cart entries from the intent. The submit methods skip the foodnumber parameters when this is
     * null, but the payment title code calls get(0), so that path needs at least one entry.
     */
    public List<FoodCartBean> currentCarts;
    /**
     * Starting value of countdown and the value handledMessage resets it to; the button label
     * shows it as seconds.
     */
    private final int ONE_MINITE = 10;

    /**
     * Only the value 1 sends the user to online payment after submit; any other value goes
     * straight to the detail screen. The pay list sets it to position + 1.
     */
    private int paymode_id = 1;//支付方式
    private String cid;
    /**
     * Id of the delivery address. It stays null until parseAddress or an address result sets it,
     * and checkInputEnable refuses to submit while it is empty.
     */
    private String locationId;
    /**
     * -2 marks that no address is chosen yet. It is sent to AddressActivity as "addressPos", and
     * parseAddress or onActivityResult replaces it with a list index.
     */
    private int currentPos = -2;//当前地址的位置
    /**
     * Created in initView and used only by changePayStatusXutil, which sets a cache expiry on it
     * before sending.
     */
    HttpUtils httpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; Android throws if
        // this call comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_food_oder_submit);
        initActionBar();
        initView();
        // setViewsValue must run after initView, because it uses the views that ViewUtils.inject
        // fills.
        setViewsValue();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        tittle.setText("提交订单");
    }

    @Override
    protected void initView() {
        // Fills every @ViewInject field from the layout; before this call those fields are null.
        ViewUtils.inject(this);
        httpUtils = new HttpUtils();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading HUD that a request left showing, so it does not outlive the screen.
        SimpleHUD.dismiss();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setViewsValue() {
        // getExtras() must be non-null here. The list is stored as a serializable extra and cast
        // without a check.
        currentCarts = (List<FoodCartBean>) getIntent().getExtras().get("currentCarts");
        count_price = getIntent().getFloatExtra("count_price", 0);
        catual_price = getIntent().getFloatExtra("catual_price", 0);
        cid = getIntent().getStringExtra("cid");

        rl_address.setOnClickListener(new MyOnClickListener());
        rl_order_time.setOnClickListener(new MyOnClickListener());
        rl_order_pay.setOnClickListener(new MyOnClickListener());
        order_submit.setOnClickListener(new MyOnClickListener());
        tv_add_address.setOnClickListener(new MyOnClickListener());
        rl_order_notice.setOnClickListener(new MyOnClickListener());

        // A catual_price other than the total is the discounted amount: the original price is
        // struck through and current_price becomes the discounted one. The full total means no
        // discount, so the original is charged and the struck-through view is hidden.
        if (catual_price!=count_price) {
            order_total_count.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中间横线
            order_total_count.setText("￥" + count_price);
            order_catual_count.setText("￥" + catual_price);
            current_price = catual_price;
        } else {
            order_total_count.setVisibility(View.GONE);
            order_catual_count.setText("￥" + count_price);
            current_price = count_price;
        }

        adapter = new OrderListAdapter(context, currentCarts);
        order_meal_list.setAdapter(adapter);

        // The default text is non-empty, so checkInputEnable's time check passes even when no slot
        // is picked, and this text is sent as deliverytime.
        order_time.setText("尽快送达");

        pAdapter = new PayListAdapter(context, DataUtil.getPayWays());
        order_pay_list.setAdapter(pAdapter);
        order_pay_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayWay payWay = (PayWay) pAdapter.getItem(position);
                pAdapter.setSelectedPosition(position);
                order_pay.setText(payWay.getTitle());
                // Rows map to 1-based modes: the first row gives 1 (online payment path) and the
                // second gives 2.
                paymode_id = position + 1;
                pAdapter.notifyDataSetChanged();
            }
        });
        // The address fetch starts last, after the listeners and adapters are set up, because
        // parseAddress writes into the injected address views.
        loadAddressData();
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

        // 地址选择返回
        if (resultCode == 10) {
            tv_add_address.setVisibility(View.GONE);
            ll_address.setVisibility(View.VISIBLE);
            foodAddress = (FoodAddress) data.getExtras().getSerializable("foodAddress");
            // Falls back to -2 (no address) when the result has no "position".
            currentPos = data.getExtras().getInt("position", -2);
            MyLog.i("foodAddress : " + foodAddress.getName() + " currentPos : " + currentPos);
            tv_name.setText(foodAddress.getName());
            tv_phone.setText(foodAddress.getPhone());
            tv_address.setText(foodAddress.getAddress());
            // Replaces the address id that parseAddress chose, so submit uses the picked address.
            locationId = foodAddress.getLocatioid();
        }
        // 备注编辑返回
        if (resultCode == 30) {
            tv_notice.setText(data.getExtras().getString("content"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示支付方式
     *
     * @return
     */
    public List<SheetItem> getPayWayList() {
        List<SheetItem> items = new ArrayList<>();
        // Each label becomes one sheet item; its listener captures the label so the tapped text
        // can be shown.
        final String[] payWays = {"在线支付", "餐到付款",};

        for (int i = 0; i < payWays.length; i++) {
            final String typeString = payWays[i];
            SheetItem item = new SheetItem(typeString,
                    ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            order_pay.setText(typeString);
                            // Stores the sheet's index exactly as it is passed in, unlike the pay
                            // list, which adds 1 to its position.
                            paymode_id = which;
                            MyLog.i("paymode_id : " + paymode_id);
                        }
                    });

            items.add(item);
        }
        return items;
    }

    /**
     * 获取点餐时间
     *
     * @return
     */
    public List<SheetItem> getOrderTimeList() {
        // The 50-minute lead before the first slot, the 15-minute slot length, and the 5-minute
        // minimum for a final short slot.
        long TIME = 50 * 60 * 1000;
        long MIN_15_TIME = 15 * 60 * 1000;
        long MIN_5_TIME = 5 * 60 * 1000;

        List<String> times = new ArrayList<>();
        List<SheetItem> items = new ArrayList<>();

        Long nowMill = System.currentTimeMillis();
        Long after50mTime = nowMill + TIME;
        // The calendar starts at the current moment, and the fields set below move it to
        // 21:00:00.000 today, the end of the last slot.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 21);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Long endMill = cal.getTimeInMillis();
        // MidMill is the span from the first possible delivery time to 21:00. z_num is the number
        // of whole 15-minute slots in it and y_num the minutes left over. If now is after 20:10
        // the span is negative: both values are then negative or zero and no full slot is added.
        Long MidMill = endMill - after50mTime;
        Long y_num = MidMill % MIN_15_TIME;
        int z_num = (int) (MidMill / MIN_15_TIME);
        MyLog.i("y_num : " + y_num + " z_num : " + z_num);

        MyLog.i("endMill : " + getmillTime(endMill));
        // Example: at 18:00 the first slot starts at 18:50 and the span is 130 min, so z_num is 8
        // and y_num is 10 min. That gives slots 18:50~19:05 up to 20:35~20:50.
        if (y_num == 0) {
            for (int i = 0; i < z_num; i++) {
                times.add(getmillTime(after50mTime + i * MIN_15_TIME) + "~" + getmillTime(after50mTime + (i + 1) * MIN_15_TIME));
            }
        } else {
            for (int i = 0; i < z_num; i++) {
                times.add(getmillTime(after50mTime + i * MIN_15_TIME) + "~" + getmillTime(after50mTime + (i + 1) * MIN_15_TIME));
            }
            // 剩余不足15分钟的时段至少5分钟才显示
            if ((endMill - (after50mTime + z_num * MIN_15_TIME)) >= MIN_5_TIME) {
                times.add(getmillTime(after50mTime + z_num * MIN_15_TIME) + "~" + getmillTime(endMill));
            }
        }
        // Tapping a slot only changes order_time's text; that text is what checkInputEnable copies
        // into time and what the submit methods send.
        for (final String string : times) {
            SheetItem item = new SheetItem(string,
                    ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            order_time.setText(string);
                        }
                    });

            items.add(item);
        }
        return items;
    }

    /**
     * 将毫秒数格式化为 HH:mm
     *
     * @param mill
     * @return
     */
    public String getmillTime(Long mill) {
        // Formats an epoch-millisecond value as hour:minute for the slot labels and the log.
        return TimeUtil.transferLongToDate("HH:mm", mill);
    }

    /**
     * 送餐时间和备注
     */
    String time;
    String note = "";


    /**
     * Posts the order through DataUtil.requestService. On success it stores foodOrder and flags
     * the order change. Payment mode 1 goes on to payOrder; any other mode opens the detail screen
     * at once.
     */
    public void submitOrderXutils() {
        SimpleHUD.showLoadingMessage(context, "正在提交订单...", true);
        RequestParams params = new RequestParams("UTF-8");
        params.addQueryStringParameter("userid", MyApplication.userInfo.getUserid());
        params.addQueryStringParameter("shopid", cid);
        params.addQueryStringParameter("locatioid", locationId);
        params.addQueryStringParameter("deliverytime", time);
        params.addQueryStringParameter("paymode", paymode_id + "");
        params.addQueryStringParameter("remark", note);
        // Each cart line becomes one indexed parameter. For example, food id 12 with quantity 2
        // gives foodnumber[12]=2.
        if (currentCarts != null) {
            for (FoodCartBean foodCartBean : currentCarts) {
                params.addQueryStringParameter("foodnumber[" + foodCartBean.getFoodId() + "]", foodCartBean.getNumber() + "");
            }
        }
        String createURL = "https://api.foodapp.example/app/food/order/createFoodOrder.json";

        DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params, new DataUtil.OnRequestServiceListener() {
            @Override
            public void onResponseSuccess(String response) {
                MyLog.i("订单提交成功");
                SimpleHUD.dismiss();
                // The response is a ValidateEntity envelope whose entity is the created order,
                // including the orderkey that payment needs.
                ValidateEntity<Foodorders> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<Foodorders>>() {
                }.getType());
                foodOrder = validateEntity.getEntity();
                Constant.IS_ORDER_CHANGE = true;
                if (paymode_id == 1) {
                    String title;
                    String content = "";
                    // With items "A" and "B" the title is the prefix plus "A 等"; with one item it
                    // is the prefix plus that item's name.
                    if (currentCarts.size() > 1) {
                        title = "智汇点餐-" + currentCarts.get(0).getName() + " 等";
                    } else {
                        title = "智汇点餐-" + currentCarts.get(0).getName();
                    }
                    for (FoodCartBean foodCartBean : currentCarts) {
                        content = content + foodCartBean.getName() + " , ";
                    }
                    // For items A and B, content builds up as "A , B , ". Cutting the last two
                    // characters leaves "A , B ". An empty cart list would make the length
                    // negative and throw here.
                    content = content.substring(0, content.length() - 2);
                    // The charged amount is current_price as text. For example, 25.5 becomes
                    // "25.5".
                    payOrder(foodOrder.getOrderkey(), title, content, current_price + "");
                } else {
                    turnToActivity();
                }

            }

            @Override
            public void onResponseFail(HttpException e, String s) {
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void noNetwork() {
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                CommonUtil.showToast(context, serverMsg);
            }

        });

    }
    /**
     * Volley-based variant of the create call, using DataUtil.requestPost and a map. It sends no
     * remark, always starts payment whatever paymode_id is, and closes the HUD after payOrder is
     * started.
     */
    public void submitOrder() {
        SimpleHUD.showLoadingMessage(context, "正在提交订单...", true);
        Map<String, String> map = new HashMap<>();
        map.put("userid", MyApplication.userInfo.getUserid());
        map.put("shopid", cid);
        map.put("locatioid", locationId);
        map.put("deliverytime", time);
        map.put("paymode", paymode_id + "");
        MyLog.i("shopid: " + cid + " locatioid :" + locationId + " deliverytime : " + time + " paymode : " + paymode_id);
        if (currentCarts != null) {
            for (FoodCartBean foodCartBean : currentCarts) {
                MyLog.i("foodCartBean.getFoodId() : " + foodCartBean.getFoodId() + "  foodCartBean.getNumber() "+foodCartBean.getNumber());
                map.put("foodnumber[" + foodCartBean.getFoodId() + "]", foodCartBean.getNumber() + "");
            }
        }
        String createURL = "https://api.foodapp.example/app/food/order/createFoodOrder.json";
        DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                MyLog.i("订单提交成功");
                ValidateEntity<Foodorders> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<Foodorders>>() {
                }.getType());
                foodOrder = validateEntity.getEntity();
                String title;
                String content = "";
                if (currentCarts.size() > 1) {
                    title = "智汇点餐-" + currentCarts.get(0).getName() + " 等";
                } else {
                    title = "智汇点餐-" + currentCarts.get(0).getName();
                }
                for (FoodCartBean foodCartBean : currentCarts) {
                    content = content + foodCartBean.getName() + " , ";
                }
                content = content.substring(0, content.length() - 2);
                payOrder(foodOrder.getOrderkey(), title, content, current_price + "");
                SimpleHUD.dismiss();
            }

            @Override
            public void onResponseFail(VolleyError error) {
                SimpleHUD.showInfoMessage(context, "提交订单失败");
            }

            @Override
            public void noNetwork() {
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                CommonUtil.showToast(context, serverMsg);
            }

        }, map);
    }

    /**
     * Starts payment through PayUtil. On success the payment result string is reported to the
     * server with changePayStatusXutil. On failure the detail screen opens directly and the order
     * keeps its status.
     */
    public void payOrder(final String orderkey, String title, String content, String money) {
        MyLog.i("title : " + title + " content : " + content + " money : " + money);
        new PayUtil(this, orderkey, title, content, money, new PayUtil.onPayListener() {
            @Override
            public void OnSuccess(String result) {
                MyLog.i("付款成功");
                changePayStatusXutil(orderkey, result);
            }

            @Override
            public void OnFail(String msg) {
                MyLog.e("付款失败");
                turnToActivity();
            }
        });
    }

    /**
     * Records payment on the server through the shared HttpUtils, passing orderkey and the payment
     * result. Both callbacks close the HUD, and every outcome except a failed server code leads to
     * turnToActivity.
     */
    public void changePayStatusXutil(final String orderkey, String result) {

        // mHandler shows the loading HUD for any message, so this message is what puts the loading
        // state on screen during the call.
        mHandler.sendEmptyMessage(0);

        RequestParams params = new RequestParams("UTF-8");
        // The session id goes in as a JSESSIONID cookie because this call bypasses DataUtil and
        // uses the HttpUtils instance directly.
        params.addHeader("Cookie", "JSESSIONID=" + MyApplication.userInfo.getSessionid());
        params.addQueryStringParameter("userid", MyApplication.userInfo.getUserid());
        params.addQueryStringParameter("shopid", cid);
        params.addQueryStringParameter("orderkey", orderkey);
        params.addQueryStringParameter("alipayParameter", result);

        String createURL = "https://api.foodapp.example/app/food/order/paymentOrder.json";

        //通过 HttpUtils配置网络缓存
        httpUtils.configCurrentHttpCacheExpiry(20 * 1000);
        httpUtils.send(HttpRequest.HttpMethod.POST, createURL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.e("error " + error.getMessage() + " : " + msg);
                // The order exists but its payment is not recorded: the detail screen shows it as
                // it stands, as after a failed payment, so the form is not submitted again.
                SimpleHUD.dismiss();
                CommonUtil.showToast(context, "网络访问异常");
                turnToActivity();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                SimpleHUD.dismiss();
                String response = arg0.result;
                // When UtilJSON.parseCode accepts the body, the payment is recorded. Otherwise the
                // "code" field picks the message.
                if (UtilJSON.parseCode(response)) {
                    MyLog.i("修改订单支付状态成功");
                    // Marks the local copy paid, so the order handed to the detail screen carries
                    // status "1".
                    foodOrder.setStatus("1");
                    turnToActivity();
                } else {
                    String code = UtilJSON.parseResult(response, "code");
                    // Code 414 also clears the logged-in flag and sends the user to the login
                    // screen. Codes 500 and 400 and any other failure only show a toast, and the
                    // user stays on this screen.
                    if ("500".equals(code)) {
                        CommonUtil.showToast(context, "500服务器，网络异常！");
                    } else if ("400".equals(code)) {
                        CommonUtil.showToast(context, UtilJSON.parseResult(response, "msg"));
                    } else if ("414".equals(code)) {
                        CommonUtil.showToast(context, UtilJSON.parseResult(response, "msg"));
                        MyApplication.isLogined = false;
                        DataUtil.turnToLogin(context);
                    } else {
                        CommonUtil.showToast(context, "网络异常！");
                    }
                }
            }
        });
    }
    /**
     * Volley-based variant of the payment record. On success it marks foodOrder paid and opens the
     * detail screen; a server failure code is ignored without a message.
     */
    public void changePayStatus(final String orderkey, String result) {
        SimpleHUD.showLoadingMessage(context, "...", true);
        Map<String, String> map = new HashMap<>();
        map.put("userid", MyApplication.userInfo.getUserid());
        map.put("shopid", cid);
        map.put("orderkey", orderkey);
        map.put("alipayParameter", result);
        MyLog.i("userid :" + MyApplication.userInfo.getUserid() + " orderkey: " + orderkey);
        MyLog.i("shopid :" + cid + " alipayParameter: " + result);
        String createURL = "https://api.foodapp.example/app/food/order/paymentOrder.json";
        DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                MyLog.i("修改订单支付状态成功");
                SimpleHUD.dismiss();
                foodOrder.setStatus("1");
                turnToActivity();
            }

            @Override
            public void onResponseFail(VolleyError error) {
                SimpleHUD.showInfoMessage(context, "操作失败");
            }

            @Override
            public void noNetwork() {
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {

            }

        }, map);
    }

    /**
     * 跳转订单详情
     */
    public void turnToActivity() {
        // Hands foodOrder to OrderDetailActivity with isOrder false. foodOrder must be set first,
        // so this screen calls it only after a successful create.
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("foodOrder", foodOrder);
        intent.putExtra("isOrder", false);
        startActivity(intent);
        // Finishing removes the checkout form from the back stack, so going back does not return
        // to an already submitted form.
        finish();
    }

    /**
     * Validates in order, time first and then address, showing the first problem as a centred
     * toast. It returns true only when both are present.
     */
    public boolean checkInputEnable() {
        boolean result = false;

        // Side effect: time and note are stored here and read later by the submit methods, so
        // validation must run before each submit.
        time = order_time.getText().toString().trim();
        note = tv_notice.getText().toString().trim();

        if (TextUtils.isEmpty(time)) {
            CommonUtil.showToastCenter(context, "送餐时间不能为空");
        } else if (TextUtils.isEmpty(locationId)) {
            CommonUtil.showToastCenter(context, "送餐地址不能为空");
        } else {
            result = true;
        }
        return result;
    }
    /**
     * The last fetched address list; parseAddress replaces it on each response.
     */
    private List<Locations> locations;
    private Gson gson = new Gson();
    public void loadAddressData() {
        SimpleHUD.showLoadingMessage(context, "正在加载中...", true);
        // Requests only the first page, with up to 10 addresses; user id and paging go in the
        // query string.
        String createURL = "https://api.foodapp.example/app/food/address/getAddressInfoList.json?userid=" + MyApplication.userInfo.getUserid() + "&pageSize=10&currentPage=1";
        DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                SimpleHUD.dismiss();
                parseAddress(response);
            }

            @Override
            public void onResponseFail(VolleyError error) {
                SimpleHUD.dismiss();
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {

            }

            @Override
            public void noNetwork() {

            }

        });
    }

    /**
     * Shows the address whose status is "3", or else the first one; an empty or null list shows
     * the add-address prompt. Example: statuses "1","3","1" select index 1, so currentPos becomes
     * 1.
     */
    private void parseAddress(String json) {
        ValidateEntity<List<Locations>> validateEntity = gson.fromJson(json, new TypeToken<ValidateEntity<List<Locations>>>() {
        }.getType());
        locations = validateEntity.getEntity();
        int pos = 0;
        if (locations != null && locations.size() > 0) {
            // All entries are scanned without stopping, so if several have status "3" the last one
            // is shown and used.
            for (Locations location : locations) {
                // 状态 "3" 为已选中的地址
                if ("3".equals(location.getStatus())) {
                    tv_add_address.setVisibility(View.GONE);
                    ll_address.setVisibility(View.VISIBLE);
                    tv_name.setText(location.getName());
                    tv_phone.setText(location.getPhone());
                    tv_address.setText(location.getAddress());
                    locationId = location.getLocatioid();
                    currentPos = pos;
                    isAddressSelected=true;
                }
                pos++;
            }
            // The fallback uses index 0 and sets currentPos to 0. isAddressSelected is assigned
            // nowhere but this method, so once true it stays true.
            if(!isAddressSelected){
                tv_add_address.setVisibility(View.GONE);
                ll_address.setVisibility(View.VISIBLE);
                tv_name.setText(locations.get(0).getName());
                tv_phone.setText(locations.get(0).getPhone());
                tv_address.setText(locations.get(0).getAddress());
                locationId = locations.get(0).getLocatioid();
                currentPos = 0;
            }

        } else {
            // With no addresses, locationId stays null, so checkInputEnable blocks submit until an
            // address comes back from AddressActivity.
            tv_add_address.setVisibility(View.VISIBLE);
            ll_address.setVisibility(View.GONE);
        }
    }
    private boolean isAddressSelected = false;


    /**
     * Each registered view gets its own instance, and the work is chosen by the view id.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both address views open AddressActivity with currentPos; the chosen address
                // comes back through onActivityResult with resultCode 10.
                case R.id.tv_add_address://列表为空跳转
                    Intent intent1 = new Intent(context, AddressActivity.class);
                    intent1.putExtra("addressPos", currentPos);
                    startActivityForResult(intent1, 0);
                    break;
                case R.id.rl_address:
                    Intent intent = new Intent(context, AddressActivity.class);
                    MyLog.e("currentPos : " + currentPos);
                    intent.putExtra("addressPos", currentPos);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.rl_order_count:
                    is_show_order_list = !is_show_order_list;
                    if (is_show_order_list) {
                        order_meal_list.setVisibility(View.VISIBLE);
                    } else {
                        order_meal_list.setVisibility(View.GONE);
                    }

                    break;
                case R.id.rl_order_time:

                    // The slot list is rebuilt from the current time each time the sheet opens.
                    // The sheet can't be dismissed by the back key or by touching outside it.
                    new ActionSheetDialog(context)
                            .builder()
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem(getOrderTimeList())
                            .show();
                    break;
                case R.id.rl_order_pay:
                    // is_showPayway starts false, so the first tap shows the pay list and the next
                    // one hides it.
                    is_showPayway = !is_showPayway;
                    if (is_showPayway) {
                        order_pay_list.setVisibility(View.VISIBLE);
                    } else {
                        order_pay_list.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_order_notice://备注信息
                    // The current note is passed in for editing; the edited text comes back with
                    // resultCode 30.
                    Intent intentnotice = new Intent(context, EditNoticeActivity.class);
                    intentnotice.putExtra("content",tv_notice.getText().toString().trim());
                    OrderSubmitActivity.this.startActivityForResult(intentnotice, 0);
                    break;
                case R.id.order_submit: //提交订单

                    // Nothing is sent unless validation passes and the user confirms; cancelling
                    // does nothing.
                    if(checkInputEnable()){
                        DialogUtil.showSimpleDialog(context, "确定提交订单？", new DialogUtil.DialogClickListener() {
                            @Override
                            public void onPositive() {
                                SimpleHUD.showLoadingMessage(context, "订单提交中....", true);
                                submitOrderXutils();
                            }
                            @Override
                            public void onNegative() {

                            }
                        });


                    }
                    break;
            }
        }
    }



    /**
     * 短信验证
     */

    private EditText et_phone_num;
    private EditText et_check_num;
    private Button btn_phone_submit;
    private Button btn_check_submit;


    /**
     * Builds the phone verification dialog. The phone button checks the number, greys the button
     * and posts message 11. The code button only checks that a code was entered.
     */
    public Dialog showMessageDialog(){

        View view = View.inflate(context, R.layout.dialog_food_send_message, null);
        et_phone_num = (EditText) view.findViewById(R.id.et_phone_num);
        et_check_num = (EditText) view.findViewById(R.id.et_check_num);
        btn_phone_submit = (Button) view.findViewById(R.id.btn_phone_submit);
        btn_check_submit = (Button) view.findViewById(R.id.btn_check_submit);

        final int width = getResources().getDisplayMetrics().widthPixels;// 窗口的宽度
        // The dialog is 95% of the screen width.
        Dialog dialog = DialogUtil.showDialog(context, view, width * 0.95f, 0.0f);

        // Drops any pending message 11 from an earlier dialog before the buttons are wired.
        mHandler.removeMessages(11);
        btn_phone_submit.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String phone = et_phone_num.getText().toString().trim();
                                                    if (TextUtils.isEmpty(phone)) {
                                                        CommonUtil.showToastCenter(context, "手机号不能为空!");
                                                    } else if (!CommonUtil.checkPhoneNum(phone)) {
                                                        CommonUtil.showToastCenter(context, "手机号无效!");
                                                    } else {
                                                        setBtnPhoneView(btn_phone_submit,true);
                                                        mHandler.sendEmptyMessage(11);
                                                    }
                                                }
                                            }
        );

        btn_check_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String check = et_check_num.getText().toString().trim();
                if (TextUtils.isEmpty(check)) {
                    CommonUtil.showToastCenter(context, "验证码不能为空!");
                }
            }
        });
        return dialog;
    }


    /**
     * Countdown length in seconds; it is restored to ONE_MINITE when the countdown ends.
     */
    int countdown = ONE_MINITE;

    /**
     * true shows the grey background while a countdown is running; false restores the orange one.
     */
    public void setBtnPhoneView(Button btn,boolean flag) {
        if (flag){
            btn.setBackgroundResource(R.drawable.btn_bg_grey);
        }else {
            btn.setBackgroundResource(R.drawable.btn_bg_orange);
        }

    }



    /**
     * Created when the activity is built, so it runs on the main thread. Every message it
     * receives, with any what, shows the loading HUD.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleHUD.showLoadingMessage(context, "加载中....", true);
        }
    };


    public boolean is_showPayway = false;

    @Override
    public void handledMessage(Message msg) {
        super.handledMessage(msg);
        switch (msg.what) {
            case 11://倒计时
                countdown--;
                if (countdown >= 0) {
                    btn_phone_submit.setText("已发送(" + countdown + "s)");
                    mHandler.sendEmptyMessageDelayed(11, 1000);
                } else {
                    countdown = ONE_MINITE;
                    btn_phone_submit.setText("获取验证码");
                    setBtnPhoneView(btn_phone_submit,false);
                    mHandler.removeMessages(11);
                }
                break;

        }
    }

}
