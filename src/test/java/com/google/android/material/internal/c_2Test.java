/*
 * Tests c_2 under Robolectric. Each test builds one under the app theme with 8 px padding, a
 * gravity and a custom foreground drawable, lays it out at 100 by 60 and draws it once, then reads
 * what the drawable received. The test expects the drawable's bounds to follow the gravity and the
 * padding attribute, and expects press state and hotspot to reach the drawable.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;

import com.google.android.material.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class c_2Test {

  /**
   * Written by the drawable's setHotspot override so the second test can read the coordinates
   * back.
   */
  private final float[] hotspot = new float[2];

  /**
   * Reports a fixed 24 px square size for gravity placement, and reports itself stateful so that
   * state forwarding applies to it.
   */
  private final ColorDrawable foreground = new ColorDrawable() {
    @Override public int getIntrinsicWidth() { return 24; }
    @Override public int getIntrinsicHeight() { return 24; }
    @Override public boolean isStateful() { return true; }
    @Override public void setHotspot(float x, float y) { hotspot[0] = x; hotspot[1] = y; }
  };

  private c_2 drawn(AttributeSet attrs, int gravity) {
    c_2 layout = new c_2(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
        com.zenrador.guitar.gang.R.style.AppTheme), attrs);
    layout.setPadding(8, 8, 8, 8);
    layout.setForegroundGravity(gravity);
    layout.setForeground(foreground);
    // Bounds are checked only after both layout and draw, so the test holds whichever of the two
    // sets them.
    layout.layout(0, 0, 100, 60);
    layout.draw(new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)));
    return layout;
  }

  @Test
  public void foregroundIsPlacedByGravityAndPaddingFlag() {
    drawn(null, Gravity.FILL);
    assertEquals(new Rect(0, 0, 100, 60), foreground.getBounds());
    drawn(null, Gravity.CENTER);
    // CENTER expects the 24 px square centred in the full 100 by 60, ignoring padding: left is
    // (100 - 24) / 2 = 38 and top is (60 - 24) / 2 = 18.
    assertEquals(new Rect(38, 18, 62, 42), foreground.getBounds());

    drawn(Robolectric.buildAttributeSet()
        .addAttribute(R.attr.foregroundInsidePadding, "false").build(), Gravity.FILL);
    // With the attribute set to false, FILL is expected to shrink by the 8 px padding on each
    // side: 8 to 92 across and 8 to 52 down.
    assertEquals(new Rect(8, 8, 92, 52), foreground.getBounds());
  }

  @Test
  public void forwardsStateAndHotspotToTheForeground() {
    c_2 layout = drawn(null, Gravity.FILL);
    layout.setPressed(true);
    assertTrue(Arrays.stream(foreground.getState()).anyMatch(s -> s == android.R.attr.state_pressed));
    layout.drawableHotspotChanged(10f, 20f);
    // Zero delta, so the coordinates must pass through unchanged.
    assertArrayEquals(new float[] {10f, 20f}, hotspot, 0f);
  }
}
