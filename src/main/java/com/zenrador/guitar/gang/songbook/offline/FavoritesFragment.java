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

import b.k.a.c_2;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.lists.LyricsDatabase;
import com.zenrador.guitar.gang.lists.SongListAdapter;
import com.zenrador.guitar.gang.lists.SongRecord;

import java.util.ArrayList;

public class FavoritesFragment extends c_2 implements SongListAdapter.ItemClickListener {

    SongListAdapter adapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<SongRecord> favourites;
    LyricsDatabase songDatabase;
    TextView emptyNotice;
    View rootView;
    Intent openSongIntent;

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        songDatabase = new LyricsDatabase(x());
        songDatabase.openDatabase();
        favourites = songDatabase.getFavourites();
        emptyNotice = rootView.findViewById(R.id.notice);
        // The notice is only ever made visible here; it is never hidden again, even after the list
        // changes.
        if( favourites.isEmpty() ){
            emptyNotice.setVisibility(View.VISIBLE);
        }
        adapter = new SongListAdapter(q(), favourites, this);
        layoutManager =  new LinearLayoutManager(q());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
     return rootView;
}

    @Override
    public void onItemClick(View view, int position) {
        openSongIntent = new Intent(q(), SongPlay.class);
        // SongPlay reads this ID from the "ID" extra and only looks up values above 0.
        openSongIntent.putExtra("ID", favourites.get(position).getId() );
        q().startActivity(openSongIntent);
    }

    @Override
    public void o0() {
        super.o0();
        // Drops the database, list, and view references held since the view was built.
        this.songDatabase = null;
        this.favourites = null;
        this.emptyNotice = null;
        this.rootView = null;
        this.layoutManager = null;
        this.openSongIntent = null;
    }
}
