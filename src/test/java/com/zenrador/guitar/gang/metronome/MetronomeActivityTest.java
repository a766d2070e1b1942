/*
 * Drives MetronomeActivity under Robolectric by sending raw touch events to its metronome view and
 * counting the beat sounds that the shadowed SoundPool records over a simulated minute. The
 * helpers touch, drag and beatsInAMinute are shared by both tests. beatsInAMinute only works
 * because the main looper clock is advanced by hand, so beats scheduled on it actually fire. The
 * second test checks that a tempo set in one activity is shown by a new one built after the first
 * is destroyed.
 */
package com.zenrador.guitar.gang.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zenrador.guitar.gang.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MetronomeActivityTest {

  /**
   * Builds a single-pointer event at x 10 with zero down and event times and dispatches it
   * straight to the view.
   */
  private static void touch(View view, int action, float y) {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
  }

  /** Drags the metronome up by the given number of BPM. */
  private static void drag(View view, int bpm) {
    // Converts BPM to pixels at four density-independent pixels per BPM, so 30 BPM at density 1.0
    // is 120 px; a negative count gives a downward drag.
    float px = 4 * bpm * view.getResources().getDisplayMetrics().density;
    // Starts at y 500 and ends at 500 minus px, so a positive count moves the finger upward.
    touch(view, MotionEvent.ACTION_DOWN, 500);
    touch(view, MotionEvent.ACTION_MOVE, 500 - px);
    touch(view, MotionEvent.ACTION_UP, 500 - px);
  }

  /**
   * Clears earlier playbacks so only this window counts, then runs 59999 ms, one short of a
   * minute, so a beat falling exactly at 60000 ms is left out.
   */
  private static int beatsInAMinute(ShadowSoundPool pool) {
    pool.clearPlayed();
    ShadowLooper.idleMainLooper(59999, TimeUnit.MILLISECONDS);
    return pool.getResourcePlaybacks(R.raw.beat).size();
  }

  @Test
  public void tapBeatsAtTheShownTempoAndDragChangesIt() {
    MetronomeActivity activity = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
    TextView bpm = activity.findViewById(R.id.bpm_text);
    View metronome = activity.findViewById(R.id.metronome_view);
    // soundPool is private and read reflectively; its shadow records each play call by resource
    // id.
    ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
    assertEquals("120 BPM", bpm.getText().toString());
    // assertSame needs the very Typeface instance that ResourcesCompat returns, not merely an
    // equal one.
    assertSame(ResourcesCompat.getFont(activity, R.font.digi), bpm.getTypeface());

    // A tap with no movement starts the beat at the default 120 BPM.
    touch(metronome, MotionEvent.ACTION_DOWN, 500);
    touch(metronome, MotionEvent.ACTION_UP, 500);
    assertEquals(120, beatsInAMinute(pool));
    // Dragging while playing raises 120 to 150, and the next simulated minute must then hold 150
    // beats.
    drag(metronome, 30);
    assertEquals("150 BPM", bpm.getText().toString());
    assertEquals(150, beatsInAMinute(pool));
  }

  @Test
  public void bpmIsKeptAcrossVisits() {
    ActivityController<MetronomeActivity> first = Robolectric.buildActivity(MetronomeActivity.class).setup();
    // A drag of -60 moves the finger 240 dp down, taking the default 120 to 60.
    drag(first.get().findViewById(R.id.metronome_view), -60);
    // A full teardown, so the new activity can only show 60 if the tempo was stored outside the
    // activity.
    first.pause().stop().destroy();

    MetronomeActivity again = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
    assertEquals("60 BPM", ((TextView) again.findViewById(R.id.bpm_text)).getText().toString());
  }
}
