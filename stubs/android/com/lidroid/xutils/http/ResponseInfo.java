// Stands in for xUtils 2's ResponseInfo (not served): the answer of a successful request.
package com.lidroid.xutils.http;

/** The answer of a request; {@link #result} is the body. */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
