// Stands in for the Weibo SDK's RequestListener (no Weibo service here): receives the answer of a Weibo API call.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/** Told on the main thread of the JSON answer of a Weibo API call, or of its failure. */
public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException exception);
}
