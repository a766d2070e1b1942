/*
 * A fallback screen with two ways forward: try again opens a new SearchFragment, and the other
 * button opens the offline SongbookFragment. Each replaces the content of R.id.frameLayout and is
 * pushed onto the back stack. The action bar is hidden while this screen is resumed and shown
 * again on stop.
 */
package com.zenrador.guitar.gang.songbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zenrador.guitar.gang.R;

public class ErrorFragment extends Fragment {
    View rootView;
    Button tryAgainButton;
    Button songbookButton;
    Fragment currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_error, container, false);

        tryAgainButton = (Button) rootView.findViewById(R.id.btn_tryagain);
        songbookButton = (Button) rootView.findViewById(R.id.btn_offline_songbook);

        // The click listeners only forward the view. openSearch and openSongbook ignore it and
        // always build a fresh fragment.
        tryAgainButton.setOnClickListener((v) -> {
            openSearch(v);
        });

        songbookButton.setOnClickListener((v) -> {
            openSongbook(v);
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

    /**
     * Because the swap is added to the back stack, Back from the opened screen returns to this
     * error screen rather than straight to the page that failed.
     */
    private void showFragment(Fragment fragment){
        getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(null).commit();
    }

    private void openSearch(View v) {
        currentFragment = new SearchFragment();
        showFragment(currentFragment);
    }

    private void openSongbook(View v) {
        currentFragment = new SongbookFragment();
        showFragment(currentFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The button fields are not cleared here. They are reassigned when onCreateView inflates a
        // new view.
        currentFragment = null;
    }
}
