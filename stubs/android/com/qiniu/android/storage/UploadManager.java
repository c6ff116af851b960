// Stands in for the Qiniu upload SDK's UploadManager (kept out: it holds public upload addresses): uploads a file to the park's own upload host.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Posts the file with its key and token as multipart/form-data (fields token, key, file) to the
 * upload host on a background thread; the handler gets the parsed JSON answer on the main looper.
 */
public class UploadManager {
	private static final String UPLOAD_URL = "http://upload.smartpark.example/";

	public void put(final File file, final String key, final String token, final UpCompletionHandler handler, UploadOptions options) {
		final Handler main = new Handler(Looper.getMainLooper());
		Thread t = new Thread(() -> {
			ResponseInfo info;
			JSONObject json = null;
			try {
				String boundary = "----smartpark" + System.nanoTime();
				HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				try (OutputStream out = conn.getOutputStream()) {
					field(out, boundary, "token", null, token.getBytes(StandardCharsets.UTF_8));
					field(out, boundary, "key", null, key.getBytes(StandardCharsets.UTF_8));
					field(out, boundary, "file", file.getName(), Files.readAllBytes(file.toPath()));
					out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
				}
				int code = conn.getResponseCode();
				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				String body = "";
				if (in != null) {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					try (InputStream is = in) {
						byte[] b = new byte[4096];
						for (int n; (n = is.read(b)) > 0;) buf.write(b, 0, n);
					}
					body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
				}
				conn.disconnect();
				try {
					json = new JSONObject(body);
				} catch (Exception e) {
					json = null;
				}
				String error = code == 200 ? null : json != null && json.has("error") ? json.optString("error") : "HTTP " + code;
				info = new ResponseInfo(code, error);
			} catch (IOException | RuntimeException e) {
				info = new ResponseInfo(-1, e.toString());
			}
			final ResponseInfo result = info;
			final JSONObject response = json;
			main.post(() -> handler.complete(key, result, response));
		}, "UploadManager");
		t.setDaemon(true);
		t.start();
	}

	/** Writes one form part; a file name makes it a file part. */
	private static void field(OutputStream out, String boundary, String name, String fileName, byte[] value) throws IOException {
		StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name).append('"');
		if (fileName != null) head.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: application/octet-stream");
		head.append("\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		out.write(value);
		out.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}
}
