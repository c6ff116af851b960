// Stands in for xUtils 2's RequestParams (not served): query-string and body parameters and headers of a request.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Query-string and body parameters (URL-encoded in the charset) and request headers, in the order added. */
public class RequestParams {
	private final String charset;
	private List<Map.Entry<String, String>> queryParams;
	private List<Map.Entry<String, String>> bodyParams;
	private final List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addQueryStringParameter(String name, String value) {
		if (queryParams == null) {
			queryParams = new ArrayList<Map.Entry<String, String>>();
		}
		queryParams.add(new AbstractMap.SimpleEntry<String, String>(name, value));
	}

	public void addBodyParameter(String name, String value) {
		if (bodyParams == null) {
			bodyParams = new ArrayList<Map.Entry<String, String>>();
		}
		bodyParams.add(new AbstractMap.SimpleEntry<String, String>(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new AbstractMap.SimpleEntry<String, String>(name, value));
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
		if (queryParams == null || queryParams.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? '?' : '&') + encode(queryParams);
	}

	/** The body parameters as an application/x-www-form-urlencoded text, or null when none was added. */
	public String bodyText() {
		return bodyParams == null ? null : encode(bodyParams);
	}

	private String encode(List<Map.Entry<String, String>> params) {
		StringBuilder text = new StringBuilder();
		try {
			for (int i = 0; i < params.size(); i++) {
				Map.Entry<String, String> param = params.get(i);
				if (i > 0) {
					text.append('&');
				}
				text.append(URLEncoder.encode(param.getKey(), charset)).append('=');
				if (param.getValue() != null) {
					text.append(URLEncoder.encode(param.getValue(), charset));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		return text.toString();
	}
}
