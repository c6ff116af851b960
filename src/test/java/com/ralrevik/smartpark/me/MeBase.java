package com.ralrevik.smartpark.me;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralrevik.smartpark.AppTest;
import com.ralrevik.smartpark.HomeActivity;
import com.ralrevik.smartpark.R;

import stubserver.StubServer;

/** Steps shared by the Me tab's tests: open the tab, open a screen from a row, type, go back. */
abstract class MeBase extends AppTest {
	/** The intent of the screen opened last. */
	Intent request;

	/** Clicks the Me tab; returns its name-and-picture row. */
	static View openMe(HomeActivity home) {
		view(home, R.id.rb_setting).performClick();
		idle();
		return view(home, R.id.frame_info);
	}

	/** Clicks the view and brings up the screen it starts. */
	<T extends Activity> T open(View clicked, Class<T> cls) {
		clicked.performClick();
		return opened(cls);
	}

	/** Brings up the screen the app started. */
	<T extends Activity> T opened(Class<T> cls) {
		request = nextStarted(cls, false);
		return Robolectric.buildActivity(cls, request).setup().get();
	}

	/** Waits for the screen opened last to finish and hands its result to the caller. */
	void back(Activity caller, Activity callee) {
		waitUntil(callee.getClass().getSimpleName() + " finished", callee::isFinishing);
		returnResult(caller, callee, request);
	}

	/** The screen is shown again (its onResume runs), as when the screen above it has closed. */
	static void resume(Activity activity) {
		Instrumentation i = ShadowInstrumentation.getInstrumentation();
		i.callActivityOnPause(activity);
		i.callActivityOnResume(activity);
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	/** Confirms the latest alert dialog. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static JsonObject user(String loginid) {
		synchronized (StubServer.class) {
			return StubServer.store().user(loginid).deepCopy();
		}
	}
}
