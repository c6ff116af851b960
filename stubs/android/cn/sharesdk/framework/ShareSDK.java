// Stand-in for the ShareSDK social sharing SDK: it sends nothing anywhere.
package cn.sharesdk.framework;

import android.content.Context;

/** Entry point: set up once, then get a platform by its name ("Wechat", "QQ", "SinaWeibo" ...). */
public class ShareSDK {
	/** Nothing to set up: the stand-in sends nothing. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
