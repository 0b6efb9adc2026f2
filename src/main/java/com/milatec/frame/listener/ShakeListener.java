/*
 * Detects shakes from the accelerometer: start registers for game-rate sensor events, and
 * onSensorChanged samples at most every 70 ms, turns the change in x, y and z since the last
 * sample into a speed, and when it reaches the threshold vibrates for 500 ms and calls onShake. A
 * further shake within one second of the last is ignored. stop unregisters, after which start can
 * register again.
 */
package com.milatec.frame.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * 摇一摇监听：加速度变化足够大时震动并回调onShake（主线程）。
 */
public class ShakeListener implements SensorEventListener {

	/** 两次检测的最小间隔（毫秒） */
	private static final int UPDATE_INTERVAL = 70;
	/** 速度阈值 */
	private static final int SPEED_THRESHOLD = 3000;
	/** 两次摇晃的最小间隔（毫秒） */
	private static final int SHAKE_INTERVAL = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private Context context;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean started;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime, lastShakeTime;

	public ShakeListener(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener onShakeListener) {
		this.onShakeListener = onShakeListener;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (!started && sensor != null) {
			// started stays false if registration fails, so a later start retries; lastUpdateTime
			// is reset so the first event after a start only records a baseline.
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			lastUpdateTime = 0;
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		started = false;
	}

	public void startVibrator() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(500);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		// Events closer than UPDATE_INTERVAL are dropped without moving the baseline, so each
		// distance spans at least 70 ms.
		if (interval < UPDATE_INTERVAL) {
			return;
		}
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The first sample has no earlier reading to compare with, so it only sets the baseline.
		boolean first = lastUpdateTime == 0;
		// Euclidean distance between readings, divided by elapsed ms and scaled by 10000; e.g. a
		// change of 3 along one axis over 100 ms gives 300, while 21 over 70 ms gives exactly
		// 3000.
		double speed = Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ)) / interval * 10000;
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The threshold, the one-second gap since the last shake and a set listener must all hold.
		if (!first && speed >= SPEED_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL && onShakeListener != null) {
			lastShakeTime = now;
			startVibrator();
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
