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
import java.util.concurrent.ThreadFactory;

/**
 * Downloads and decodes an image off the main thread, then on the main thread sets it on the view
 * (an ImageView's image, else the background) or hands it to a callback. A view that was given
 * another url meanwhile (a recycled list row) is left alone.
 */
public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();
	private final Context context;

	public BitmapUtils(Context context) {
		if (context.getApplicationContext() != null) {
			this.context = context.getApplicationContext();
		} else {
			this.context = context;
		}
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		synchronized (PENDING) {
			PENDING.put(container, uri);
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(uri);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						show(container, uri, bitmap, callBack);
					}
				});
			}
		});
	}

	/** The decoded image at uri, or null when there is none or it cannot be had. */
	private static Bitmap download(String uri) {
		if (uri == null || uri.isEmpty()) {
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			Bitmap bitmap = null;
			if (connection.getResponseCode() < 300) {
				InputStream input = connection.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}
			}
			connection.disconnect();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** On the main thread: puts the image on the view, unless the view has been given another url since. */
	private <T extends View> void show(T container, String uri, Bitmap bitmap, BitmapLoadCallBack<T> callBack) {
		synchronized (PENDING) {
			if (PENDING.get(container) != uri) {
				return;
			}
			PENDING.remove(container);
		}
		if (callBack != null) {
			if (bitmap != null) {
				callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
			} else {
				callBack.onLoadFailed(container, uri, null);
			}
		} else if (bitmap != null) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
			}
		}
	}
}
