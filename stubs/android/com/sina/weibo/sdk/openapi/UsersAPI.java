// Stands in for the Weibo SDK's UsersAPI (no Weibo service here): the profile of the signed-in test account.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers (on the main looper) a user profile JSON {"idstr","screen_name"} for the test account, else a WeiboException. */
public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(final long uid, final RequestListener listener) {
		final String idstr = String.valueOf(uid);
		final String name = token != null && token.isSessionValid() ? SsoHandler.getTestScreenName(idstr) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (name == null) {
					listener.onWeiboException(new WeiboException("no signed-in user " + idstr));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("idstr", idstr).put("screen_name", name).toString());
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.toString()));
				}
			}
		});
	}
}
