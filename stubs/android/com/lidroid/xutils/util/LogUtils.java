// Stands in for xUtils 2's LogUtils (not served): debug logging with a switch.
package com.lidroid.xutils.util;

import android.util.Log;

/** Logs under the tag "xUtils"; {@link #d} only while {@link #allowD} is set. */
public class LogUtils {
	private static final String TAG = "xUtils";
	public static boolean allowD = true;

	public static void d(String msg) {
		if (allowD) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
