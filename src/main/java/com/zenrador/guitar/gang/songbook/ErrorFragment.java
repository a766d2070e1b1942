package com.zenrador.guitar.gang.songbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import b.k.a.c_2;

import com.zenrador.guitar.gang.R;

/**
 * Shown by WebViewFragment when a page fails to load. It lets the user search again or fall back
 * to the offline songbook.
 */
public class ErrorFragment extends c_2 {
    View rootView;
    Button tryAgainButton;
    Button songbookButton;
    c_2 currentFragment;

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_error, container, false);

        tryAgainButton = (Button) rootView.findViewById(R.id.btn_tryagain);
        songbookButton = (Button) rootView.findViewById(R.id.btn_offline_songbook);

        // "Try again" opens a new SearchFragment. It does not reload the failed URL, so the
        // keyword must be typed again.
        tryAgainButton.setOnClickListener((v) -> {
            openSearch(v);
        });

        songbookButton.setOnClickListener((v) -> {
            openSongbook(v);
        });
        return rootView;
    }

    @Override
    public void B0() {
        super.B0();
        ((androidx.appcompat.app.c_2) q()).C().l();
    }

    @Override
    public void E0() {
        super.E0();
        ((androidx.appcompat.app.c_2) q()).C().z();
    }

    private void showFragment(c_2 fragment){
        // This uses the same frameLayout target as the other screens' showFragment methods.
        C().a().h(R.id.frameLayout, fragment).c(null).e();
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
    public void o0() {
        super.o0();
        rootView = null;
        currentFragment = null;
    }
}
