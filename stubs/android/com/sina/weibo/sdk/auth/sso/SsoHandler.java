// Stands in for the Weibo SDK's SsoHandler (no Weibo service here): signs in the account a test gave, else cancels.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Weibo sign-in. Without an account from {@link #setTestAccount} it is cancelled; with one it
 * completes (on the main looper) with the bundle uid, access_token, expires_in.
 */
public class SsoHandler {
	private static String testUid;
	private static String testScreenName;

	/** Test hook: the account that sign-ins give from now on; a null uid makes them cancel again. */
	public static void setTestAccount(String uid, String screenName) {
		testUid = uid;
		testScreenName = uid == null ? null : screenName;
	}

	/** The screen name of the test account with this uid, or null when there is none. */
	public static String getTestScreenName(String uid) {
		return testUid != null && testUid.equals(uid) ? testScreenName : null;
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final String uid = testUid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (uid == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", "weibo-token-" + uid);
				values.putString("expires_in", "157679999");
				listener.onComplete(values);
			}
		});
	}

	/** Results of a sign-in activity; this stand-in starts none, so there is nothing to read. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
