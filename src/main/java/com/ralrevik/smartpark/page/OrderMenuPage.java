/*
 * Builds the menu page of the meal-ordering screen: initData reads the shop from the host
 * activity's intent, wires the category list and the sticky-header dish list, then posts a request
 * for the shop's menu. The response is parsed into a category-to-dishes map and flattened into
 * lists held by OrderMealActivity (foodCartBeans with one foodTypes entry per dish, foodCounts per
 * category), plus this page's foodActualTypes; these lists back both adapters. Tapping a category
 * scrolls the dish list, and a header change re-selects the category, both by matching type names
 * across those lists. Cart totals live in the activity (count_num, count_price); this page reads
 * them to set the checkout button, apply shop discounts and pass the chosen dishes to
 * OrderSubmitActivity.
 */
package com.ralrevik.smartpark.page;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.AutoScrollTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.LoginActivity;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.FoodTypeAdapter;
import com.ralrevik.smartpark.adapter.OrderMealAdapter;
import com.ralrevik.smartpark.base.BasePage;
import com.ralrevik.smartpark.bean.DishInfo;
import com.ralrevik.smartpark.bean.FoodCartBean;
import com.ralrevik.smartpark.bean.Foods;
import com.ralrevik.smartpark.bean.Shopactivity;
import com.ralrevik.smartpark.bean.Shops;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.food.CartPopupWindows;
import com.ralrevik.smartpark.food.OrderMealActivity;
import com.ralrevik.smartpark.food.OrderSubmitActivity;
import com.ralrevik.smartpark.food.stickylistheaders.StickyListHeadersListView;
import com.ralrevik.smartpark.util.DataUtil;
import com.ralrevik.smartpark.util.SharedPreferencesMenager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 订餐页 菜单
 */
public class OrderMenuPage extends BasePage implements
        StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener {
    BitmapUtils bitmapUtils;

    /**
     * The same list object is reused by getCurrentCarts and handed to the cart popup, so clearing
     * it also empties what the popup was given.
     */
    public List<FoodCartBean> currentCarts = new ArrayList<FoodCartBean>();
    /**
     * One entry per category that has at least one dish, in map iteration order; the type list
     * adapter holds this exact list, so it must be cleared and refilled in place, never replaced.
     */
    public List<String> foodActualTypes = new ArrayList<String>(); // 当前餐厅的种类"解码"后
    /**
     * Created in setListener and shared with the cart popup callbacks; it updates order_cart and
     * order_num as dishes are added or removed.
     */
    public OrderMealAdapter mAdapter;

    // 使用XUtils获取控件
    @ViewInject(R.id.list_restaurant_detail)
    private StickyListHeadersListView stickyList; // 菜品listview
    @ViewInject(R.id.food_list_shipping_fee)
    public TextView order_cart; // 购物车提示文字
    @ViewInject(R.id.rl_order_cart)
    public RelativeLayout rl_order_cart; // 购物车布局
    @ViewInject(R.id.food_list_order_num)
    public TextView order_num; // 购物车商品件数
    @ViewInject(R.id.food_list_take_order_button)
    private TextView order_button; // 提交订单按钮
    @ViewInject(R.id.tv_autoScroll)
    private AutoScrollTextView tv_autoScroll; // 公告文字滚动
    @ViewInject(R.id.ll_notice)
    private RelativeLayout ll_notice;
    @ViewInject(R.id.list_type)
    private ListView list_type; // 菜品种类列表
    @ViewInject(R.id.restaurant_bottom)
    private LinearLayout restaurant_bottom;
    @ViewInject(R.id.no_data_notice)
    private TextView no_data_notice;

    private String restaurant_name;
    private String cid;
    private Shops shopInfo; // 商家信息
    private DishInfo dishInfo; //菜单信息
    Map<Object, List<Foods>> menuitems;
    private OrderMealActivity mActivity;
    /**
     * Stays true here, so sticky headers always fade while being pushed off screen.
     */
    private boolean fadeHeader = true;
    /**
     * Kept so a second tap on the cart bar does not open another popup while one is showing.
     */
    private CartPopupWindows popupWindows;
    private Gson gson = new Gson();
    private SharedPreferencesMenager sharedPreferencesMenager;
    /**
     * Set from the shop's tell flag by isShowBtn; anything except the string "false" means true.
     */
    private boolean isShow = true; //是否显示订单图标
    /**
     * Created when the notice text is tapped and dismissed by the close icon inside it.
     */
    private Dialog gonggaoDialog;
    private FoodTypeAdapter typeAdapter;

    public OrderMenuPage(Context context) {
        super(context);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        MyLog.i("OrderPage_initView");
        // The page only works inside OrderMealActivity; the cast fails for any other host. Most
        // shared state (cart lists, totals, tab buttons) is reached through this reference.
        mActivity = (OrderMealActivity) context;
        View view = inflater.inflate(R.layout.layout_page_order_menu,
                null);
        // Fills the @ViewInject fields from the inflated layout; every later method relies on
        // those fields being set.
        ViewUtils.inject(this, view);
        // Gives the activity the cart bar view so it can refer to it directly.
        mActivity.rl_order_cart = rl_order_cart;
        sharedPreferencesMenager = SharedPreferencesMenager.getInstance(mActivity);
        return view;
    }

    @Override
    public void initData() {

        bitmapUtils = new BitmapUtils(context);
        Intent intent = mActivity.getIntent();
        restaurant_name = intent.getStringExtra("name");
        cid = intent.getStringExtra("cid");
        // shopInfo is read without a null check by setListener and the notice code below, so the
        // intent must carry it.
        shopInfo = (Shops) intent.getSerializableExtra("shopInfo");
        //购物车布局
        order_num.setText("1");
        mActivity.setBarTitle(restaurant_name);
        mActivity.rb_menu.setTextColor(mActivity.getResources().getColor(R.color.text_red));
        mActivity.rb_hall.setTextColor(mActivity.getResources().getColor(R.color.black_l));//黑色
        // Must run before setBottomView, because isShowBtn inside it sets isShow, and before the
        // request, because parsing notifies the adapters created here.
        setListener();
        // setBottomView runs after this, so when isShow is false it hides the button this call may
        // have made visible.
        setOrderBtnView();
        setBottomView();
        getNetworkData(); // 获取网络数据，解析

        if (!TextUtils.isEmpty(shopInfo.getShopaffiche())) {
            ll_notice.setVisibility(View.VISIBLE);
            tv_autoScroll.initScrollTextView(mActivity.getWindowManager(), shopInfo.getShopaffiche());// 初始化滚动的通知内容
            tv_autoScroll.starScroll();// 开始滚动
            tv_autoScroll.setOnClickListener(this);
        } else {
            ll_notice.setVisibility(View.GONE);
        }

        restaurant_bottom.setOnClickListener(this);
        order_button.setOnClickListener(this);
    }

    private void getNetworkData() {
        getFoodInfoData(cid);
    }

    /**
     * @param flag 是否显示去点菜图标
     */
    public boolean isShowBtn(String flag) {
        MyLog.i("flag ： " + flag);
        // Only the exact string "false" turns the icon off; null, empty or any other value keeps
        // it on.
        if ("false".equals(flag)) {  //不显示图标
            isShow = false;
        } else {                    //显示图标 默认
            isShow = true;
        }
        return isShow;
    }

    public void getFoodInfoData(String shopid) {
        // The HUD is dismissed on success and on no network; on a failed request it is replaced by
        // an info message.
        SimpleHUD.showLoadingMessage(mActivity, "努力加载中...", true);
        String createURL = "http://api.example/web/app/food/dish/getfoodListInfos.json" +
                "?shopid=" +
                shopid;

        DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                SimpleHUD.dismiss();
                // The raw response is parsed first and only then cached to shared preferences.
                parseMenuJson(response);
                sharedPreferencesMenager.saveOrderMenu(response);
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                CommonUtil.showToast(context, serverMsg);
            }

            @Override
            public void onResponseFail(VolleyError error) {
                SimpleHUD.showInfoMessage(context, "数据加载失败...");
            }

            @Override
            public void noNetwork() {
                SimpleHUD.dismiss();
                CommonUtil.showToast(context, "无网络访问");
            }
        });

    }

    /**
     * 解析菜品数据
     */
    protected void parseMenuJson(String json) {
        // The TypeToken keeps the generic DishInfo type, so Gson builds the entity as a DishInfo
        // instead of a plain map.
        ValidateEntity<DishInfo> validateEntity = gson.fromJson(json, new TypeToken<ValidateEntity<DishInfo>>() {
        }.getType());
        dishInfo = validateEntity.getEntity();
        String isLove = dishInfo.getTell();
        // Only sets is_fav to true; a response without "true" leaves any earlier value in place.
        if ("true".equals(isLove)) {
            mActivity.is_fav = true;
        }
        MyLog.e("isLove : " + dishInfo.getTell() + " mActivity.is_fav :" + mActivity.is_fav);
        menuitems = dishInfo.getFoodmap();
        // Rebuilds the shared lists in place; the adapters see the change only after the notify
        // calls below.
        iteratorMap(menuitems);

        //当没有数据时，要显示可视化提示
        if (mActivity.foodCartBeans != null && mActivity.foodCartBeans.size() > 0) {
            no_data_notice.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            typeAdapter.notifyDataSetChanged();
        } else {
            no_data_notice.setVisibility(View.VISIBLE);
        }
        // isLoadSuccess is inherited from BasePage and marks that the menu has been loaded.
        isLoadSuccess = true;
    }

    /**
     * @param map 菜单map
     */
    public void iteratorMap(Map map) {
        // Flattens the menu map. For {"hot":[a,b], "cold":[c]} the result is foodActualTypes [hot,
        // cold], foodCounts [2, 1], foodCartBeans [a, b, c] and foodTypes [hot, hot, cold], so
        // foodTypes lines up index by index with foodCartBeans.
        Iterator iterator = map.entrySet().iterator();
        // All four lists are cleared first, so a reload replaces the menu instead of appending;
        // cart quantities chosen before the reload are lost.
        mActivity.foodCartBeans.clear();
        mActivity.foodTypes.clear();
        foodActualTypes.clear();
        mActivity.foodCounts.clear();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            List<Foods> foodInfos = (List<Foods>) entry.getValue();
            // Categories with a null or empty dish list are skipped entirely, so they get neither
            // a type entry nor a count.
            if (foodInfos != null && foodInfos.size() > 0) {
                // Keys are cast to String, so the map's keys must be strings.
                foodActualTypes.add((String) entry.getKey());
                mActivity.foodCounts.add(foodInfos.size());
                for (Foods foodInfo : foodInfos
                        ) {
                    FoodCartBean foodCartBean = new FoodCartBean();
                    foodCartBean.setFoodId(foodInfo.getFoodid());
                    foodCartBean.setName(foodInfo.getFoodname());
                    // The price arrives as a string; a value parseFloat cannot read throws and
                    // stops the whole parse.
                    foodCartBean.setPrice(Float.parseFloat(foodInfo.getPrice()));
                    foodCartBean.setNumber(0);
                    // The number was just set to 0, so the stored line total always starts at 0.
                    foodCartBean.setCountPrice(foodCartBean.getPrice() * foodCartBean.getNumber());
                    foodCartBean.setPhoto(foodInfo.getBigimage());
                    foodCartBean.setGrade(foodInfo.getGrade());
                    mActivity.foodCartBeans.add(foodCartBean);
                    mActivity.foodTypes.add((String) entry.getKey());
                }
            }

        }

    }

    /**
     * 获取当前点的菜品集合
     */
    private List<FoodCartBean> getCurrentCarts() {
        // Returns null, leaving currentCarts untouched, when the menu has no dishes; otherwise
        // returns the rebuilt shared list.
        if (mActivity.foodCartBeans != null && mActivity.foodCartBeans.size() > 0) {
            MyLog.i("foodCartBeans.size() : " + mActivity.foodCartBeans.size());
            currentCarts.clear();
            for (FoodCartBean foodCartBean : mActivity.foodCartBeans) {
                // Only dishes with a positive quantity count as ordered.
                if (foodCartBean.getNumber() > 0) {
                    currentCarts.add(foodCartBean);
                }
            }
            return currentCarts;
        }
        return null;
    }

    /**
     * 设置购物车下方布局
     */
    public void setBottomView() {
        if (isShow) {
            order_button.setVisibility(View.VISIBLE);
            order_cart.setText(R.string.food_cart_empty_notice);
        } else {
            order_button.setVisibility(View.GONE);
            order_cart.setText(R.string.food_cart_shop_null);
        }
    }

    /**
     * 该方法用于配置购物车提交按钮的状态
     */
    public void setOrderBtnView() {
        if (shopInfo != null) {
            order_button.setVisibility(View.VISIBLE);
            // An empty minimum order price counts as 0, so any total, even 0, enables checkout.
            int or_price = Integer.parseInt(shopInfo.getOriginprice().equals("") ? "0" : shopInfo.getOriginprice());
            // With a minimum of 20, a total of 20 enables checkout, while 19.5 keeps the button
            // disabled and shows the shortfall.
            if (mActivity.count_price >= or_price) {
                order_button.setEnabled(true);
                order_button.setText("去结算");
                order_button.setBackgroundResource(R.color.text_red);
            } else {
                if (mActivity.count_price == 0) {
                    // Nothing is in the cart yet, so the raw minimum from the shop is shown
                    // instead of a difference.
                    order_button.setText("￥" + shopInfo.getOriginprice() + "起送");
                } else {
                    // Shows the shortfall: minimum 20 with 15 in the cart displays "还差￥5.0起送".
                    order_button.setText("还差￥" + (or_price - mActivity.count_price) + "起送");
                }
                order_button.setEnabled(false);
                order_button.setBackgroundResource(R.color.transparent);
            }
        } else {
            order_button.setVisibility(View.GONE);
        }

    }

    private void setListener() {
        mAdapter = new OrderMealAdapter(mActivity, order_cart, order_num);
        MyLog.i("isShow : " + isShow);
        // isShowBtn stores the shop flag in isShow and returns it, so the adapter and
        // setBottomView agree on whether ordering is possible.
        mAdapter.setShow(isShowBtn(shopInfo.getTell()));
        // The adapter wraps foodActualTypes itself; iteratorMap fills that list later.
        list_type.setAdapter(typeAdapter = new FoodTypeAdapter(context, foodActualTypes));
        list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setSelectedPosition(position);
                typeAdapter.notifyDataSetChanged();
                // Finds the first dish of the tapped category. With foodTypes [hot, hot, cold],
                // tapping position 1 (cold) gives index 2, where the list scrolls to.
                int pos = mActivity.foodTypes.indexOf(foodActualTypes.get(position));
                stickyList.setSelection(pos);
                mAdapter.notifyDataSetInvalidated();
            }
        });
        stickyList.setOnHeaderClickListener(this);
        stickyList.setOnStickyHeaderChangedListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);
        // Rows are drawn under the sticky header, which lets a fading header show the rows beneath
        // it.
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(mAdapter);
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header,
                              int itemPosition, long headerId, boolean currentlySticky) {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
                                            View header, int offset) {
        if (fadeHeader && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Alpha falls as the header is pushed away: an offset of 20 on an 80-pixel-high header
            // gives 1 - 20/80 = 0.75. setAlpha needs Honeycomb, hence the version check.
            header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l,
                                      View header, int itemPosition, long headerId) {
        // Restores full opacity, since the new sticky header may be a view that was faded earlier.
        header.setAlpha(1);
        MyLog.i("itemPosition : " + itemPosition + "  foodTypes  " + mActivity.foodTypes.get(itemPosition));
        // The reverse of the category click: the dish position gives its type through foodTypes,
        // and indexOf finds that type's row in the category list.
        int pos = foodActualTypes.indexOf(mActivity.foodTypes.get(itemPosition));
        list_type.setSelection(pos);
        typeAdapter.setSelectedPosition(pos);
        typeAdapter.notifyDataSetInvalidated();
    }

    /**
     * 点击购物车清空按钮
     */
    public void clearCart() {
        currentCarts.clear();
        // The totals live in the activity, so they are reset there before the button and bar text
        // are recomputed from them.
        mActivity.count_num = 0;
        mActivity.count_price = 0;
        order_num.setVisibility(View.GONE);
        order_cart.setText(R.string.food_cart_empty_notice);
        // Every dish quantity is set back to 0 so getCurrentCarts and the adapter both see an
        // empty cart.
        for (FoodCartBean foodCartBean : mActivity.foodCartBeans) {
            foodCartBean.setNumber(0);
        }
        setOrderBtnView(); //恢复成起送费无优惠情况
        setBottomView();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 如果有优惠活动根据规则计算实际价格
     */
    public float getCatualPrice() {
        // Stays count_price, the full total, when no activity applies.
        float preferential = mActivity.count_price;
        if (shopInfo != null) {
            List<Shopactivity> shopactivities = shopInfo.getActivity();
            // A member discount returns at once when the user qualifies. For spend-and-save rules,
            // each rule starts again from count_price, so if several qualify the last one in the
            // list wins. For example, a total of 50 with a rule of 5 off at 40 gives 45.
            for (Shopactivity item : shopactivities) {
                if (TextUtils.equals(item.getActivityterm(), "2")) {  //会员优惠
                    // The member discount needs the user to be loaded in MyApplication; if the
                    // user does not qualify, the loop goes on to the other rules.
                    if (TextUtils.equals(MyApplication.userInfo.getIsorder(), "2")) {
                        preferential = mActivity.count_price -
                                Integer.parseInt(item.getDerateprice().equals("") ? "0" : item.getDerateprice());
                        return preferential;
                    }
                } else if (TextUtils.equals(item.getActivityterm(), "1")) { //满减
                    int attainprice = Integer.parseInt(item.getAttainprice().equals("") ? "0" : item.getAttainprice());
                    int derateprice = Integer.parseInt(item.getDerateprice().equals("") ? "0" : item.getDerateprice());
                    if (mActivity.count_price >= attainprice) {
                        preferential = mActivity.count_price - derateprice;
                    }
                }
            }

        }
        return preferential;
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.food_list_take_order_button:
                //结算中心
                if (MyApplication.isLogined) {   //已登录才能结算，未登录跳转登录
                    // The order screen gets the chosen dishes, the full total, the discounted
                    // total from getCatualPrice and the shop id.
                    Intent intent = new Intent(context, OrderSubmitActivity.class);
                    intent.putParcelableArrayListExtra("currentCarts", (ArrayList<? extends Parcelable>) getCurrentCarts());
                    intent.putExtra("count_price", mActivity.count_price);
                    intent.putExtra("catual_price", getCatualPrice());
                    intent.putExtra("cid", cid);
                    context.startActivity(intent);
                } else {
                    Intent intentLogin = new Intent(mActivity, LoginActivity.class);
                    // Request code 0 lets the host activity react when login returns.
                    mActivity.startActivityForResult(intentLogin, 0);
                }

                break;
            case R.id.im_close:
                // This id belongs to the close icon that getGongGaoView sets up, so it only
                // arrives while the notice dialog exists.
                gonggaoDialog.dismiss();
                break;
            case R.id.restaurant_bottom:
                // Called for its side effect of refilling currentCarts; the return value is not
                // needed here.
                getCurrentCarts();
                if (currentCarts != null && currentCarts.size() > 0) {
                    if (popupWindows != null && popupWindows.isShowing()) {
                        break;
                    } else {
                        // The popup shows the same currentCarts list; its plus and minus callbacks
                        // change quantities through the menu adapter by position in that list.
                        popupWindows = new CartPopupWindows(context, ll_notice, currentCarts
                                , new CartPopupWindows.OnEditCartListener() {

                            @Override
                            public void onReduct(int position) {
                                if (mAdapter != null) {
                                    mAdapter.reductCartNum1(position);
                                    mAdapter.notifyDataSetChanged();
                                }

                            }

                            @Override
                            public void onAdd(int position) {
                                if (mAdapter != null) {
                                    mAdapter.addCartNum1(position);
                                    mAdapter.notifyDataSetChanged();
                                }

                            }
                        });
                    }

                }
                MyLog.d("count_num : " + mActivity.count_num);
                break;
            case R.id.tv_autoScroll:
                int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                int height = mActivity.getResources().getDisplayMetrics().heightPixels;
                // The dialog is sized to the full screen and shows the whole notice that the
                // scrolling line shows only in part.
                gonggaoDialog = DialogUtil.showDialog(mActivity, getGongGaoView(shopInfo.getShopaffiche()), width, height, R.style.DialogStyle);
                break;
        }
    }

    /**
     * 公告Dialog
     *
     * @param content 公告内容
     */
    public View getGongGaoView(String content) {
        View view = View.inflate(mActivity, R.layout.layout_dialog_gonggao, null);
        TextView textView = (TextView) view.findViewById(R.id.content);
        textView.setText(content);
        ImageView imageView = (ImageView) view.findViewById(R.id.im_close);
        // The close icon routes through processClick, which dismisses gonggaoDialog.
        imageView.setOnClickListener(this);
        return view;
    }


}
