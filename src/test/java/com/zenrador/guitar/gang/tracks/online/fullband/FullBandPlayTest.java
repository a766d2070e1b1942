/*
 * Streams full-band track 4 and checks loading, play and pause, audio focus, seeking, premium
 * notices, error handling, loop behaviour at the end of the track and the dialog shown without a
 * network. Before each test the track's URL gets media info of 5000 ms with a 300 ms preparation
 * delay. A create listener also stores the activity's MediaPlayer in player. Time moves only when
 * play idles the main looper, so progress and completion happen at chosen points.
 */
package com.zenrador.guitar.gang.tracks.online.fullband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrador.guitar.gang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FullBandPlayTest {

  /**
   * URL the activity is expected to stream for ID 4. Media info is registered under this URL so
   * the shadow player can load it.
   */
  static final String FUNK =
      "https://backingtracks.example/app/guitarmaster/_backingtracks/fullband/funk_vamp_d.mp3";

  private MediaPlayer player;
  /**
   * JUnit makes a new instance for each test, so each test gets this intent afresh, and open
   * builds every activity from it.
   */
  private final Intent intent =
      new Intent(RuntimeEnvironment.getApplication(), FullBandPlay.class).putExtra("ID", 4);

  @Before
  public void stream() {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FUNK), new ShadowMediaPlayer.MediaInfo(5000, 300));
    ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
  }

  private FullBandPlay open() {
    return Robolectric.buildActivity(FullBandPlay.class, intent).setup().get();
  }

  /**
   * Advances the main looper, and with it the shadow playback clock, by ms milliseconds.
   */
  private static void play(long ms) {
    ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
  }

  @Test
  public void streamsTheTrackWithChordsPlayPauseSeekAndPremiumNotices() {
    FullBandPlay activity = open();
    assertEquals(DataSource.toDataSource(FUNK), shadowOf(player).getDataSource());
    assertEquals("Dm7 | G7", ((TextView) activity.findViewById(R.id.textLyrics)).getText().toString());
    // The loading dialog stays up and nothing plays until the 300 ms preparation delay passes.
    Dialog loading = ShadowDialog.getLatestDialog();
    assertTrue(loading.isShowing());
    assertFalse(player.isPlaying());

    play(300);
    assertTrue(player.isPlaying());
    assertFalse(loading.isShowing());

    activity.findViewById(R.id.playBtn).performClick();
    assertFalse(player.isPlaying());
    activity.findViewById(R.id.playBtn).performClick();
    assertTrue(player.isPlaying());

    // The focus listener is taken from the activity's last focus request. A transient loss pauses
    // playback and a gain resumes it.
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    assertFalse(player.isPlaying());
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertTrue(player.isPlaying());

    SeekBar seekBar = activity.findViewById(R.id.playPgs);
    SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
    // A drag is simulated as start, move to 3000, stop. After 500 ms the progress is about 3500,
    // within 100 ms, and the bar's maximum is the 5000 ms length.
    drag.onStartTrackingTouch(seekBar);
    seekBar.setProgress(3000);
    drag.onStopTrackingTouch(seekBar);
    play(500);
    assertEquals(3500, seekBar.getProgress(), 100);
    assertEquals(5000, seekBar.getMax());

    // Record, pitch and tempo each show the same premium notice, which is dismissed before the
    // next action.
    activity.findViewById(R.id.record).performClick();
    assertPremiumNotice();
    shadowOf(activity).clickMenuItem(R.id.menu_pitch);
    assertPremiumNotice();
    shadowOf(activity).clickMenuItem(R.id.menu_tempo);
    assertPremiumNotice();

    // A server-died error with extra -1004 is logged under the MediaPlayer Error tag. It stops
    // playback and resets the button to the play icon.
    shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, -1004);
    assertEquals("MEDIA ERROR SERVER DIED -1004", ShadowLog.getLogsForTag("MediaPlayer Error").get(0).msg);
    assertFalse(player.isPlaying());
    assertEquals(R.drawable.ic_play_btn,
        shadowOf(activity.findViewById(R.id.playBtn).getBackground()).getCreatedFromResId());
  }

  /**
   * Checks that the latest dialog is the premium notice, then dismisses it.
   */
  private static void assertPremiumNotice() {
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals("Available on premium version soon", dialog.getContentView().getText().toString());
    dialog.dismiss();
  }

  @Test
  public void loopKeepsPlayingAtTheEndAndWithoutLoopTheEndPauses() {
    FullBandPlay activity = open();
    play(300);
    TextView loop = activity.findViewById(R.id.loop);
    Context context = RuntimeEnvironment.getApplication();
    // Loop on turns the button brown and sets looping, so after 6000 ms, past the 5000 ms end, it
    // is still playing. Loop off turns it gray, and the next 6000 ms reach the end, which stops
    // playback and shows the play icon.
    loop.performClick();
    assertTrue(player.isLooping());
    assertEquals(context.getColor(R.color.colorBrown), loop.getBackgroundTintList().getDefaultColor());
    play(6000);
    assertTrue(player.isPlaying());

    loop.performClick();
    assertFalse(player.isLooping());
    assertEquals(context.getColor(R.color.graySecondary), loop.getBackgroundTintList().getDefaultColor());
    play(6000);
    assertFalse(player.isPlaying());
    assertEquals(R.drawable.ic_play_btn,
        shadowOf(activity.findViewById(R.id.playBtn).getBackground()).getCreatedFromResId());
  }

  @Test
  public void withoutNetworkOopsReloadsTheSameTrackOrGoesBack() {
    // Re-registering the URL with a preparation delay of -1 keeps the stream from ever becoming
    // prepared, and a null active network leads to the Oops dialog.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FUNK), new ShadowMediaPlayer.MediaInfo(5000, -1));
    ConnectivityManager connectivity = (ConnectivityManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(null);

    FullBandPlay activity = open();
    MaterialDialog oops = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals("Oops!", oops.getTitleView().getText().toString());
    assertEquals("Track needs an internet connection", oops.getContentView().getText().toString());
    // The positive button finishes this activity and starts FullBandPlay again with the same ID 4.
    oops.getActionButton(DialogAction.POSITIVE).performClick();
    assertTrue(activity.isFinishing());
    Intent reload = shadowOf(activity).getNextStartedActivity();
    assertEquals(FullBandPlay.class.getName(), reload.getComponent().getClassName());
    assertEquals(4, reload.getIntExtra("ID", 0));

    // A second activity from the same intent. Its negative button finishes without starting
    // anything.
    activity = open();
    oops = (MaterialDialog) ShadowDialog.getLatestDialog();
    oops.getActionButton(DialogAction.NEGATIVE).performClick();
    assertTrue(activity.isFinishing());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
