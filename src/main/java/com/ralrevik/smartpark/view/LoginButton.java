package com.ralrevik.smartpark.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ralrevik.smartpark.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * The Weibo sign-in button: a click starts Weibo's single sign-on with the given AuthInfo, and its
 * answer goes to the listener. The activity hands its onActivityResult on to this button.
 */
public class LoginButton extends Button implements View.OnClickListener {
	private AuthInfo mAuthInfo;
	private WeiboAuthListener mAuthListener;
	private SsoHandler mSsoHandler;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setWeiboAuthInfo(AuthInfo authInfo, WeiboAuthListener listener) {
		mAuthInfo = authInfo;
		mAuthListener = listener;
	}

	/** Style 2: the red Weibo button. */
	public void setStyle(int style) {
		if (style == 2) {
			setText("微博登录");
			setTextColor(getResources().getColor(R.color.white));
			setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	@Override
	public void onClick(View v) {
		if (mAuthInfo != null) {
			mSsoHandler = new SsoHandler((Activity) getContext(), mAuthInfo);
			mSsoHandler.authorize(mAuthListener);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
