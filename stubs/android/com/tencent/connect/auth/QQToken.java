// Stands in for the QQ sign-in SDK's QQToken (no QQ service here): the signed-in account's open id and token.
package com.tencent.connect.auth;

/** The signed-in account: open id and access token. */
public class QQToken {
	private String openId;
	private String accessToken;

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null;
	}
}
