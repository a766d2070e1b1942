/*
 * A menu screen of eight tappable rows whose clicks all go through one onClick switch, keyed on
 * the clicked view's id. Tuner, metronome and scales start their own activities. The other five
 * rows replace the content of R.id.frameLayout with a new fragment and push that swap onto the
 * back stack, so Back comes back here. The action bar is hidden while this screen is resumed and
 * shown again once it stops.
 */
package com.zenrador.guitar.gang.recording;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fragment.container.OfflineWebViewContainerLandscape;
import com.zenrador.guitar.gang.fragment.container.WebFragment;
import com.zenrador.guitar.gang.songbook.SongbookFragment;
import com.zenrador.guitar.gang.songbook.WebViewFragment;
import com.zenrador.guitar.gang.tracks.online.fullband.FullBandListFragment;
import com.zenrador.guitar.gang.metronome.MetronomeActivity;
import com.zenrador.guitar.gang.tuner.BrainTunerActivity;

public class ToolsFragment extends Fragment implements View.OnClickListener {
    View rootView;
    /**
     * Holds the fragment most recently created by onClick for the songbook, backing tracks or
     * games rows, and is cleared in onDestroyView.
     */
    Fragment currentFragment;
    LinearLayout songbookButton;
    LinearLayout onlineSongbookButton;
    LinearLayout chordChartButton;
    LinearLayout tunerButton;
    LinearLayout metronomeButton;
    LinearLayout backingTracksButton;
    LinearLayout scalesButton;
    LinearLayout gamesButton;
    Intent scalesIntent;

    /**
     * Inflates fragment_tools without attaching it, because the fragment manager attaches the
     * returned view. It turns off the Up arrow and sends every row's clicks to this fragment. The
     * host must be an AppCompatActivity with a support action bar, or the cast or the
     * getSupportActionBar call fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tools, container, false);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getActivity().setTitle("Guitar Master");

        songbookButton = (LinearLayout) rootView.findViewById(R.id.tools_songbook);
        onlineSongbookButton = (LinearLayout) rootView.findViewById(R.id.tools_songbook_online);
        chordChartButton = (LinearLayout) rootView.findViewById(R.id.tools_chordchart);
        tunerButton = (LinearLayout) rootView.findViewById(R.id.tools_tuner);
        metronomeButton = (LinearLayout) rootView.findViewById(R.id.tools_metronome);
        backingTracksButton = (LinearLayout) rootView.findViewById(R.id.tools_backingtracks);
        scalesButton = (LinearLayout) rootView.findViewById(R.id.tools_scales);
        gamesButton = (LinearLayout) rootView.findViewById(R.id.tools_games);

        // A single listener serves all eight rows, so a new row needs a setOnClickListener call
        // here and a matching case in onClick.
        songbookButton.setOnClickListener(this);
        onlineSongbookButton.setOnClickListener(this);
        chordChartButton.setOnClickListener(this);
        tunerButton.setOnClickListener(this);
        metronomeButton.setOnClickListener(this);
        backingTracksButton.setOnClickListener(this);
        scalesButton.setOnClickListener(this);
        gamesButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * This runs each time the screen returns, including when Back pops a screen that was pushed
     * from here, so the bar is hidden again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Brings back the bar hidden in onResume, whether an activity was started over this screen or
     * a replace transaction took its place.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * A fragment on the back stack outlives its view. Dropping these references lets the old view
     * tree go, and onCreateView rebuilds them when the fragment is shown again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        currentFragment = null;
        songbookButton = null;
        onlineSongbookButton = null;
        chordChartButton = null;
        tunerButton=null;
        metronomeButton=null;
        backingTracksButton=null;
        scalesButton=null;
        gamesButton=null;
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through the switch and nothing happens.
        switch (v.getId()){
            case R.id.tools_tuner:
                Intent tunerIntent = new Intent(getActivity(), BrainTunerActivity.class);
                startActivity(tunerIntent);
                // This is called right after startActivity, so the tuner slides in from the right.
                // The metronome, just below, keeps the default transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.tools_metronome:
                Intent metronomeIntent = new Intent(getActivity(), MetronomeActivity.class);
                startActivity(metronomeIntent);
                break;
            case R.id.tools_songbook:
                currentFragment = new SongbookFragment();
                showFragment(currentFragment);
                break;
            case R.id.tools_songbook_online:
                Bundle args = new Bundle();
                // WebViewFragment reads its page address from the "url" argument in onCreateView,
                // so the key must match.
                args.putString("url", "https://www.chords-and-tabs.net/");
                Fragment webViewFragment = new WebViewFragment();
                webViewFragment.setArguments(args);
                // This is the same replace-and-push transaction that showFragment builds, written
                // inline.
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, webViewFragment).addToBackStack(null).commit();
                break;
            case R.id.tools_chordchart:
                Bundle chartArgs = new Bundle();
                // The chart page comes from the app's assets and is passed under the same "url"
                // argument key.
                chartArgs.putString("url", "file:///android_asset/c/a.html");
                Fragment chartFragment = new WebFragment();
                chartFragment.setArguments(chartArgs);
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, chartFragment).addToBackStack(null).commit();
                break;
            case R.id.tools_backingtracks:
                currentFragment = new FullBandListFragment();
                showFragment(currentFragment);
                break;
            case R.id.tools_scales:
                scalesIntent = new Intent(getActivity(), OfflineWebViewContainerLandscape.class);
                // The extra key here is upper-case "URL", unlike the lower-case "url" argument
                // given to the fragments above.
                scalesIntent.putExtra("URL", "file:///android_asset/page/scales/index.html");
                startActivity(scalesIntent);
                break;
            case R.id.tools_games:
                // just for games, use showFragmentWithAnimation
                currentFragment = new GamesFragment();
                showFragmentWithAnimation(currentFragment);
                break;
        }
    }

    /**
     * Replaces whatever R.id.frameLayout holds and adds the swap to the back stack under no name.
     * Back then pops it, and this fragment's view is re-created through onCreateView.
     */
    private void showFragment(Fragment fragment){
        getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(null).commit();
    }

    /**
     * The four animations are enter and exit for the forward swap, then popEnter and popExit for
     * Back. Games slides in from the right while this screen leaves to the left, and Back plays
     * the reverse.
     */
    private void showFragmentWithAnimation(Fragment fragment){
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.frameLayout, fragment).addToBackStack(null).commit();
    }
}
