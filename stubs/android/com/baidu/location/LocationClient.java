// Stands in for the Baidu location SDK's LocationClient (no location service here): reports one configured fix per start.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each {@link #start()} reports one fix to every registered listener on the main looper, unless
 * {@link #stop()} came first. The fix is read from the system properties smartpark.location.type,
 * smartpark.location.lat, smartpark.location.lng and smartpark.location.addr (by default a network
 * fix, type 161, at a point in People's Square, Shanghai).
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** The settings change nothing in the stand-in's fix. */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation fix = new BDLocation(Integer.parseInt(System.getProperty("smartpark.location.type", "161")),
						Double.parseDouble(System.getProperty("smartpark.location.lat", "31.2304")),
						Double.parseDouble(System.getProperty("smartpark.location.lng", "121.4737")),
						System.getProperty("smartpark.location.addr", "上海市黄浦区人民大道200号"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
