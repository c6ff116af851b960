/*
 * Shows a splash ad while silently logging in with stored credentials, then opens HomeActivity.
 * Two flags gate the jump. isLogined is set when there are no stored credentials or when the login
 * request gets an answer, and isPhotoLoaded is set 1.5 s after the ad image loads. goToHome starts
 * HomeActivity only when both hold. Message 2, scheduled 4 s after start, forces the jump
 * regardless, and canTurnToHome ensures HomeActivity is started at most once.
 */
package com.ralrevik.smartpark;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.HomeAd;
import com.ralrevik.smartpark.bean.Users;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.util.DataUtil;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;

/**
 * 启动页面
 * 
 */
public class WelcomeActivity extends BaseActivity {
	@ViewInject(R.id.im_photo)
	private ImageView im_photo;
	private boolean isPhotoLoaded = false;
	private boolean isLogined  = false;
	private Users user;
	/**
	 * Cleared after the first start of HomeActivity, so the timeout path and the normal path
	 * cannot both open it.
	 */
	private  boolean canTurnToHome = true;
	/**
	 * Credentials as read from shared preferences; the password is sent exactly as stored.
	 */
	private String longinname, password;
	private BitmapUtils bitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		try {
			initView();
			setViewsValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		bitmapUtils = new BitmapUtils(context);
		ViewUtils.inject(this);
		//初始化了个推推送
		Log.d("GetuiSdkDemo", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
		// The client id is stored globally in MyApplication.clientid right after initialize.
		MyApplication.clientid = PushManager.getInstance().getClientid(this.getApplicationContext());

		// 初始化腾讯的统计信息收集属性类型
		StatConfig.setDebugEnable(true);
		// 初始化统计信息
		initMTAConfig(true);
	}

	@Override
	protected void setViewsValue() {
		longinname = MyApplication.sp.getString("loginid","");
		password = MyApplication.sp.getString("password","");
		// Both id and password must be non-empty to try a login; otherwise the login gate opens at
		// once, so only the ad delay matters.
		if (!TextUtils.isEmpty(longinname) && !TextUtils.isEmpty(password)) {
			login(longinname, password);
		} else {
			isLogined = true;
		}
		getScreenPhoto();
		// Timeout message 2: after 4 s home opens even if the ad or the login never finished.
		mHandler.sendEmptyMessageDelayed(2, 4000);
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
		super.onDestroy();
		// Dropping both pending messages keeps a delayed message from calling trunToHome after the
		// activity is destroyed.
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}

	//开启腾讯统计业务
	private void initMTAConfig(boolean isDebugMode) {
		MyLog.d("isDebugMode:" + isDebugMode);
		if (isDebugMode) {
			StatConfig.setDebugEnable(true); // 获得日志
			StatConfig.setAutoExceptionCaught(false);// bug自动接管
			StatConfig.setEnableSmartReporting(false);
			// 能够将崩溃时错误信息获取并打印，再交给原有的处理器
			final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					MyLog.e("setDefaultUncaughtExceptionHandler" + ex);
					if (before != null) {
						before.uncaughtException(thread, ex);
					}
				}
			});
			// 更换mta文件
			StatConfig.setMTAPreferencesFileName("test");
			// 收集的信息立即发送
			StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
		} else {
			StatConfig.setDebugEnable(false);
			StatConfig.setAutoExceptionCaught(true);
			StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
		}

	}
	
	@Override
	protected void onPressClick(View view) {

	}

	/**
	 * 登录
	 */
	public void login(String loginid, String password) {
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addBodyParameter("loginid", loginid);
		requestParams.addBodyParameter("password", password);
		String url = "https://api.example/park_web/app/food/user/login.json";
		DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST, requestParams, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String entity) {
				MyLog.i("登录成功");
				parseLoginData(entity);
				// Success sets the login gate and tries goToHome, which still waits for the ad.
				isLogined = true;
                sharedPreferencesMenager.saveIsThirdLogin(false);
				goToHome();
			}

			@Override
			public void onResponseServerFail(String errorCode, String errorInfo) {
				// A server-side rejection also opens the login gate but does not call goToHome, so
				// the next message 1 or 2 performs the jump; onResponseFail leaves the gate
				// closed, leaving only the 4 s timeout.
				isLogined = true;
			}

			@Override
			public void onResponseFail(HttpException arg0, String arg1) {
				MyLog.e("登录失败");
			}

			@Override
			public void noNetwork() {

			}
		});
	}

	public void goToHome() {
		MyLog.i("goToHome");
		if (isPhotoLoaded && isLogined) {
			trunToHome();
		}
	}
	public void parseLoginData(String jsonString){
		ValidateEntity<Users> validate = gson.fromJson(jsonString, new TypeToken<ValidateEntity<Users>>() {}.getType());
		// Stores the user globally, copies the user's park id and name into the shared
		// MyApplication.parkModel, and marks the app logged in.
		user = validate.getEntity();
		MyApplication.userInfo = user;
		MyApplication.parkModel.setParkId(user.getPark().getParkid());
		MyApplication.parkModel.setParkName(user.getPark().getParkname());
		MyApplication.isLogined = true;
	};

	/**
	 * 获取广告图片
	 */
	public void getScreenPhoto() {
		String url = "http://api.example/park_web/app/food/home/screenphoto.json";
		DataUtil.requestService(context, url, HttpRequest.HttpMethod.GET, new DataUtil.OnRequestServiceListener() {
			@Override
			public void onResponseSuccess(String entity) {//解析数据
				ValidateEntity<HomeAd> homeAds = gson.fromJson(entity, new TypeToken<ValidateEntity<HomeAd>>() {}.getType());
				HomeAd homeAd = homeAds.getEntity();
				// Message 1 is sent 1.5 s after the bitmap arrives; a failed image load sends
				// nothing, leaving the timeout to move on.
				bitmapUtils.display(im_photo, homeAd.getImagekey(), new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
						im_photo.setImageBitmap(bitmap);
						mHandler.sendEmptyMessageDelayed(1, 1500);
					}

					@Override
					public void onLoadFailed(View arg0, String arg1, Drawable arg2) {}});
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

	private void trunToHome() {
		if (canTurnToHome) {
			MyLog.e("跳转到首页");
			Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
			canTurnToHome = false;
		}else {
			MyLog.e("已经跳转--到首页");
		}
		
	}


	@Override
	public void handledMessage(Message msg) {
		super.handledMessage(msg);
		switch (msg.what) {
		case 1:
			isPhotoLoaded = true;
			goToHome();
			break;
		case 2:
			MyLog.i("超时加载-跳转");
			// Removes a pending message 1 so it cannot fire after the forced jump; canTurnToHome
			// also blocks a second start.
			mHandler.removeMessages(1);
			trunToHome();
			break;

		default:
			break;
		}
	}
}
