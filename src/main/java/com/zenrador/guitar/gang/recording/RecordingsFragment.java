/*
 * Lists the audio files in a recordings folder on shared storage and lets the user play or delete
 * them. onCreateView builds the folder path by API level, creates the folder if needed and fills
 * recordingNames from its file names. It binds those names to a RecyclerView with a left-swipe
 * delete helper, and inflates playerView, whose seek bar and play toggle the now-playing dialog
 * reuses. A tap runs onItemClick, which builds a fresh MediaPlayer, prepares it synchronously and
 * shows the dialog. While a track plays, a Handler reposts progressUpdater every 100 ms to move
 * the seek bar; stopping, completion and release remove that callback.
 */
package com.zenrador.guitar.gang.recording;

import android.app.Dialog;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.lists.RecordingAdapter;
import com.zenrador.guitar.gang.lists.SwipeCallback;
import com.zenrador.guitar.gang.songbook.SongbookFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordingsFragment extends Fragment implements RecordingAdapter.OnRecordingClickListener,
        SwipeCallback.SwipeListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {

    Button actionButton;
    LinearLayout uploadButton, listenButton, emptyView;
    TextView titleText;
    ToggleButton playToggle;
    private SeekBar seekBar;

    RecyclerView.LayoutManager layoutManager;//layout manager
    ArrayList<String> recordingNames;
    MediaPlayer player;
    /**
     * Replaced with a new adapter after each swipe deletion, and set to null by releaseViews.
     */
    private RecordingAdapter recordingsAdapter = null;
    RecyclerView recyclerView = null;
    Button songbookButton;
    ItemTouchHelper.SimpleCallback swipeCallback, reorderCallback;
    java.io.File recordingsDir, recordingFile;
    View rootView, playerView;
    String recordingsPath, documentsPath;
    MaterialDialog soonDialog;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * progressUpdater runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Reads player without a null check, so this callback has to be removed before player is set
     * to null. releasePlayer and onStop remove it first.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(player.getCurrentPosition());
            // Reposts itself, so one post from startPlayback keeps the seek bar updating every 100
            // ms until removeCallbacks runs.
            handler.postDelayed(this, 100);
        }
    };

    public RecordingsFragment() {
        // Required empty public constructor
    }

    /**
     * Errors are routed to onError. reset leaves the new player in the idle state that
     * setDataSource requires.
     */
    private void preparePlayer(){
        player = new MediaPlayer();
        player.setOnErrorListener(this);
        player.reset();
    }

    private void showSongbook(View view){
        SongbookFragment songbookFragment = new SongbookFragment();
        // Goes through the activity's fragment manager and tags the fragment "findThisFragment".
        // No custom animations are set, unlike the other sub-screen transactions.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, songbookFragment, "findThisFragment")
                .addToBackStack(null)
                .commit();
    }
    private void onListenClick(View view){
        showComingSoon();
    }

    private void onUploadClick(View view){
        showComingSoon();
    }

    /**
     * Chooses between pause and start from the player's live state, not from the toggle's checked
     * state. The two playback methods swap the toggle's icon.
     */
    private void onPlayClick(View view){
        if (player.isPlaying()) pausePlayback();
        else startPlayback();
    }

    /**
     * Runs when Close is pressed. The dialog is dismissed and the player fully released, so the
     * next tap in the list starts from a new player.
     */
    private void onNowPlayingDismiss(MaterialDialog dialog, DialogAction which){
        dialog.dismiss();
        releasePlayer();
    }

    /**
     * stopPlayback leaves the player stopped but not released and resets the icon. The dialog
     * stays open.
     */
    private void onPlaybackComplete(MediaPlayer mp) {
        stopPlayback();
    }

    private void showComingSoon(){
        soonDialog = new MaterialDialog.Builder(getContext())
                .content("Available soon")
                .show();

    }

    /**
     * The tick callback is removed before the player is torn down, so no tick reads a player being
     * released. When player is already null, only that removal happens.
     */
    private void releasePlayer(){
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * Returns early when there is no player. stop is called only while playing, but the ticks stop
     * and the icon resets either way.
     */
    private void stopPlayback() {
        if (player == null) return;
        if (player.isPlaying()) {
            player.stop();
        }
        playToggle.setBackgroundResource(R.drawable.ic_play_btn);
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Acts only when something is playing. A paused or stopped player is kept until
        // onDestroyView calls releasePlayer. A player in a state that rejects stop or release
        // throws IllegalStateException, which is caught here.
        if (player != null && player.isPlaying()){
            try {
                handler.removeCallbacks(progressUpdater);
                player.stop();
                player.release();
                player = null;
            } catch (IllegalStateException ise){
                ise.printStackTrace();
                Toast.makeText(getContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * progressUpdater stays posted, so the seek bar keeps being set to the unchanged paused
     * position.
     */
    public void pausePlayback() {
        player.pause();
        playToggle.setBackgroundResource(R.drawable.ic_play_btn);
    }

    /**
     * Max is the duration in milliseconds, so seek bar progress equals a playback position in
     * milliseconds. For example, a 90-second file gives a max of 90000, and dragging to the
     * midpoint seeks to 45000.
     */
    public void startPlayback(){
        player.start();
        seekBar.setProgress(player.getCurrentPosition());
        seekBar.setMax(player.getDuration());
        handler.postDelayed(progressUpdater, 100);
        playToggle.setBackgroundResource(R.drawable.ic_pause_btn);
    }

    @Override
    public void onItemClick(View view, int position) {
        // playerView is the one view inflated in onCreateView, so its title is overwritten for
        // each new track.
        titleText = (TextView) playerView.findViewById(R.id.title);
        titleText.setText(recordingNames.get(position));
        // A track that is playing is stopped and released before preparePlayer assigns a new
        // player to the field.
        if (player != null && player.isPlaying()){
            player.stop();
            player.release();
            player = null;
        }

        preparePlayer();
        // The stream type is set while the player is still idle, before setDataSource and prepare.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // Builds the same path that onCreateView lists. On API 29+ it is the public Documents folder
            // plus recordingsPath; on older versions it is the storage root plus "/Documents" plus
            // recordingsPath. For "take1.3gp", both end in
            // "/Documents/Recordings/GuitarMaster/take1.3gp".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                player.setDataSource(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                                .getAbsolutePath() + recordingsPath +
                        recordingNames.get(position));
            } else {
                player.setDataSource(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + documentsPath + recordingsPath +
                        recordingNames.get(position));
            }

            // If prepare throws an IOException, the exception is logged, the player released and
            // no dialog is shown.
            player.prepare();
            startPlayback();
            // The dialog embeds the shared playerView, so its seek bar and toggle stay wired to
            // this fragment's listeners.
            Dialog nowPlayingDialog = new MaterialDialog.Builder(getContext())
                    .customView(playerView, true)
                    .title("Now playing")
                    .negativeText("Close")
                    .onNegative(this::onNowPlayingDismiss)
                    .show();
            // Back presses and outside touches do not close the dialog. Close, through
            // onNowPlayingDismiss, is the path that releases the player.
            nowPlayingDialog.setCancelable(false);
            nowPlayingDialog.setCanceledOnTouchOutside(false);
            // Registered after playback has already started. When the track ends,
            // onPlaybackComplete calls stopPlayback.
            player.setOnCompletionListener(this::onPlaybackComplete);

        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        String deletedRecording = recordingNames.get(viewHolder.getAdapterPosition());
        // Calls this fragment's onStop so a playing track is stopped and released before its file
        // is removed.
        onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recordingFile = new java.io.File(Environment.
                    getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    recordingsPath + recordingNames.get(position)
            );
        } else {
            recordingFile = new java.io.File(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + documentsPath + recordingsPath + recordingNames.get(position)
            );
        }

        // A missing file is skipped without a toast, but its name is still removed from the list
        // below. The toast is shown without checking delete's return value.
        if (recordingFile.exists()) {
            recordingFile.delete();
            Toast.makeText(getContext(), "Recording deleted"
                    , Toast.LENGTH_SHORT).show();
        }
        // Removal shifts later names down by one. For example, deleting index 1 from [a, b, c]
        // leaves [a, c], and c moves to index 1.
        recordingNames.remove(position);
        if (recordingNames.isEmpty()) emptyView.setVisibility(View.VISIBLE);
        recordingsAdapter.notifyDataSetChanged();
        // A new adapter, layout manager and item animator are attached for the shortened list, so
        // the rows are rebuilt from recordingNames.
        recordingsAdapter = new RecordingAdapter(getActivity(), recordingNames, this);

        recyclerView.setAdapter(recordingsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recordingsAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The main menu is shared with other screens, and its search item is hidden here after
        // inflation.
        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(false);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_recording, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
        emptyView = (LinearLayout) rootView.findViewById(R.id.view_empty);
        playerView = inflater.inflate(R.layout.view_player, null);

        // Both paths begin with '/' and recordingsPath ends with one, so joining a root, these
        // paths and a file name needs no added separators.
        recordingsPath = "/Recordings/GuitarMaster/";//Directory where the recordings are located
        documentsPath = "/Documents";//Documents directory under external storage on older Android versions

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//For devices running Android 10+
            recordingsDir = new java.io.File(Environment.
                    getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    recordingsPath);
        } else {//For devices running earlier versions of Android
            recordingsDir = new java.io.File(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + documentsPath + recordingsPath
            );
        }

        // mkdirs also creates missing parents. Its result is not checked, so a failure shows up as
        // listFiles returning null below.
        if (!recordingsDir.exists()) {
            recordingsDir.mkdirs();
        }

        File[] recordingsFiles = recordingsDir.listFiles();
        // listFiles() returns null when the directory can't be read
        if (recordingsFiles == null) recordingsFiles = new File[0];

        // The empty view is made visible here and in onSwiped, never hidden again.
        if (recordingsFiles.length == 0) emptyView.setVisibility(View.VISIBLE);

        recordingNames = new ArrayList<>();

        // Only names are stored, in the order listFiles returns them, which java.io.File does not
        // guarantee to be sorted.
        for (int i = 0; i < recordingsFiles.length; i++) {
            recordingNames.add(recordingsFiles[i].getName());
        }

        setHasOptionsMenu(true);

        recordingsAdapter = new RecordingAdapter(getActivity(), recordingNames, this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recordingsAdapter);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // swipe left to delete
        swipeCallback = new SwipeCallback(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);

        // onMove returns false and onSwiped is empty, so this helper does not reorder or remove
        // rows. onChildDraw only defers to the default drawing.
        reorderCallback = new ItemTouchHelper.SimpleCallback(0, 5) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onChildDraw (Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive){
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        songbookButton = (Button) rootView.findViewById(R.id.btn_songbook);
        songbookButton.setOnClickListener(view -> showSongbook(view));

        listenButton = (LinearLayout) rootView.findViewById(R.id.btn_listen);
        listenButton.setOnClickListener(view -> onListenClick(view));

        uploadButton = (LinearLayout) rootView.findViewById(R.id.btn_upload);
        uploadButton.setOnClickListener(view -> onUploadClick(view));

        // The seek bar and play toggle are looked up in playerView, not rootView, because they
        // appear inside the now-playing dialog.
        seekBar=(SeekBar)playerView.findViewById(R.id.sb);
        seekBar.setOnSeekBarChangeListener(this);

        playToggle = (ToggleButton) playerView.findViewById(R.id.playBtn);
        playToggle.setOnClickListener(view -> onPlayClick(view));

        new ItemTouchHelper(reorderCallback).attachToRecyclerView(recyclerView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released first, which removes the progress callback before releaseViews
        // clears the fields.
        releasePlayer();
        releaseViews();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what){
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error",
                        "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error",
                        "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error",
                        "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        // Returning false makes MediaPlayer also call its completion listener when one is set,
        // which here is onPlaybackComplete.
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out the setProgress calls from progressUpdater and startPlayback, so
        // only drags seek. Without it, every tick would seek to the position just read.
        if(player != null && fromUser) player.seekTo(progress);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onPause() {
        // Pauses rather than releases, so the loaded track keeps its position if the screen is
        // resumed.
        if (player != null && player.isPlaying()) pausePlayback();
        super.onPause();
    }

    /**
     * Clears list, adapter and view references once onDestroyView has released the player.
     * playerView, seekBar and playToggle are not cleared here.
     */
    public void releaseViews(){
        this.recordingNames = null;
        this.recordingsAdapter = null;
        this.recyclerView = null;
        this.layoutManager = null;
        this.swipeCallback = null;
        this.reorderCallback = null;
        this.soonDialog = null;
        this.rootView = null;
        this.actionButton = null;
        this.songbookButton = null;
        this.emptyView = null;
        this.recordingsDir = null;
        this.recordingsPath = null;
        this.documentsPath = null;
    }
}
