/*
 * Form that creates, edits or deletes one address, opened by the address list with an isNew extra.
 * Saving runs checkAll, which validates the fields and copies them into foodAddress, then posts a
 * create or an update depending on isNew; delete posts the held id. Each successful request ends
 * with a result code the list acts on: 22 after a create, 23 after an update or delete. The
 * location icon starts the application's shared location client, whose listener fills the address
 * field; the listener is registered in setViewsValue and removed in onDestroy.
 */
package com.ralrevik.smartpark.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.FoodAddress;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;
import com.ralrevik.smartpark.util.Utils;

public class AddressEditActivity extends BaseActivity {

	@ViewInject(R.id.et_name)
	private ClearEditText et_name;
	@ViewInject(R.id.et_phone)
	private ClearEditText et_phone;
	@ViewInject(R.id.et_address)
	private ClearEditText et_address;
	@ViewInject(R.id.et_tag)
	private ClearEditText et_tag;
	@ViewInject(R.id.im_address)
	private ImageView im_address;
	@ViewInject(R.id.progress)
	private ProgressBar progress;
	@ViewInject(R.id.ll_delete)
	private LinearLayout ll_delete;

	private boolean isNew = true;
	/**
	 * For a new address this fresh instance has no id. When editing, it is replaced by the one
	 * passed in by the caller. checkAll writes the form values into it.
	 */
	private FoodAddress foodAddress = new FoodAddress();
	/**
	 * Taken from the application object and shared, so this screen only adds and removes its
	 * listener and never disposes of the client.
	 */
	private LocationClient mLocationClient;
	private MyLocationListener locationListener = new MyLocationListener();
	// result of the last checkAll() call
	private boolean inputValid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		initActionBar();
		initView();
		setViewsValue();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barRight.setText("保存");
		barRight.setTextColor(getResources().getColor(R.color.text_red));
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
	}

	@Override
	protected void setViewsValue() {
		// Requires an extras bundle from the caller; a missing key means create mode.
		isNew = getIntent().getExtras().getBoolean("isNew", true);
		if (isNew) {
			tittle.setText("新增收餐地址");
			// Delete is hidden for a new address because there is no id to delete yet.
			ll_delete.setVisibility(View.GONE);
		} else {
			foodAddress = (FoodAddress) getIntent().getExtras().getSerializable("foodAddress");
			tittle.setText("编辑收餐地址");
			et_name.setText(foodAddress.getName());
			et_address.setText(foodAddress.getAddress());
			et_phone.setText(foodAddress.getPhone());
			et_tag.setText(foodAddress.getTag());
		}
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		barRight.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		im_address.setOnClickListener(this);
		// Must stay paired with the unregister in onDestroy, because the shared client outlives
		// this activity.
		mLocationClient.registerLocationListener(locationListener);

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
	protected void onDestroy() {
		// Removes the listener before teardown so the shared client no longer calls into this
		// finished screen.
		mLocationClient.unRegisterLocationListener(locationListener);
		super.onDestroy();
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.actionBar_right:
			if (isNew) {
				addAddress();
			} else {
				editAddress();
			}
			break;
		case R.id.im_address:
			// Configures the client and starts it. The icon is swapped for the spinner until
			// MyLocationListener receives a result.
			Utils.InitLocation(mLocationClient);
			mLocationClient.start();
			setImgViewVisiable(false);
			break;
		case R.id.ll_delete:
			deleteAddressPost(foodAddress.getLocatioid());
			break;
		default:
			break;
		}
	}

	/**
	 * true shows the location icon and hides the spinner; false does the opposite.
	 */
	public void setImgViewVisiable(boolean flag) {
		if (flag) {
			im_address.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		} else {
			im_address.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}
	}

	public void addAddress() {
		// checkAll reports through the inputValid field rather than a return value, so it must run
		// right before the field is read.
		checkAll();
		if (inputValid) {
			addAddressPost(foodAddress);
		}
	}

	public void editAddress() {
		checkAll();
		if (inputValid) {
			editAddressPost(foodAddress);
		}
	}

	/**
	 * Checks name, then phone presence, then phone format, then address, and stops at the first
	 * failure with a centred toast; tag may be empty. Example: name filled and phone blank shows
	 * the phone-empty message, inputValid stays false and foodAddress is left untouched.
	 */
	public void checkAll() {
		// Cleared first so a success from an earlier call cannot carry over to this one.
		inputValid = false;
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String tag = et_tag.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			CommonUtil.showToastCenter(context, "联系人不能为空");
		} else if (TextUtils.isEmpty(phone)) {
			CommonUtil.showToastCenter(context, "手机号不能为空");
		} else if (!CommonUtil.checkPhoneNum(phone)) {
			CommonUtil.showToastCenter(context, "手机号无效!");
		} else if (TextUtils.isEmpty(address)) {
			CommonUtil.showToastCenter(context, "收餐地址不能为空");
		} else {
			// Fields are written into foodAddress only after every check passes.
			foodAddress.setName(name);
			foodAddress.setPhone(phone);
			foodAddress.setAddress(address);
			foodAddress.setTag(tag);
			inputValid = true;
		}
	}

	public void addAddressPost(FoodAddress foodAddress) {
		SimpleHUD.showLoadingMessage(context, "正在添加地址...", true);
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("Userid", MyApplication.userInfo.getUserid());
		params.addQueryStringParameter("name", foodAddress.getName());
		params.addQueryStringParameter("address", foodAddress.getAddress());
		params.addQueryStringParameter("phone", foodAddress.getPhone());
		params.addQueryStringParameter("tag", foodAddress.getTag());
		String createURL = "http://service.example/park_web/app/food/address/createAddress.json";
		DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.showSuccessMessage(context, "添加成功");
				// Only a create sets this shared flag.
				Constant.HOME_DATA_IS_CHANGE = true;
				// Code 22 makes the list reset its highlight to -2 and reload.
				turnToAddress(22);
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
			}

			@Override
			public void onResponseFail(HttpException exception, String message) {
				CommonUtil.showToast(context, "网络访问异常");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "网络访问异常");
			}
		});
	}

	public void editAddressPost(FoodAddress foodAddress) {
		SimpleHUD.showLoadingMessage(context, "正在修改地址...", true);
		RequestParams params = new RequestParams("UTF-8");
		// The update is keyed by the id carried in from the list screen.
		params.addQueryStringParameter("locatioid", foodAddress.getLocatioid());
		params.addQueryStringParameter("Userid", MyApplication.userInfo.getUserid());
		params.addQueryStringParameter("name", foodAddress.getName());
		params.addQueryStringParameter("address", foodAddress.getAddress());
		params.addQueryStringParameter("phone", foodAddress.getPhone());
		params.addQueryStringParameter("tag", foodAddress.getTag());
		String createURL = "http://service.example/park_web/app/food/address/updateAddress.json";
		DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.showSuccessMessage(context, "修改成功");
				// Code 23 makes the list reset its highlight to -1 and reload.
				turnToAddress(23);
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
			}

			@Override
			public void onResponseFail(HttpException exception, String message) {
				CommonUtil.showToast(context, "网络访问异常");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "网络访问异常");
			}
		});
	}

	/**
	 * Only reachable while editing, since the delete row is hidden in create mode; the id is the
	 * one the list passed in.
	 */
	public void deleteAddressPost(String locationId) {
		SimpleHUD.showLoadingMessage(context, "正在删除地址...", true);
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("locatioid", locationId);
		MyLog.i("locatioid : "+locationId);
		String createURL = "http://service.example/park_web/app/food/address/delAddress.json";
		DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.showSuccessMessage(context, "删除成功");
				// Uses the same result code as an edit, so the list handles both the same way.
				turnToAddress(23);
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
			}

			@Override
			public void onResponseFail(HttpException exception, String message) {
				CommonUtil.showToast(context, "网络访问异常");
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "网络访问异常");
			}
		});
	}

	private void turnToAddress(int resultCode) {
		Intent data = new Intent();
		// The intent carries no extras; the list screen reads only the result code.
		setResult(resultCode,data);
		finish();
	}

	/**
	 * Inner class so it can reach the activity's location client and views.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location
			MyLog.e("location" + location.getAddrStr());
			// Stops after the first fix, so one tap yields one address update.
			mLocationClient.stop();
			// Overwrites whatever the user had typed in the address field.
			et_address.setText(location.getAddrStr());
			setImgViewVisiable(true);
		}

	}

}
