package com.ralrevik.smartpark.food;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Tells of a shake of the phone. It listens to the accelerometer from its construction on; a shake
 * is a change of acceleration faster than SPEED_THRESHOLD between two readings at least
 * UPDATE_INTERVAL_TIME ms apart. onShake runs on the main thread.
 */
public class ShakeListener implements SensorEventListener {
	/** a shake: the change of acceleration (m/s², summed over the axes) per ms, times 10000 */
	private static final int SPEED_THRESHOLD = 3000;
	private static final int UPDATE_INTERVAL_TIME = 70;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	/** Starts listening; the first reading after a start is only a reference. */
	public void start() {
		stop();
		lastUpdateTime = 0;
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME,
					new Handler(Looper.getMainLooper()));
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.uptimeMillis();
		long interval = now - lastUpdateTime;
		if (lastUpdateTime != 0 && interval < UPDATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0], y = event.values[1], z = event.values[2];
		boolean first = lastUpdateTime == 0;
		float delta = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (!first && delta / interval * 10000 >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
