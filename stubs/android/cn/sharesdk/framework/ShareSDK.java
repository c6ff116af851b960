// Stand-in for the ShareSDK social sharing SDK: it sends nothing anywhere.
package cn.sharesdk.framework;

import android.content.Context;

/** Entry point: set up once, then get a platform by its name ("Wechat", "QQ", "SinaWeibo" ...). */
public class ShareSDK {
	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Platform getPlatform(Context context, String name) {
		if (appContext == null) {
			initSDK(context);
		}
		return new Platform(name);
	}
}
