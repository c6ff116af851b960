// Stands in for the Qiniu upload SDK's ResponseInfo (kept out: it holds public upload addresses): the outcome of an upload.
package com.qiniu.android.http;

/** The outcome of an upload: the HTTP status (-1 when no answer came) and the error text, if any. */
public final class ResponseInfo {
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
