/*
 * Shows the about screen, whose one text line is the app's label, then " V", then the installed
 * version name. The steps in onCreate run in order: the layout is set, the views are injected, and
 * only then is the text filled in.
 */
package com.ralrevik.smartpark.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.tv_version)
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initView, since ViewUtils.inject binds tv_version from
		// the inflated layout, and setViewsValue needs that field set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initActionBar();
		initView();
		setViewsValue();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		tittle.setText("关于");
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this); // 注入view和事件
	}

	@Override
	protected void setViewsValue() {
		PackageManager packageManager = getPackageManager();
		// Starts empty, so if the package lookup fails the text still shows, as the label followed
		// by " V".
		String version = "";
		try {
			version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText(packageManager.getApplicationLabel(getApplicationInfo()) + " V" + version);
	}
}
