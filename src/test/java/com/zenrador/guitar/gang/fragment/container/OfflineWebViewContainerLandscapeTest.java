/*
 * Robolectric test that taps the scales tile through ToolsFragmentTest helpers and builds
 * OfflineWebViewContainerLandscape from the intent that tile started. It expects landscape
 * orientation, the fullscreen window flag and the scales page loaded from the assets folder. It
 * also expects the home menu item to finish the activity.
 */
package com.zenrador.guitar.gang.fragment.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.recording.ToolsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineWebViewContainerLandscapeTest {

  @Test
  public void scalesTileOpensTheScalesPageLandscapeFullScreenAndHomeGoesBack() {
    Intent intent = ToolsFragmentTest.started(ToolsFragmentTest.openTools(), R.id.tools_scales);

    OfflineWebViewContainerLandscape scales =
        Robolectric.buildActivity(OfflineWebViewContainerLandscape.class, intent).setup().get();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, scales.getRequestedOrientation());
    // A non-zero result of masking the window flags means FLAG_FULLSCREEN is set.
    assertTrue((scales.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    WebView web = scales.findViewById(R.id.webview);
    assertEquals("file:///android_asset/page/scales/index.html", shadowOf(web).getLastLoadedUrl());
    shadowOf(scales).clickMenuItem(android.R.id.home);
    assertTrue(scales.isFinishing());
  }
}
