/*
 * Drives the search screen that MainActivity shows at start. Typing a keyword and pressing the
 * search button opens a page fragment whose WebView loads the encoded search URL. The tests cover
 * the empty-keyword toast, the offline songbook button, the web client's spinner, style injection
 * and ad, back-key handling, and the error fragment shown on a failed load. click idles after each
 * click so transactions are committed; search returns the WebView it finds in the container.
 */
package com.zenrador.guitar.gang.songbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

  /**
   * JUnit creates one test instance per method, so each test gets a new activity.
   */
  private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

  private Fragment click(int id) {
    main.findViewById(id).performClick();
    ShadowLooper.idleMainLooper();
    return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
  }

  /**
   * The url argument must equal the search base plus Uri.encode(keyword); for example a space
   * becomes %20, as with "hotel california".
   */
  private WebView search(String keyword) {
    ((EditText) main.findViewById(R.id.editText)).setText(keyword);
    Fragment page = click(R.id.imageButton);
    assertEquals("https://www.chords-and-tabs.net/songs/search/" + Uri.encode(keyword), page.getArguments().getString("url"));
    // Assumes the page puts its WebView as the container's first child.
    return (WebView) ((ViewGroup) main.findViewById(R.id.webViewContainer)).getChildAt(0);
  }

  @Test
  public void keywordOpensSearchPageAndOfflineButtonOpensSongbook() {
    assertEquals("https://www.chords-and-tabs.net/songs/search/hotel%20california",
        shadowOf(search("hotel california")).getLastLoadedUrl());
    main.onBackPressed();
    ShadowLooper.idleMainLooper();
    assertTrue(click(R.id.btn_offline_songbook) instanceof SongbookFragment);
  }

  @Test
  public void emptyKeywordOnlyShowsToast() {
    // With an empty keyword the frame still holds SearchFragment, and only a toast appears.
    assertTrue(click(R.id.imageButton) instanceof SearchFragment);
    assertEquals("Please type the title or the artist", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void webPageShowsSpinnerInjectsStyleAndGoesBack() {
    WebView web = search("wonderwall");
    View spinner = main.findViewById(R.id.spinner);
    // Calls the client callbacks directly with a dummy URL; page start must show the spinner and
    // hide the WebView.
    shadowOf(web).getWebViewClient().onPageStarted(web, "u", null);
    assertEquals(View.VISIBLE, spinner.getVisibility());
    assertEquals(View.INVISIBLE, web.getVisibility());
    // The style arrives as a loaded script URL that calls window.atob on a fixed encoded string;
    // only its prefix is checked.
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.atob('Ym9keSB7"));
    shadowOf(web).getWebViewClient().onPageFinished(web, "u");
    assertEquals(View.INVISIBLE, spinner.getVisibility());
    assertEquals(View.VISIBLE, web.getVisibility());
    // After the page finishes, the ad container must hold exactly one view.
    assertEquals(1, ((ViewGroup) main.findViewById(R.id.adContainer)).getChildCount());

    // The key listener is read reflectively from View's private listener info.
    View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
    // With no history, back is not consumed, and other keys are never consumed.
    assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertFalse(keys.onKey(web, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    // Two history entries let the WebView go back, so back-down is consumed; after down and up
    // together exactly one goBack must be recorded.
    shadowOf(web).pushEntryToHistory("u");
    shadowOf(web).pushEntryToHistory("u2");
    assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertEquals(1, shadowOf(web).getGoBackInvocations());
  }

  @Test
  public void loadErrorSwapsInErrorPageWhoseButtonsLeadOn() {
    WebView web = search("x");
    // A failing load is reported through onReceivedError and must swap ErrorFragment into the
    // frame.
    shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "u");
    ShadowLooper.idleMainLooper();
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ErrorFragment);
    // Try again returns to search; after back, the offline songbook button on the screen then
    // shown leads to the songbook.
    assertTrue(click(R.id.btn_tryagain) instanceof SearchFragment);
    main.onBackPressed();
    ShadowLooper.idleMainLooper();
    assertTrue(click(R.id.btn_offline_songbook) instanceof SongbookFragment);
  }
}
