/*
 * Turns accelerometer readings into shake events with a running count, and passes them to one
 * listener.
 */
package sk.quavania.library.dev;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class ShakeDetector implements SensorEventListener {

	private int shakeCount;
	private long lastShakeTime;

	private ShakeListener listener;

	public static interface ShakeListener {
		void onShake(int shakeCount);
	}

	public void setListener(ShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener == null)
			return;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// The total acceleration is measured in units of gravity, so a device at rest reads about
		// 1 and only a reading above 2 counts as a shake.
		float acceleration = (float) Math.sqrt (
				x / SensorManager.GRAVITY_EARTH * x / SensorManager.GRAVITY_EARTH +
						y / SensorManager.GRAVITY_EARTH * y / SensorManager.GRAVITY_EARTH +
						z / SensorManager.GRAVITY_EARTH * z / SensorManager.GRAVITY_EARTH
		);

		if (acceleration > 2) {
			long currentTime = System.currentTimeMillis();

			// Example: hits at 0, 300, 800 and 4000 ms. At 300 it is ignored (under 500 ms). At
			// 800 the count is 2. At 4000 more than 3000 ms have passed since 800, so the count
			// resets to 1.
			if (lastShakeTime + 500 > currentTime) {
				return;
			}

			if (lastShakeTime + 3000 < currentTime) {
				shakeCount = 0;
			}

			lastShakeTime = currentTime;
			shakeCount++;
			listener.onShake(shakeCount);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
