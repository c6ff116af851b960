/*
 * Turns a Volley network response into the String passed to the listener, and keeps the caching
 * that Volley bases on the response headers.
 */
package com.ralrevik.smartpark.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/** A StringRequest that reads every answer as UTF-8, whatever charset the headers name. */
public class CustomStringRequest extends StringRequest {

	public CustomStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed = new String(response.data, StandardCharsets.UTF_8);
		// parseCacheHeaders builds the cache entry from the response headers, so this request can
		// be cached the same way as a plain StringRequest.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
