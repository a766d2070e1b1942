/*
 * Lists backing tracks from the local database in a fast-scrolling list, filters them from a
 * search action, and opens the player screen for the tapped row. onCreateView opens the database,
 * loads the tracks, builds a first-letter index and hands both to the adapter, with this fragment
 * as its click listener. onItemClick reads the adapter's displayed list so that the position
 * matches what is on screen after filtering. onDestroyView calls clearViews, which detaches the
 * adapter and closes the database that onCreateView opened.
 */
package com.zenrador.guitar.gang.tracks.online.fullband;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fastscroll.FastScrollDecoration;
import com.zenrador.guitar.gang.fastscroll.FastScrollRecyclerView;
import com.zenrador.guitar.gang.lists.LyricsDatabase;
import com.zenrador.guitar.gang.lists.TrackAdapter;
import com.zenrador.guitar.gang.lists.TrackRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class FullBandListFragment extends Fragment
        implements TrackAdapter.OnItemClickListener {

    public SearchView searchView;

    MenuItem searchMenuItem;

    RecyclerView.LayoutManager layoutManager;

    /**
     * Maps each uppercase first letter to the index of the first track whose title starts with it,
     * in first-seen order because the map is a LinkedHashMap. Example: titles "Abc", "alpha",
     * "Blue" give {A=0, B=2}. A title with no characters makes substring throw.
     */
    private HashMap<String, Integer> buildSectionIndex(ArrayList<TrackRecord> tracks) {
        HashMap<String, Integer> map = new LinkedHashMap<>();

        for (int i = 0; i < tracks.size(); i++) {

            String letter = tracks.get(i).getTitle()
                    .substring(0, 1).toUpperCase();

            // Only the first hit per letter is stored, so later titles with the same letter never
            // move that section's start.
            if (!map.containsKey(letter)) {
                map.put(letter, i);
            }
        }
        return map;
    }

    @Override
    public void onItemClick(View view, int position) {

        Intent intent = new Intent(getActivity(), FullBandPlay.class);

        // Positions are relative to the adapter's displayed, possibly filtered, items, so the
        // lookup must use that list; with the full list, a filtered row would open a different
        // track.
        tracks = (ArrayList<TrackRecord>) adapter.getDisplayedItems();

        // FullBandPlay reads this "ID" extra to load the same record from the database.
        intent.putExtra("ID", tracks.get(position).getId());

        getActivity().startActivity(intent);

        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    FastScrollDecoration scrollDecoration;

    FastScrollRecyclerView recyclerView;

    LyricsDatabase trackDatabase;

    TrackAdapter adapter;

    ArrayList<TrackRecord> tracks;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // The search item and its action view exist only after the inflate above.
        searchMenuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the text refilters, which brings back the whole list.
                if (query.isEmpty() && adapter != null) adapter.getFilter().filter(query);
                // Typing alone never narrows the list; only submitting or clearing the text runs
                // the filter.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {

                // The list is filtered when the query is submitted. Returning false leaves default handling
                // in place.
                adapter.getFilter().filter(newText);

                return false;
            }
        });
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_rock, container, false);
        recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.recyclerView);

        trackDatabase = new LyricsDatabase(getContext());
        // Opened here and closed in clearViews, so the connection lives as long as this fragment's
        // view.
        trackDatabase.openDatabase();

        tracks = trackDatabase.getBackingTracks(1);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("BACKING TRACKS");

        recyclerView.setHasFixedSize(true);

        // The index is built from the same list the adapter receives, so its positions refer to
        // adapter rows.
        HashMap<String, Integer> mapIndex = buildSectionIndex(tracks);

        scrollDecoration = new FastScrollDecoration(getActivity());
        recyclerView.addItemDecoration(scrollDecoration);

        adapter = new TrackAdapter(getActivity(), tracks, this, mapIndex);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        // Without this call the fragment's onCreateOptionsMenu is never invoked, and there is no
        // search view.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    /**
     * Runs after the view is destroyed and assumes onCreateView ran, since it dereferences
     * recyclerView and trackDatabase. Setting the adapter to null lets the RecyclerView drop its
     * view holders.
     */
    public void clearViews() {

        recyclerView.setAdapter(null);

        layoutManager = null;
        scrollDecoration = null;
        rootView = null;
        adapter = null;
        trackDatabase.close();
        trackDatabase = null;
        tracks = null;
        searchView = null;
        searchMenuItem = null;
    }
}
