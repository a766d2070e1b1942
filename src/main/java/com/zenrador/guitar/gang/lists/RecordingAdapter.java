/*
 * Lists recording file names in a RecyclerView. Each row shows the name and an expand button whose
 * popup menu can delete the recording. Delete stops the player if it is playing, removes the file
 * from a Documents/Recordings/GuitarMaster folder on external storage, then removes the name from
 * the list and notifies the view. Row taps go through a static listener set in the constructor,
 * and SwipeCallback works on the holder's foreground layout.
 */
package com.zenrador.guitar.gang.lists;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.recording.RecordingsFragment;

import java.io.File;
import java.util.List;

public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder> {
    List<String> recordings;
    Context context;

    /**
     * Because this field is static, every RecordingAdapter shares one listener, and the fragment
     * of the most recently constructed adapter receives clicks from all of them.
     */
    private static OnRecordingClickListener clickListener;

    public RecordingAdapter(Context context, List<String> recordings, RecordingsFragment listener) {
        this.context = context;
        this.recordings = recordings;
        // RecordingsFragment must implement OnRecordingClickListener for this assignment to
        // compile.
        this.clickListener = listener;
    }

    @Override
    public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View recordingView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_recording, parent, false);
        return new RecordingViewHolder(recordingView);
    }

    /**
     * Mutates the list given to the constructor, then calls notifyItemRemoved(position).
     */
    public void removeRecording(int position) {
        recordings.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }

    /**
     * Per-adapter fields that are overwritten on each delete.
     */
    File file;
    String recordingFolder, storageRoot;
    /**
     * The player is set from outside the adapter; stopPlayer only stops it and neither releases it
     * nor clears the field.
     */
    public MediaPlayer player;

    final void stopPlayer() {
        if(player == null) {
            return;
        }
        else {
            if (player.isPlaying())
                player.stop();
        }
    }

    @Override
    public void onBindViewHolder(final RecordingViewHolder holder, final int position) {
        String currentData = recordings.get(position);
        holder.titleView.setText(currentData);

        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every click and anchored to this row's button.
                PopupMenu popup = new PopupMenu(context, holder.expandButton);
                popup.inflate(R.menu.menu_recording);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The position is read again at click time, shadowing the bind-time
                        // position, because earlier deletions can shift rows after this holder was
                        // bound.
                        int position = holder.getAdapterPosition();
                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                stopPlayer();
                                recordingFolder = "/Recordings/GuitarMaster/";
                                storageRoot = "/Documents";
                                // Both branches point at the same place: a name take1.m4a gives
                                // external storage
                                // root/Documents/Recordings/GuitarMaster/take1.m4a, and the Q
                                // branch reaches it through the public Documents directory.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),  recordingFolder + recordings.get(position));
                                }
                                else {
                                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + storageRoot + recordingFolder + recordings.get(position));
                                }
                                // If the file is missing it is skipped and the row is still
                                // removed; the result of delete() is not checked.
                                if(file.exists()) {
                                    file.delete();
                                }
                                removeRecording(position);
                                break;
                            default:break;
                        }

                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    public class RecordingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public RelativeLayout backgroundView, foregroundView;
        public Button expandButton;

        public RecordingViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.titleTxt);
            backgroundView = view.findViewById(R.id.view_background);
            foregroundView = view.findViewById(R.id.view_foreground);
            expandButton = view.findViewById(R.id.btn_expand);
            // onBindViewHolder replaces this on every bind with the popup-menu listener.
            expandButton.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position is read at click time, so it matches the rows as currently
            // shown.
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

    public interface OnRecordingClickListener {
        void onItemClick(View view, int position);
    }
}
