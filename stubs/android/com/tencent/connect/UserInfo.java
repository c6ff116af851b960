// Stands in for the QQ sign-in SDK's UserInfo (no QQ service here): the signed-in test account's profile.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers (on the main looper) {"nickname"} for a signed-in test account, else cancels. */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String nickname = token.isSessionValid() ? Tencent.getTestNickname() : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (nickname == null) {
					listener.onCancel();
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("nickname", nickname));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), e.toString()));
				}
			}
		});
	}
}
