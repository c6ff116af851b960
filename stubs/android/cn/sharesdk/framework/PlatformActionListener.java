// Stand-in for the ShareSDK social sharing SDK.
package cn.sharesdk.framework;

import java.util.HashMap;

/** Hears how an action on a platform ended. */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable error);

	void onCancel(Platform platform, int action);
}
