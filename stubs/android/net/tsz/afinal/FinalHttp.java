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
		Thread t = new Thread(() -> {
			int code = 0;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				code = conn.getResponseCode();
				if (code >= 300) throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
				final long total = conn.getContentLengthLong();
				File file = new File(target);
				long current = 0, shown = -1;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						current += n;
						if (total > 0 && current * 100 / total != shown) {
							shown = current * 100 / total;
							final long now = current;
							main.post(() -> callBack.onLoading(total, now));
						}
					}
				}
				conn.disconnect();
				main.post(() -> callBack.onSuccess(file));
			} catch (IOException | RuntimeException e) {
				final int errorNo = code;
				main.post(() -> callBack.onFailure(e, errorNo, e.toString()));
			}
		}, "FinalHttp");
		t.setDaemon(true);
		t.start();
	}
}
