/*
 * Robolectric test of the chord chart page in MainActivity. Tapping its tools tile is expected to
 * put a WebView first in webViewContainer, load the chart page from the assets folder and hide the
 * action bar. View has no getter for its key listener, so the test reads it by reflection and
 * calls it directly.
 */
package com.zenrador.guitar.gang.fragment.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.recording.ToolsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

  @Test
  public void chordChartTileShowsTheChartPageAndBackStepsHistory() {
    MainActivity main = ToolsFragmentTest.openTools();
    ToolsFragmentTest.tap(main, R.id.tools_chordchart);

    WebView web = (WebView) ((FrameLayout) main.findViewById(R.id.webViewContainer)).getChildAt(0);
    assertEquals("file:///android_asset/c/a.html", shadowOf(web).getLastLoadedUrl());
    assertFalse(main.getSupportActionBar().isShowing());
    View.OnKeyListener keys = ReflectionHelpers.getField(
        ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
    // With no page history, back is expected not to be consumed, and other keys are never
    // consumed.
    assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertFalse(keys.onKey(web, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    shadowOf(web).pushEntryToHistory("file:///android_asset/c/a.html");
    shadowOf(web).pushEntryToHistory("file:///android_asset/c/b.html");
    // After two history entries, back is expected to be consumed and to step back exactly once.
    assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(1, shadowOf(web).getGoBackInvocations());
  }
}
