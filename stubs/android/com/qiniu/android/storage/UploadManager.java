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
		Thread thread = new Thread(new Runnable() {
			/** The server's answer as JSON, or null when it was none. */
			private JSONObject response;

			@Override
			public void run() {
				ResponseInfo info;
				try {
					info = upload();
				} catch (IOException e) {
					info = new ResponseInfo(-1, e.toString());
				} catch (RuntimeException e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final ResponseInfo result = info;
				final JSONObject answer = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.complete(key, result, answer);
					}
				});
			}

			private ResponseInfo upload() throws IOException {
				String boundary = "----smartpark" + System.nanoTime();
				HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream output = connection.getOutputStream();
				try {
					field(output, boundary, "token", null, token.getBytes(StandardCharsets.UTF_8));
					field(output, boundary, "key", null, key.getBytes(StandardCharsets.UTF_8));
					field(output, boundary, "file", file.getName(), Files.readAllBytes(file.toPath()));
					output.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
				} finally {
					output.close();
				}
				int status = connection.getResponseCode();
				InputStream input;
				if (status >= 400) {
					input = connection.getErrorStream();
				} else {
					input = connection.getInputStream();
				}
				String body = "";
				if (input != null) {
					body = read(input);
				}
				connection.disconnect();
				try {
					response = new JSONObject(body);
				} catch (Exception e) {
					response = null;
				}
				String error = null;
				if (status != 200) {
					if (response != null && response.has("error")) {
						error = response.optString("error");
					} else {
						error = "HTTP " + status;
					}
				}
				return new ResponseInfo(status, error);
			}
		}, "UploadManager");
		thread.setDaemon(true);
		thread.start();
	}

	/** The whole stream as UTF-8 text; closes it. */
	private static String read(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int count = input.read(buffer);
			while (count > 0) {
				bytes.write(buffer, 0, count);
				count = input.read(buffer);
			}
		} finally {
			input.close();
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Writes one form part; a file name makes it a file part. */
	private static void field(OutputStream output, String boundary, String name, String fileName, byte[] value) throws IOException {
		StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name).append('"');
		if (fileName != null) {
			head.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: application/octet-stream");
		}
		head.append("\r\n\r\n");
		output.write(head.toString().getBytes(StandardCharsets.UTF_8));
		output.write(value);
		output.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}
}
