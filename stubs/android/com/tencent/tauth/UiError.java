// Stands in for the QQ sign-in SDK's UiError (no QQ service here): an error of a QQ call.
package com.tencent.tauth;

/** An error of a QQ call. */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
