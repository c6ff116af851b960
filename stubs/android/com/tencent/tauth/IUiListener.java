// Stands in for the QQ sign-in SDK's IUiListener (no QQ service here): told how a QQ call ended.
package com.tencent.tauth;

/** Told on the main thread how a QQ call ended; a completed call hands over a JSONObject. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
