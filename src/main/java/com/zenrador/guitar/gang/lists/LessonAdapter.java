/*
 * Shows a song list in a RecyclerView and filters it. The adapter keeps two references: the full
 * list it was given and the list on screen, which starts as the same object. Each filter pass
 * replaces the on-screen list. Binding, item count, getDisplayedItems and click positions all read
 * the on-screen list, so a position means "row in the current filtered view". Filter does the
 * matching in performFiltering off the UI thread, then publishResults swaps the list on the UI
 * thread.
 */
package com.zenrador.guitar.gang.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fastscroll.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows SongRecord title and band in list_item_light rows. The filter keeps the songs whose title
 * or band contains the query, ignoring case; an empty query shows them all again. Clicks report
 * positions in the displayed rows, and the index map keeps the positions it was given.
 */
public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonViewHolder>
        implements SectionIndexer, Filterable {

    private OnItemClickListener listener;
    private Context context;
    /**
     * Source list for every filter pass, so narrowing and then widening a query can bring back
     * rows an earlier pass dropped.
     */
    private List<SongRecord> songs;
    /**
     * Replaced, never modified, by publishResults; positions from binding and clicks index this
     * list.
     */
    private List<SongRecord> displayedSongs;
    private HashMap<String, Integer> indexMap;

    public LessonAdapter(Context context, List<SongRecord> songs, OnItemClickListener listener,
                         HashMap<String, Integer> indexMap) {
        this.context = context;
        this.songs = songs;
        // Until the first filter pass this is the caller's own list, not a copy.
        this.displayedSongs = songs;
        this.listener = listener;
        this.indexMap = indexMap;
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the row's XML layout params and leaves
        // attaching the row to RecyclerView.
        View songView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_light, parent, false);
        return new LessonViewHolder(songView);
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        SongRecord song = displayedSongs.get(position);
        holder.titleView.setText(song.getTitle());
        holder.bandView.setText(song.getBand());
    }

    @Override
    public int getItemCount() {
        return displayedSongs.size();
    }

    /**
     * Lets a click handler turn a row position into its record; if a query matches two songs,
     * position 1 is the second match.
     */
    public List<SongRecord> getDisplayedItems() {
        return displayedSongs;
    }

    @Override
    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<SongRecord> matches = new ArrayList<>();
                // An empty query copies all songs into a new list, so afterwards the shown list is
                // no longer the caller's object.
                if (constraint == null || constraint.length() == 0) {
                    matches.addAll(songs);
                } else {
                    // Both sides are lower-cased and compared by substring, so the query "ab"
                    // matches the title "Cabin".
                    String query = constraint.toString().toLowerCase();
                    for (SongRecord song : songs) {
                        if (song.getTitle().toLowerCase().contains(query)
                                || song.getBand().toLowerCase().contains(query)) {
                            matches.add(song);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because values is set only to the ArrayList built in
                // performFiltering.
                displayedSongs = (List<SongRecord>) results.values;
                // The whole list may have changed, so every row is rebound rather than notifying
                // single items.
                notifyDataSetChanged();
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Non-static so onClick can reach the adapter's listener field.
     */
    public class LessonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView, bandView;

        public LessonViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.titleTxt);
            bandView = (TextView) view.findViewById(R.id.bandnameTxt);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the row's place in the last layout, which matches the displayed
            // list once the layout has caught up with a filter change.
            listener.onItemClick(v, getLayoutPosition());
        }
    }
}
