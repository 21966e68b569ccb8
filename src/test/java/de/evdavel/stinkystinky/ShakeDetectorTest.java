/*
 * Feeds hand-built accelerometer events straight to a ShakeDetector and records each count its
 * listener receives. The tests cover the threshold, the slop window and the count reset.
 */
package de.evdavel.stinkystinky;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private final ShakeDetector detector = new ShakeDetector();
    private final List<Integer> counts = new ArrayList<>();

    @Before
    public void listen() {
        detector.setOnShakeListener(counts::add);
    }

    @Test
    public void onlyReadingsOverThresholdAreShakes() {
        read(0, 0f, 0f, SensorManager.GRAVITY_EARTH);  // at rest
        // √(225+100+81) = √406 ≈ 20.1 m/s², about 2.05 g, which is under 2.7.
        read(1000, 15f, 10f, 9f);                        // gentle: about 2 g
        assertEquals(Arrays.asList(), counts);
        // √706 ≈ 26.6 m/s², about 2.71 g, just over the threshold.
        read(2000, 20f, 15f, 9f);                        // about 2.8 g
        assertEquals(Arrays.asList(1), counts);
    }

    @Test
    public void readingsShortlyAfterShakeBelongToIt() {
        read(1000, 30f, 0f, 0f);
        read(1300, 30f, 0f, 0f);
        // 1499 is within 500 ms of 1000, so a reading on another axis still belongs to the first
        // shake.
        read(1499, 0f, 30f, 0f);
        assertEquals(Arrays.asList(1), counts);
        // 1600 is past 1000 + 500, so this is a second shake.
        read(1600, 30f, 0f, 0f);
        assertEquals(Arrays.asList(1, 2), counts);
    }

    @Test
    public void countStartsAgainAfterPause() {
        read(1000, 30f, 0f, 0f);
        read(2000, 30f, 0f, 0f);
        // Gaps of 1000 and 2500 ms stay within 3000 ms and keep the run going; 8000 − 4500 = 3500
        // restarts it at 1.
        read(4500, 30f, 0f, 0f);
        read(8000, 30f, 0f, 0f);
        assertEquals(Arrays.asList(1, 2, 3, 1), counts);
    }

    /**
     * Each event gets a fresh sensor instance; the detector reads only the values and the
     * timestamp.
     */
    private void read(long millis, float x, float y, float z) {
        detector.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).setTimestamp(millis * 1000000L).build());
    }
}
