package com.ralrevik.smartpark.me;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralrevik.smartpark.AppTest;

/** Steps shared by the Me tab's tests: open a screen from a row, go back. */
abstract class MeBase extends AppTest {
	/** The intent of the screen opened last. */
	Intent request;

	/** Clicks the view and brings up the screen it starts. */
	<T extends Activity> T open(View clicked, Class<T> cls) {
		clicked.performClick();
		return opened(cls);
	}

	/** Brings up the screen the app started. */
	<T extends Activity> T opened(Class<T> cls) {
		request = nextStarted(cls, false);
		return open(cls, request);
	}

	/** Waits for the screen opened last to finish and hands its result to the caller. */
	void back(Activity caller, Activity callee) {
		waitUntil(callee.getClass().getSimpleName() + " finished", callee::isFinishing);
		returnResult(caller, callee, request);
	}

	/** Waits until the app tells the message with its loading overlay gone; forgets the messages told so far. */
	static void told(String msg) {
		waitUntil("the message " + msg, () -> msg.equals(latestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
	}

	static JsonObject user(String loginid) {
		return store(s -> s.user(loginid).deepCopy());
	}
}
