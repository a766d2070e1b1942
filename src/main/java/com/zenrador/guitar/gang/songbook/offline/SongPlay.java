/*
 * Shows one song's lyrics page in a WebView with auto-scroll, text zoom, fullscreen, a favourite
 * toggle, microphone recording, playback of the latest recording and a banner ad. onCreate reads
 * the song id from the intent, builds the recordings folder path, loads the song's asset page and
 * wires the buttons, while the options menu drives scrolling, favourites and the record cycle.
 * Recording runs startRecording then startRecordingUi; stopping runs stopRecording, which creates
 * and prepares a MediaPlayer on the file just written, then stopRecordingUi. The play button, seek
 * bar and progressUpdater then share that player, with a Handler polling its position every 100
 * ms.
 */
package com.zenrador.guitar.gang.songbook.offline;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.lists.LyricsDatabase;
import com.zenrador.guitar.gang.lists.SongRecord;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SongPlay extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    View settingsView;
    private LinearLayout fontPanel;
    private LinearLayout scrollPanel;
    RelativeLayout recordingPanel;
    private Button zoomInButton;
    private Button stopRecordingButton;
    private Button exitRecordingButton;
    private Button speedUpButton;
    private Button speedDownButton;
    private Button playButton;
    MenuItem recordItem;
    MenuItem favoriteItem;

    WebSettings webSettings;
    private ScrollView lyricsScroll = null;
    private RelativeLayout.LayoutParams scrollParams;
    /**
     * Pixels added to the scroll position on each 100 ms tick of scrollTimer; reset to 1 whenever
     * scrolling starts and kept at 1 or more by onSpeedDownClicked.
     */
    private float scrollSpeed = 1.0f;
    private CountDownTimer scrollTimer = null;
    /**
     * True while scrollTimer is running; the speed buttons do nothing while it is false.
     */
    private Boolean scrolling = false;

    Animation slideUpAnim;
    Animation slideDownAnim;
    Animation slideLeftAnim;

    private RelativeLayout webContainer;

    private SongRecord song;

    private LyricsDatabase database;

    private MediaRecorder recorder;
    /**
     * Set before startRecording runs and cleared again if the recorder fails to prepare;
     * onBackPressed refuses to leave while it is true.
     */
    private boolean recording = false;

    MaterialDialog scrollDialog;
    MaterialDialog fontDialog;

    MaterialDialog stopRecordingDialog;

    /**
     * Copied from song.isFavourite() in onCreateOptionsMenu and flipped together with each
     * database update in onOptionsItemSelected.
     */
    private boolean favorite = false;

    File recordingsDir;
    /**
     * Relative folder appended to the Documents directory; startRecording, preparePlayer and
     * onCreate build the full path from it in the same way.
     */
    String recordingsPath;
    String documentsPath;
    /**
     * Title plus space plus timestamp, the same name startRecording gives the output file, so
     * preparePlayer can find that file.
     */
    String recordingName;
    String recordingPath;
    String recordingTimestamp;

    private MediaPlayer player;
    private SeekBar playSeekBar;
    private final Handler handler = new Handler();
    /**
     * Playback position in milliseconds, the same unit the seek bar uses once startPlayback sets
     * its maximum to the duration.
     */
    private double playbackPosition = 0;
    private CountDownTimer chronoTimer;
    private TextView chronoText;
    /**
     * Starts at -1 because the chronometer's first tick fires at once and raises it to 0, so the
     * display begins at 00:00:00.
     */
    private int seconds = -1;
    private int minutes;
    private int hours;
    /**
     * Position in milliseconds stored on pause and sought back to when togglePause resumes.
     */
    private int pausedPosition;
    private WebView webView;
    private Button exitFullscreenButton;
    private Button zoomOutButton;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Reposts itself every 100 ms until removeCallbacks is called; it reads player, so every path
     * that releases the player removes this callback first.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            playbackPosition = player.getCurrentPosition();
            playSeekBar.setProgress((int)playbackPosition);
            handler.postDelayed(this, 100);
        }
    };

    /**
     * At the end of playback the player is rebuilt on the same file, leaving it prepared at
     * position 0 with the play icon shown.
     */
    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        restartPlayback();
    }

    private void togglePause(){
        playButton.setBackgroundResource(R.drawable.ic_play);
        if(player.isPlaying()){
            player.pause();
            pausedPosition = player.getCurrentPosition();
        }else{
            player.seekTo(pausedPosition);
            player.start();
        }
    }

    /**
     * Setting the seek bar maximum to the duration in milliseconds lets progress values be passed
     * straight to seekTo in onProgressChanged.
     */
    private void startPlayback(){
        playButton.setBackgroundResource(R.drawable.ic_pause_outline);
        player.start();
        playbackPosition = player.getCurrentPosition();
        playSeekBar.setProgress((int)playbackPosition);
        handler.postDelayed(progressUpdater, 100);
        playSeekBar.setMax(player.getDuration());

        playSeekBar.setOnSeekBarChangeListener(this);

    }

    /**
     * The callback is removed before the null check so the polling loop stops even when no player
     * exists; with a null player nothing else happens, so repeated calls do no harm.
     */
    private void releasePlayer(){
        handler.removeCallbacks(progressUpdater);
        if(player != null){
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * Needs a player from createPlayer and a recordingName from startRecording; on Q and later the
     * file is the public Documents directory plus recordingsPath plus recordingName, earlier it is
     * the storage root plus "/Documents" plus the same parts. On IOException it shows a toast and
     * goes back, which only leaves the activity when no recording is running.
     */
    private void preparePlayer(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                player.setDataSource(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + recordingsPath + recordingName);

            } else {
                player.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath() + documentsPath + recordingsPath + recordingName);
            }
            player.prepare();
            player.setOnCompletionListener(mediaPlayer -> onPlaybackCompleted(mediaPlayer));
        }catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            onBackPressed();
            e.printStackTrace();
        }
    }
    /**
     * Order matters: progress polling stops before the player is released, then a fresh player is
     * created and prepared on the same file.
     */
    private void restartPlayback(){
        playButton.setBackgroundResource(R.drawable.ic_play);
        resetProgress();
        releasePlayer();
        createPlayer();
        preparePlayer();
    }

    private void releaseAd(){
        if(adView != null){
            adView.destroy();
        }
    }
    /**
     * A maximum of 0 empties the bar until startPlayback sets the real duration.
     */
    private void resetProgress(){
        playSeekBar.setProgress(0);
        playSeekBar.setMax(0);
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Runs last in onDestroy; both timers are cancelled before their references go, so no tick
     * touches a view after this point.
     */
    private void clearReferences(){
        scrollParams = null;
        settingsView = null;
        song = null;
        playSeekBar = null;
        database = null;
        recorder = null;
        // The chronometer is cancelled so it stops ticking against a null chronoText.
        if(chronoTimer != null) chronoTimer.cancel();
        chronoTimer = null;
        lyricsScroll = null;
        if(scrollTimer != null) scrollTimer.cancel();
        favoriteItem = null;
        recordItem = null;
        fontPanel = null;
        scrollPanel = null;
        recordingPanel = null;
        exitFullscreenButton = null;
        stopRecordingButton = null;
        exitRecordingButton = null;
        speedUpButton = null;
        speedDownButton = null;
        playButton = null;
        chronoText = null;
        fontDialog = null;
        scrollDialog = null;
        stopRecordingDialog = null;
        scrollTimer = null;
        webSettings = null;
        zoomInButton = null;
        zoomOutButton = null;
        recordingPath = null;
        recordingsDir = null;
        recordingsPath = null;
        documentsPath = null;
        recordingTimestamp = null;
        recordingName = null;
        slideUpAnim = null;
        slideDownAnim = null;
        slideLeftAnim = null;
        playSeekBar = null;
    }

    /**
     * The WebView is detached from its container before destroy so the layout no longer holds it.
     */
    private void destroyWebView(){
        webContainer.removeAllViews();
        webView.destroy();
        webView = null;
    }

    private void showStopRecordingWarning(){
        stopRecordingDialog = new MaterialDialog.Builder(this)
                .title("Oh, dear")
                .content("Please stop the recording first.")
                .negativeText("Okay")
                .show();
    }

    /**
     * The bar's measured height is used when non-zero; otherwise the theme's actionBarSize
     * attribute is resolved and converted to pixels, and if that fails too, 0 is returned and the
     * lyrics get no top margin.
     */
    private int getActionBarHeight(){
        int actionBarHeight = getSupportActionBar().getHeight();

        if(actionBarHeight != 0)
            return actionBarHeight;

        final TypedValue typedValue = new TypedValue();

        // Fall back to the theme's action bar size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

        return actionBarHeight;
    }

    /**
     * The ad width is in dp, pixels divided by density: a 1080 px wide container at density 2.75
     * gives (int)392.7 = 392 dp. A container not yet laid out reports 0 width, so the full screen
     * width is used instead.
     */
    private AdSize getAdSize(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if(adWidthPixels == 0){
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels/density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    /**
     * A new AdView replaces anything in the container, so the container holds one banner at a
     * time.
     */
    private void loadAd(){
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.admob_banner_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize ad = getAdSize();
        adView.setAdSize(ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void createPlayer(){
        player = new MediaPlayer();
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * A playing player is paused; otherwise startPlayback starts it and the progress polling.
     */
    private void onPlayClicked(View view){
        if(player.isPlaying()){
            togglePause();
        }else{
            startPlayback();
        }
    }

    /**
     * Routed through the menu handler so the recording flag, menu icon and panel change the same
     * way as when the menu action is used; recordItem is set in onCreateOptionsMenu.
     */
    private void onStopRecordingClicked(View view){
        onOptionsItemSelected(recordItem);
    }

    /**
     * Hides the panel and frees the player; the next recording creates a new one.
     */
    private void onExitRecordingClicked(View view){
        recordingPanel.startAnimation(slideDownAnim);
        recordingPanel.setVisibility(View.GONE);
        resetProgress();
        releasePlayer();
    }

    private void onZoomInClicked(View view){
        // Each press multiplies the zoom by 1.1 and truncates: 100 becomes 110, then 121, then
        // 133.
        webSettings.setTextZoom((int)(webSettings.getTextZoom() * 1.1));
    }

    private void onZoomInRepeated(View view){
        webSettings.setTextZoom((int)(webSettings.getTextZoom() * 1.1));
    }

    private void onZoomOutClicked(View view){
        // Each press subtracts 5 points, so 110 becomes 105.
        webSettings.setTextZoom(webSettings.getTextZoom() - 5);
    }

    private void onSpeedDownClicked(View view){
        if(!scrolling)
            return;

        // At speed 1 the check returns, so the speed never drops below 1.
        if(scrollSpeed < 2)
            return;
        scrollSpeed -= 1;
        // Cancelling and starting again also restarts the timer's 100 second window; each tick
        // reads the new speed.
        scrollTimer.cancel();
        scrollTimer.start();
    }

    private void onSpeedUpClicked(View view){
        if(!scrolling)
            return;

        scrollSpeed += 1;
        scrollTimer.cancel();
        scrollTimer.start();
    }

    private void onExitFullscreenClicked(View view){
        exitFullscreen();
    }

    /**
     * Any existing player is released first, playback controls are hidden, and the panel turns red
     * with the chronometer counting from 00:00:00.
     */
    public void startRecordingUi(){
        resetProgress();
        releasePlayer();
        exitRecordingButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        playSeekBar.setVisibility(View.INVISIBLE);

        recordingPanel.setBackgroundResource(R.drawable.rounded_rect_red);
        recordingPanel.startAnimation(slideUpAnim);
        recordingPanel.setVisibility(View.VISIBLE);
        playButton.setBackgroundResource(R.drawable.ic_play);
        chronoText.setVisibility(View.VISIBLE);
        stopRecordingButton.setVisibility(View.VISIBLE);
        startChronometer();
    }

    /**
     * The counters go back to -1, 0 and 0 so the next recording's clock starts at 00:00:00, and
     * the play controls return for the file stopRecording has just prepared.
     */
    public void stopRecordingUi(){
        stopRecordingButton.setVisibility(View.GONE);
        chronoText.setVisibility(View.GONE);
        recordingPanel.startAnimation(slideUpAnim);
        playButton.setVisibility(View.VISIBLE);
        playSeekBar.setVisibility(View.VISIBLE);
        chronoTimer.cancel();
        seconds = -1;
        minutes = 0;
        hours = 0;
        recordingPanel.setBackgroundResource(R.drawable.rounded_rect_gray);
        exitRecordingButton.setVisibility(View.VISIBLE);
    }

    // Carries seconds into minutes and minutes into hours, then formats as hh:mm:ss
    public String formatChrono(){
        // Called once per tick right after seconds++, so seconds reaches at most 60 before the
        // carry: after 00:00:59 the next tick makes 60, shown as 00:01:00.
        if(seconds == 60){
            minutes++;
            seconds = 0;
        }
        if(minutes == 60){
            hours++;
            minutes = 0;
        }

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public void showScrollSpeedDialog(){
        scrollDialog = new MaterialDialog.Builder(this)
                .title("Scroll speed")
                .negativeText("Exit")
                .customView(settingsView, true)
                .show();
    }

    public void startChronometer(){
        // A length of Long.MAX_VALUE means the timer never finishes on its own; only cancel in
        // stopRecordingUi or clearReferences stops it.
        chronoTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisRemaining) {
                seconds++;
                chronoText.setText(formatChrono());
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Records the microphone as AAC in an ADTS stream to a file named after the song title and the
     * time of recording, inside the recordings folder.
     */
    public void startRecording(){
        recording = true;
        recorder = new MediaRecorder();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recordingPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + recordingsPath;
        }else {
            recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + documentsPath + recordingsPath;
        }

        Date timestamp = Calendar.getInstance().getTime();
        // The pattern gives year, month, day, 12-hour hour, minute and second joined by
        // underscores, with hour, minute and second not zero-padded.
        recordingTimestamp = new SimpleDateFormat("yyyy_MM_dd_h_m_s").format(timestamp);
        recordingPath += song.getTitle();
        // The file path and recordingName both end in "title timestamp", which is what lets
        // preparePlayer open this file later.
        recorder.setOutputFile(recordingPath +" " + recordingTimestamp);
        recordingName = song.getTitle() + " " + recordingTimestamp;

        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Log.e("Log", "prepare() failed");
            Toast.makeText(getApplicationContext(), "Something went wrong while recording", Toast.LENGTH_SHORT).show();
            recorder.release();
            recorder = null;
            // Clearing the flag and resetting the menu item tells onOptionsItemSelected not to
            // call startRecordingUi.
            recording = false;
            recordItem.setIcon(R.drawable.ic_micnone);
            recordItem.setTitle("Start recording");
        }
    }

    public void stopRecording(){
        try {
            // stop can throw a RuntimeException, which is reported with a toast and the recorder
            // released. In either case a new player is then prepared on the new recording.
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        } catch (RuntimeException e) {
           Toast.makeText(getApplicationContext(), "Something went wrong while recording", Toast.LENGTH_SHORT).show();
           recorder.release();
           recorder = null;
        }
           createPlayer();
           preparePlayer();
    }

    /**
     * The ScrollView's own layout params are edited and set back, so the zero margins let the
     * lyrics fill the space the hidden action bar leaves.
     */
    public void enterFullscreen(){
        getSupportActionBar().hide();
        scrollParams.setMargins(0, 0, 0, 0);
        lyricsScroll.setLayoutParams(scrollParams);
        exitFullscreenButton.startAnimation(slideLeftAnim);
        exitFullscreenButton.setVisibility(View.VISIBLE);

    }

    public void exitFullscreen(){
        getSupportActionBar().show();
        // The top margin equals the action bar height so the lyrics start just below the bar once
        // it shows again.
        scrollParams.setMargins(0, getActionBarHeight(), 0, 0);
        lyricsScroll.setLayoutParams(scrollParams);
        exitFullscreenButton.setVisibility(View.GONE);
    }

    public void showFontSizeDialog(){

        fontDialog  = new MaterialDialog.Builder(this)
                .title("Font size")
                .negativeText("Exit")
                .customView(settingsView, true)
                .show();
    }

    @Override
    public void onBackPressed() {

        // While recording, going back only shows a warning; this also covers the home button and
        // the error path in preparePlayer, which both call this method.
        if(recording){
            showStopRecordingWarning();

        }else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One settings view is shared by the font and scroll dialogs; each menu action shows one
        // of its two panels and hides the other.
        settingsView = LayoutInflater.from(this).inflate(R.layout.dialog_settings_song, null);
        setContentView(R.layout.activity_play);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        recordingsPath = "/Recordings/GuitarMaster/";

        documentsPath = "/Documents";
        // On Q and later the folder sits under the public Documents directory; earlier versions
        // build the same folder from the storage root plus "/Documents".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recordingsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), recordingsPath);
        } else {
            recordingsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + documentsPath + recordingsPath);
        }
        if (!recordingsDir.exists()) {
            recordingsDir.mkdirs();
        }

        database = new LyricsDatabase(getApplicationContext());
        database.openDatabase();

        // With no extra the id defaults to 0, and a song is loaded only for positive ids.
        int songId = getIntent().getIntExtra("ID",0);

        if(songId > 0){
            song = database.getSongById(songId);
            getSupportActionBar().setTitle(song.getTitle());
        }

        lyricsScroll = findViewById(R.id.scrollLyrics);
        scrollParams = (RelativeLayout.LayoutParams) lyricsScroll.getLayoutParams();
        fontPanel = settingsView.findViewById(R.id.fontPanel);
        scrollPanel = settingsView.findViewById(R.id.scrollPanel);
        recordingPanel = findViewById(R.id.recordingPanel);
        playSeekBar = findViewById(R.id.playPgs);
        chronoText = findViewById(R.id.txtChrono);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
        slideLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);


        playButton = findViewById(R.id.playBtn);
        playButton.setOnClickListener(view -> onPlayClicked(view));

        scrolling = false;
        webContainer = findViewById(R.id.webViewContainer);

        // The WebView is built in code and added to the container, which is what destroyWebView
        // later removes.
        webView = new WebView(getApplicationContext());
        webContainer.addView(webView);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The page is an asset named by the song's content value, under the "s" folder of the
        // app's assets.
        webView.loadUrl("file:///android_asset/s/" + song.getContent() + ".html");

        stopRecordingButton = findViewById(R.id.btn_stop_recording);
        stopRecordingButton.setOnClickListener(view -> onStopRecordingClicked(view));

        exitRecordingButton = findViewById(R.id.btn_exit_recording);
        exitRecordingButton.setOnClickListener(view -> onExitRecordingClicked(view));

        zoomInButton = settingsView.findViewById(R.id.zoomin);
        zoomInButton.setOnClickListener(view -> onZoomInClicked(view));
        zoomInButton.setOnClickListener(view -> onZoomInRepeated(view));

        zoomOutButton = settingsView.findViewById(R.id.zoomout);
        zoomOutButton.setOnClickListener(view -> onZoomOutClicked(view));

        speedDownButton = settingsView.findViewById(R.id.speeddownBtn);
        speedDownButton.setOnClickListener(view -> onSpeedDownClicked(view));

        speedUpButton = settingsView.findViewById(R.id.speedupBtn);
        speedUpButton.setOnClickListener(view -> onSpeedUpClicked(view));

        exitFullscreenButton = findViewById(R.id.exitFullscreen);
        exitFullscreenButton.setOnClickListener(view -> onExitFullscreenClicked(view));

        adContainer = findViewById(R.id.adContainer);
        // Load the banner once the container has been laid out, so its width is known
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lyrics_and_chords, menu);
        // The favourite state comes from the song loaded in onCreate; menu_lineup is the favourite
        // item and recordAction the record item.
        favorite = song.isFavourite();
        favoriteItem = menu.findItem(R.id.menu_lineup);
        recordItem = menu.findItem(R.id.recordAction);

        if( favorite ){
            favoriteItem.setIcon(R.drawable.ic_heart);
            favoriteItem.setTitle("Remove as favorite");

        }else{
            favoriteItem.setIcon(R.drawable.ic_heart_outlined);
            favoriteItem.setTitle("Add as favorite");
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The recorder, players and views are released while the references still exist;
        // clearReferences runs last because the earlier steps use them. A running recording is
        // stopped first so its file is finished.
        releaseAd();
        if(recorder != null){
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
        }
        releasePlayer();
        resetProgress();
        destroyWebView();
        clearReferences();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids none of the cases handle.
        switch (item.getItemId()){

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.fontAction:
                showFontSizeDialog();
                fontPanel.setVisibility(View.VISIBLE);
                scrollPanel.setVisibility(View.GONE);
                break;

            case R.id.menu_fullscreen:
                enterFullscreen();
                break;

            case R.id.menu_lineup:
                if( ! favorite ){
                    favorite = true;
                    // The database stores 1 for a favourite and 0 otherwise.
                    database.setFavourite(song.getId(), 1);
                    item.setIcon(R.drawable.ic_heart);
                    item.setTitle("Remove as favorite");
                    Toast.makeText(getApplicationContext(), "Added as favorite", Toast.LENGTH_SHORT).show();
                }else{
                    favorite = false;
                    database.setFavourite(song.getId(),0);
                    item.setIcon(R.drawable.ic_heart_outlined);
                    item.setTitle("Add as favorite");
                    Toast.makeText(getApplicationContext(), "Removed as favorite", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.menu_scroll:

                if(scrolling){
                    // Cancelling stops the ticks and the lyrics stay where they scrolled to.
                    scrollTimer.cancel();
                    scrollTimer.onFinish();
                    scrollTimer = null;
                    scrolling = false;
                    item.setIcon(R.drawable.ic_down);
                }else{
                    scrollSpeed = 1;
                    scrolling = true;
                    // Ticks every 100 ms for 100 seconds, about 1000 ticks; at speed 3 each tick
                    // adds 3 px, which is 30 px per second.
                    scrollTimer = new CountDownTimer(100000, 100){

                        @Override
                        public void onTick(long millisRemaining) {
                            lyricsScroll.scrollTo(0, (int)(lyricsScroll.getScrollY() + scrollSpeed));
                        }

                        @Override
                        public void onFinish() {

                        }
                    }.start();
                    item.setIcon(R.drawable.ic_pause);
                }

                break;

            case R.id.scrollAction:

                showScrollSpeedDialog();
                fontPanel.setVisibility(View.GONE);
                scrollPanel.setVisibility(View.VISIBLE);
                break;

            case R.id.recordAction:
                // The flag is set before startRecording, which clears it on failure, so
                // startRecordingUi runs only once the recorder has started.
                if(recording){
                    recording = false;
                    item.setIcon(R.drawable.ic_micnone);
                    item.setTitle("Start recording");
                    stopRecording();
                    stopRecordingUi();
                }else{
                    recording = true;
                    item.setIcon(R.drawable.ic_micoff);
                    item.setTitle("Stop recording");
                    startRecording();
                    if(recording) startRecordingUi();
                }
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        if(adView != null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the progress set by progressUpdater arrives with fromUser
        // false, so polling does not feed back into seekTo.
        if( player != null && fromUser){
            player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onResume() {
        // The banner is resumed here and paused in onPause, matching the activity's visible
        // period.
        if(adView != null){
            adView.resume();
        }
        webView.onResume();
        super.onResume();
    }
}
