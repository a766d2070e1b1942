/*
 * Tests the transition e under Robolectric. Start values are captured from one view and end values
 * from another through the transition's own capture methods, then createAnimator is called. The
 * test expects an animator only for two TextViews whose scale differs, and null otherwise.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.transition.TransitionValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class eTest {

  private final e transition = new e();

  /**
   * Fresh TransitionValues per call, so start and end captures never share a map.
   */
  private TransitionValues start(View view) {
    TransitionValues values = new TransitionValues(view);
    transition.captureStartValues(values);
    return values;
  }

  private TransitionValues end(View view) {
    TransitionValues values = new TransitionValues(view);
    transition.captureEndValues(values);
    return values;
  }

  @Test
  public void animatesScaleOnlyBetweenTextViewsOfDifferentScale() {
    FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
    TextView from = new TextView(RuntimeEnvironment.getApplication());
    TextView to = new TextView(RuntimeEnvironment.getApplication());
    // Only scaleX changes; the asserts below still expect both axes to end at 0.5.
    to.setScaleX(0.5f);

    ValueAnimator anim = (ValueAnimator) transition.createAnimator(root, start(from), end(to));
    // Jumps straight to the final frame without running the animation clock.
    anim.setCurrentFraction(1f);
    assertEquals(0.5f, to.getScaleX(), 0f);
    assertEquals(0.5f, to.getScaleY(), 0f);

    // A new TextView has the same default scale as from, and a plain View is not a TextView; both
    // cases are expected to give no animator.
    assertNull(transition.createAnimator(root, start(from), end(new TextView(RuntimeEnvironment.getApplication()))));
    assertNull(transition.createAnimator(root, start(from), end(new View(RuntimeEnvironment.getApplication()))));
  }
}
