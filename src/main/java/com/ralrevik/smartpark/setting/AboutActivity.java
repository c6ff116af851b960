package com.ralrevik.smartpark.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BaseActivity;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends BaseActivity {
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initActionBar();
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		tv_version = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	protected void setViewsValue() {
		tittle.setText("关于");
		PackageManager pm = getPackageManager();
		String version = "";
		try {
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText(pm.getApplicationLabel(getApplicationInfo()) + " V" + version);
	}
}
