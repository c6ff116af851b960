/*
 * Shows one shop's dish list, loaded from the server, and lets the merchant filter it by dish type
 * or by name, open a dish for editing, take a dish off sale, or reset its amount to zero.
 * getFoodInfoData fetches the JSON, parseMenuJson reads a type-to-dishes map from it, and
 * iteratorMap flattens that map into foodBeans and builds the spinner's type list. The spinner and
 * the search box each replace currentFoodBeans with a filtered view of foodBeans and hand it to
 * the adapter. Item clicks and the server callbacks index into currentFoodBeans by the clicked
 * position, so they act on whichever filtered view is showing.
 */
package com.ralrevik.smartpark.setting.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.ClearEditText;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.MerchantFoodListAdapter;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.DishInfo;
import com.ralrevik.smartpark.bean.FoodBean;
import com.ralrevik.smartpark.bean.Foods;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.util.DataUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clicks on the back area, the action-bar button and the search button all arrive in onPressClick,
 * because setViewsValue registers this activity as their listener.
 */
public class FoodActivity extends BaseActivity {
    @ViewInject(R.id.ll_barleft)
    private LinearLayout ll_barleft;
    @ViewInject(R.id.actionBar_right)
    private TextView actionBar_right;
    @ViewInject(R.id.rl_spinner)
    private RelativeLayout rl_spinner;
    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;
    @ViewInject(R.id.spinner)
    private Spinner spinner;
    @ViewInject(R.id.et_search)
    private ClearEditText et_search;
    @ViewInject(R.id.btn_search)
    private TextView btn_search;
    @ViewInject(R.id.list_type)
    private ListView list_type;
    private DishInfo dishInfo;
    /**
     * Dish lists keyed by dish type, as parsed from the last server response.
     */
    Map<Object, List<Foods>> menuitems;
    private List<Foods> foods;
    private MerchantFoodListAdapter adapter;
    ArrayAdapter arrayadapter;
    /**
     * Every dish of the shop, each tagged with its type; the filters always start from this list.
     */
    private List<FoodBean> foodBeans = new ArrayList<FoodBean>();
    /**
     * The list the adapter is showing. With no filter it is the same object as foodBeans, not a
     * copy.
     */
    private List<FoodBean> currentFoodBeans = new ArrayList<FoodBean>();
    private String shopid;
    /**
     * Spinner entries: the "不限" entry at index 0, then one entry per map key in iteration order.
     */
    private List<String> typeList = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);
        try {
            initView();
            setViewsValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this);
    }

    @Override
    protected void setViewsValue() {
        // The activity must be started with a "shopid" extra; it is used by the load request and
        // passed on to the edit screen.
        shopid = getIntent().getExtras().getString("shopid");
        ll_barleft.setOnClickListener(this);
        actionBar_right.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        // The callbacks below read the currentFoodBeans field when clicked, not the list passed
        // here, so positions match whatever list was last given to the adapter.
        adapter = new MerchantFoodListAdapter(context, currentFoodBeans,
                new MerchantFoodListAdapter.OnItemsClickListener() {
                    @Override
                    public void onClickUpdate(View v, final int position) {
                        Intent intent = new Intent(context, FoodEditActivity.class);
                        intent.putExtra("shopid", shopid);
                        intent.putExtra("foodBean", currentFoodBeans.get(position));
                        intent.putExtra("type","edit");
                        // The edit screen reports back through onActivityResult, which reloads the
                        // list only for result code 30.
                        startActivityForResult(intent, 0);
                    }
                    @Override
                    public void onClickDump(View v, final int position) {
                        DialogUtil.showSimpleDialog(context, "确定下架吗?", new DialogUtil.DialogClickListener() {
                            @Override
                            public void onPositive() {
                                // The off-sale request is sent only after the user confirms the
                                // dialog; cancelling does nothing.
                                dumpFood(currentFoodBeans.get(position).getFood().getFoodid(), position);
                            }
                            @Override
                            public void onNegative() {

                            }
                        });
                    }
                    @Override
                    public void onClickClean(View v, final int position) {
                        DialogUtil.showSimpleDialog(context, "确定清零吗?", new DialogUtil.DialogClickListener() {
                            @Override
                            public void onPositive() {
                                cleanFood(currentFoodBeans.get(position).getFood().getFoodid(), position);
                            }
                            @Override
                            public void onNegative() {

                            }
                        });
                    }
                });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MyLog.i("spinner。setOnItem " + position);
                // Selecting a type replaces any name filter, since getTypeFood filters foodBeans
                // rather than the currently shown list.
                currentFoodBeans = getTypeFood(typeList.get(position));
                adapter.setMlist(currentFoodBeans);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke refilters from the full list, so the name filter likewise
                // replaces the type filter instead of combining with it.
                currentFoodBeans = getNameFood(charSequence);
                adapter.setMlist(currentFoodBeans);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The list view gets a fade-in wrapper around the real adapter; data changes are still
        // made on adapter itself.
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
        animAdapter.setAbsListView(list_type);
        list_type.setAdapter(animAdapter);
        getNetworkData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(30==resultCode){
            getNetworkData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    public void getNetworkData() {
        // Loads nothing when the user is not logged in, so the list stays empty.
        if (MyApplication.isLogined) {
            getFoodInfoData();
        }
    }

    public void getFoodInfoData() {
        // The loading indicator is dismissed on success and on no network; the other two callbacks
        // show a toast or info message instead.
        SimpleHUD.showLoadingMessage(context, "努力加载中...", true);
        String url = "http://oms.merchant.example/web/app/food/dish/getfoodListInfos.json?shopid=" + shopid;
        DataUtil.requestPost(context, url, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String result) {
                SimpleHUD.dismiss();
                parseMenuJson(result);
                // The raw response is stored after parsing, so it is saved only if parseMenuJson
                // returns normally.
                sharedPreferencesMenager.saveOrderMenu(result);
            }

            @Override
            public void onResponseServerFail(String code, String msg) {
                CommonUtil.showToast(context, msg);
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

    protected void parseMenuJson(String result) {
        // The response must be a ValidateEntity wrapper whose entity is a DishInfo holding the
        // food map.
        ValidateEntity<DishInfo> validateEntity = gson.fromJson(result, new TypeToken<ValidateEntity<DishInfo>>() {
        }.getType());
        dishInfo = validateEntity.getEntity();
        menuitems = dishInfo.getFoodmap();
        iteratorMap(menuitems);
    }
    /**
     * Rebuilds foodBeans and typeList from scratch on every load. For example, a map of {"Hot":
     * [a, b], "Cold": []} gives typeList ["不限", "Hot", "Cold"] and foodBeans [a tagged Hot, b
     * tagged Hot]; a type with no dishes still gets a spinner entry.
     */
    public void iteratorMap(Map map){
        foodBeans.clear();
        typeList.clear();
        currentFoodBeans.clear();
        typeList.add("不限");
        Iterator entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            List<Foods> foodInfos = (List<Foods>) entry.getValue();
            // Map keys are cast to String, so the server map must use string keys.
            typeList.add((String)entry.getKey());
            if (foodInfos != null && foodInfos.size() > 0) {
                MyLog.i("entries : " + entry.getKey() + " foodInfos : " + foodInfos.size());
                for (Foods foodInfo : foodInfos) {
                    FoodBean foodBean = new FoodBean();
                    foodBean.setFood(foodInfo);
                    foodBean.setFoodType((String) entry.getKey());
                    foodBeans.add(foodBean);
                }
            }
        }
        // After a load the unfiltered list is shown, sharing its object with foodBeans.
        currentFoodBeans = foodBeans;
        adapter.setMlist(currentFoodBeans);
        adapter.notifyDataSetChanged();
        // A new ArrayAdapter is set on each load so the spinner reflects the rebuilt typeList.
        arrayadapter = new ArrayAdapter<String>(context, R.layout.spinner_item_black, typeList);
        arrayadapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(arrayadapter);
    }

    public List<FoodBean> getTypeFood(String type) {
        List<FoodBean> foodBeanlist = null;
        MyLog.i("type : " + type);
        // Index 0 of the spinner returns foodBeans itself; any other type returns a new list
        // holding only the dishes whose type string matches exactly.
        if("不限".equals(type)){
            foodBeanlist = foodBeans;
        }else {
            foodBeanlist = new ArrayList<FoodBean>();
            if (foodBeans != null) {
                for (FoodBean foodBean : foodBeans) {
                    if (type.equals(foodBean.getFoodType())) {
                        foodBeanlist.add(foodBean);
                    }
                }
            }
        }
        return foodBeanlist;
    }

    public List<FoodBean> getNameFood(CharSequence type) {
        List<FoodBean> foodBeanlist = null;
        MyLog.i("type : " + type);
        // An empty or null search text returns the full list itself; otherwise a dish matches when
        // its name contains the typed text as a case-sensitive substring.
        if(TextUtils.isEmpty(type)){
            foodBeanlist = foodBeans;
        }else {
            foodBeanlist = new ArrayList<FoodBean>();
            if (foodBeans != null) {
                for (FoodBean foodBean : foodBeans) {
                    if (foodBean.getFood().getFoodname().contains(type)) {
                        foodBeanlist.add(foodBean);
                    }
                }
            }
        }
        return foodBeanlist;
    }

    public void dumpFood(String foodid, final int position) {
        MyLog.i("菜品下架操作");
        SimpleHUD.showLoadingMessage(context, "正在操作...", true);
        // The food id is sent as a query-string parameter of the POST, encoded as UTF-8.
        RequestParams params = new RequestParams("UTF-8");
        params.addQueryStringParameter("foodid", foodid);
        String url = "http://oms.merchant.example/web/app/food/dish/dumpFoods.json";
        DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST, params, new DataUtil.OnRequestServiceListener() {

            @Override
            public void onResponseSuccess(String result) {
                SimpleHUD.dismiss();
                MyLog.i("菜品下架操作成功");
                // Removes the dish at the clicked position from the shown list, then removes that
                // same object from foodBeans so it does not come back when the filter changes.
                // With no filter both fields are one list, so the second removal finds nothing
                // more to remove.
                foodBeans.remove(currentFoodBeans.remove(position));
                adapter.setMlist(currentFoodBeans);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseServerFail(String code, String message) {
                CommonUtil.showToast(context, message);
            }

            @Override
            public void onResponseFail(HttpException error, String msg) {
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void noNetwork() {
                CommonUtil.showToast(context, "网络访问异常");
            }
        });
    }
    public void cleanFood(String foodid, final int position) {
        MyLog.i("菜品清零操作");
        SimpleHUD.showLoadingMessage(context, "正在操作...", true);
        RequestParams params = new RequestParams("UTF-8");
        params.addQueryStringParameter("foodid", foodid);
        String url = "http://oms.merchant.example/web/app/food/dish/cleanFoodNumber.json";
        DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST, params, new DataUtil.OnRequestServiceListener() {

            @Override
            public void onResponseSuccess(String result) {
                SimpleHUD.dismiss();
                MyLog.i("菜品清零操作成功");
                // The amount is changed on the shared Foods object, so every list holding this
                // dish shows zero without a reload.
                currentFoodBeans.get(position).getFood().setAmount("0");
                adapter.setMlist(currentFoodBeans);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseServerFail(String code, String message) {
                CommonUtil.showToast(context, message);
            }

            @Override
            public void onResponseFail(HttpException error, String msg) {
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void noNetwork() {
                CommonUtil.showToast(context, "网络访问异常");
            }
        });
    }
    public void changeFoodBean(List<FoodBean> foodBeans, FoodBean foodBean) {
        for (Iterator iter = foodBeans.iterator(); iter.hasNext();) {
            FoodBean temp = (FoodBean) iter.next();
            if (foodBean == temp) {
                temp.getFood().setAmount("0");
            }
        }
    }
    @Override
    protected void onPressClick(View v) {
        switch (v.getId()) {
            case R.id.ll_barleft://返回
                finish();
                break;
            // The action-bar button swaps the type spinner row for the search row.
            case R.id.actionBar_right:
                rl_spinner.setVisibility(View.GONE);
                rl_search.setVisibility(View.VISIBLE);
                break;
            // The search button swaps back to the spinner row; it does not run a search, since
            // filtering happens as text is typed.
            case R.id.btn_search:
                rl_spinner.setVisibility(View.VISIBLE);
                rl_search.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
}
