// Stands in for the Weibo SDK's AuthInfo (no Weibo service here): the app's key, redirect and scope for a sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app key, redirect url and scope a sign-in asks with; the stand-in sign-in needs none of them. */
public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
