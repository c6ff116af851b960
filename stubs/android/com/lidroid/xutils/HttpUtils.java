// Stands in for xUtils 2's HTTP client HttpUtils (not served): real HTTP on background threads.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests with HttpURLConnection on a background pool; the query parameters go into the url,
 * the body parameters of a POST into an application/x-www-form-urlencoded body (else the body is
 * empty). The callback runs on the main looper. A status of 300 or more fails with that status as
 * the exception code. GET answers are kept per url for the configured cache expiry.
 */
public class HttpUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** For each GET url: the answer body and the time (elapsedRealtime) until which it may be reused. */
	private final Map<String, CachedAnswer> cache = new HashMap<String, CachedAnswer>();
	private long cacheExpiry;
	private int connectTimeout = 15000;
	private int soTimeout = 15000;

	private static class CachedAnswer {
		final long expiresAt;
		final String body;

		CachedAnswer(long expiresAt, String body) {
			this.expiresAt = expiresAt;
			this.body = body;
		}
	}

	public HttpUtils configCurrentHttpCacheExpiry(long millis) {
		cacheExpiry = millis;
		return this;
	}

	public HttpUtils configTimeout(int millis) {
		connectTimeout = millis;
		return this;
	}

	public HttpUtils configSoTimeout(int millis) {
		soTimeout = millis;
		return this;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpMethod method, String url, final RequestParams params, final RequestCallBack<String> callBack) {
		final String fullUrl;
		if (params == null) {
			fullUrl = url;
		} else {
			fullUrl = params.appendTo(url);
		}
		final long expiry = cacheExpiry;
		final int connectMillis = connectTimeout;
		final int readMillis = soTimeout;
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		if (method == HttpMethod.GET && expiry > 0) {
			synchronized (cache) {
				CachedAnswer hit = cache.get(fullUrl);
				if (hit != null && hit.expiresAt > SystemClock.elapsedRealtime()) {
					succeed(callBack, hit.body);
					return;
				}
			}
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String body = request(method, fullUrl, params, connectMillis, readMillis, callBack);
					if (body == null) {
						return;
					}
					if (method == HttpMethod.GET && expiry > 0) {
						synchronized (cache) {
							cache.put(fullUrl, new CachedAnswer(SystemClock.elapsedRealtime() + expiry, body));
						}
					}
					succeed(callBack, body);
				} catch (IOException e) {
					fail(callBack, e);
				} catch (RuntimeException e) {
					fail(callBack, e);
				}
			}
		});
	}

	/**
	 * Sends the request and returns the answer body; for a status of 300 or more it tells the
	 * callback of the failure itself and returns null.
	 */
	private static String request(HttpMethod method, String fullUrl, RequestParams params, int connectMillis,
			int readMillis, final RequestCallBack<String> callBack) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
		connection.setConnectTimeout(connectMillis);
		connection.setReadTimeout(readMillis);
		connection.setRequestMethod(method.name());
		if (params != null) {
			for (Map.Entry<String, String> header : params.getHeaders()) {
				connection.addRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (method == HttpMethod.POST) {
			String form = params == null ? null : params.bodyText();
			byte[] body = form == null ? new byte[0] : form.getBytes(StandardCharsets.UTF_8);
			if (form != null) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			}
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream output = connection.getOutputStream();
			output.write(body);
			output.close();
		}
		int status = connection.getResponseCode();
		String reason = connection.getResponseMessage();
		InputStream input;
		if (status >= 400) {
			input = connection.getErrorStream();
		} else {
			input = connection.getInputStream();
		}
		String body = "";
		if (input != null) {
			body = read(input, connection.getContentLengthLong(), callBack);
		}
		connection.disconnect();
		if (status >= 300) {
			final HttpException error = new HttpException(status, status + " " + reason);
			final String message;
			if (body.isEmpty()) {
				message = error.getMessage();
			} else {
				message = body;
			}
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(error, message);
				}
			});
			return null;
		}
		return body;
	}

	private static void succeed(final RequestCallBack<String> callBack, String body) {
		final ResponseInfo<String> info = new ResponseInfo<String>(body);
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void fail(final RequestCallBack<String> callBack, final Exception cause) {
		final HttpException error = new HttpException(cause);
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, cause.toString());
			}
		});
	}

	/** Reads the body as UTF-8, telling the callback how far it got. */
	private static String read(InputStream input, final long total, final RequestCallBack<String> callBack) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int count = input.read(buffer);
			while (count > 0) {
				output.write(buffer, 0, count);
				final long current = output.size();
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, current, false);
					}
				});
				count = input.read(buffer);
			}
		} finally {
			input.close();
		}
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
