/*
 * Form for creating or editing one dish category of a shop. The "type" extra picks the mode: "add"
 * leaves the fields blank, while any other value prefills them from the serialized Foodtype extra.
 * Submit runs checkAll, which copies the trimmed text into typeString and typenoticeString, then
 * posts either a create or an update. The sort order is picked in a NumberPicker dialog whose
 * cancel and sure buttons route back through onPressClick and share the dialog and numberPicker
 * fields. On success both requests set the static change flags, return result code 30 and finish.
 */
package com.ralrevik.smartpark.setting.merchant;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.Foodtype;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;

public class FoodTypeEditActivity extends BaseActivity {
	@ViewInject(R.id.et_food_type) private EditText et_food_type;
	@ViewInject(R.id.et_type_notice) private EditText et_type_notice;
	@ViewInject(R.id.rl_sort) private RelativeLayout rl_sort;
	@ViewInject(R.id.tv_sort) private TextView tv_sort;
	@ViewInject(R.id.tv_submit) private TextView tv_submit;

	/**
	 * Trimmed form values written only by checkAll; the request methods send these fields, so
	 * checkAll has to run before either request.
	 */
	private String typeString = "";
	private String typenoticeString = "";
	/**
	 * Sort position sent with each request; starts at 1 for a new category and, once chosen in the
	 * dialog, lies between 1 and 1000.
	 */
	private int sort = 1;
	private String shopid = "";
	/**
	 * dialog and numberPicker are replaced each time the sort row is tapped, and the cancel and
	 * sure handlers act on the latest pair.
	 */
	private Dialog dialog;
	private NumberPicker numberPicker;
	private String type = "";
	private Foodtype foodtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_type_add);
		initActionBar();
		initView();
		setViewsValue();
	}

	protected void initView() {
		ViewUtils.inject(this);
	}

	protected void setViewsValue() {
		shopid = getIntent().getExtras().getString("shopid");
		// Any value other than "add", including null, selects edit mode, which then needs a
		// foodtype extra.
		type = getIntent().getExtras().getString("type");
		rl_sort.setOnClickListener(this);
		tv_submit.setOnClickListener(this);

		if("add".equals(type)){
			tittle.setText("添加菜品分类");
		}else{
			tittle.setText("编辑菜品分类");
			foodtype = (Foodtype) getIntent().getExtras().getSerializable("foodtype");
			et_food_type.setText(foodtype.getTypename());
			et_type_notice.setText(foodtype.getDeputytitle());
			// An empty stored sort falls back to 1; otherwise the text is parsed, so "5" gives 5
			// and presets the picker to 5.
			sort = Integer.parseInt(foodtype.getSort().equals("")? "1" : foodtype.getSort());
			tv_sort.setText(sort+"");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void createFoodType() {
		SimpleHUD.showLoadingMessage(context, "正在创建分类...", true);
		RequestParams requestParams = new RequestParams("UTF-8");
		// Creation is keyed by the shop id, while the update below is keyed by the category's own
		// foodtypeid.
		requestParams.addQueryStringParameter("shopid", shopid);
		requestParams.addQueryStringParameter("typename", typeString);
		requestParams.addQueryStringParameter("deputytitle", typenoticeString);
		requestParams.addQueryStringParameter("sort", sort + "");
		String requestUrl = "http://backend.example/app_web/app/food/dish/createFoodType.json";
		DataUtil.requestService(context, requestUrl, HttpRequest.HttpMethod.POST, requestParams, new DataUtil.OnRequestServiceListener(){

			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.showSuccessMessage(context, "创建分类成功");
				// Setting this makes MerchantActivity reload its shop data in its next onResume;
				// the second flag marks home data as changed.
				MerchantActivity.isUpdated = true;
				Constant.HOME_DATA_IS_CHANGE = true;
				// Result code 30 is what FoodTypeActivity checks before reloading its list;
				// MerchantActivity starts this screen without asking for a result.
				setResult(30);
				finish();
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context,serverMsg);
			}

			@Override
			public void onResponseFail(HttpException arg0, String arg1) {}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context,"网络访问异常");
			}

		});
	}

	public void updateFoodType() {
		SimpleHUD.showLoadingMessage(context, "正在修改分类...", true);
		RequestParams requestParams = new RequestParams("UTF-8");
		// Uses the id of the prefilled Foodtype, so this request is only made in edit mode.
		requestParams.addQueryStringParameter("foodtypeid", foodtype.getFoodtypeid());
		requestParams.addQueryStringParameter("typename", typeString);
		requestParams.addQueryStringParameter("deputytitle", typenoticeString);
		requestParams.addQueryStringParameter("sort", sort + "");
		String requestUrl = "http://backend.example/app_web/app/food/dish/updateFoodType.json";
		DataUtil.requestService(context, requestUrl, HttpRequest.HttpMethod.POST, requestParams, new DataUtil.OnRequestServiceListener(){
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				MerchantActivity.isUpdated = true;
				Constant.HOME_DATA_IS_CHANGE = true;
				Intent intent = new Intent();
				setResult(30,intent);
				finish();
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context,serverMsg);
			}

			@Override
			public void onResponseFail(HttpException arg0, String arg1) {}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context,"网络访问异常");
			}
		});
	}

	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			
			// Both modes validate first; a failed check shows a toast and sends nothing.
			if("add".equals(type)){
				if(checkAll()){
					createFoodType();
				}
			}else{
				if(checkAll()){
					updateFoodType();
				}
			}
			break;
		case R.id.rl_sort:
			// A fresh picker is built each time, preset to the current sort value.
			dialog = DialogUtil.showDialog(context, getNumberPickerView(sort));
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		case R.id.sure:
			// Only the sure button commits the picked value to both the label and sort; cancel
			// leaves sort unchanged.
			dialog.dismiss();
			tv_sort.setText(numberPicker.getValue() + "");
			sort = numberPicker.getValue();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the name is required; an empty notice is sent as an empty string. Because text is
	 * trimmed first, a name of only spaces fails the check.
	 */
	private boolean checkAll() {
		boolean checkSuccess = true;
		typeString = et_food_type.getText().toString().trim();
		typenoticeString = et_type_notice.getText().toString().trim();
		if (TextUtils.isEmpty(typeString)) {
			CommonUtil.showToast(context,"菜品类别不能为空");
			checkSuccess = false;
		}
		return checkSuccess;
	}

	public View getNumberPickerView(int num) {
		View view = View.inflate(context, R.layout.layout_number_picker, null);
		numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button sure = (Button) view.findViewById(R.id.sure);
		// The limits are set before setValue so the preset is applied within the 1 to 1000 range.
		numberPicker.setMaxValue(1000);
		numberPicker.setMinValue(1);
		numberPicker.setValue(num);
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);
		return view;
	}
}
