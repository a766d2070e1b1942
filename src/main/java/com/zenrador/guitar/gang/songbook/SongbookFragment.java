/*
 * The offline songbook: a tabbed pager whose tabs are chosen each time the view is created, from
 * two flags stored in shared preferences. The Popular and Filipino tabs appear only when their
 * flag is on, and a missing flag counts as on. Favorite is always last. The TabLayout takes its
 * titles from the adapter. Unlike the other screens, this one shows the action bar and gives it
 * its own title.
 */
package com.zenrador.guitar.gang.songbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.songbook.offline.FavoritesFragment;
import com.zenrador.guitar.gang.songbook.offline.OfflineSongGroupFragment;
import com.zenrador.guitar.gang.songbook.offline.OfflineSongListFragment;

import java.util.ArrayList;
import java.util.List;

public class SongbookFragment extends Fragment {
    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    View rootView;
    SongTabAdapter adapter;
    boolean popularOn;
    boolean tagalogOn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get stored preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // determine if popular and tagalog song groups are visible
        popularOn = prefs.getBoolean("isPopularOn", true);
        tagalogOn = prefs.getBoolean("isTagalogOn", true);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_songs, container, false);

        // ViewPager
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        // fixed list of fragments
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager below, so the tabs are built from pages
        // that already exist.
        setupAdapter(viewPager);

        // Get the Toolbar
        toolbar = rootView.findViewById(R.id.toolbar);

        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle("OFFLINE SONGBOOK");

        tabLayout = (TabLayout) rootView.findViewById(R.id.result_tabs);
        // setupWithViewPager makes one tab per page, titled by getPageTitle, and keeps tab
        // selection and swiping in step.
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // viewPager is not nulled in onDestroyView, so this detaches the adapter from the last
        // pager again.
        viewPager.setAdapter(null);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the fields are released, so the pager stops asking the
        // old adapter for pages.
        viewPager.setAdapter(null);
        adapter = null;
        toolbar = null;
        tabLayout = null;
        rootView = null;
        super.onDestroyView();
    }

    private void setupAdapter(ViewPager viewPager) {
        // The child fragment manager ties the tab pages to this fragment's lifecycle instead of
        // the activity's.
        adapter = new SongTabAdapter(getChildFragmentManager());
        // With isPopularOn false and isTagalogOn true, the pager has two tabs: Filipino at
        // position 0 and Favorite at position 1.
        if (popularOn) adapter.addTab(new OfflineSongGroupFragment(), "Popular");
        if (tagalogOn) adapter.addTab(new OfflineSongListFragment(), "Filipino");
        adapter.addTab(new FavoritesFragment(), "Favorite");
        viewPager.setAdapter(adapter);
    }

    /**
     * The two parallel lists hold pages and titles. addTab appends to both, so one position
     * indexes a page and its title.
     */
    static class SongTabAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SongTabAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // The page fragments are created up front in setupAdapter. This returns the stored
            // instance, and the pager asks for it only when it has no fragment for that position.
            return fragments.get(position);
        }

        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
