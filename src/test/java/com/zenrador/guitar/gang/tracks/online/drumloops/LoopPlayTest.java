/*
 * Opens the drum-loop player by track ID and checks the title, the buffering dialog, playback, the
 * loop toggle, play and pause, error handling and the tempo menu's premium notice. The loop's URL
 * gets media info of 2000 ms length and 300 ms preparation, and the clock moves only when the main
 * looper is idled.
 */
package com.zenrador.guitar.gang.tracks.online.drumloops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrador.guitar.gang.R;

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
public class LoopPlayTest {

  /**
   * Set by the create listener to the MediaPlayer the activity makes, so the test can check its
   * state directly.
   */
  private MediaPlayer player;

  @Test
  public void playsTheLoopGivenByIdAndLoopsItOnToggle() {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
        "https://tracks.example/app/guitarmaster/_backingtracks/fullband/shuffle_beat_90.mp3"),
        new ShadowMediaPlayer.MediaInfo(2000, 300));
    ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoopPlay.class).putExtra("ID", 7);

    LoopPlay activity = Robolectric.buildActivity(LoopPlay.class, intent).setup().get();
    assertEquals("shuffle beat 90 BPM", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // Preparation finishes at 300 ms: the loading dialog closes and playback starts.
    ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(player.isPlaying());

    // With looping on, 5000 ms pass, more than twice the 2000 ms length, and the player is still
    // playing.
    activity.findViewById(R.id.loop).performClick();
    assertTrue(player.isLooping());
    ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
    assertTrue(player.isPlaying());
    activity.findViewById(R.id.playBtn).performClick();
    assertFalse(player.isPlaying());
    activity.findViewById(R.id.playBtn).performClick();
    // The error is logged as the what code's name followed by the extra number as passed. Playback
    // stops and the button goes back to the play icon.
    shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1010);
    assertEquals("MEDIA ERROR UNKNOWN -1010", ShadowLog.getLogsForTag("MediaPlayer Error").get(0).msg);
    assertFalse(player.isPlaying());
    assertEquals(R.drawable.ic_play_btn,
        shadowOf(activity.findViewById(R.id.playBtn).getBackground()).getCreatedFromResId());

    shadowOf(activity).clickMenuItem(R.id.menu_tempo);
    assertEquals("Available on premium version soon",
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
  }
}
