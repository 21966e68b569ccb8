/*
 * Reports shakes from accelerometer events to a single listener. onSensorChanged keeps the last
 * shake time and the run count between calls. A listener must be set before any reading over the
 * threshold arrives, because onShake is called on it directly.
 */
package de.evdavel.stinkystinky;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer readings into shakes. A reading whose acceleration is over
 * SHAKE_THRESHOLD_G times gravity is a shake; readings within SHAKE_SLOP_MS of the last shake
 * belong to it and are ignored. The listener gets the number of shakes in a row, which starts
 * again at 1 after SHAKE_COUNT_RESET_MS without a shake. Times are the readings' own timestamps.
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_G = 2.7f;
    private static final long SHAKE_SLOP_MS = 500;
    private static final long SHAKE_COUNT_RESET_MS = 3000;

    public interface OnShakeListener {
        void onShake(int count);
    }

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude of the three axes in units of g. For example, (30, 0, 0) gives 30 / 9.81 ≈
        // 3.06 g, which counts as a shake.
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (gForce <= SHAKE_THRESHOLD_G) {
            return;
        }
        // SensorEvent timestamps are nanoseconds; dividing by 1000000 gives milliseconds, so they
        // compare with the _MS constants.
        long now = event.timestamp / 1000000L;
        // The count test lets the very first shake through even when its timestamp is under 500
        // ms, since mShakeTimestamp starts at 0.
        if (mShakeCount > 0 && now < mShakeTimestamp + SHAKE_SLOP_MS) {
            return;
        }
        // With the last shake at 4500, a reading at 8000 gives 8000 > 7500, so the run restarts
        // and the listener gets 1.
        if (now > mShakeTimestamp + SHAKE_COUNT_RESET_MS) {
            mShakeCount = 0;
        }
        mShakeTimestamp = now;
        mShakeCount++;
        mListener.onShake(mShakeCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
