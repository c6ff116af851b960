// Stands in for afinal's AjaxCallBack (not served): receives the progress and outcome of FinalHttp.download on the main thread.
package net.tsz.afinal.http;

/** Called on the main thread: onLoading while the body arrives, then onSuccess or onFailure. */
public abstract class AjaxCallBack<T> {
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T result) {
	}

	public void onFailure(Throwable error, int errorNo, String strMsg) {
	}
}
