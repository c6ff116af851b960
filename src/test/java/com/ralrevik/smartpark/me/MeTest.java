package com.ralrevik.smartpark.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.ralrevik.smartpark.AppTest;
import com.ralrevik.smartpark.HomeActivity;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.setting.AboutActivity;

/** The Me tab: the user's name and picture, clear cache, call the service, about. */
public class MeTest extends AppTest {

	static View openMe(HomeActivity home) {
		((RadioButton) view(home, R.id.rb_setting)).performClick();
		idle();
		return view(home, R.id.frame_info);
	}

	@Test
	public void meTabShowsTheUserAndItsRows() {
		HomeActivity home = startApp(DINER);
		View info = openMe(home);
		assertEquals("小智", text(home, R.id.txt_personal_name));
		ImageView head = view(info, R.id.img_touxiang);
		waitUntil("the picture", () -> head.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, view(home, R.id.rl_merchants).getVisibility());

		assertTrue(!home.sharedPreferencesMenager.getParkaArea().isEmpty());
		view(home, R.id.rl_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("清除缓存成功", latestToast());
		assertEquals("", home.sharedPreferencesMenager.getParkaArea());

		view(home, R.id.rl_contact_service).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(texts(call.getWindow().getDecorView()).contains("您将要打电话给客服，继续吗？"));
		call.findViewById(R.id.sure).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());

		view(home, R.id.rl_setting).performClick();
		AboutActivity about = follow(AboutActivity.class);
		assertEquals("智慧园区订餐 V1.0", text(about, R.id.tv_version));
	}
}
