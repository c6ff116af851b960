// Stands in for the Weibo SDK's WeiboException (no Weibo service here): a failed Weibo call.
package com.sina.weibo.sdk.exception;

/** A failed Weibo call. */
public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
