/*
 * Dashboard for the logged-in merchant's shop: it loads the shop by the user's shop id and shows
 * its logo, name, summary and four counters. A grid of six entries opens the shop, order, dish and
 * category screens, passing the loaded Shops object or its id, and taps are ignored until the shop
 * has loaded. Other screens set the public static isUpdated flag after a save, and onResume
 * reloads the shop and clears it.
 */
package com.ralrevik.smartpark.setting.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.view.NoScrollGridView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.MerchantGridAdapter;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.Shops;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class MerchantActivity extends BaseActivity {
	/**
	 * View fields are bound by the ViewInject annotations when initView runs, so they must not be
	 * used before that call.
	 */
	@ViewInject(R.id.gridview) private NoScrollGridView gridview;
	@ViewInject(R.id.shop_img) private ImageView shop_img;
	@ViewInject(R.id.tv_shop_name) private TextView tv_shop_name;
	@ViewInject(R.id.tv_shop_notice) private TextView tv_shop_notice;
	@ViewInject(R.id.tv_money) private TextView tv_money;
	@ViewInject(R.id.tv_custom) private TextView tv_custom;
	@ViewInject(R.id.tv_custom_buy) private TextView tv_custom_buy;
	@ViewInject(R.id.tv_order_today) private TextView tv_order_today;

	List<String> list = new ArrayList<String>();
	private BitmapUtils bitmapUtils;
	private MerchantGridAdapter adapter;
	private List<Integer> ids = new ArrayList<Integer>();
	private Shops shop;
	/**
	 * Set true by editing screens such as FoodTypeEditActivity; onResume reloads once for any
	 * number of changes and clears it.
	 */
	public static boolean isUpdated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant);
		initActionBar();
		initView();
		setViewsValue();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		tittle.setText("商家管理");
	}

	protected void initView() {
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
	}

	protected void setViewsValue() {
		// The click handler below maps positions 0 to 5 to fixed screens, so the order of titles
		// from DataUtil decides which label opens which screen.
		adapter = new MerchantGridAdapter(context, DataUtil.getTitles(), DataUtil.getIds());
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every target needs shop data, so taps before the first successful load, or after
				// a response without an entity, do nothing.
				if (null == shop) {
					return;
				}
				Intent intent = null;
				switch (position) {
				case 0:
					// Only the shop screen gets the whole Shops object; the other entries pass
					// just the shop id.
					intent = new Intent(context,ShopActivity.class);
					intent.putExtra("shop", shop);
					startActivity(intent);
					break;
				case 1:
					Intent intentOrder = new Intent(context, OrderActivity.class);
					intentOrder.putExtra("shopid", shop.getShopid());
					startActivity(intentOrder);
					break;
				case 2:
					Intent intentAdd = new Intent(context, FoodEditActivity.class);
					intentAdd.putExtra("shopid", shop.getShopid());
					intentAdd.putExtra("type", "add");
					startActivity(intentAdd);
					break;
				case 3:
					Intent intentFood = new Intent(context, FoodActivity.class);
					intentFood.putExtra("shopid", shop.getShopid());
					startActivity(intentFood);
					break;
				case 4:
					// Started without a result; a successful save reaches this screen through
					// isUpdated and onResume instead.
					Intent intentTypeAdd = new Intent(context, FoodTypeEditActivity.class);
					intentTypeAdd.putExtra("shopid", shop.getShopid());
					intentTypeAdd.putExtra("type", "add");
					startActivity(intentTypeAdd);
					break;
				case 5:
					Intent intentType = new Intent(context, FoodTypeActivity.class);
					intentType.putExtra("shopid", shop.getShopid());
					startActivity(intentType);
					break;
				}
			}
		});
		getShopData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isUpdated) {
			// The flag is cleared once the request is started rather than when it completes, so a
			// failed reload is not retried on the next resume.
			getShopData();
			isUpdated = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void getShopData() {
		SimpleHUD.showLoadingMessage(context, "正在加载中...",true);
		String url = "http://backend.example/app_web/app/food/shop/findShopData.json";
		// The shop id comes from the logged-in user's info, not from an intent extra.
		url = url + "?shopid=" + MyApplication.userInfo.getShopid();
		DataUtil.requestPost(context,url, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				parseJson(response);
			}

			@Override
			public void onResponseFail(VolleyError error) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context,"数据加载失败...");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context,"无网络访问");
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context,serverMsg);
			}
		});
	}

	protected void parseJson(String response) {
		ValidateEntity<Shops> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<Shops>>() {}.getType());
		// A response without an entity leaves shop null, so the views keep their previous content
		// and the grid stays inactive.
		shop = validateEntity.getEntity();
		if(null != shop){
			setView();
		}
	}

	private void setView() {
		// The small logo URL is loaded into the image view in the background by the xUtils bitmap
		// loader.
		bitmapUtils.display(shop_img, shop.getSmalllogo());
		tv_shop_name.setText(shop.getShopname());
		tv_shop_notice.setText(shop.getShopsummary());
		// Each counter shows "0" when missing or empty; for example an empty income string
		// displays 0 rather than a blank label.
		if(!TextUtils.isEmpty(shop.getIncome())){
			tv_money.setText(shop.getIncome());
		}else{
			tv_money.setText("0");
		}
		if(!TextUtils.isEmpty(shop.getVisitor())){
			tv_custom.setText(shop.getVisitor());
		}else{
			tv_custom.setText("0");
		}
		if(!TextUtils.isEmpty(shop.getBuyernumber())){
			tv_custom_buy.setText(shop.getBuyernumber());
		}else{
			tv_custom_buy.setText("0");
		}
		if(!TextUtils.isEmpty(shop.getNowordernumber())){
			tv_order_today.setText(shop.getNowordernumber());
		}else{
			tv_order_today.setText("0");
		}
	}
}
