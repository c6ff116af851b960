package com.welvenix.flduilibrary.util;

import android.util.Log;

/**
 * Writes the app's debug messages to Android's log under one tag.
 */
public class MyLog {
	public static final String TAG = "devlog";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
