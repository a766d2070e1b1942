/*
 * Streams one backing track over HTTP with MediaPlayer and shows its chords, a seek bar, a
 * waveform visualizer and an adaptive banner ad. onCreate loads the record for the "ID" extra,
 * builds the stream URI, requests audio focus and prepares the player asynchronously.
 * onPlayerPrepared then starts playback and dismisses the loading dialog. progressUpdater reposts
 * itself every 100 ms to move the seek bar while audio plays. startPlayback and pausePlayback are
 * shared by the play button, focus changes, completion and seek-bar drags. onDestroy tears
 * everything down in an order the later steps depend on.
 */
package com.zenrador.guitar.gang.tracks.online.fullband;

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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import com.gauravk.audiovisualizer.visualizer.WaveVisualizer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.lists.LyricsDatabase;
import com.zenrador.guitar.gang.lists.TrackRecord;

import java.io.File;
import java.io.IOException;

public class FullBandPlay extends AppCompatActivity implements MediaPlayer.OnErrorListener {

    ToggleButton playButton;
    ToggleButton recordButton;
    ToggleButton loopButton;

    /**
     * Relative folder strings; onCreate joins them to a storage root to form recordingDir.
     */
    String recordingsPath, documentsPath;

    MaterialDialog dialog;

    private MediaPlayer mediaPlayer;

    private TrackRecord track;

    String fileName;

    private ConnectivityManager connectivityManager;

    private NetworkInfo networkInfo;

    private TextView titleView;
    private TextView lyricsView;

    private SoundPool soundPool;

    private int buttonSoundId;

    Uri trackUri;

    private Drawable menuIcon;

    private LyricsDatabase trackDatabase;

    private File recordingDir;

    private MediaRecorder mediaRecorder;

    private RelativeLayout adContainer;
    private AdView adView;

    private boolean recording = false;

    private WaveVisualizer visualizer;

    AudioManager audioManager;

    AudioAttributes audioAttributes;

    /**
     * The same listener instance is passed when focus is requested and when it is abandoned, and
     * it forwards every change to handleAudioFocus.
     */
    AudioManager.OnAudioFocusChangeListener focusListener =
            focusChange -> handleAudioFocus(focusChange);

    /**
     * SoundPool.play arguments for the click sound: full volume on both sides, priority 0, loop 0
     * so it plays once, and rate 1.0 for normal speed.
     */
    private final float leftVolume = 1.0f;
    private final float rightVolume = 1.0f;
    private final int priority = 0;
    private final int loop = 0;
    private final float playbackRate = 1.0f;

    ProgressDialog loadingDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so progressUpdater may touch the SeekBar.
     */
    private final Handler handler = new Handler();
    private Runnable progressUpdater;
    SeekBar seekBar;
    /**
     * Playback position in milliseconds, as returned by getCurrentPosition.
     */
    private double position = 0;

    public FullBandPlay() {

        // Each tick copies the position into the bar and sets the max from getDuration, so the bar
        // picks up the real duration once it is known. An IllegalStateException from a player in
        // an unsuitable state is only printed.
        progressUpdater = new Runnable() {
            @Override
            public void run() {

                try {

                    if (mediaPlayer.isPlaying()) {

                        position = mediaPlayer.getCurrentPosition();
                        seekBar.setProgress((int) position);
                        seekBar.setMax(mediaPlayer.getDuration());

                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // It reposts itself whether or not audio is playing, so the loop keeps running
                // while paused until handler.removeCallbacks stops it.
                handler.postDelayed(this, 100);
            }
        };
    }


    private void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Resets the bar and removes pending updater posts before both references are dropped.
     */
    private void clearProgress() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        handler.removeCallbacks(progressUpdater);
        seekBar = null;
        progressUpdater = null;
    }

    /**
     * Converts the container width from pixels to dp, as the adaptive banner size expects. If the
     * container is not laid out yet and reports 0, the screen width is used. Example: 1080 px at
     * density 2.75 gives (int) 392.7 = 392 dp.
     */
    private AdSize computeAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    /**
     * Runs from adContainer.post, after layout, so computeAdSize can usually read a real container
     * width. removeAllViews keeps the container at a single banner.
     */
    private void loadBannerAd() {

        adView = new AdView(getApplicationContext());

        adView.setAdUnitId(getString(R.string.admob_banner_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        adView.loadAd(adRequest);
    }

    /**
     * prepareAsync returns at once; onPlayerPrepared runs later, when the stream is ready.
     */
    private void preparePlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(this, trackUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * Only a full gain resumes playback. Transient and permanent losses both just pause, and other
     * values, such as ducking, are ignored.
     */
    private void handleAudioFocus(int focusChange) {

        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startPlayback();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pausePlayback();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pausePlayback();
        }
    }

    /**
     * Finishing and restarting with the same intent runs onCreate again with the same "ID", which
     * repeats the network check.
     */
    private void reloadActivity(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    private void closeOnFailure(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        finish();
    }

    private void onPlaybackCompleted(MediaPlayer mp) {
        pausePlayback();
    }

    /**
     * The completion listener is attached only once the player is prepared. Completion then
     * pauses, which resets the button to its play icon.
     */
    private void onPlayerPrepared(MediaPlayer mp) {

        startPlayback();
        loadingDialog.cancel();

        mediaPlayer.setOnCompletionListener(player ->
                onPlaybackCompleted(player));
    }

    /**
     * The branch follows the recording flag. When the flag is false, the tap only plays the click,
     * shows the mic icon and opens the premium notice. When it is true, the tap clears the flag,
     * shows a toast and stops the recorder.
     */
    private void onRecordClicked(View v) {

        if (!recording) {

            soundPool.play(buttonSoundId, leftVolume, rightVolume, priority,
                    loop, playbackRate);

            recordButton.setBackgroundResource(R.drawable.ic_mic);

            showPremiumNotice();

        } else {

            soundPool.play(buttonSoundId, leftVolume, rightVolume, priority,
                    loop, playbackRate);

            recording = false;
            Toast.makeText(getApplicationContext(), R.string.rec_stopped, Toast.LENGTH_SHORT).show();
            stopRecording();
        }
    }

    /**
     * ToggleButton flips its checked state before this listener runs, so isChecked already holds
     * the new state. While looping, MediaPlayer restarts the track instead of completing it, so
     * onPlaybackCompleted does not fire.
     */
    private void onLoopClicked(View view) {
        if (loopButton.isChecked()) {
            soundPool.play(buttonSoundId, leftVolume, rightVolume, priority,
                    loop, playbackRate);

            loopButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorBrown));

            mediaPlayer.setLooping(true);

        } else {

            soundPool.play(buttonSoundId, leftVolume, rightVolume, priority,
                    loop, playbackRate);

            mediaPlayer.setLooping(false);

            loopButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.graySecondary));
        }
    }

    /**
     * The player's real state decides the action, not the ToggleButton's checked state.
     */
    private void onPlayClicked(View v) {

        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void showPremiumNotice() {

        dialog = new MaterialDialog.Builder(FullBandPlay.this).content("Available on premium version soon").show();
    }

    /**
     * Focus is given up through the API that matches the platform level, as in onCreate. The
     * updater is removed before the player is stopped, reset, released and nulled.
     */
    private void releasePlayer() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();

            audioManager.abandonAudioFocusRequest(audioFocusRequest);

        } else {

            audioManager.abandonAudioFocus(focusListener);
        }

        handler.removeCallbacks(progressUpdater);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void clearAudioFields() {
        audioManager = null;
        audioAttributes = null;
        focusListener = null;
    }

    /**
     * Releasing the SoundPool frees its loaded click sample. pausePlayback and startPlayback must
     * not run after this, since they use soundPool and playButton.
     */
    public void clearReferences() {

        connectivityManager = null;
        networkInfo = null;
        menuIcon = null;
        soundPool.release();
        soundPool = null;
        track = null;
        recordingDir = null;
        fileName = null;
        trackDatabase = null;
        mediaRecorder = null;
        visualizer = null;
        dialog = null;
        titleView = null;
        lyricsView = null;
        playButton = null;
        recordButton = null;
        loopButton = null;
        loadingDialog = null;
        trackUri = null;
    }

    /**
     * True only when an active network exists and reports both connected and available. The
     * results are also kept in the connectivity fields.
     */
    public boolean isNetworkAvailable() {

        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);

        networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracks_play_fullband);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        trackDatabase = new LyricsDatabase(this);
        trackDatabase.openDatabase();

        /**
         * Retrieves the ID sent from the tracks list item click
         */
        int trackId = getIntent().getIntExtra("ID", 0);

        // "ID" defaults to 0 when the extra is absent, and only positive ids are looked up.
        if (trackId > 0) {

            track = trackDatabase.getBackingTrackById(trackId);

            getSupportActionBar().setTitle(track.getTitle());
        }

        lyricsView = findViewById(R.id.textLyrics);

        lyricsView.setText(track.getChords());

        // The stream address is the fixed base path, then the track's link, then ".mp3".
        trackUri = Uri.parse("https://backingtracks.example/app/guitarmaster/_backingtracks/fullband/" +
                track.getLink() + ".mp3");

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // These attributes are used only by the API 26+ focus request below.
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        // Both branches ask for transient gain. Below API 26 focus is requested by stream type; on
        // 26 and later it goes through an AudioFocusRequest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build());
        }

        // Up to 24 simultaneous streams on the music stream; the click sample is loaded with
        // priority 1.
        soundPool = new SoundPool(24, AudioManager.STREAM_MUSIC, 0);

        buttonSoundId = soundPool.load(getApplicationContext(), R.raw.button, 1);

        // This must run before the seek bar and visualizer setup, because both read mediaPlayer.
        preparePlayer();

        seekBar = (SeekBar)findViewById(R.id.playPgs);
        seekBar.setMax(mediaPlayer.getDuration());

        // Seeking happens only for user changes, so progressUpdater's own setProgress calls never
        // seek the player back.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing and removing the updater keep the thumb from jumping back under the
                // finger during a drag.
                mediaPlayer.pause();
                handler.removeCallbacks(progressUpdater);
            }

            // Playback resumes at the dropped position even if it was paused before the drag
            // started, and the button shows pause again.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.seekTo(seekBar.getProgress());
                mediaPlayer.start();
                playButton.setBackgroundResource(R.drawable.ic_pause_btn);
                handler.postDelayed(progressUpdater, 100);
            }
        });

        visualizer = (WaveVisualizer) findViewById(R.id.blast);

        // The visualizer draws the player's audio session; a session id of -1 is skipped.
        int audioSessionId = mediaPlayer.getAudioSessionId();

        if (audioSessionId != -1) {
            visualizer.setAudioSessionId(audioSessionId);
        }

        // With a network, the loading dialog stays up until onPlayerPrepared cancels it. Without
        // one, the dialog offers Reload, which restarts the activity, or Back, which finishes it.
        if (isNetworkAvailable()) {

            loadingDialog = new ProgressDialog(FullBandPlay.this);

            try {

                loadingDialog.setCancelable(true);
                loadingDialog.setMessage("Loading track...");
                loadingDialog.show();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        } else {

            dialog = new MaterialDialog.Builder(FullBandPlay.this)
                    .title("Oops!")
                    .content("Track needs an internet connection")
                    .positiveText("Reload")
                    .onPositive((materialDialog, action) -> reloadActivity(materialDialog, action))
                    .negativeText("Back")
                    .onNegative((materialDialog, action) -> closeOnFailure(materialDialog, action))
                    .show();
        }

        // Registering after prepareAsync still works: MediaPlayer delivers the prepared event
        // through the main thread's looper, which cannot run it before onCreate returns.
        mediaPlayer.setOnPreparedListener(preparedPlayer ->
                onPlayerPrepared(preparedPlayer));

        recordingsPath = "/Recordings/GuitarMaster/";
        documentsPath = "/Documents";

        // Both branches end in Documents/Recordings/GuitarMaster under external storage. From
        // Android 10 the root is the public Documents directory; earlier it is the storage root
        // plus documentsPath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            recordingDir = new File(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_DOCUMENTS), recordingsPath);

        } else {

            recordingDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + documentsPath + recordingsPath);
        }

        if (!recordingDir.exists()) {

            // mkdirs also creates any missing parent folders.
            recordingDir.mkdirs();
        }

        recordButton = (ToggleButton) findViewById(R.id.record);
        recordButton.setOnClickListener(v -> onRecordClicked(v));

        loopButton = (ToggleButton) findViewById(R.id.loop);
        loopButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.graySecondary));
        loopButton.setOnClickListener(v -> onLoopClicked(v));

        playButton = (ToggleButton) findViewById(R.id.playBtn);
        playButton.setOnClickListener(v -> onPlayClicked(v));

        adContainer = findViewById(R.id.adContainer);

        // Posting defers the ad until the container has been measured.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }


    /**
     * Mutating gives this icon drawable its own state, so the white filter does not tint other
     * users of the same icon resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tracks, menu);

        // Reference to the first menu item's icon
        menuIcon = menu.getItem(0).getIcon();
        // Mutate icon
        menuIcon.mutate();

        // Set action bar icons color
        menuIcon.setColorFilter(getResources().getColor
                (R.color.white), PorterDuff.Mode.SRC_IN);

        return true;
    }

    /**
     * The order matters. clearProgress runs before releasePlayer and clearReferences, because the
     * updater touches the bar and player. clearAudioFields runs last, because releasePlayer still
     * needs audioManager and focusListener.
     */
    @Override
    public void onDestroy() {

        destroyAd();
        clearProgress();
        releasePlayer();
        clearReferences();
        clearAudioFields();

        super.onDestroy();
    }

    /**
     * The codes are only logged. Returning false makes MediaPlayer call its OnCompletionListener
     * next, which pauses playback and shows the play icon.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        return false;
    }

    /**
     * Pitch and tempo both show the premium notice, and home closes the screen. Returning true
     * marks every item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_pitch:
            case R.id.menu_tempo:

                showPremiumNotice();
                break;

            case android.R.id.home:

                finish();
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * The banner is paused before the activity pauses and resumed before super.onResume.
     */
    @Override
    public void onPause() {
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
     * The click sound also plays when pausing comes from focus loss or track completion. The
     * updater keeps posting but does nothing while paused.
     */
    public void pausePlayback() {

        soundPool.play(buttonSoundId, leftVolume, rightVolume, priority,
                loop, playbackRate);

        mediaPlayer.pause();
        playButton.setBackgroundResource(R.drawable.ic_play_btn);
    }

    /**
     * The bar is synced at once, and the updater takes over 100 ms later.
     */
    public void startPlayback() {

        mediaPlayer.start();

        position = mediaPlayer.getCurrentPosition();
        seekBar.setProgress((int) position);

        handler.postDelayed(progressUpdater, 100);

        playButton.setBackgroundResource(R.drawable.ic_pause_btn);
    }

    /**
     * The recorder is stopped, reset and then released; after release it cannot be used again.
     */
    public void stopRecording() {
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
    }
}
