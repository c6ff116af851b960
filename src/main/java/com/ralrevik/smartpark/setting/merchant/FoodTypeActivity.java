/*
 * Lists a shop's dish categories and lets the user add, edit or delete them. setViewsValue reads
 * the shop id from the launching intent, builds the adapter with edit and delete callbacks, then
 * fetches the list. parseJson replaces the foodtypes list, which the callbacks index by row
 * position. Add and edit both open FoodTypeEditActivity for a result, and a result code of 30
 * triggers a reload. Deletion asks for confirmation, posts the category id, and on success removes
 * the row locally without refetching.
 */
package com.ralrevik.smartpark.setting.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.adapter.MerchantTypeListAdapter;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.Foodtype;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.util.DataUtil;

import java.util.List;

public class FoodTypeActivity extends BaseActivity {
	@ViewInject(R.id.list_type) private ListView list_type;

	private MerchantTypeListAdapter adapter;
	/**
	 * Null until the first response; the adapter is built before any data arrives and receives the
	 * list through setMlist in parseJson, and the edit and delete callbacks index it by position.
	 */
	private List<Foodtype> foodtypes;
	private String shopid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_type);
		// Setup errors, such as an intent without extras, are printed and swallowed, so the screen
		// stays open without data instead of closing.
		try {
			initActionBar();
			initView();
			setViewsValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		tittle.setText("菜品分类");
		barRight.setText("添加");
		barRight.setTextColor(getResources().getColor(R.color.black_l));
		barRight.setOnClickListener(this);
	}

	protected void initView() {
		ViewUtils.inject(this);
	}

	protected void setViewsValue() {
		shopid = getIntent().getExtras().getString("shopid");
		adapter = new MerchantTypeListAdapter(context, foodtypes, new MerchantTypeListAdapter.OnItemsClickListener() {
			@Override
			public void onClickEdit(View v, int position) {
				Intent intent = new Intent(context,FoodTypeEditActivity.class);
				intent.putExtra("shopid", shopid);
				intent.putExtra("type", "edit");
				// The selected Foodtype is passed whole and read back with getSerializable;
				// request code 0 is not checked on return, only the result code.
				intent.putExtra("foodtype", foodtypes.get(position));
				startActivityForResult(intent,0);
			}

			@Override
			public void onClickDelete(View v, final int position) {
				DialogUtil.showSimpleDialog(context, "确定删除分类吗?", new DialogUtil.DialogClickListener() {
					@Override
					public void onPositive() {
						// position is captured when the delete button is tapped, so the confirmed
						// delete sends that row's id and later removes the same index.
						deleteFoodType(foodtypes.get(position).getFoodtypeid(),position);
					}

					@Override
					public void onNegative() {}
				});
			}
		});
		// The fade-in wrapper is told which list it serves so it can animate rows as they appear;
		// the list shows the wrapper rather than the adapter itself.
		AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
		animAdapter.setAbsListView(list_type);
		list_type.setAdapter(animAdapter);
		
		getNetworkData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 30: the edit or add screen saved a change
		if(30 == resultCode){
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

	/**
	 * Runs on first setup and after a saved change; when not logged in nothing is fetched and the
	 * current list stays as it is.
	 */
	public void getNetworkData(){
		if(MyApplication.isLogined){
			getFoodTypeList();
		}
	}

	public void getFoodTypeList() {
		// The overlay is dismissed on success and on no-network; a request failure replaces it
		// with an info message instead.
		SimpleHUD.showLoadingMessage(context, "努力加载中...", true);
		String url = "http://backend.example/app_web/app/food/dish/getfoodTypeList.json";
		url = url + "?shopid=" + shopid;
		DataUtil.requestPost(context,url, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				parseJson(response);
			}

			@Override
			public void onResponseFail(VolleyError error) {
				SimpleHUD.showInfoMessage(context, "数据加载失败...");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context,"无网络访问");
				SimpleHUD.dismiss();
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {}
		});
	}

	protected void parseJson(String response) {
		// The body is a ValidateEntity wrapper whose entity is the category list; the TypeToken
		// keeps the nested generic types so Gson builds Foodtype objects.
		ValidateEntity<List<Foodtype>> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<List<Foodtype>>>() {}.getType());
		foodtypes = validateEntity.getEntity();
		MyLog.i("foodtypes ： "+foodtypes.size());
		adapter.setMlist(foodtypes);
		adapter.notifyDataSetChanged();
	}

	public void deleteFoodType( String typeid,final int position) {
		SimpleHUD.showLoadingMessage(context, "正在删除分类...", true);
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addQueryStringParameter("foodtypeid", typeid);
		String requestUrl = "http://backend.example/app_web/app/food/dish/deleteFoodType.json";
		DataUtil.requestService(context, requestUrl, HttpRequest.HttpMethod.POST, requestParams, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				// Removes the row at the captured position instead of reloading, so the list must
				// not have changed between the tap and the reply.
				foodtypes.remove(position);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onResponseFail(HttpException arg0, String arg1) {
				CommonUtil.showToast(context,"网络访问异常");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context,"网络访问异常");
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context,serverMsg);
			}
		});
	}

	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_right:
			Intent intentTypeAdd = new Intent(context, FoodTypeEditActivity.class);
			intentTypeAdd.putExtra("shopid",shopid);
			intentTypeAdd.putExtra("type", "add");
			// No foodtype extra is sent; the edit screen takes its add branch from the "add" type
			// value.
			startActivityForResult(intentTypeAdd, 0);
			break;

		default:
			break;
		}
	}
}
