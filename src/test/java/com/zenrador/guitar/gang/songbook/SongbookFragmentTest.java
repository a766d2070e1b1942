/*
 * Checks which tabs the offline songbook shows and which fragment class backs each one, driven by
 * the isPopularOn and isTagalogOn flags in the sharedPrefs preferences. tabs builds a new
 * MainActivity on each call so the flags are read anew. It then opens the songbook from the start
 * screen and pairs each tab label with its page's class name. With no flags stored, both optional
 * tabs appear, and Favorite always comes last.
 */
package com.zenrador.guitar.gang.songbook;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SongbookFragmentTest {

  /**
   * Set by tabs, so the first test can read the action bar title of the last activity built.
   */
  private MainActivity main;

  private List<String> tabs() {
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.btn_offline_songbook).performClick();
    ShadowLooper.idleMainLooper();
    TabLayout tabLayout = main.findViewById(R.id.result_tabs);
    FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
    List<String> tabs = new ArrayList<>();
    // Each entry has the form Label:ClassName, which makes the tab order and its backing class one
    // comparison.
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      tabs.add(tabLayout.getTabAt(i).getText() + ":" + pages.getItem(i).getClass().getSimpleName());
    }
    return tabs;
  }

  /**
   * commit writes synchronously, so the next activity built reads the new values.
   */
  private static void prefs(boolean popular, boolean tagalog) {
    RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit()
        .putBoolean("isPopularOn", popular).putBoolean("isTagalogOn", tagalog).commit();
  }

  @Test
  public void offlineSongbookShowsPopularFilipinoAndFavoriteTabs() {
    assertEquals(Arrays.asList("Popular:OfflineSongGroupFragment", "Filipino:OfflineSongListFragment",
        "Favorite:FavoritesFragment"), tabs());
    assertEquals("OFFLINE SONGBOOK", main.getSupportActionBar().getTitle());
  }

  @Test
  public void optionalTabsFollowPopularAndTagalogPrefs() {
    // Preferences must be written before tabs builds the activity.
    prefs(false, true);
    assertEquals(Arrays.asList("Filipino:OfflineSongListFragment", "Favorite:FavoritesFragment"), tabs());
    prefs(true, false);
    assertEquals(Arrays.asList("Popular:OfflineSongGroupFragment", "Favorite:FavoritesFragment"), tabs());
    prefs(false, false);
    assertEquals(Arrays.asList("Favorite:FavoritesFragment"), tabs());
  }
}
