/*
 * Checks that each tile of the Tools tab either puts the right fragment, with the right url
 * argument, in the main frame or starts the right activity. openTools, tap and started are public
 * static helpers, also used by GamesFragmentTest. The test opens a new Tools screen after each
 * tile that changes the frame. The three activity-starting tiles share one screen, and backing
 * tracks is tapped last on it.
 */
package com.zenrador.guitar.gang.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fragment.container.OfflineWebViewContainerLandscape;
import com.zenrador.guitar.gang.fragment.container.WebFragment;
import com.zenrador.guitar.gang.metronome.MetronomeActivity;
import com.zenrador.guitar.gang.songbook.SongbookFragment;
import com.zenrador.guitar.gang.songbook.WebViewFragment;
import com.zenrador.guitar.gang.tracks.online.fullband.FullBandListFragment;
import com.zenrador.guitar.gang.tuner.BrainTunerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ToolsFragmentTest {

  /**
   * Builds a new MainActivity on each call, selects the Tools item and idles so the fragment
   * commits.
   */
  public static MainActivity openTools() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_bottom_tools);
    ShadowLooper.idleMainLooper();
    return main;
  }

  /**
   * Returns whatever holds the main frame after idling; callers check it by type.
   */
  public static Fragment tap(MainActivity main, int id) {
    main.findViewById(id).performClick();
    ShadowLooper.idleMainLooper();
    return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
  }

  /**
   * Taps the tile and returns the next started intent, or null when none was recorded.
   */
  public static Intent started(MainActivity main, int id) {
    tap(main, id);
    return shadowOf(main).getNextStartedActivity();
  }

  @Test
  public void eachTileOpensItsScreen() {
    assertTrue(tap(openTools(), R.id.tools_songbook) instanceof SongbookFragment);
    Fragment web = tap(openTools(), R.id.tools_songbook_online);
    assertTrue(web instanceof WebViewFragment);
    // The online songbook page carries its remote address in the url argument.
    assertEquals("https://www.chords-and-tabs.net/", web.getArguments().getString("url"));
    Fragment chart = tap(openTools(), R.id.tools_chordchart);
    assertTrue(chart instanceof WebFragment);
    assertEquals("file:///android_asset/c/a.html", chart.getArguments().getString("url"));
    MainActivity main = openTools();
    // The scales tile passes its page in an upper-case URL extra, unlike the url argument used by
    // the fragments.
    Intent scales = started(main, R.id.tools_scales);
    assertEquals(OfflineWebViewContainerLandscape.class.getName(), scales.getComponent().getClassName());
    assertEquals("file:///android_asset/page/scales/index.html", scales.getStringExtra("URL"));
    assertEquals(BrainTunerActivity.class.getName(), started(main, R.id.tools_tuner).getComponent().getClassName());
    assertEquals(MetronomeActivity.class.getName(), started(main, R.id.tools_metronome).getComponent().getClassName());
    // Backing tracks replaces the frame, so it comes after the activity tiles on this screen.
    assertTrue(tap(main, R.id.tools_backingtracks) instanceof FullBandListFragment);
    assertTrue(tap(openTools(), R.id.tools_games) instanceof GamesFragment);
  }
}
