/*
 * Robolectric test that disableShiftMode on MainActivity's bottom navigation keeps the checked
 * item checked.
 */
package com.zenrador.guitar.gang.lists;

import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomNavHelperTest {

  @Test
  public void disableShiftModeKeepsTheCheckedItem() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    BottomNavigationView nav = main.findViewById(R.id.navigation);
    // Tools is selected first because the songs item starts checked, so an unchanged check on
    // songs would prove nothing.
    nav.setSelectedItemId(R.id.nav_bottom_tools);

    BottomNavHelper.disableShiftMode(nav);
    assertTrue(nav.getMenu().findItem(R.id.nav_bottom_tools).isChecked());
  }
}
