// Stands in for xUtils 2's HttpRequest (not served): only its nested HttpMethod is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/** The request methods the app sends. */
	public enum HttpMethod { GET, POST }
}
