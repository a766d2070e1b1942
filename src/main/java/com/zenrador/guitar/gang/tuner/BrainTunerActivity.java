/*
 * Plays looping reference tones for the six guitar strings on a full-screen screen. Touching a
 * string's layout plays that string's tone and blinks the layout, clearing the blink on the other
 * five; the low E layout plays a different tone when the drop-D box is checked. Every tone goes
 * through one MediaPlayer, created in onCreate and reset before each new tone. The stop box halts
 * playback and clears all blinking. Back press and the exit layout clear the view fields and
 * release the player, and onDestroy releases it as well.
 */
package com.zenrador.guitar.gang.tuner;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.zenrador.guitar.gang.R;

import java.io.IOException;
import java.util.Arrays;

public class BrainTunerActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnTouchListener {

    CheckBox dropDCheckBox, stopCheckBox;
    RelativeLayout stringELayout, stringALayout, stringDLayout, stringGLayout, stringBLayout, stringE2Layout, exitLayout;
    Animation blinkAnimation;
    /**
     * The one player shared by every tone; it is null after releaseMediaPlayer, and only the stop
     * branch of onTouch checks for that.
     */
    MediaPlayer mediaPlayer;
    AssetFileDescriptor rawFileDescriptor;

    /**
     * The View parameter lets this serve as a click listener reference; it runs the back-press
     * cleanup of views and player, then finishes the activity.
     */
    private void exitActivity(View view){
        onBackPressed();
        finish();
    }

    private void releaseMediaPlayer(){
        // Setting the field to null at the end lets a second call, such as back press followed by
        // onDestroy, skip this block.
        if (mediaPlayer != null) {
            // Stop is called only while playing; reset then returns the player to idle before
            // release frees it.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reset comes first so setDataSource is accepted whether the player was playing, stopped or
     * idle. The synchronous prepare leaves it ready, so start follows directly when no exception
     * occurs.
     */
    private void playRawResource(int rawResId, MediaPlayer mediaPlayer){
        mediaPlayer.reset();

        // The descriptor gives the resource's start offset and length inside the package file; all
        // three values go to setDataSource, after which the descriptor is closed before prepare.
        rawFileDescriptor = getResources().openRawResourceFd(rawResId);

        try {
            mediaPlayer.setDataSource(rawFileDescriptor.getFileDescriptor(), rawFileDescriptor.getStartOffset(), rawFileDescriptor.getLength());
            rawFileDescriptor.close();
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
    }

    /**
     * Leaves mediaPlayer alone, since releaseMediaPlayer handles it; onBackPressed calls this
     * before releasing the player.
     */
    public void clearViewReferences() {
        dropDCheckBox = null;
        stopCheckBox = null;
        rawFileDescriptor = null;
        stringELayout = null;
        stringALayout = null;
        stringDLayout = null;
        stringGLayout = null;
        stringBLayout = null;
        stringE2Layout = null;
        exitLayout = null;
        blinkAnimation = null;
    }

    @Override
    public void onBackPressed() {
        clearViewReferences();
        releaseMediaPlayer();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also releases the player when the activity goes without onBackPressed, such as on
        // rotation.
        releaseMediaPlayer();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brain_tuner);

        // Hides the status bar for the tuner screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Created once here and reused for every tone.
        mediaPlayer = new MediaPlayer();

        stringELayout = findViewById(R.id.e);
        stringALayout = findViewById(R.id.a);
        stringDLayout = findViewById(R.id.d);
        stringGLayout = findViewById(R.id.g);
        stringBLayout = findViewById(R.id.b);
        stringE2Layout = findViewById(R.id.e2);
        exitLayout = findViewById(R.id.exitTuner);
        dropDCheckBox = findViewById(R.id.dropd);
        stopCheckBox = findViewById(R.id.stopTuner);

        // All six string layouts and the stop box share this activity as touch listener, so
        // onTouch tells them apart by view id; exit uses a click listener instead.
        for (RelativeLayout guitarStrings : Arrays.asList(stringELayout, stringALayout, stringDLayout, stringGLayout,
                stringBLayout, stringE2Layout)) {
            guitarStrings.setOnTouchListener(BrainTunerActivity.this);
        }
        stopCheckBox.setOnTouchListener(BrainTunerActivity.this);
        exitLayout.setOnClickListener(this::exitActivity);
    }

    /**
     * Builds a new blink animation on every touch event, but acts only on press-down. Returning
     * false leaves the event unconsumed, so each view's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fades alpha from 1 to 0 and back, repeating until the view's animation is cleared.
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(900); // You can manage the blinking time with this parameter
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setFillAfter(false);
                animation.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Reassigns the six layout fields from the current content view on each touch, so they are
        // set again even after clearViewReferences nulled them.
        stringELayout = findViewById(R.id.e);
        stringALayout = findViewById(R.id.a);
        stringDLayout = findViewById(R.id.d);
        stringGLayout = findViewById(R.id.g);
        stringBLayout = findViewById(R.id.b);
        stringE2Layout = findViewById(R.id.e2);

        // Only press-down starts or stops a tone; move and release events go straight to the
        // return.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                // Each string case follows one pattern. Touching A, for example, clears the E, D,
                // G, B and high-E blinks, blinks A, checks the stop box and plays the A tone.
                // Looping is set after start, so the tone repeats until stop is pressed or another
                // string is touched.
                case R.id.a:
                    stringELayout.clearAnimation();
                    stringALayout.startAnimation(blinkAnimation);
                    stringDLayout.clearAnimation();
                    stringGLayout.clearAnimation();
                    stringBLayout.clearAnimation();
                    stringE2Layout.clearAnimation();
                    stopCheckBox.setChecked(true);

                    playRawResource(R.raw.ga, mediaPlayer);
                    mediaPlayer.setLooping(true);
                    break;
                case R.id.b:

                    stringELayout.clearAnimation();
                    stringALayout.clearAnimation();
                    stringDLayout.clearAnimation();
                    stringGLayout.clearAnimation();
                    stringBLayout.startAnimation(blinkAnimation);
                    stringE2Layout.clearAnimation();
                    stopCheckBox.setChecked(true);

                    playRawResource(R.raw.gb, mediaPlayer);
                    mediaPlayer.setLooping(true);
                    break;
                case R.id.d:
                    stringELayout.clearAnimation();
                    stringALayout.clearAnimation();
                    stringDLayout.startAnimation(blinkAnimation);
                    stringGLayout.clearAnimation();
                    stringBLayout.clearAnimation();
                    stringE2Layout.clearAnimation();
                    stopCheckBox.setChecked(true);

                    playRawResource(R.raw.gd, mediaPlayer);
                    mediaPlayer.setLooping(true);
                    break;
                case R.id.e:
                    stringELayout.startAnimation(blinkAnimation);
                    stringALayout.clearAnimation();
                    stringDLayout.clearAnimation();
                    stringGLayout.clearAnimation();
                    stringBLayout.clearAnimation();
                    stringE2Layout.clearAnimation();
                    stopCheckBox.setChecked(true);

                    // The drop-D box is read at the moment of touch, so toggling it affects the
                    // next low-E touch, not a tone already playing.
                    if(dropDCheckBox.isChecked()){
                        playRawResource(R.raw.gdropd, mediaPlayer);
                    }else{
                        playRawResource(R.raw.ge1, mediaPlayer);
                    }
                    mediaPlayer.setLooping(true);
                    break;
                case R.id.e2:
                    stringELayout.clearAnimation();
                    stringALayout.clearAnimation();
                    stringDLayout.clearAnimation();
                    stringGLayout.clearAnimation();
                    stringBLayout.clearAnimation();
                    stringE2Layout.startAnimation(blinkAnimation);
                    stopCheckBox.setChecked(true);

                    playRawResource(R.raw.ge2, mediaPlayer);
                    mediaPlayer.setLooping(true);
                    break;
                case R.id.g:
                    stringELayout.clearAnimation();
                    stringALayout.clearAnimation();
                    stringDLayout.clearAnimation();
                    stringGLayout.startAnimation(blinkAnimation);
                    stringBLayout.clearAnimation();
                    stringE2Layout.clearAnimation();
                    stopCheckBox.setChecked(true);

                    playRawResource(R.raw.gg, mediaPlayer);
                    mediaPlayer.setLooping(true);
                    break;
                // stop leaves the player stopped rather than released, and the reset in
                // playRawResource makes it usable for the next string touch.
                case R.id.stopTuner:
                    // Guards against a player already released by releaseMediaPlayer.
                    if(mediaPlayer != null) {
                        mediaPlayer.stop();
                        stopCheckBox.setChecked(true);
                        stringELayout.clearAnimation();
                        stringALayout.clearAnimation();
                        stringDLayout.clearAnimation();
                        stringGLayout.clearAnimation();
                        stringBLayout.clearAnimation();
                        stringE2Layout.clearAnimation();
                    }
                    break;
            }
        }

        // Returned for every view and action, including the cases handled above.
        return false;
    }
}
