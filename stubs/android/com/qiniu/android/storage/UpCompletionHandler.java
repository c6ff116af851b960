// Stands in for the Qiniu upload SDK's UpCompletionHandler (kept out: it holds public upload addresses): told when an upload ends.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Called on the main thread with the key, the outcome and the server's JSON answer (null if none). */
public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
