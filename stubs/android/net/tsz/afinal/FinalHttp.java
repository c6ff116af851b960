// Stands in for afinal's FinalHttp (not served): downloads a url to a file.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads on a background thread; the callback runs on the main looper. */
public class FinalHttp {

	/**
	 * Writes the body of url into the file target, reporting onLoading(total, so far) as each percent
	 * arrives (only when the length is known), then onSuccess(file); a status of 300 or more or an I/O
	 * error gives onFailure(error, status or 0, message).
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			private int status;

			@Override
			public void run() {
				try {
					final File file = save();
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (IOException e) {
					fail(e);
				} catch (RuntimeException e) {
					fail(e);
				}
			}

			private File save() throws IOException {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				status = connection.getResponseCode();
				if (status >= 300) {
					throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
				}
				final long total = connection.getContentLengthLong();
				File file = new File(target);
				long current = 0;
				long shownPercent = -1;
				InputStream input = connection.getInputStream();
				try {
					OutputStream output = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int count = input.read(buffer);
						while (count > 0) {
							output.write(buffer, 0, count);
							current += count;
							if (total > 0 && current * 100 / total != shownPercent) {
								shownPercent = current * 100 / total;
								final long loaded = current;
								main.post(new Runnable() {
									@Override
									public void run() {
										callBack.onLoading(total, loaded);
									}
								});
							}
							count = input.read(buffer);
						}
					} finally {
						output.close();
					}
				} finally {
					input.close();
				}
				connection.disconnect();
				return file;
			}

			private void fail(final Exception error) {
				final int errorNo = status;
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, errorNo, error.toString());
					}
				});
			}
		}, "FinalHttp");
		thread.setDaemon(true);
		thread.start();
	}
}
