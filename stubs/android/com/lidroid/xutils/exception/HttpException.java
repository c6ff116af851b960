// Stands in for xUtils 2's HttpException (not served): a failed request, with the HTTP status when there was one.
package com.lidroid.xutils.exception;

/** A failed request; {@link #getExceptionCode()} is the HTTP status, or 0 when no answer came. */
public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
