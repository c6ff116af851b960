package com.ralrevik.smartpark.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.util.DialogUtil;
import com.ralrevik.smartpark.util.Upgrade;

/**
 * About the app: its name and version, a check for a newer version and sharing.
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
		findViewById(R.id.rl_check_update).setOnClickListener(this);
		findViewById(R.id.rl_share).setOnClickListener(this);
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

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.rl_check_update:
			// shows the upgrade dialog when the server has a newer version
			new Upgrade(context, "http://oms.example/park_web/app/food/version/getVesion.json");
			break;
		case R.id.rl_share:
			DialogUtil.share(context);
			break;
		default:
			break;
		}
	}
}
