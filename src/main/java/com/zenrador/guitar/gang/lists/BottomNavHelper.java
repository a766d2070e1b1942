/*
 * Turns off the shifting layout of a material BottomNavigationView by writing false into a private
 * field of its menu view through reflection, then re-applies each item's checked state. If the
 * field is missing or cannot be written, the error is only logged and the view keeps its old mode.
 */
package com.zenrador.guitar.gang.lists;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavHelper {
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        // The menu view is assumed to be the navigation view's first child; any other kind of
        // child makes this cast fail.
        ViewGroup menuView = (com.google.android.material.bottomnavigation.BottomNavigationMenuView)view.getChildAt(0);

        try
        {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Access is switched back off after the one write.
            shiftingMode.setAccessible(false);

            for(int i = 0; i < menuView.getChildCount(); i++)
            {
                com.google.android.material.bottomnavigation.BottomNavigationItemView item = (com.google.android.material.bottomnavigation.BottomNavigationItemView)menuView.getChildAt(i);
                // Passing each item the checked value it already has makes the item view run its
                // checked-state update again after the field change.
                item.setChecked(item.getItemData().isChecked());
            }
        }
        catch(NoSuchFieldException e)
        {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        }
        catch(IllegalAccessException e)
        {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }
}
