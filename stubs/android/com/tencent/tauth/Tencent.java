// Stands in for the QQ sign-in SDK's Tencent (no QQ service here): signs in the account a test gave, else cancels.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in. Without an account from {@link #setTestAccount} a login is cancelled; with one it
 * completes (on the main looper) with {"openid","access_token","expires_in"}.
 */
public class Tencent {
	private static String testOpenId;
	private static String testNickname;
	private final QQToken token = new QQToken();

	/** Test hook: the account that logins sign in from now on; a null openid makes them cancel again. */
	public static void setTestAccount(String openid, String nickname) {
		testOpenId = openid;
		testNickname = openid == null ? null : nickname;
	}

	/** The nickname of the test account, or null when there is none. */
	public static String getTestNickname() {
		return testNickname;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openid = testOpenId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null) {
					listener.onCancel();
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("openid", openid)
							.put("access_token", "qq-token-" + openid).put("expires_in", "7776000"));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), e.toString()));
				}
			}
		});
	}

	public void logout(Context context) {
		token.setAccessToken(null, null);
		token.setOpenId(null);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}
}
