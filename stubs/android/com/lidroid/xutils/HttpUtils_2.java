// Stands in for the app's xUtils 2 HTTP client HttpUtils_2 (not served): real HTTP on background threads.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests with HttpURLConnection on a background pool; the query parameters go into the url,
 * a POST has an empty body. The callback runs on the main looper. A status of 300 or more fails with
 * that status as the exception code. GET answers are kept per url for the configured cache expiry.
 */
public class HttpUtils_2 {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils_2");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Object[]> cache = new HashMap<>();
	private long cacheExpiry;
	private int connectTimeout = 15000;
	private int soTimeout = 15000;

	public HttpUtils_2 configCurrentHttpCacheExpiry(long millis) {
		cacheExpiry = millis;
		return this;
	}

	public HttpUtils_2 configTimeout(int millis) {
		connectTimeout = millis;
		return this;
	}

	public HttpUtils_2 configSoTimeout(int millis) {
		soTimeout = millis;
		return this;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpMethod method, String url, final RequestParams params, final RequestCallBack<String> callBack) {
		final String fullUrl = params == null ? url : params.appendTo(url);
		final long expiry = cacheExpiry;
		final int ct = connectTimeout, rt = soTimeout;
		post(callBack::onStart);
		if (method == HttpMethod.GET && expiry > 0) {
			synchronized (cache) {
				Object[] hit = cache.get(fullUrl);
				if (hit != null && (Long) hit[0] > android.os.SystemClock.elapsedRealtime()) {
					final ResponseInfo<String> info = new ResponseInfo<>((String) hit[1]);
					post(() -> callBack.onSuccess(info));
					return;
				}
			}
		}
		POOL.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
				conn.setConnectTimeout(ct);
				conn.setReadTimeout(rt);
				conn.setRequestMethod(method.name());
				if (params != null) {
					for (Map.Entry<String, String> h : params.getHeaders()) conn.addRequestProperty(h.getKey(), h.getValue());
				}
				if (method == HttpMethod.POST) {
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(0);
					conn.getOutputStream().close();
				}
				int code = conn.getResponseCode();
				String reason = conn.getResponseMessage();
				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				String body = in == null ? "" : read(in, conn.getContentLengthLong(), callBack);
				conn.disconnect();
				if (code >= 300) {
					final HttpException e = new HttpException(code, code + " " + reason);
					final String msg = body.isEmpty() ? e.getMessage() : body;
					post(() -> callBack.onFailure(e, msg));
					return;
				}
				if (method == HttpMethod.GET && expiry > 0) {
					synchronized (cache) {
						cache.put(fullUrl, new Object[] { android.os.SystemClock.elapsedRealtime() + expiry, body });
					}
				}
				final ResponseInfo<String> info = new ResponseInfo<>(body);
				post(() -> callBack.onSuccess(info));
			} catch (IOException | RuntimeException e) {
				final HttpException he = new HttpException(e);
				post(() -> callBack.onFailure(he, e.toString()));
			}
		});
	}

	/** Reads the body as UTF-8, telling the callback how far it got. */
	private static String read(InputStream in, final long total, final RequestCallBack<String> callBack) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				final long current = out.size();
				post(() -> callBack.onLoading(total, current, false));
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
