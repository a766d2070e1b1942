/*
 * Drives the SongPlay lyrics screen through Robolectric: opening a song from favourites,
 * full-screen mode, recording a take and playing it back, toggling a favourite, text zoom,
 * auto-scroll speed and the recorder's lifecycle. Time moves only when the paused main looper is
 * idled, so every timer-driven value (chronometer text, seek progress, scroll offset) is read at a
 * known instant. ShadowMediaPlayer needs media info for whatever file the screen plays back, given
 * either per path or through a provider for any source. The helpers open a song by intent or ID,
 * click a view and advance the clock in one step, and read the chronometer.
 */
package com.zenrador.guitar.gang.songbook.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.lists.LyricsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SongPlayTest {

  /**
   * Builds a fresh MainActivity showing FavoritesFragment and returns its list. Each call reads
   * the favourites anew, which is how the favourite test sees an addition and then a removal.
   */
  private static RecyclerView favourites() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // commitNow runs the transaction synchronously, so the fragment's RecyclerView can be found on
    // the next line without a looper pass.
    main.getSupportFragmentManager().beginTransaction()
        .replace(R.id.frameLayout, new FavoritesFragment()).commitNow();
    RecyclerView list = main.findViewById(R.id.recyclerView);
    // A RecyclerView creates no view holders until it is measured and laid out; without these two
    // calls findViewHolderForAdapterPosition would give null for row 0.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    return list;
  }

  /**
   * Creates, starts and resumes SongPlay for the intent, then runs the work it posted while
   * starting, before the caller looks at the screen.
   */
  private static SongPlay open(Intent intent) {
    SongPlay play = Robolectric.buildActivity(SongPlay.class, intent).setup().get();
    ShadowLooper.idleMainLooper();
    return play;
  }

  private static SongPlay open(int id) {
    return open(new Intent(RuntimeEnvironment.getApplication(), SongPlay.class).putExtra("ID", id));
  }

  /**
   * Clicks the view with this ID inside the given view, then advances the main looper by the given
   * seconds; zero still runs tasks that are due now, so work the click posts has run.
   */
  private static void click(View view, int id, long seconds) {
    view.findViewById(id).performClick();
    ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
  }

  /**
   * Reads the recording chronometer as shown, for example 00:01:00 after one minute.
   */
  private static String chrono(SongPlay play) {
    return ((TextView) play.findViewById(R.id.txtChrono)).getText().toString();
  }

  @Test
  public void songOpensFromItsListGoesFullScreenRecordsAndPlaysTheTakeBack() {
    // Row 0 of the favourites is expected to be Copper Kites. The click only records the started
    // intent, and open then launches it for real.
    favourites().findViewHolderForAdapterPosition(0).itemView.performClick();
    SongPlay play = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertEquals("Copper Kites", play.getSupportActionBar().getTitle());
    // The lyrics WebView is the first child of its container, and its shadow reports the asset
    // page it was asked to load.
    WebView web = (WebView) ((RelativeLayout) play.findViewById(R.id.webViewContainer)).getChildAt(0);
    assertEquals("file:///android_asset/s/copper_kites.html", shadowOf(web).getLastLoadedUrl());

    // Full screen hides the action bar and removes the lyrics' top margin. Leaving it must restore
    // a margin equal to the bar's height, and the positive check rules out both being zero.
    shadowOf(play).clickMenuItem(R.id.menu_fullscreen);
    RelativeLayout.LayoutParams margins =
        (RelativeLayout.LayoutParams) play.findViewById(R.id.scrollLyrics).getLayoutParams();
    assertFalse(play.getSupportActionBar().isShowing());
    assertEquals(0, margins.topMargin);
    // The exit button is looked up from the decor view, so it is found anywhere in the window; one
    // second of clock runs after the click.
    click(play.getWindow().getDecorView(), R.id.exitFullscreen, 1);
    assertTrue(play.getSupportActionBar().isShowing());
    assertEquals(play.getSupportActionBar().getHeight(), margins.topMargin);
    assertTrue(margins.topMargin > 0);

    // Expected take path: the public Documents folder, Recordings/GuitarMaster, then the song
    // title, a space and a time stamp.
    String take = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        + "/Recordings/GuitarMaster/Copper Kites ";
    // The stamp is taken when recording starts. Media info is therefore registered for each
    // one-second step from just before the record action up to now, each as a 60000 ms file ready
    // at once, so playback can find its length.
    long before = System.currentTimeMillis();
    play.onOptionsItemSelected(play.recordItem);
    for (long t = before; t <= System.currentTimeMillis(); t += 1000) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take
          + new SimpleDateFormat("yyyy_MM_dd_h_m_s").format(new Date(t))),
          new ShadowMediaPlayer.MediaInfo(60000, 0));
    }
    View panel = play.findViewById(R.id.recordingPanel);
    assertEquals(View.VISIBLE, panel.getVisibility());
    // After 2.5 seconds the chronometer shows two whole seconds; the extra half second keeps the
    // read clear of a tick.
    ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
    assertEquals("00:00:02", chrono(play));

    // Stopping shows the play button. The first play then runs one second, so progress reaches
    // 1000 against a 60000 ms maximum taken from the media info.
    click(panel, R.id.btn_stop_recording, 0);
    assertEquals(View.VISIBLE, play.findViewById(R.id.playBtn).getVisibility());
    SeekBar seek = play.findViewById(R.id.playPgs);
    click(panel, R.id.playBtn, 1);
    assertEquals(60000, seek.getMax());
    assertEquals(1000, seek.getProgress());
    // Pause, then a user drag to 30000 seeks there. The idle second while paused leaves it at
    // 30000, and one more second of play moves it to 31000.
    click(panel, R.id.playBtn, 0);
    shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(30000, seek.getProgress());
    click(panel, R.id.playBtn, 1);
    assertEquals(31000, seek.getProgress());

    // Exiting hides the recording panel entirely.
    click(panel, R.id.btn_exit_recording, 0);
    assertEquals(View.GONE, panel.getVisibility());
  }

  @Test
  public void favouriteTogglesBothWaysAndFavouritesListFollows() {
    // Song 1 starts outside the favourites, and the list holds one other song, going 1 to 2 on add
    // and back to 1 on removal.
    SongPlay play = open(1);
    assertEquals("Add as favorite", play.favoriteItem.getTitle());
    // Each selection toggles the flag: a toast confirms, the title flips to the opposite action
    // and the icon switches between filled and outlined heart.
    play.onOptionsItemSelected(play.favoriteItem);
    assertEquals("Added as favorite", ShadowToast.getTextOfLatestToast());
    assertEquals("Remove as favorite", play.favoriteItem.getTitle());
    assertEquals(R.drawable.ic_heart, shadowOf(play.favoriteItem.getIcon()).getCreatedFromResId());
    assertEquals(2, favourites().getAdapter().getItemCount());

    play.onOptionsItemSelected(play.favoriteItem);
    assertEquals("Removed as favorite", ShadowToast.getTextOfLatestToast());
    assertEquals("Add as favorite", play.favoriteItem.getTitle());
    assertEquals(R.drawable.ic_heart_outlined,
        shadowOf(play.favoriteItem.getIcon()).getCreatedFromResId());
    // A new database handle confirms the removal was stored, not only shown in the menu.
    LyricsDatabase db = new LyricsDatabase(play);
    db.openDatabase();
    assertFalse(db.getSongById(1).isFavourite());
    assertEquals(1, favourites().getAdapter().getItemCount());
  }

  @Test
  public void fontZoomsByATenthInAndFiveOutAndScrollSpeedNeverDropsBelowOne() {
    // Text zoom starts at the WebSettings default of 100. Each zoom-in multiplies by 1.1 and
    // zoom-out subtracts 5: 100 to 110 to 121, then 121 to 116.
    SongPlay play = open(3);
    shadowOf(play).clickMenuItem(R.id.fontAction);
    click(play.settingsView, R.id.zoomin, 0);
    click(play.settingsView, R.id.zoomin, 0);
    assertEquals(121, play.webSettings.getTextZoom());
    click(play.settingsView, R.id.zoomout, 0);
    assertEquals(116, play.webSettings.getTextZoom());

    // The container is made far taller than the screen so the ScrollView has room to move.
    // ScrollView clamps scrollY to content height minus its own, so without this every offset
    // would read 0.
    ScrollView lyrics = play.findViewById(R.id.scrollLyrics);
    play.findViewById(R.id.webViewContainer).setMinimumHeight(100000);
    play.getWindow().getDecorView().requestLayout();
    // Auto-scroll runs one second per step. scrollY grows 11, then 10 after slowing, 22 after
    // speeding up, 11 after slowing and 10 after a further slow-down. Selecting the scroll item
    // again stops it, so the final second leaves 64.
    shadowOf(play).clickMenuItem(R.id.menu_scroll);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(11, lyrics.getScrollY());
    shadowOf(play).clickMenuItem(R.id.scrollAction);
    click(play.settingsView, R.id.speeddownBtn, 1);
    assertEquals(21, lyrics.getScrollY());
    click(play.settingsView, R.id.speedupBtn, 1);
    assertEquals(43, lyrics.getScrollY());
    click(play.settingsView, R.id.speeddownBtn, 1);
    assertEquals(54, lyrics.getScrollY());
    click(play.settingsView, R.id.speeddownBtn, 1);
    assertEquals(64, lyrics.getScrollY());
    shadowOf(play).clickMenuItem(R.id.menu_scroll);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(64, lyrics.getScrollY());
  }

  /**
   * Closes the screen mid-recording through the full pause, stop and destroy sequence, with no
   * back press.
   */
  @Test
  public void leavingWhileRecordingStopsRecorderAndChronometer() {
    ActivityController<SongPlay> controller = Robolectric.buildActivity(SongPlay.class,
        new Intent(RuntimeEnvironment.getApplication(), SongPlay.class).putExtra("ID", 3)).setup();
    SongPlay play = controller.get();
    play.onOptionsItemSelected(play.recordItem);
    ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    // The recorder is a private field, read by reflection before the activity is torn down.
    MediaRecorder recorder = ReflectionHelpers.getField(play, "recorder");
    controller.pause().stop().destroy();
    // Two more seconds run any task still posted after destroy before the recorder's shadow state
    // is checked as released.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
  }

  @Test
  public void chronometerCarriesAndBackIsRefusedWhileRecording() {
    // Every data source gets one-second media info, so the stopped take can be given to the player
    // whatever its name.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    SongPlay play = open(3);
    play.onOptionsItemSelected(play.recordItem);
    // Each read sits half a second past a tick. At 59.5 s it shows 00:00:59, at 60.5 s it carries
    // to 00:01:00, at 3599.5 s it shows 00:59:59 and at 3600.5 s it carries into the hours as
    // 01:00:00.
    ShadowLooper.idleMainLooper(59500, TimeUnit.MILLISECONDS);
    assertEquals("00:00:59", chrono(play));
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals("00:01:00", chrono(play));
    ShadowLooper.idleMainLooper(3539, TimeUnit.SECONDS);
    assertEquals("00:59:59", chrono(play));
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals("01:00:00", chrono(play));

    // Back while recording shows a warning dialog and leaves the activity open. After stopping,
    // back finishes it.
    play.onBackPressed();
    MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals("Please stop the recording first.", warning.getContentView().getText().toString());
    assertFalse(play.isFinishing());
    click(play.getWindow().getDecorView(), R.id.btn_stop_recording, 0);
    play.onBackPressed();
    assertTrue(play.isFinishing());
  }
}
