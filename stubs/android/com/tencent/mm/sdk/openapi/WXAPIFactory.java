// Stands in for the WeChat SDK's WXAPIFactory (no WeChat here): hands out an IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
		};
	}
}
