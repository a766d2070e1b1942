/*
 * Toggles the settings switches and checks both the stored preference flags and the tab titles
 * that a new SongbookFragment then shows. tabs pushes a songbook onto the back stack, reads the
 * pager's page titles and pops back to settings, so the switches can be clicked again. The
 * switches act cumulatively: each check sees every earlier toggle.
 */
package com.zenrador.guitar.gang.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.songbook.SongbookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

  /**
   * commit is asynchronous; shown() idles the looper so the transaction runs before the pager is
   * read. Titles come back joined by single spaces.
   */
  private static String tabs(MainActivity main) {
    main.getSupportFragmentManager().beginTransaction()
        .replace(R.id.frameLayout, new SongbookFragment()).addToBackStack(null).commit();
    PagerAdapter adapter = ((ViewPager) MeFragmentTest.shown(main).getView()
        .findViewById(R.id.viewpager)).getAdapter();
    StringBuilder titles = new StringBuilder();
    for (int i = 0; i < adapter.getCount(); i++) titles.append(adapter.getPageTitle(i)).append(' ');
    // Back, then shown() to idle, so settings is in the frame again before the next switch click.
    main.onBackPressed();
    MeFragmentTest.shown(main);
    return titles.toString().trim();
  }

  @Test
  public void eachSwitchSavesItsPreferenceAndSongbookFollows() {
    MainActivity main = MeFragmentTest.openMe();
    shadowOf(main).clickMenuItem(R.id.menu_settings);
    MeFragmentTest.shown(main);
    SharedPreferences prefs = main.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    // switch_EN clears isPopularOn, which drops the Popular tab.
    main.findViewById(R.id.switch_EN).performClick();
    assertFalse(prefs.getBoolean("isPopularOn", true));
    assertEquals("Filipino Favorite", tabs(main));
    // switch_PH then clears isTagalogOn, leaving only Favorite.
    main.findViewById(R.id.switch_PH).performClick();
    assertFalse(prefs.getBoolean("isTagalogOn", true));
    assertEquals("Favorite", tabs(main));
    // Turning switch_EN back on restores Popular ahead of Favorite.
    main.findViewById(R.id.switch_EN).performClick();
    assertEquals("Popular Favorite", tabs(main));
  }
}
