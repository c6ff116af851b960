/*
 * Runs a three-step phone sign-up. The user enters a phone number, which requests an SMS code and
 * starts a countdown. Then the user enters the code, which is only stored in a field. Last, the
 * user sets a password and picks a park before the account request is posted. Each step is a
 * LinearLayout, and onPressClick swaps them by visibility while recolouring the step labels to
 * mark the current one. The chosen park arrives through onActivityResult from ParkActivity, and
 * the typed code reaches the server only inside the register request.
 */
package com.ralrevik.smartpark;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.ParkModel;
import com.ralrevik.smartpark.food.ParkActivity;
import com.ralrevik.smartpark.util.DataUtil;
import com.ralrevik.smartpark.util.MD5tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册Activity
 *
 */
public class RegisterActivity extends BaseActivity {
	@ViewInject(R.id.btn_phone_submit)
	private Button btn_phone_submit;//提交验证手机号
	@ViewInject(R.id.et_phone_num)
	private EditText et_phone_num;
	@ViewInject(R.id.btn_register_submit)
	private Button btn_register_submit;//注册
	@ViewInject(R.id.et_password_confirm)
	private EditText et_password_confirm;
	@ViewInject(R.id.et_password)
	private EditText et_password;
	@ViewInject(R.id.et_check_num)
	private EditText et_check_num;
	@ViewInject(R.id.tv_park_name)
	private TextView tv_park_name;
	@ViewInject(R.id.rl_choose_park)
	private RelativeLayout rl_choose_park;
	@ViewInject(R.id.btn_check_num)
	private Button btn_check_num;
	@ViewInject(R.id.btn_return_phone)
	private Button btn_return_phone;

	@ViewInject(R.id.ll_phone_num)
	private LinearLayout ll_phone_num;
	@ViewInject(R.id.ll_check_num)
	private LinearLayout ll_check_num;
	@ViewInject(R.id.ll_password)
	private LinearLayout ll_password;

	@ViewInject(R.id.tv_chenck_phone)
	private TextView tv_chenck_phone;//检验手机号
	@ViewInject(R.id.tv_validate)
	private TextView tv_validate;//验证
	@ViewInject(R.id.tv_set_passward)
	private TextView tv_set_passward;//设置密码


	/**
	 * Countdown length in seconds before a new code can be requested; it is also passed as an
	 * extra argument when the code is requested.
	 */
	private final int ONE_MINITE = 60;
	/**
	 * Decremented once per message 11; handledMessage runs the full cycle and resets it to
	 * ONE_MINITE when it goes below zero.
	 */
	private int countdown = ONE_MINITE; //验证码获取时间
	/**
	 * Static, so the number is shared by all instances of this activity; it is set on phone submit
	 * and reused as both login id and phone when registering.
	 */
	private static String phoneNum = "";
	/**
	 * Filled when the code step is confirmed and later sent as the code parameter of the register
	 * request.
	 */
	private String check = "";//输入的验证码

	HttpUtils httpUtils;
	/**
	 * Stays null until ParkActivity returns result code 20; the register step reads its park id.
	 */
	private ParkModel parkModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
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
		tittle.setText("注册");
	}


	@Override
	protected void initView() {
		ViewUtils.inject(this);
		httpUtils = new HttpUtils();
	}

	@Override
	protected void setViewsValue() {
		btn_phone_submit.setOnClickListener(this);
		btn_register_submit.setOnClickListener(this);
		rl_choose_park.setOnClickListener(this);
		btn_check_num.setOnClickListener(this);
		btn_return_phone.setOnClickListener(this);

		editListener();
	}

	/**
	 * Keeps each step's button grey and disabled while its field is empty, and orange and enabled
	 * as soon as the field holds any text.
	 */
	private void editListener(){//监听
		et_phone_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (TextUtils.isEmpty(arg0)) {
					setBtnPhoneView(btn_phone_submit, true);
				} else {
					setBtnPhoneView(btn_phone_submit, false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			
			}
		});
		et_check_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				if (TextUtils.isEmpty(arg0)) {
					setBtnPhoneView(btn_check_num, true);
				} else {
					setBtnPhoneView(btn_check_num, false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	//数据返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 carries a park, as a Serializable extra named parkModel; any other
		// result leaves the current choice and label unchanged.
		if(20 == resultCode){
			parkModel = (ParkModel) data.getExtras().getSerializable("parkModel");
			setParkModel(parkModel);
            tv_park_name.setText(parkModel.getParkName());
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void setParkModel(ParkModel parkModel){//验证
		// An empty park id is replaced by a fixed default id and name; the passed model is changed
		// in place before its name is shown.
		if (TextUtils.isEmpty(parkModel.getParkId())) {
			//保存默认园区
			parkModel.setParkId("33");
			parkModel.setParkName("示例园区");
        }
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.btn_phone_submit://手机号填写提交
			// Cancels any pending tick before restarting the countdown, so two tick chains never
			// run at once.
			mHandler.removeMessages(11);
			phoneNum = et_phone_num.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				CommonUtil.showToastCenter(context, "手机号不能为空!");
				return;
			}
			if (!CommonUtil.checkPhoneNum(phoneNum)) {
				CommonUtil.showToastCenter(context, "手机号无效!");
				return;
			}
			//先获取验证码
			getPhoneValidate(phoneNum);
			//开始倒计时
			mHandler.sendEmptyMessage(11);
			//"填写手机号"-变色
			tv_chenck_phone.setTextColor(getResources().getColor(R.color.black_l));
			//改变布局
			tv_validate.setTextColor(getResources().getColor(R.color.text_red));
			ll_phone_num.setVisibility(View.GONE);
			ll_check_num.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_check_num:
			// Any non-empty code advances to the password step; nothing is compared locally.
			check = et_check_num.getText().toString().trim();
			if (TextUtils.isEmpty(check)) {
				CommonUtil.showToastCenter(context, "验证码不能为空!");
				return;
			}
			//验证码随注册请求交服务器校验
			tv_validate.setTextColor(getResources().getColor(R.color.black_l));
			tv_set_passward.setTextColor(getResources().getColor(R.color.text_red));
			//改变布局
			ll_check_num.setVisibility(View.GONE);
			ll_password.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_return_phone://重新获取验证码
			//"验证"-变色
			tv_validate.setTextColor(getResources().getColor(R.color.black_l));
			tv_chenck_phone.setTextColor(getResources().getColor(R.color.text_red));
			//改变布局
			ll_check_num.setVisibility(View.GONE);
			ll_phone_num.setVisibility(View.VISIBLE);
			et_check_num.setText("");
			setBtnPhoneView(btn_return_phone, true);
			break;

		case R.id.btn_register_submit://注册
			String password = et_password.getText().toString().trim();
			String password_confirm = et_password_confirm.getText().toString().trim();
			String park_name = tv_park_name.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				CommonUtil.showToastCenter(context, "密码不能为空!");
				return;
			}
			if (TextUtils.isEmpty(password_confirm)) {
				CommonUtil.showToastCenter(context, "确认密码不能为空!");
				return;
			}
			// Length is measured after trim, so six characters pass and five, such as "abc12", are
			// rejected.
			if (password.length() < 6) {
				CommonUtil.showToastCenter(context, "密码太短，请输入大于6位");
				return;
			}
			if (!password.equals(password_confirm)) {
				CommonUtil.showToastCenter(context, "密码与确认密码不同");
				return;
			}

			// If the park label still holds the placeholder text, no park has come back from
			// ParkActivity yet.
			String chooseString = getResources().getString(R.string.choose_park);
			if (chooseString.equals(park_name)) {
				CommonUtil.showToastCenter(context, "请选择园区");
				return;
			}
			//注册
			MyLog.i("phoneNum :" +phoneNum + " parkModel.getParkId() :"+ parkModel.getParkId());
			// The password goes out only after MD5tools.encryption, and the park id comes from the
			// parkModel set in onActivityResult.
			registerXutil(phoneNum, MD5tools.encryption(password), parkModel.getParkId());
			break;

		case R.id.rl_choose_park:
			Intent intent = new Intent(context, ParkActivity.class);
			intent.putExtra("parkname", "选择园区");
			// Request code 1 is not checked on return; onActivityResult keys only on result code
			// 20.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		
	}
	
	/*
	 * 获取手机验证码
	 */
	public void getPhoneValidate(String phoneNum){
		// The phone goes in the query string even though the method is POST; only
		// onResponseSuccess does anything, and the other callbacks are empty.
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addQueryStringParameter("phone", phoneNum);
		String url = "http://api.example/park_web/app/food/user/getPhoneValidateCode.json";
		DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST, ONE_MINITE, requestParams, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String entity) {
				parseCode(entity);
			}
			
			@Override
			public void onResponseServerFail(String errorCode, String errorInfo) {
				
			}
			
			@Override
			public void onResponseFail(HttpException arg0, String arg1) {
				
			}
			
			@Override
			public void noNetwork() {
				
			}
		});
	}
	/**
	 * 解析验证码
	 *
	 * @return
	 */
	public boolean parseCode(String bodyString) {

		try {
			JSONObject obj = new JSONObject(bodyString);
			String result = obj.getString("code");
			// Returns true only when code equals the string "200"; bad JSON or a missing code key
			// falls through to false.
			if ("200".equals(result)) {
				//验证码只发到手机，应答里没有
				return true;
			}
		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		return false;
	}

	/*
	 * 注册用户
	 */
	public void registerXutil(String loginid, String password, String parkid){
		// The loading HUD is shown first. On success a success HUD replaces it and the activity
		// closes, which returns the user to the previous screen.
		SimpleHUD.showLoadingMessage(context, "正在注册...", true);
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addBodyParameter("loginid", loginid);// 用户账号
		requestParams.addBodyParameter("password", password);// 密码
		requestParams.addBodyParameter("parkid", parkid);// 园区ID
		// The login id doubles as the phone parameter.
		requestParams.addBodyParameter("phone", loginid);
		requestParams.addBodyParameter("code", check);// 输入的验证码
		String url = "https://api.example/park_web/app/food/user/register.json";
		// Server rejections toast the server's errorInfo, and no network toasts a fixed message;
		// onResponseFail does nothing.
		DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST,requestParams, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String entity) {
				SimpleHUD.showSuccessMessage(context, "注册成功");
				finish();
			}
			@Override
			public void onResponseServerFail(String errorCode, String errorInfo) {
				CommonUtil.showToast(context, errorInfo);
			}
			@Override
			public void onResponseFail(HttpException arg0, String arg1) {
				
			}
			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "网络访问异常");
			}
		});
	}
	/*
	 * 根据flag-设置按钮背景和可用状态
	 */
	public void setBtnPhoneView(Button btn,boolean flag){
		// true means grey and disabled, and false means enabled with the orange selector.
		if (flag) {
			btn.setBackgroundResource(R.drawable.btn_bg_grey);
			btn.setEnabled(false);
		}else{
			btn.setBackgroundResource(R.drawable.btn_orange_press_selector);
			btn.setEnabled(true);
		}
	}
	@Override
	public void handledMessage(Message msg) {
		super.handledMessage(msg);
		switch (msg.what) {
		case 11:
			// Each tick decrements first. Starting from 60, the button shows 59 down to 0, one per
			// second through the 1000 ms resend. The next tick reaches -1, resets to 60, shows the
			// retry text and enables the button, about 61 seconds after the submit.
			countdown--;
			if (countdown >= 0) {
				String str = String.format(getResources().getString(R.string.get_validate_code), countdown+"");
				btn_return_phone.setText(str);
				mHandler.sendEmptyMessageDelayed(11, 1000);
			} else {
				countdown = ONE_MINITE;
				btn_return_phone.setText("重新获取验证码");
				this.setBtnPhoneView(btn_return_phone, false);
				mHandler.removeMessages(11);
			}
			break;
		}
		
	}

}
