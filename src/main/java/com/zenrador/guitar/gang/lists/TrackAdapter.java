/*
 * Shows a backing-track list in a RecyclerView and filters it by title. It keeps the full list it
 * was given and a separate on-screen list, which starts as the same object and is replaced by each
 * filter pass. Binding, item count, getDisplayedItems and click positions all read the on-screen
 * list. Matching happens in performFiltering off the UI thread, and publishResults swaps the list
 * on the UI thread and rebinds.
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
 * Shows TrackRecord titles in list_item_light rows. The filter keeps the tracks whose title
 * contains the query, ignoring case; an empty query shows them all again. Clicks report positions
 * in the displayed rows, and the index map keeps the positions it was given.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder>
        implements SectionIndexer, Filterable {

    private OnItemClickListener listener;
    private Context context;
    /**
     * Every filter pass reads this list, so a wider query can restore tracks that an earlier
     * narrower one dropped.
     */
    private List<TrackRecord> tracks;
    /**
     * Replaced, never modified, by publishResults; row and click positions index it.
     */
    private List<TrackRecord> displayedTracks;
    private HashMap<String, Integer> indexMap;

    public TrackAdapter(Context context, List<TrackRecord> tracks, OnItemClickListener listener,
                        HashMap<String, Integer> indexMap) {
        this.context = context;
        this.tracks = tracks;
        // Until the first filter pass this aliases the caller's list.
        this.displayedTracks = tracks;
        this.listener = listener;
        this.indexMap = indexMap;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the XML layout params apply and
        // RecyclerView adds the row itself.
        View trackView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_light, parent, false);
        return new TrackViewHolder(trackView);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        // Position indexes the filtered list, so after a filter row 0 is the first matching track.
        holder.titleView.setText(displayedTracks.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return displayedTracks.size();
    }

    /**
     * Maps a clicked position back to its TrackRecord in the current filtered order.
     */
    public List<TrackRecord> getDisplayedItems() {
        return displayedTracks;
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
                List<TrackRecord> matches = new ArrayList<>();
                // An empty query copies every track into a new list, so the shown list stops
                // aliasing the caller's.
                if (constraint == null || constraint.length() == 0) {
                    matches.addAll(tracks);
                } else {
                    // Lower-cased substring test on the title only; the query "oove" matches
                    // "Half-Time Groove".
                    String query = constraint.toString().toLowerCase();
                    for (TrackRecord track : tracks) {
                        if (track.getTitle().toLowerCase().contains(query)) {
                            matches.add(track);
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
                // The cast holds because values is only ever the ArrayList built in
                // performFiltering.
                displayedTracks = (List<TrackRecord>) results.values;
                // The whole list may differ, so all rows are rebound.
                notifyDataSetChanged();
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Inner class so onClick can use the adapter's listener.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;

        public TrackViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.titleTxt);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position comes from the last layout, which lines up with the displayed tracks
            // once the layout has caught up with a filter change.
            listener.onItemClick(v, getLayoutPosition());
        }
    }
}
