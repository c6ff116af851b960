// Stands in for xUtils 2's BitmapUtils (not served): loads images from urls into views.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads and decodes an image off the main thread, then on the main thread sets it on the view
 * (an ImageView's image, else the background) or hands it to a callback. A view that was given
 * another url meanwhile (a recycled list row) is left alone.
 */
public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	private static final Map<View, String> PENDING = new WeakHashMap<>();
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		synchronized (PENDING) {
			PENDING.put(container, uri);
		}
		POOL.execute(() -> {
			Bitmap bitmap = null;
			if (uri != null && !uri.isEmpty()) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (conn.getResponseCode() < 300) {
						try (InputStream in = conn.getInputStream()) {
							bitmap = BitmapFactory.decodeStream(in);
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					bitmap = null;
				}
			}
			final Bitmap result = bitmap;
			new Handler(Looper.getMainLooper()).post(() -> {
				synchronized (PENDING) {
					if (PENDING.get(container) != uri) return;
					PENDING.remove(container);
				}
				if (callBack != null) {
					if (result != null) callBack.onLoadCompleted(container, uri, result, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
					else callBack.onLoadFailed(container, uri, null);
				} else if (result != null) {
					if (container instanceof ImageView) ((ImageView) container).setImageBitmap(result);
					else container.setBackground(new BitmapDrawable(context.getResources(), result));
				}
			});
		});
	}
}
