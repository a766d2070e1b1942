/*
 * Tests h under Robolectric. After setVisibility(GONE) and then b(VISIBLE, false), the test
 * expects the view to show VISIBLE while getUserSetVisibility still reports GONE. A later
 * b(INVISIBLE, true) is expected to record INVISIBLE.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class hTest {

  @Test
  public void remembersOnlyTheVisibilitySetByTheUser() {
    h button = new h(RuntimeEnvironment.getApplication());
    button.setVisibility(View.GONE);
    button.b(View.VISIBLE, false);
    assertEquals(View.VISIBLE, button.getVisibility());
    assertEquals(View.GONE, button.getUserSetVisibility());

    button.b(View.INVISIBLE, true);
    assertEquals(View.INVISIBLE, button.getUserSetVisibility());
  }
}
