package com.zenrador.guitar.gang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does on a first launch: SplashActivity under Robolectric, following
 * each activity started, tapping Done on the onboarding screen. Prints each screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() {
    Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    Intent next;
    while ((next = nextScreen(activity)) != null) {
      activity = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
      ShadowLooper.idleMainLooper();
      System.out.println("Screen: " + activity.getClass().getSimpleName());
      System.out.println("Texts: " + texts(activity.getWindow().getDecorView()));
      if (activity instanceof OnBoardActivity) {
        activity.findViewById(R.id.btn_songbook_done).performClick();
      }
    }
  }

  /** The next activity of this app that the screen started; permission requests are passed over. */
  private static Intent nextScreen(Activity activity) {
    Intent next;
    do {
      next = shadowOf(activity).getNextStartedActivity();
    } while (next != null && next.getComponent() == null);
    return next;
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> classOf(Intent intent) {
    try {
      return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The texts of the shown TextViews (buttons and switches included), in layout order. */
  static List<String> texts(View view) {
    List<String> found = new ArrayList<>();
    if (view.getVisibility() != View.VISIBLE) {
      return found;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      found.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        found.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return found;
  }
}
