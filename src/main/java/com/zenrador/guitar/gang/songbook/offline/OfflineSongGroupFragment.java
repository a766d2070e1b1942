package com.zenrador.guitar.gang.songbook.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import b.k.a.c_2;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fastscroll.FastScrollDecoration;
import com.zenrador.guitar.gang.fastscroll.FastScrollRecyclerView;
import com.zenrador.guitar.gang.lists.LyricsDatabase;
import com.zenrador.guitar.gang.lists.OfflineLessonAdapter;
import com.zenrador.guitar.gang.lists.SongRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Same screen as OfflineSongListFragment but for category 1, using OfflineLessonAdapter. It also
 * detaches the adapter in m0 and clears searchView in o0.
 */
public class OfflineSongGroupFragment extends c_2 implements OfflineLessonAdapter.OnItemClickListener {
    FastScrollRecyclerView recyclerView;
    ArrayList<SongRecord> songs;
    LyricsDatabase songRepository;
    OfflineLessonAdapter adapter;
    View rootView;
    public SearchView searchView;

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rock, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        songRepository = new LyricsDatabase(x());
        songRepository.openDatabase();
        // Category 1 selects this group. The list fragment loads category 0.
        songs = songRepository.getSongsByCategory(1);
        recyclerView.setHasFixedSize(true);

        // The index is built from the full list before filtering, so its positions refer to the
        // unfiltered order.
        HashMap<String, Integer> mapIndex = buildSectionIndex(songs);
        FastScrollDecoration fastScrollDecoration = new FastScrollDecoration(q());
        recyclerView.i(fastScrollDecoration);



        adapter = new OfflineLessonAdapter(q(), songs, this, mapIndex);
        LinearLayoutManager layoutManager = new LinearLayoutManager(q());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.c_2());
        recyclerView.setAdapter(adapter);


        j1(true); //enables the options menu
        return rootView;
    }

    @Override
    public void m0() {
        super.m0();
        // The adapter is detached here as well as in o0.
        recyclerView.setAdapter(null);
    }

    @Override
    public void o0() {
        super.o0();
        // After detaching, every reference is cleared, including the SearchView from the options
        // menu.
        recyclerView.setAdapter(null );

        songRepository = null;
        songs = null;
        searchView = null;
        adapter = null;
        rootView = null;
    }



    /**
     * Maps each upper-cased first title letter to its first position, in list order. Example:
     * "abc", "Apple", "Bee" give {A=0, B=2}. An empty title makes substring(0, 1) throw.
     */
    private HashMap<String, Integer> buildSectionIndex(ArrayList<SongRecord> songs){
        String alphabet;
        HashMap<String, Integer> linkedHashMap = new LinkedHashMap<>();
        for (int i = 0; i < songs.size(); i++) {
            alphabet = songs.get(i).getTitle().substring(0, 1).toUpperCase();
            if (!linkedHashMap.containsKey(alphabet)) {
                linkedHashMap.put(alphabet, i);
            }
        }

        return linkedHashMap;
    }



    @Override
    public void onItemClick(View view, int position) {
        //Intent to the next activity to load the song
        Intent lessonIntent = new Intent(q(), SongPlay.class);
        // The position refers to the adapter's displayed, possibly filtered rows, so the ID must
        // be taken from that list and not the loaded one.
        songs = (ArrayList<SongRecord>) adapter.getDisplayedItems();
        lessonIntent.putExtra("ID", songs.get(position).getId());
        q().startActivity(lessonIntent);
    }

    @Override
    public void k0(Menu menu, MenuInflater inflater) {
        /*Inflate the menu; this adds items to the action bar if it is present.*/
        inflater.inflate(R.menu.main, menu);
        super.k0(menu, inflater);

        //Retrieve the SearchView
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchViewItem.getActionView();

        searchView.setQueryHint("Search title or artist");

        //Add listener for user input action
        searchView.setOnQueryTextListener(new SearchView.m() {
            @Override
            public boolean a(String query) {
                // Each query passed to a refilters the adapter. b does nothing with the text.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean b(String newText) {
                return false;
            }
        });
    }


}
