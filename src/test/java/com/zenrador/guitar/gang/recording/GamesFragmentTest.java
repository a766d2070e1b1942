/*
 * Opens the games screen through the ToolsFragmentTest helpers and checks both of its tiles. The
 * locate tile swaps a WebFragment into the main frame with a local asset page as its url argument.
 * The identify tile instead starts the landscape web container activity, passing its asset page in
 * a URL extra.
 */
package com.zenrador.guitar.gang.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fragment.container.OfflineWebViewContainerLandscape;
import com.zenrador.guitar.gang.fragment.container.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GamesFragmentTest {

  @Test
  public void locateAndIdentifyOpenTheirPages() {
    MainActivity main = ToolsFragmentTest.openTools();
    ToolsFragmentTest.tap(main, R.id.tools_games);
    Fragment locate = ToolsFragmentTest.tap(main, R.id.game_locate);
    assertTrue(locate instanceof WebFragment);
    assertEquals("file:///android_asset/page/locate/index.html", locate.getArguments().getString("url"));
    // Back pops the locate page so the games tiles are on screen again; idling lets the pop finish
    // before the second tap.
    main.onBackPressed();
    ShadowLooper.idleMainLooper();
    // started() taps the tile and returns the next intent the activity shadow recorded.
    Intent identify = ToolsFragmentTest.started(main, R.id.game_identify);
    assertEquals(OfflineWebViewContainerLandscape.class.getName(), identify.getComponent().getClassName());
    assertEquals("file:///android_asset/page/identify/index.html", identify.getStringExtra("URL"));
  }
}
