/*
 * Drives FullscreenActivity under Robolectric with shadow sound players and a shadow
 * accelerometer. A shake, by button or sensor, must arm the can with a fill animation and the
 * shake sound. A spray, by button or touch on the can, must start a new spray player with its own
 * animation. startActivity runs before each test, registers the sensor and records every
 * MediaPlayer that is created, and the assert helpers compare the can's frames, turn animation and
 * button colours with expected resources.
 */
package de.evdavel.stinkystinky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdView;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    /**
     * Indexes from 2 up are players made during a test, so the list's size shows how many sprays
     * took effect.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private ActivityController<FullscreenActivity> controller;
    private FullscreenActivity activity;
    private ImageView can;
    private View layoutDose;
    private Button shake;
    private Button spray;

    @Before
    public void startActivity() {
        // The host's sound device: every sound lasts 500 ms; players are kept in creation order,
        // the shake player first, then the spray players.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before setup() so the sensor is present while the activity is created and resumed.
        sensors.addSensor(accelerometer);

        // setup() runs create, start and resume, so every test begins with the activity resumed.
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        activity = controller.get();
        can = activity.findViewById(R.id.imageDose);
        layoutDose = activity.findViewById(R.id.layoutDose);
        shake = activity.findViewById(R.id.btnShakeManual);
        spray = activity.findViewById(R.id.btnSprayManual);
    }

    @Test
    public void startShowsCanAndButtons() {
        assertTrue(activity.findViewById(R.id.Banner) instanceof AdView);
        assertEquals(R.drawable.g0, resId(can.getBackground()));
        assertEquals("Shake", shake.getText().toString());
        assertEquals("Spray", spray.getText().toString());
        // Two players exist before any action: the shake player and one spray player.
        assertEquals(2, players.size());

        // Leaving the screen for good, as on a rotation, releases both players.
        controller.pause().stop().destroy();
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void shakeThenSprayByButtons() {
        shake.performClick();
        assertTrue(players.get(0).isPlaying());
        assertFilling();

        spray.performClick();
        assertEquals(3, players.size());
        assertTrue(players.get(2).isPlaying());
        // Spray state: the empty circle, 64 frames from g18 down to g1 at 50 ms each, and a 3300
        // ms turn, with the button colours swapped from the filling state.
        assertAnimating(R.drawable.buttoncircleempty, 64, R.drawable.g18, R.drawable.g1, 50, 3300);
        assertColours(R.color.red_dark, R.color.colorPrimary);
    }

    @Test
    public void touchOnCanSprays() {
        shake.performClick();
        // A touch down at (10, 10) on an armed can sprays, which creates player 2.
        can.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(3, players.size());
        assertTrue(players.get(2).isPlaying());
        assertEquals(64, ((AnimationDrawable) can.getBackground()).getNumberOfFrames());
    }

    @Test
    public void shakingThePhoneArmsCanWhileResumed() {
        // strongReading puts 30 on one axis, about 3.06 g, which is over the detector's threshold.
        sensors.sendSensorEventToListeners(strongReading(1000));
        assertTrue(players.get(0).isPlaying());
        assertFilling();

        // Idling 600 ms lets the 500 ms shake sound end, so the later not-playing check shows that
        // the paused activity ignored the reading; the 4000 ms gap is also past the detector's
        // slop.
        idle(600);
        controller.pause();
        sensors.sendSensorEventToListeners(strongReading(5000));
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void sprayAndShakeBranches() {
        // Spray before any shake does nothing at all.
        spray.performClick();
        assertEquals(2, players.size());
        assertEquals(R.drawable.g0, resId(can.getBackground()));
        assertNull(layoutDose.getBackground());

        // Shake while armed and idle: the sound again, no new fill animation.
        shake.performClick();
        // 600 ms outlasts the 500 ms shake sound, leaving the can armed and idle for the second
        // shake.
        idle(600);
        Drawable fill = can.getBackground();
        Animation turn = can.getAnimation();
        shake.performClick();
        assertTrue(players.get(0).isPlaying());
        // The same drawable and animation objects mean that no new fill or turn was started.
        assertSame(fill, can.getBackground());
        assertSame(turn, can.getAnimation());

        // Spray while the spray sound plays: only the colours change, and the can stays armed.
        spray.performClick();
        Drawable sprayFrames = can.getBackground();
        shake.performClick();
        spray.performClick();
        // Still 3 players, so the second spray made no player while the first spray's sound
        // played.
        assertEquals(3, players.size());
        assertSame(sprayFrames, can.getBackground());
        assertColours(R.color.red_dark, R.color.colorPrimary);
        idle(600);
        // Once the 500 ms spray sound has ended, a spray makes a fourth player and plays it.
        spray.performClick();
        assertEquals(4, players.size());
        assertTrue(players.get(3).isPlaying());
    }

    /**
     * Fill state after a shake: the full circle, 16 frames g1 to g16 at 150 ms, a 3000 ms turn,
     * Shake in primary and Spray in red.
     */
    private void assertFilling() {
        assertAnimating(R.drawable.buttoncirclefull, 16, R.drawable.g1, R.drawable.g16, 150, 3000);
        assertColours(R.color.colorPrimary, R.color.red_dark);
    }

    /**
     * Only the first and last frames' resources and frame 0's duration are compared. The can's
     * background must be an AnimationDrawable, or the cast fails.
     */
    private void assertAnimating(int circle, int count, int first, int last, int frameMillis, long turnMillis) {
        assertEquals(circle, resId(layoutDose.getBackground()));
        AnimationDrawable frames = (AnimationDrawable) can.getBackground();
        assertEquals(count, frames.getNumberOfFrames());
        assertEquals(first, resId(frames.getFrame(0)));
        assertEquals(last, resId(frames.getFrame(count - 1)));
        assertEquals(frameMillis, frames.getDuration(0));
        assertTrue(frames.isRunning());
        assertEquals(turnMillis, can.getAnimation().getDuration());
    }

    private void assertColours(int shakeColour, int sprayColour) {
        // Compares resolved colour ints, so both backgrounds must be ColorDrawables or the cast
        // fails.
        assertEquals(activity.getResources().getColor(shakeColour), ((ColorDrawable) shake.getBackground()).getColor());
        assertEquals(activity.getResources().getColor(sprayColour), ((ColorDrawable) spray.getBackground()).getColor());
    }

    /**
     * Takes milliseconds and stores nanoseconds, as SensorEvent timestamps use.
     */
    private SensorEvent strongReading(long millis) {
        return SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {30f, 0f, 0f}).setTimestamp(millis * 1000000L).build();
    }

    private static int resId(Drawable drawable) {
        // Gives the resource id Robolectric recorded when it loaded the drawable.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running anything due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
