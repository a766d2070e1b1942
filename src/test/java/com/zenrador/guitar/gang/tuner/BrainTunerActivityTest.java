/*
 * Opens the guitar tuner and checks that each string view plays its own looping tone on touch and
 * is the only one blinking. It also checks that drop-D swaps the low E tone, that stop and exit
 * work, and that leaving releases the player. Setup makes raw-resource data sources comparable and
 * gives media info to any source before the activity opens.
 */
package com.zenrador.guitar.gang.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.view.MotionEvent;

import com.zenrador.guitar.gang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BrainTunerActivityTest {

  private BrainTunerActivity tuner;

  @Before
  public void openTuner() {
    // File descriptors cannot be compared, so each descriptor-based data source is named by its
    // start offset, and tones at different offsets then compare as different.
    DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
    // Default media info for every source lets the player accept any tone.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    tuner = Robolectric.buildActivity(BrainTunerActivity.class).setup().get();
  }

  /**
   * The strings and the stop control are driven by a bare ACTION_DOWN touch event, while drop-D
   * and exit use clicks.
   */
  private void touch(int id) {
    tuner.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
  }

  /**
   * Builds the data source expected for a raw tone from its descriptor, start offset and length,
   * named as the transform above names it.
   */
  private DataSource tone(int raw) {
    AssetFileDescriptor fd = tuner.getResources().openRawResourceFd(raw);
    return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
  }

  @Test
  public void eachStringLoopsItsOwnToneAndBlinksAlone() {
    int[] strings = {R.id.e, R.id.a, R.id.d, R.id.g, R.id.b, R.id.e2};
    int[] tones = {R.raw.ge1, R.raw.ga, R.raw.gd, R.raw.gg, R.raw.gb, R.raw.ge2};
    for (int i = 0; i < strings.length; i++) {
      touch(strings[i]);
      // The player is read again after every touch. Only the touched string may carry an
      // animation.
      ShadowMediaPlayer player = shadowOf(tuner.mediaPlayer);
      assertEquals(tone(tones[i]), player.getDataSource());
      assertTrue(tuner.mediaPlayer.isPlaying());
      assertTrue(tuner.mediaPlayer.isLooping());
      for (int s : strings) {
        assertEquals(s == strings[i], tuner.findViewById(s).getAnimation() != null);
      }
    }
  }

  @Test
  public void dropDPlaysTheDropDToneStopStopsAndExitCloses() {
    // The drop-D and low-E tones must map to different sources, or the later check could not tell
    // them apart.
    assertNotEquals(tone(R.raw.ge1), tone(R.raw.gdropd));
    tuner.findViewById(R.id.dropd).performClick();
    touch(R.id.e);
    assertEquals(tone(R.raw.gdropd), shadowOf(tuner.mediaPlayer).getDataSource());

    // Stop halts the tone and clears the blink; touching A afterwards plays again.
    touch(R.id.stopTuner);
    assertFalse(tuner.mediaPlayer.isPlaying());
    assertNull(tuner.findViewById(R.id.e).getAnimation());
    touch(R.id.a);
    assertTrue(tuner.mediaPlayer.isPlaying());

    tuner.findViewById(R.id.exitTuner).performClick();
    assertTrue(tuner.isFinishing());
  }

  @Test
  public void leavingWithoutBackReleasesThePlayer() {
    // Builds its own controller so pause, stop and destroy can run directly, as when leaving
    // without Back. The shadow is taken before teardown and must end in END, the released state.
    ActivityController<BrainTunerActivity> controller = Robolectric.buildActivity(BrainTunerActivity.class).setup();
    tuner = controller.get();
    touch(R.id.a);
    ShadowMediaPlayer player = shadowOf(tuner.mediaPlayer);
    controller.pause().stop().destroy();
    assertEquals(ShadowMediaPlayer.State.END, player.getState());
  }
}
