/*
 * Tests app start-up and the main screen under Robolectric. The launch helper builds
 * SplashActivity and returns the intent it started next. The first test follows that intent into
 * onboarding, taps the switch and Done, then checks the stored preferences and that a second
 * launch goes straight to MainActivity. The second test walks the bottom navigation tabs and
 * checks that two back presses bring up an exit dialog that finishes the activity.
 */
package com.zenrador.guitar.gang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrador.guitar.gang.recording.MeFragment;
import com.zenrador.guitar.gang.recording.ToolsFragment;
import com.zenrador.guitar.gang.songbook.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  private static Intent launch() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The splash screen is expected to finish during setup, without waiting for input.
    assertTrue(splash.isFinishing());
    // Removes and returns the next queued start intent, so each launch reads its own intent.
    return shadowOf(splash).getNextStartedActivity();
  }

  @Test
  public void firstLaunchOnboardsThenLaterLaunchesOpenMain() {
    Intent first = launch();
    assertEquals(OnBoardActivity.class.getName(), first.getComponent().getClassName());

    // Built from the splash intent so onboarding receives whatever extras the splash screen set.
    OnBoardActivity onBoard = Robolectric.buildActivity(OnBoardActivity.class, first).setup().get();
    onBoard.findViewById(R.id.switch_PH).performClick();
    onBoard.findViewById(R.id.btn_songbook_done).performClick();
    assertEquals(MainActivity.class.getName(),
        shadowOf(onBoard).getNextStartedActivity().getComponent().getClassName());
    android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    // Both reads default to true, so these asserts pass only if false was actually stored.
    assertFalse(prefs.getBoolean("firstStart", true));
    assertFalse(prefs.getBoolean("isTagalogOn", true));

    // A second launch within the same test sees firstStart already false.
    assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
  }

  @Test
  public void bottomNavigationShowsEachTabAndDoubleBackAsksToLeave() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    BottomNavigationView nav = main.findViewById(R.id.navigation);
    assertTrue(nav.getMenu().findItem(R.id.nav_bottom_songs).isChecked());
    assertTrue(shown(main) instanceof SearchFragment);

    nav.setSelectedItemId(R.id.nav_bottom_tools);
    // Runs the fragment transaction the selection posted before the frame is inspected.
    ShadowLooper.idleMainLooper();
    assertTrue(shown(main) instanceof ToolsFragment);
    nav.setSelectedItemId(R.id.nav_bottom_me);
    ShadowLooper.idleMainLooper();
    assertTrue(shown(main) instanceof MeFragment);

    // A single back press is expected to show nothing; only the second press asks.
    main.onBackPressed();
    assertNull(ShadowDialog.getLatestDialog());
    main.onBackPressed();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Leaving now?",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Lets the click's posted work run before checking that the activity is finishing.
    ShadowLooper.idleMainLooper();
    assertTrue(main.isFinishing());
  }

  /**
   * Returns whichever fragment currently occupies the main content frame.
   */
  private static androidx.fragment.app.Fragment shown(MainActivity main) {
    return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
  }
}
