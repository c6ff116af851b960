// Stands in for the Weibo SDK's WeiboAuthListener (no Weibo service here): told how a Weibo sign-in ended.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Told on the main thread how a sign-in ended; a completed one hands over uid, access_token and expires_in. */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException exception);
}
