/*
 * Runs a one-screen spray-can toy. A shake, from the accelerometer or the shake button, fills the
 * can and arms it. A spray, from the spray button or a touch on the can image, empties it. The
 * boolean sprayReady links the two paths: shake sets it and spray needs and clears it, so a spray
 * is accepted only after a shake. Each path plays its own MediaPlayer sound, swaps the button
 * colours to highlight the next action, and runs a frame animation plus a rotation on the can
 * image. Shake events arrive only between onResume and onPause.
 */
package de.evdavel.stinkystinky;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class FullscreenActivity extends AppCompatActivity {

    /**
     * Gets accelerometer readings and reports shakes through the listener set in onCreate; it is
     * registered with the sensor manager only while the activity is resumed.
     */
    private ShakeDetector mShakeDetector;

    //Manual shake/spray buttons
    Button btnShake;
    Button btnSpray;

    private Sensor mAccelerometer;
    private SensorManager mSensorManager;

    /**
     * The armed flag. It starts false, so a touch or spray press before the first shake does
     * nothing.
     */
    private Boolean sprayReady = false;

    /**
     * Created in onCreate; spray() replaces mpSpray with a new instance on each accepted spray, so
     * this field holds the latest player, which is the one onDestroy releases.
     */
    private MediaPlayer mpSpray;
    private MediaPlayer mpShake;

    /**
     * Starts on drawable g0 and afterwards shows whichever frame animation was set on it last.
     */
    private ImageView imageDose;

    /*
        Animations are built in code and rebuilt
        before every fill or spray animation.
    */

    AnimationDrawable fillAnimation;
    /**
     * Both are one-shot, so once played they rest on their last frame.
     */
    AnimationDrawable sprayAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        //Setup Admob Banner Ads
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView adView = findViewById(R.id.Banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Setup can image, animations and MediaPlayer
        imageDose = findViewById(R.id.imageDose);
        imageDose.setBackgroundResource(R.drawable.g0);

        // Fills both animation fields before any shake or spray can use them.
        resetAnimations();

        mpShake = MediaPlayer.create(getApplicationContext(), R.raw.shake);
        mpSpray = MediaPlayer.create(getApplicationContext(), R.raw.spray);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

            @Override
            public void onShake(int count) {
                // The count is passed on but handleShakeEvent ignores it.
                handleShakeEvent(count);
            }
        });

        btnShake = findViewById(R.id.btnShakeManual);
        btnSpray = findViewById(R.id.btnSprayManual);

        btnShake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shake();
            }
        });

        btnSpray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spray();
            }
        });

        //Manual Spraying
        imageDose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                spray();
                // Returning false leaves the event unconsumed. Every touch event of a gesture
                // (down, moves, up) calls spray(), but the first accepted call clears sprayReady,
                // so one gesture sprays at most once.
                return false;
            }
        });
    }

    /**
     * Does nothing unless a shake has armed the can. When armed and the spray sound is idle, it
     * plays the sound from the start, disarms the can and runs the spray animation.
     */
    public void spray() {
        if (sprayReady) {
            try {
                // If the spray sound is still playing, nothing restarts and sprayReady stays true,
                // but the button colours below still swap.
                if (!mpSpray.isPlaying()) {
                    // Stopping, releasing and recreating the player makes each spray start the
                    // sound from its beginning on a new player rather than reusing the old one.
                    mpSpray.stop();
                    mpSpray.release();
                    mpSpray = MediaPlayer.create(getApplicationContext(), R.raw.spray);
                    mpSpray.start();
                    sprayReady = false;
                    makeSprayingAnimation();
                }
                // Dark red on the shake button and the primary colour on the spray button; shake()
                // sets the opposite pair.
                btnShake.setBackgroundColor(getResources().getColor(R.color.red_dark));
                btnSpray.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shake() {
        try {
            // Three cases. Shake sound playing: only arms the can, with no new sound or animation.
            // Sound idle but already armed: replays the sound only. Sound idle and not armed:
            // plays the sound, arms the can and runs the fill animation. Example: two shakes while
            // the sound plays leave one fill animation and one armed state.
            if (mpShake.isPlaying() || sprayReady) {
                if(mpShake.isPlaying()){
                    sprayReady = true;
                } else {
                    mpShake.start();
                }
            } else {
                mpShake.start();
                sprayReady = true;
                makeFillAnimation();
            }
            btnShake.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnSpray.setBackgroundColor(getResources().getColor(R.color.red_dark));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because the count is ignored, every detected shake behaves like a press of the shake button.
     */
    public void handleShakeEvent(int count) {
        shake();
    }

    /**
     * The Runnable is run directly with r.run(), so everything happens synchronously on the
     * calling thread; no thread or handler is involved.
     */
    public void makeSprayingAnimation() {
        Runnable r = new Runnable() {
            public void run() {
                // Cancels a rotation still running from an earlier fill or spray so the new one
                // starts from 0 degrees.
                if(imageDose.getAnimation()!=null) {
                    imageDose.getAnimation().cancel();
                }

                // Needed because a one-shot drawable that has already played stays on its last
                // frame; new instances play from the first frame.
                resetAnimations();

                findViewById(R.id.layoutDose).setBackgroundResource(R.drawable.buttoncircleempty);

                imageDose.setBackgroundDrawable(sprayAnimation);
                sprayAnimation.start();



                // The pivot is given in pixels from the view's current width and height. Example:
                // a 200 x 200 view turns about (100, 100); if the view has not been laid out yet,
                // both are 0 and it turns about its top-left corner.
                RotateAnimation anim = new RotateAnimation(0.0f, -720.0f, imageDose.getWidth()/2, imageDose.getHeight()/2);
                // The frame animation has 64 frames at 50 ms, 3200 ms in total, so the two
                // counter-clockwise turns run slightly longer than the frames.
                anim.setDuration(3300);
                // keep rotation after animation
                anim.setFillAfter(true);

                imageDose.startAnimation(anim);
            }
        };
        r.run();
    }
    /**
     * Runs the same way as makeSprayingAnimation, but with the full background, the fill frames
     * and two clockwise turns.
     */
    public void makeFillAnimation() {
        Runnable r = new Runnable() {
            public void run() {
                if(imageDose.getAnimation()!=null) {
                    imageDose.getAnimation().cancel();
                }

                resetAnimations();

                findViewById(R.id.layoutDose).setBackgroundResource(R.drawable.buttoncirclefull);

                imageDose.setBackgroundDrawable(fillAnimation);
                fillAnimation.start();


                RotateAnimation anim = new RotateAnimation(0.0f, 720.0f, imageDose.getWidth()/2, imageDose.getHeight()/2);
                // The 16 fill frames at 150 ms take 2400 ms, so the rotation keeps turning for 600
                // ms after the last frame.
                anim.setDuration(3000);
                // keep rotation after animation
                anim.setFillAfter(true);

                imageDose.startAnimation(anim);
            }
        };
        r.run();


    }

    /**
     * Builds new AnimationDrawable objects, loading every frame from resources again on each call:
     * once in onCreate and again before every fill or spray animation.
     */
    public void resetAnimations() {
        //HUGE ANIMATIONFRAMES!!

        sprayAnimation = new AnimationDrawable();
        sprayAnimation.setOneShot(true);

        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g18), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g19), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g20), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g21), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g22), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g23), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g24), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g25), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g26), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g27), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g28), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g29), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g30), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g31), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g32), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g33), 50);

        // The g18 to g33 sequence is repeated three times in all.
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g18), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g19), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g20), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g21), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g22), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g23), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g24), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g25), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g26), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g27), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g28), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g29), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g30), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g31), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g32), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g33), 50);

        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g18), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g19), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g20), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g21), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g22), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g23), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g24), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g25), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g26), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g27), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g28), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g29), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g30), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g31), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g32), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g33), 50);


        // The spray ends with the fill frames in reverse, g16 down to g1, so the can is left on
        // the first frame of the fill animation.
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g16), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g15), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g14), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g13), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g12), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g11), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g10), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g9), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g8), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g7), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g6), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g5), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g4), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g3), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g2), 50);
        sprayAnimation.addFrame(getResources().getDrawable(R.drawable.g1), 50);

        fillAnimation = new AnimationDrawable();
        fillAnimation.setOneShot(true);

        // Sixteen frames, g1 through g16, at 150 ms each; the last frame g16 stays shown until the
        // next spray.
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g1), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g2), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g3), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g4), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g5), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g6), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g7), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g8), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g9), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g10), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g11), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g12), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g13), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g14), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g15), 150);
        fillAnimation.addFrame(getResources().getDrawable(R.drawable.g16), 150);



    }

    /**
     * The listener is registered here and removed in onPause, so shake events arrive only while
     * the activity is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Register the shake detector while resumed
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        // Unregister the shake detector while paused
        mSensorManager.unregisterListener(mShakeDetector);
        // The detector is removed before super.onPause, so no shake callback reaches the activity
        // after it leaves the foreground.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Release both players; a recreated activity creates its own in onCreate
        mpShake.release();
        mpSpray.release();
        super.onDestroy();
    }

}
