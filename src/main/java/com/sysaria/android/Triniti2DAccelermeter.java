/*
 * Forwards accelerometer readings to native code while listening is on. enable registers the
 * single shared listener at game rate, and disable unregisters it. mEnabled, guarded by the object
 * lock, keeps repeated calls from registering twice or from unregistering while off.
 */
package com.sysaria.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

// Accelerometer readings for the engine, while enabled.
public class Triniti2DAccelermeter {
	private static final String TAG = "Triniti2DAccelermeter";

	private final SensorManager mSensorManager;
	private boolean mEnabled;

	private final SensorEventListener mListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// The x, y and z axes and the event time in nanoseconds go straight to the engine;
			// nothing is filtered or smoothed here.
			nativeOnSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private static native void nativeOnSensorChanged(float x, float y, float z, long timestamp);

	public Triniti2DAccelermeter(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public synchronized void enable() {
		if (mEnabled)
			return;
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			Log.w(TAG, "no accelerometer on this device");
			return;
		}
		// mEnabled takes the registration result, so a refused registration leaves a later enable
		// free to try again.
		mEnabled = mSensorManager.registerListener(mListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		if (!mEnabled)
			Log.w(TAG, "the accelerometer cannot be listened to");
	}

	public synchronized void disable() {
		if (!mEnabled)
			return;
		mSensorManager.unregisterListener(mListener);
		mEnabled = false;
	}
}
