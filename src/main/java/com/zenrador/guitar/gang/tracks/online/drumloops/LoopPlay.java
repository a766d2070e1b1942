/*
 * Streams a backing track, chosen by the "ID" intent extra, through MediaPlayer, with a title, a
 * seek bar, a wave visualizer, play, loop and record toggles and a banner ad. onCreate looks the
 * track up, builds its stream URI, requests audio focus and starts asynchronous preparation, and
 * onPrepared then starts playback and closes the loading dialog. mediaPlayer, seekBar and the
 * handler are shared by progressUpdater, the seek bar listener, startPlayback and pausePlayback,
 * and every button action first plays a click from the SoundPool. onDestroy releases the ad, seek
 * bar, player, views and audio fields in an order the later steps depend on.
 */
package com.zenrador.guitar.gang.tracks.online.drumloops;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import com.gauravk.audiovisualizer.visualizer.WaveVisualizer;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.lists.LyricsDatabase;
import com.zenrador.guitar.gang.lists.TrackRecord;

import java.io.File;
import java.io.IOException;

public class LoopPlay extends androidx.appcompat.app.AppCompatActivity implements MediaPlayer.OnErrorListener {
    /*Declare variables**/
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    private Drawable icon;

    private LyricsDatabase songRepository;
    private String trackId;
    private TrackRecord track;
    private TextView  titleView;
    ProgressDialog progressDialog;

    /**
     * Last playback position read from the player in milliseconds; it is cast to int whenever it
     * is written to the seek bar.
     */
    private double positionMs = 0;
    private FrameLayout adContainer;
    private AdView adView;
    private WaveVisualizer waveVisualizer;

    MaterialDialog dialog;
    private SoundPool soundPool;
    private int soundId;
    ToggleButton playButton, recordButton, loopButton;
    Uri trackUri;
    String recordingPath, documentsPath;
    AudioManager audioManager;
    AudioAttributes audioAttributes;

    SeekBar seekBar;
    /**
     * These are the arguments to every SoundPool.play call: full volume on both channels,
     * loopStart passed as the loop count so 0 plays the click once, and rate 1.0 for normal speed.
     */
    private final float leftVolume = 1.0f;
    private final float rightVolume = 1.0f;
    private final int loopStart = 0;
    private final int loopEnd = 0;
    private final float playbackSpeed = 1.0f;
    /**
     * Decides whether the record button opens the premium dialog or stops a recording.
     */
    private boolean recording = false;



    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private File recordingDir;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so progressUpdater may touch the seek bar directly.
     */
    private final Handler handler = new Handler();
    /**
     * The same listener instance is passed when requesting and abandoning focus, so it must stay
     * in place until stopPlayback has run.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> onAudioFocusChanged(focusChange);

    private void destroyAdView() {
        if (adView != null) adView.destroy();
    }



    /**
     * Stops polling and drops the seek bar and runnable; only onDestroy calls it, since
     * startPlayback and progressUpdater both need the seek bar afterwards.
     */
    private void resetSeekBar() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        handler.removeCallbacks(progressUpdater);
        seekBar = null;
        progressUpdater = null;
    }
    /**
     * Runs from a runnable posted to adContainer, so the container has usually been laid out and
     * getAdSize can read its width.
     */
    private void loadAd() {
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.admob_banner_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        com.google.android.gms.ads.AdRequest adRequest =
                new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner; for example
     * 1080 px at density 2.625 gives (int) 411.4 = 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();


        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }


    /**
     * prepareAsync returns at once and reports readiness through a callback on the main thread, so
     * the prepared listener that onCreate sets later in the same call is in place before it fires.
     */
    private void prepareMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(LoopPlay.this, trackUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.prepareAsync();
    }


    /**
     * Focus gain resumes playback; transient and permanent loss both pause, and any other change,
     * such as a loss that allows ducking, is ignored.
     */
    private void onAudioFocusChanged(int focusChange){
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Resume playback
            startPlayback();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Pause playback
            pausePlayback();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Pause playback
            pausePlayback();
        }
    }



    /**
     * Reposts itself every 100 ms whether or not the track is playing, and only removeCallbacks
     * stops it; while playing it copies the position and duration into the seek bar, and an
     * IllegalStateException from a player in the wrong state is printed without stopping the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if(mediaPlayer.isPlaying()) {
                    positionMs = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) positionMs);
                    seekBar.setMax(mediaPlayer.getDuration());
                }
            }catch (IllegalStateException ex){ex.printStackTrace();}

            handler.postDelayed(this, 100);
        }
    };




    /**
     * Reusing the launching intent keeps the same ID, so the reload opens the same track.
     */
    private void restartActivity(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        Intent restartIntent = getIntent();
        finish();
        startActivity(restartIntent);
    }


    private void closeActivity(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        finish();
    }





    private void onTrackCompleted(MediaPlayer mediaPlayer) {
        pausePlayback();
    }


    /**
     * The completion listener is set once preparation has finished, so reaching the end of the
     * track pauses, plays the click and shows the play icon.
     */
    private void  onPrepared(MediaPlayer mediaPlayer){
        startPlayback();
        progressDialog.cancel();
        this.mediaPlayer.setOnCompletionListener(player -> onTrackCompleted(player));
    }


    private void onRecordClick(View view){
        if(!recording) {
            soundPool.play(soundId, leftVolume, rightVolume, 0, loopStart, playbackSpeed);
            recordButton.setBackgroundResource(R.drawable.ic_mic);
            showPremiumDialog();
        }
        else {
            soundPool.play(soundId, leftVolume, rightVolume, 0, loopStart, playbackSpeed);
            recording = false;
            Toast.makeText(getApplicationContext(), R.string.rec_stopped, Toast.LENGTH_SHORT).show();
            //stop recording
            stopRecording();

        }
    }

    /**
     * ToggleButton flips its checked state before calling the click listener, so isChecked here is
     * already the new state: checked turns looping on with a brown tint, unchecked turns it off
     * with gray.
     */
    private void onLoopClick(View view){
        if(loopButton.isChecked()){
            soundPool.play(soundId, leftVolume, rightVolume, 0, loopStart, playbackSpeed);
            loopButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorBrown));
            mediaPlayer.setLooping(true);
        }
        else {
            soundPool.play(soundId, leftVolume, rightVolume, 0, loopStart, playbackSpeed);
            mediaPlayer.setLooping(false);
            loopButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.graySecondary));
        }
    }

    private void onPlayClick(View view){
        //pause music if not already paused
        if(mediaPlayer.isPlaying()) {
            pausePlayback();
        }
        else {
            //start music
            startPlayback();

        }
    }


    private void showPremiumDialog(){
        dialog = new MaterialDialog.Builder(this).content("Available on premium version soon").show();
    }

    /**
     * Focus is abandoned with the same listener that requested it, polling stops, and the player
     * is stopped, reset and released, then nulled so later calls can test it for null.
     */
    private void stopPlayback(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            audioManager.abandonAudioFocusRequest(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(audioFocusListener).build());
        }
        else {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        handler.removeCallbacks(progressUpdater);
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }


    }

    public void releaseAudioResources(){
        audioManager = null;
        audioAttributes = null;
        audioFocusListener = null;
    }

    /**
     * Releases the SoundPool; pausePlayback and every button use it, so this belongs only at
     * teardown.
     */
    public void clearViews(){
        connectivityManager = null;
        networkInfo = null;
        icon = null;
        soundPool.release();
        soundPool = null;

        track = null;
        recordingDir = null;
        trackId = null;
        songRepository = null;
        mediaRecorder = null;
        waveVisualizer = null;
        dialog = null;
        titleView = null;

        playButton = null;
        recordButton = null;
        loopButton = null;
        progressDialog = null;
        trackUri = null;

    }

    /**
     * Counts the network as available only when an active network exists and is both connected and
     * available; with no active network, getActiveNetworkInfo returns null and the result is
     * false.
     */
    public boolean isNetworkAvailable() {
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracks_play_drumloops);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0f);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        songRepository = new LyricsDatabase(this);
        songRepository.openDatabase();


        //Get the id of the clicked song and use it as parameter  to its associated record
        int trackId = getIntent().getIntExtra("ID", 0);
        // The missing-extra default of 0 and any negative ID skip the lookup; the title and URI
        // below read the track found here.
        if (trackId > 0) {
            track = songRepository.getBackingTrackById(trackId);
            getSupportActionBar().setTitle(" ");
        }


        titleView = findViewById(R.id.textTitle);
        titleView.setText(track.getTitle());


        // The stream address is the fixed base plus the track's link value and ".mp3".
        trackUri = Uri.parse("https://tracks.example/app/guitarmaster/_backingtracks/fullband/"+track.getLink()+".mp3");

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // These attributes are used only by the focus request on O and later.
        audioAttributes =
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
        // Below O focus is requested by listener and stream, from O on through a request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Transient gain is requested on both paths, so other apps may expect focus back when
            // this one abandons it.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build());
        }

        //Initialize Sound Pool
        soundPool = new SoundPool(24, AudioManager.STREAM_MUSIC, 0);
        // The pool above allows up to 24 streams at once; soundId is the button click replayed by
        // the toggles and by pausePlayback.
        soundId = soundPool.load(getApplicationContext(), R.raw.button, 1);

        prepareMediaPlayer();

        seekBar = findViewById(R.id.playPgs);
        // The duration is not known before preparation, so progressUpdater sets the real maximum
        // once the track plays.
        seekBar.setMax(mediaPlayer.getDuration());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progressUpdater's own setProgress calls arrive with
                // fromUser false and never seek.
                if(mediaPlayer != null && fromUser){
                    mediaPlayer.seekTo(progress);
                }
            }

            // Pausing and stopping polling during a drag keeps updates from moving the thumb under
            // the finger. Release seeks, resumes playback, shows the pause icon and restarts polling.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mediaPlayer.pause();
                handler.removeCallbacks(progressUpdater);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.seekTo(seekBar.getProgress());
                mediaPlayer.start();
                playButton.setBackgroundResource(R.drawable.ic_pause_btn);
                handler.postDelayed(progressUpdater, 100);
            }
        });

        waveVisualizer = findViewById(R.id.blast);
        int audioSessionId = mediaPlayer.getAudioSessionId();
        // A session id of -1 is skipped, so the visualizer is attached only to a real session.
        if (audioSessionId != -1) {
            waveVisualizer.setAudioSessionId(audioSessionId);
        }
        // Online, a cancellable loading dialog stays up until onPrepared cancels it; offline, a
        // dialog offers to reload the same track or go back.
        if(isNetworkAvailable()) {
            progressDialog = new ProgressDialog(LoopPlay.this);
            try {
                progressDialog.setCancelable(true);
                progressDialog.setMessage("Loading drums...");
                progressDialog.show();
            }catch (IllegalArgumentException ex){ex.printStackTrace();}
            catch (SecurityException se){se.printStackTrace();}
            catch (IllegalStateException es){es.printStackTrace();}
        }

        else {
            dialog = new MaterialDialog.Builder(this)
                    .title("Oops!")
                    .content("Track needs an internet connection")
                    .positiveText("Reload")
                    .onPositive((dialog, which) -> restartActivity(dialog, which))
                    .negativeText("Back")
                    .onNegative((dialog, which) -> closeActivity(dialog, which))
                    .show();
        }

        mediaPlayer.setOnPreparedListener(player -> onPrepared(player));


        //Specify the directory path for the users recordings
        recordingPath ="/Recordings/GuitarMaster/";
        documentsPath = "/Documents";
        // From Q on the folder sits under the public Documents directory; before Q it is built by
        // hand as the storage root plus "/Documents/Recordings/GuitarMaster/".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) recordingDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),recordingPath);
        else recordingDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + documentsPath +recordingPath);

        //Check for existing directories before creating the directory to avoid redundancy
        if (!recordingDir.exists()) {
            // mkdirs creates any missing parent folders too, and its result is not checked.
            recordingDir.mkdirs();
        }

        recordButton = findViewById(R.id.record);
        recordButton.setOnClickListener(v -> onRecordClick(v));


        loopButton = findViewById(R.id.loop);
        // Gray matches the unchecked state that onLoopClick also shows as gray.
        loopButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.graySecondary));
        loopButton.setOnClickListener(v -> onLoopClick(v));

        playButton = findViewById(R.id.playBtn);
        playButton.setOnClickListener(v -> onPlayClick(v));


        // Load a banner ad.
        adContainer = findViewById(R.id.adContainer);
        // Posting delays loadAd until the container has been laid out, so getAdSize can read a
        // nonzero width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tracks, menu);
        // The first menu item's icon is mutated before tinting so the white filter does not change
        // other users of the same drawable.
        icon = menu.getItem(0).getIcon();
        icon.mutate();
        icon.setColorFilter( getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        return true;
    }



    @Override
    public void onDestroy() {


        // releaseAudioResources runs last because stopPlayback still needs audioManager and
        // audioFocusListener to abandon focus, and clearViews releases the SoundPool only after
        // the player is gone.
        destroyAdView();
        resetSeekBar();
        stopPlayback();
        clearViews();
        releaseAudioResources();
        super.onDestroy();

    }


    /**
     * Logs technical errors of the MediaPlayer by error type.
     *
     * @param mp the MediaPlayer the error pertains to
     * @param what the type of error that has occurred:
     * {@link MediaPlayer#MEDIA_ERROR_UNKNOWN},
     * {@link MediaPlayer#MEDIA_ERROR_SERVER_DIED}
     * @param extra an extra code, specific to the error.
     * @return false, the error is not handled here.
     */

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only three error codes are logged, each with its extra code; returning false makes
        // MediaPlayer also call its completion listener, which once onPrepared has set it pauses
        // playback.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
            }
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            }
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: {
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Pitch and tempo both show the premium dialog and the home arrow finishes the activity;
        // returning true reports every item as handled.
        switch(id) {
            case R.id.menu_pitch: showPremiumDialog(); break;
            case R.id.menu_tempo: showPremiumDialog(); break;
            case android.R.id.home:{
                finish();
                break;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        // The banner is paused and resumed with the activity; before loadAd has run adView is null
        // and both calls are skipped.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Polling keeps running while paused but changes the seek bar only while the player reports
     * playing.
     */
    public void pausePlayback(){
        soundPool.play(soundId, leftVolume, rightVolume,
                0, loopStart, playbackSpeed);
        mediaPlayer.pause();
        playButton.setBackgroundResource(R.drawable.ic_play_btn);
    }

    public void startPlayback(){
        // The seek bar is set to the current position at once instead of waiting 100 ms for the
        // first poll.
        mediaPlayer.start();
        positionMs = mediaPlayer.getCurrentPosition();
        seekBar.setProgress((int) positionMs);
        handler.postDelayed(progressUpdater, 100);
        playButton.setBackgroundResource(R.drawable.ic_pause_btn);
    }

    /**
     * Called only from onRecordClick when recording is true, and assumes mediaRecorder has been
     * created and started.
     */
    public void stopRecording(){
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
    }


}
