/*
 * Reaches the full-band backing-track list from the tools tab, checks its titles and letter index,
 * filters it by search and opens the tapped track. Each navigation step is followed by idling the
 * main looper, so fragment transactions have run before views are looked up.
 */
package com.zenrador.guitar.gang.tracks.online.fullband;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.lists.TrackAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class FullBandListFragmentTest {

  @Test
  public void toolsTileListsFullBandTracksAndSearchedTapOpensPlayer() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_bottom_tools);
    ShadowLooper.idleMainLooper();
    main.findViewById(R.id.tools_backingtracks).performClick();
    ShadowLooper.idleMainLooper();
    FullBandListFragment list = (FullBandListFragment)
        main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);

    RecyclerView view = main.findViewById(R.id.recyclerView);
    TrackAdapter adapter = (TrackAdapter) view.getAdapter();
    assertEquals(Arrays.asList("Blues Shuffle in A", "Country Two-Step in G", "Slow Rock in E minor",
        "funk vamp in D"), titles(adapter));
    // The index maps each upper-cased first letter to the first position that has it, so "funk"
    // files under F. Map equality ignores insertion order, so only letters and positions are
    // compared.
    LinkedHashMap<String, Integer> index = new LinkedHashMap<>();
    index.put("B", 0); index.put("C", 1); index.put("S", 2); index.put("F", 3);
    assertEquals(index, adapter.getIndexMap());

    // Typing without submitting leaves all four tracks. Submitting filters case-insensitively, and
    // every looper is idled, not just the main one, so work queued on a background looper finishes
    // before the list is read.
    list.searchView.setQuery("FUNK", false);
    assertEquals(4, adapter.getItemCount());
    list.searchView.setQuery("FUNK", true);
    for (Looper looper : ShadowLooper.getAllLoopers()) {
      shadowOf(looper).idle();
    }
    assertEquals(Arrays.asList("funk vamp in D"), titles(adapter));

    // Position 0 of the filtered list opens FullBandPlay with the track's own ID, 4, not its
    // filtered position.
    view.findViewHolderForAdapterPosition(0).itemView.performClick();
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(FullBandPlay.class.getName(), next.getComponent().getClassName());
    assertEquals(4, next.getIntExtra("ID", 0));
  }

  /**
   * Collects titles from the items the adapter currently shows, in display order.
   */
  private static java.util.List<String> titles(TrackAdapter adapter) {
    java.util.List<String> titles = new java.util.ArrayList<>();
    for (com.zenrador.guitar.gang.lists.TrackRecord track : adapter.getDisplayedItems()) {
      titles.add(track.getTitle());
    }
    return titles;
  }
}
