/*
 * A search screen. The typed keyword is URL-encoded, appended to a fixed search address, and
 * passed as the "url" argument to a WebViewFragment that replaces the content of R.id.frameLayout.
 * A second button opens the offline SongbookFragment instead. Both swaps go onto the back stack,
 * and the action bar is hidden while this screen is resumed.
 */
package com.zenrador.guitar.gang.songbook;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenrador.guitar.gang.R;

public class SearchFragment extends Fragment {
    EditText searchEditText;
    ImageButton searchButton;
    Button offlineSongbookButton;
    View rootView;
    Fragment currentFragment;
    String searchUrlPrefix;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_page, container, false);

        searchEditText=(EditText)rootView.findViewById(R.id.editText);
        searchButton=(ImageButton)rootView.findViewById(R.id.imageButton);
        // The prefix ends in a slash, so the encoded keyword becomes the last path segment.
        searchUrlPrefix = "https://www.chords-and-tabs.net/songs/search/";
        offlineSongbookButton = rootView.findViewById(R.id.btn_offline_songbook);

        searchButton.setOnClickListener((v) -> {
            performSearch(v);
        });

        offlineSongbookButton.setOnClickListener((v) -> {
            openOfflineSongbook(v);
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onDestroyView() {
        // References are dropped before super.onDestroyView. onCreateView sets all of them again,
        // including the prefix, when the fragment returns from the back stack.
        clearViews();
        super.onDestroyView();
    }

    private void clearViews() {
        rootView = null;
        searchEditText = null;
        searchButton = null;
        currentFragment = null;
        searchUrlPrefix = null;
        offlineSongbookButton = null;
    }

    private void performSearch(View v) {
        String enteredKeyword = searchEditText.getText().toString();
        // Only an exactly empty field is rejected. Spaces alone pass, so "  " is searched as
        // "%20%20".
        if(enteredKeyword.equals("")){
            Toast.makeText(getContext(), "Please type the title or the artist", Toast.LENGTH_SHORT).show();
        } else {
            // navigate to web page
            Bundle args = new Bundle();
            // Uri.encode turns "let it be" into "let%20it%20be", giving the prefix followed by
            // that segment.
            args.putString("url", searchUrlPrefix+Uri.encode(enteredKeyword));
            currentFragment = new WebViewFragment();
            currentFragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.frameLayout, currentFragment).addToBackStack(null).commit();
        }
    }

    private void openOfflineSongbook(View v) {
        // The tint lasts only for this view. Coming back with Back inflates the layout again with
        // its default colour.
        offlineSongbookButton.setTextColor(getResources().getColor(R.color.colorBrown));
        currentFragment = new SongbookFragment();
        showFragment(currentFragment);
    }

    private void showFragment(Fragment fragment){
        getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(null).commit();
    }
}
