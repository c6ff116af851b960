/*
 * Checks a server for a newer build of the running app and, if one exists, downloads and installs
 * it. The constructor stores the context and URL and at once sends a GET request. The JSON reply
 * fills the description, download URL and version code fields. checkUpdate compares these with the
 * installed package, and showDialog builds the prompt, keeping its views in fields. The OK click
 * calls doUpgrade, whose download callbacks update those same views, so showDialog must run before
 * doUpgrade. A finished download is handed to the system installer only if its signature set
 * matches the installed app's; otherwise the file is deleted.
 */
package com.welvenix.flduilibrary.fun.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvenix.flduilibrary.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class Upgrade {

	private String url;
	HttpUtils http;
	private int versioncode;
	String description;
	private String download_url;
	private Context context;
	private Dialog dialog;
	private TextView tv_progress;
	private ProgressBar pb_progress;
	Button btn_cancel;
	Button btn_ok;	
	
	/**
	 * The request starts inside the constructor. The context is later used to inflate and show the
	 * dialog, show Toasts and start the installer activity.
	 */
	public Upgrade(Context context,String url){
		this.context=context;
		this.url = url;
		http = new HttpUtils();
		getNetworkData();
	}
	
	
	/**
	 * 联网获取最新的版本信息，开始版本更新
	 */
	public void getNetworkData() {
		// onFailure, onLoading and onStart do nothing, so a failed or unreachable check shows the
		// user nothing.
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String json = responseInfo.result;
				Log.i("devlog", json);

				try {
					JSONObject jsonObject = new JSONObject(json);
					String versionName = jsonObject.getString("version");
					
					 description = jsonObject.getString("description");
					 download_url = jsonObject.getString("url");
					// versionCode is read as a string and then parsed. A non-numeric value throws,
					// which the catch below handles like bad JSON, so no dialog appears.
					versioncode = Integer.parseInt(jsonObject
							.getString("versionCode"));

					//校验版本更新
					boolean flag = checkUpdate(versionName, versioncode);
					if (flag) {
						showDialog();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("devlog", "json解析出错");
				}
			}
		});
	}

	/**
	 * 对服务器的版本信息 和 本地  的版本信息 进行对比，服务器的版本信息大于本地的 返回true
	 * 如果 要强制更新，那么 versionName 传入 空
	 * @param versionName 服务器的 versionName
	 * @param versionCode 服务器的 versionCode
	 * @return 是否需要更新
	 */
	private boolean checkUpdate(String versionName, int versionCode) {
		// Both conditions must hold: the server code must be larger and the names must differ. For
		// example, server "2.0"/5 against local "1.0"/4 gives true, while server "1.0"/5 against
		// local "1.0"/4 gives false.
		if(versionCode>getVersionCode()){
			if(!getVersionName().equals(versionName)){
				return true;
			}else{
				Log.i("devlog","versionName不合格");
				return false;
			}
		}else{
			Log.i("devlog","versionCode不合格");
			return false;
		}
	}
	
	/**
	 * 弹出是否更新的提示框
	 */
	public Dialog showDialog(){
		// The views are kept in fields because the click listener and the download callbacks
		// update them after this method returns.
		View view = View.inflate(context, R.layout.dialog_update, null);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress);
		pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		// Each button gets its own listener instance, and onClick tells them apart by view id.
		btn_cancel.setOnClickListener(new MyOnClickListener());
		btn_ok.setOnClickListener(new MyOnClickListener());

		tv_progress.setVisibility(View.VISIBLE);
		tv_progress.setText(description);

		int width = context.getResources().getDisplayMetrics().widthPixels;
		// Height 0 is ignored by setLayoutParams, so only the width changes. For example, a 1080
		// px wide screen gives a 972 px wide dialog.
		dialog = showDialog(context, view, width*0.9F, 0.0F);
		// The dialog is not cancelable, so back presses and outside touches don't close it; only
		// the cancel button or a finished download does.
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	/**
	 * 隐藏 dialog
	 */
	public void dismiss(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing the reference makes later dismiss calls do nothing.
			dialog = null;
		}
	}
	
	/**
	 * 获取 本地应用的 versionName
	 */
	private String getVersionName() {
		PackageManager pm = context.getPackageManager();//得到包管理
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);//得到包信息（需要给定包名）
			Log.i("devlog","info.versionName : "+info.versionName);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 获取 本地 应用的 versionCode
	 */
	private int getVersionCode() {
		PackageManager pm = context.getPackageManager();//得到包管理
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);//得到包信息（需要给定包名）
			Log.i("devlog","info.versionName : "+info.versionName);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// With 0 as the fallback, any positive server versionCode counts as newer.
		return 0;
	}
	
	
	
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_ok){
				// OK swaps the description for the progress bar and disables itself, so it can't
				// start a second download while one is running.
				tv_progress.setVisibility(View.GONE);
				pb_progress.setVisibility(View.VISIBLE);
				btn_ok.setEnabled(false);
				btn_ok.setBackgroundResource(R.drawable.btn_bg_grey);
				doUpgrade();
			}else if(id == R.id.btn_cancel){
				dismiss();
			}
		}
	}

	/**
	 * 下载新版本，下载成功后进行安装
	 */
	public void doUpgrade(){
		//判断是否有sdcard
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			
			// The directory and file name are fixed, so every download writes to the same path.
			createFile("mobileApk","mobilesafe2.0");
			//获取文件下路径的路径
			final String path = updateFile.getAbsolutePath();
			FinalHttp finalhttp = new FinalHttp();
			// FinalHttp.download saves the body at path and reports progress, failure or success
			// through these callbacks.
			finalhttp.download(download_url, path, new AjaxCallBack<File>(){

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					t.printStackTrace();
					Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
					// On failure, OK is re-enabled and turned orange again so the user can retry.
					btn_cancel.setText("取消");
					btn_ok.setEnabled(true);
					btn_ok.setBackgroundResource(R.drawable.btn_bg_orange);
					
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					// The first progress callback replaces the progress bar with percentage text.
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.VISIBLE);
					btn_cancel.setText("隐藏");
					
					// Multiplying before dividing keeps integer precision. For example, current
					// 500000 of count 2000000 gives 50.
					int progress = (int) (current*100 / count);
					tv_progress.setText("下载进度："+progress+"%");
				}

				@Override
				public void onSuccess(File t) {
					super.onSuccess(t);
					// The dialog closes before the signature check, so a rejected file is reported
					// only by the Toast.
					dismiss();
					if (hasSameSignature(t)) {
						installAPK(t);
					} else {
						t.delete();
						Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
					}
				}

				private void installAPK(File t) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// The downloaded file is passed as a file URI with the package-archive MIME
					// type, so the system installer opens it.
					intent.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
					context.startActivity(intent);
				}
			});
			
		}else{
			Toast.makeText(context, "没有sdcard，请安装上在试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 校验下载的 APK 与当前应用的签名是否一致
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// A missing signature on either side gives false, so an archive that can't be read is
			// never installed.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing sets ignores order and duplicates. For example, archive {A,B} equals
			// installed {B,A}.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public Dialog showDialog(Context context, View view, float width, float height) {
		Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		dialog = setLayoutParams(dialog, width, height);
		dialog.show();
		return dialog;
	}

	/**
	 * 设置 dialog 的尺寸，大于0的值生效
	 */
	public Dialog setLayoutParams(Dialog dialog, float width, float height) {
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// Values of 0 or below leave that dimension of the window unchanged.
		if (width > 0) {
			layoutParams.width = (int) width;
		}
		if (height > 0) {
			layoutParams.height = (int) height;
		}
		dialog.getWindow().setAttributes(layoutParams);
		return dialog;
	}
	
	public File updateDir = null;
	/**
	 * createFile sets these two fields, and doUpgrade reads updateFile for the download path.
	 */
	public File updateFile = null;
	
	/***********
	 * 创建保存升级APK的目录和文件
	 */
	
	public void createFile(String mobileapk, String version) {
		// If storage isn't mounted, updateDir and updateFile keep their earlier values, which
		// start as null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory() + "/"+mobileapk +"/");
			//文件
			updateFile = new File(updateDir + "/" + version + ".apk");
			if (!updateDir.exists()) {
				updateDir.mkdirs();//文件夹不存在就要创建
			}
			if (!updateFile.exists()) {
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					// A failed createNewFile is only printed, and the caller continues with the
					// same path.
					e.printStackTrace();
				}
			}
		}
	}
	
}
