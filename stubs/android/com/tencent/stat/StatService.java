// Stands in for Tencent MTA's StatService (statistics are not sent here): page statistics, recorded nowhere.
package com.tencent.stat;

import android.content.Context;

/** Page statistics; this stand-in records nothing. */
public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
