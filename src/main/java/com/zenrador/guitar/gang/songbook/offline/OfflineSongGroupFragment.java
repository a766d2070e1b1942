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

import androidx.fragment.app.Fragment;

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
 * detaches the adapter in onDestroy and clears searchView in onDestroyView.
 */
public class OfflineSongGroupFragment extends Fragment implements OfflineLessonAdapter.OnItemClickListener {
    FastScrollRecyclerView recyclerView;
    ArrayList<SongRecord> songs;
    LyricsDatabase songRepository;
    OfflineLessonAdapter adapter;
    View rootView;
    public SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rock, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        songRepository = new LyricsDatabase(getContext());
        songRepository.openDatabase();
        // Category 1 selects this group. The list fragment loads category 0.
        songs = songRepository.getSongsByCategory(1);
        recyclerView.setHasFixedSize(true);

        // The index is built from the full list before filtering, so its positions refer to the
        // unfiltered order.
        HashMap<String, Integer> mapIndex = buildSectionIndex(songs);
        FastScrollDecoration fastScrollDecoration = new FastScrollDecoration(getActivity());
        recyclerView.addItemDecoration(fastScrollDecoration);



        adapter = new OfflineLessonAdapter(getActivity(), songs, this, mapIndex);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        setHasOptionsMenu(true); //enables the options menu
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached here as well as in onDestroyView.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After detaching, every reference is cleared, including the SearchView from the options
        // menu.
        recyclerView.setAdapter(null );

        songRepository.close();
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
        Intent lessonIntent = new Intent(getActivity(), SongPlay.class);
        // The position refers to the adapter's displayed, possibly filtered rows, so the ID must
        // be taken from that list and not the loaded one.
        songs = (ArrayList<SongRecord>) adapter.getDisplayedItems();
        lessonIntent.putExtra("ID", songs.get(position).getId());
        getActivity().startActivity(lessonIntent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /*Inflate the menu; this adds items to the action bar if it is present.*/
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);

        //Retrieve the SearchView
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchViewItem.getActionView();

        searchView.setQueryHint("Search title or artist");

        //Add listener for user input action
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submitted query refilters the adapter. onQueryTextChange only refilters once the
                // text is cleared, which brings back the whole list.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.isEmpty() && adapter != null) adapter.getFilter().filter(newText);
                return false;
            }
        });
    }


}
