/*
 * Tests the Me tab of MainActivity: the profile, report, rate and suggest entries and the options
 * menu. openMe, shown and latestContent are static so that RecordingsFragmentTest and
 * SettingsFragmentTest can reuse them. Each action is checked through what Robolectric records,
 * which is the latest dialog, the next started intent or the fragment in the main frame. The link
 * that rate opens depends on which intents the shadow package manager can resolve, so the test
 * registers resolvers before clicking.
 */
package com.zenrador.guitar.gang.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fragment.container.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

  /**
   * Selecting the bottom navigation item leads to a fragment change; idling the main looper lets
   * it commit before callers look up views.
   */
  static MainActivity openMe() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_bottom_me);
    ShadowLooper.idleMainLooper();
    return main;
  }

  /**
   * Idles first so pending transactions commit, then returns whatever fragment holds the main
   * frame.
   */
  static Fragment shown(MainActivity main) {
    ShadowLooper.idleMainLooper();
    return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
  }

  /**
   * Assumes the most recent dialog is a MaterialDialog with content text; any other dialog makes
   * the cast fail.
   */
  static String latestContent() {
    return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
  }

  /**
   * Opens the report dialog, types text unless it is null, presses the positive button and unwraps
   * the chooser to get the mail intent.
   */
  private static Intent sendReport(MainActivity main, String text) {
    main.findViewById(R.id.me_report).performClick();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals("Report", dialog.getTitleView().getText().toString());
    if (text != null) ((EditText) dialog.findViewById(R.id.userInput)).setText(text);
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    // getNextStartedActivity consumes the intent it returns, so each sendReport call sees only its
    // own.
    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("message/rfc822", mail.getType());
    return mail;
  }

  @Test
  public void profileAndReportSendTheTypedTextOrAnEmptyBody() {
    MainActivity main = openMe();
    main.findViewById(R.id.me_profile).performClick();
    assertEquals("Available soon", latestContent());

    // With nothing typed, the body extra is an empty string, not null.
    assertEquals("", sendReport(main, null).getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("Tabs freeze", sendReport(main, "Tabs freeze").getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void rateOpensStoreOrBrowserAndSuggestOpensPage() {
    MainActivity main = openMe();
    // With checkActivities on, starting an intent that no activity resolves throws, so only the
    // URIs registered below can be opened.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    Uri web = Uri.parse("http://play.google.com/store/apps/details?id=YOUR_APP_ID");
    Uri market = Uri.parse("market://details?id=YOUR_APP_ID");
    // Only the web store link resolves at first, so rate has to fall back to it; once the market
    // link is registered as well, rate is expected to prefer that.
    resolve(web);
    // The suggest page link is registered too, so its view intent can start.
    resolve(Uri.parse("http://m.facebook.com/example.page"));

    main.findViewById(R.id.me_rate).performClick();
    assertEquals(web, shadowOf(main).getNextStartedActivity().getData());
    resolve(market);
    main.findViewById(R.id.me_rate).performClick();
    assertEquals(market, shadowOf(main).getNextStartedActivity().getData());

    main.findViewById(R.id.me_suggest).performClick();
    Intent page = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    assertEquals("http://m.facebook.com/example.page", page.getDataString());
  }

  /**
   * Registers a made-up activity, named after the URI scheme, for a view intent on the URI so the
   * shadow package manager resolves it.
   */
  private static void resolve(Uri uri) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new android.content.pm.ActivityInfo();
    info.activityInfo.packageName = "app." + uri.getScheme();
    info.activityInfo.name = "app." + uri.getScheme() + ".Main";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), info);
  }

  @Test
  public void optionsMenuOpensFacebookSettingsPrivacyAndShare() {
    MainActivity main = openMe();
    // The first menu entry is expected to open the same page link as suggest.
    assertTrue(shadowOf(main).clickMenuItem(R.id.menu_facebook));
    assertEquals("http://m.facebook.com/example.page",
        shadowOf(main).getNextStartedActivity().getDataString());

    shadowOf(main).clickMenuItem(R.id.menu_share);
    Intent share = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    // Share wraps a text intent in a chooser; only the text's leading app name is checked.
    assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT))
        .getStringExtra(Intent.EXTRA_TEXT).startsWith("Guitar Master"));

    shadowOf(main).clickMenuItem(R.id.menu_privacy);
    Fragment privacy = shown(main);
    assertTrue(privacy instanceof WebFragment);
    assertEquals("file:///android_asset/page/t.html", privacy.getArguments().getString("url"));

    // Back pops the privacy page before settings is opened from the menu.
    main.onBackPressed();
    ShadowLooper.idleMainLooper();
    shadowOf(main).clickMenuItem(R.id.menu_settings);
    assertTrue(shown(main) instanceof SettingsFragment);
  }
}
