// Stands in for xUtils 2's RequestParams (not served): query-string parameters and headers of a request.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Query-string parameters (URL-encoded in the charset) and request headers, in the order added. */
public class RequestParams {
	private final String charset;
	private List<Map.Entry<String, String>> queryParams;
	private final List<Map.Entry<String, String>> headers = new ArrayList<>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addQueryStringParameter(String name, String value) {
		if (queryParams == null) queryParams = new ArrayList<>();
		queryParams.add(new AbstractMap.SimpleEntry<>(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new AbstractMap.SimpleEntry<>(name, value));
	}

	/** The parameters as name=value entries, or null when none was added. */
	public List<Map.Entry<String, String>> getQueryStringParams() {
		return queryParams;
	}

	public List<Map.Entry<String, String>> getHeaders() {
		return headers;
	}

	/** The url with the parameters appended as an encoded query string. */
	public String appendTo(String url) {
		if (queryParams == null || queryParams.isEmpty()) return url;
		StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
		try {
			for (int i = 0; i < queryParams.size(); i++) {
				Map.Entry<String, String> e = queryParams.get(i);
				if (i > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), charset)).append('=');
				if (e.getValue() != null) sb.append(URLEncoder.encode(e.getValue(), charset));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		return sb.toString();
	}
}
