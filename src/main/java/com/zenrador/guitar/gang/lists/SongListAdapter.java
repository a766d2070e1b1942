/*
 * Shows SongRecord items as rows of title and band name in a RecyclerView and reports row taps to
 * a click listener. The list given to the constructor is used directly, so changes to it show up
 * after a notify call.
 */
package com.zenrador.guitar.gang.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.songbook.offline.FavoritesFragment;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {

    private ItemClickListener listener;
    private Context context;
    private List<SongRecord> songs;

    /**
     * FavoritesFragment must implement ItemClickListener, since it is stored as one.
     */
    public SongListAdapter(Context context, List<SongRecord> songs, FavoritesFragment listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SongViewHolder vHolder, int position) {
        // The position indexes straight into the held list, so the list's size and order must
        // match what getItemCount last reported.
        SongRecord song = songs.get(position);
        vHolder.titleView.setText(song.getTitle());
        vHolder.bandView.setText(song.getBand());
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View songView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_light, parent, false);
        return new SongListAdapter.SongViewHolder(songView);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Being an inner class lets each holder reach the adapter's listener, which must not be null
     * when a row is tapped.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView, bandView;

        public SongViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.titleTxt);
            bandView = (TextView) view.findViewById(R.id.bandnameTxt);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position comes from getLayoutPosition() at click time, not from the bind.
            listener.onItemClick(v, getLayoutPosition());
        }
    }
}
