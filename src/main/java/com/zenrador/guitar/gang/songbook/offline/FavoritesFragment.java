/*
 * Shows the songs the database marks as favourites in a vertical list and opens a tapped song in
 * SongPlay. onCreateView opens a LyricsDatabase, loads the favourites once, shows the notice view
 * when there are none, and hands the list to a SongListAdapter that reports taps back to this
 * fragment. onItemClick uses the same list to turn a position into a song id, and onDestroyView
 * closes the database and drops the view references.
 */
package com.zenrador.guitar.gang.songbook.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.lists.LyricsDatabase;
import com.zenrador.guitar.gang.lists.SongListAdapter;
import com.zenrador.guitar.gang.lists.SongRecord;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment implements SongListAdapter.ItemClickListener {

    SongListAdapter adapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Loaded once per view in onCreateView; onItemClick indexes it by adapter position, so it must
     * stay the same list the adapter displays.
     */
    ArrayList<SongRecord> favourites;
    LyricsDatabase songDatabase;
    TextView emptyNotice;
    View rootView;
    Intent openSongIntent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        songDatabase = new LyricsDatabase(getContext());
        songDatabase.openDatabase();
        favourites = songDatabase.getFavourites();
        emptyNotice = rootView.findViewById(R.id.notice);
        // The notice is only ever made visible here, so with a non-empty list it keeps the
        // visibility the layout gives it.
        if( favourites.isEmpty() ){
            emptyNotice.setVisibility(View.VISIBLE);
        }
        adapter = new SongListAdapter(getActivity(), favourites, this);
        layoutManager =  new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
     return rootView;
}

    @Override
    public void onItemClick(View view, int position) {
        openSongIntent = new Intent(getActivity(), SongPlay.class);
        // The song id travels under the key "ID", which SongPlay.onCreate reads with getIntExtra.
        openSongIntent.putExtra("ID", favourites.get(position).getId() );
        getActivity().startActivity(openSongIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed here because the database is opened anew in each onCreateView.
        this.songDatabase.close();
        this.songDatabase = null;
        this.favourites = null;
        this.emptyNotice = null;
        this.rootView = null;
        this.layoutManager = null;
        this.openSongIntent = null;
    }
}
