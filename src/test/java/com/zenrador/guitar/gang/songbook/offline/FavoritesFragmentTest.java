/*
 * Opens the offline songbook, moves the pager to its third page and checks the favourites list
 * against the bundled lyrics database. The first test expects one marked song, Copper Kites with
 * id 3, and expects a tap on it to start SongPlay with that id. The second clears that mark
 * through LyricsDatabase before opening the tab and expects the notice with an empty list. Page 2
 * is the favourites tab only with default preferences, where both optional tabs are shown.
 */
package com.zenrador.guitar.gang.songbook.offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.lists.LyricsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

  private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

  private View favoriteTab() {
    main.findViewById(R.id.btn_offline_songbook).performClick();
    ShadowLooper.idleMainLooper();
    ViewPager pager = main.findViewById(R.id.viewpager);
    // Idling after the page change lets the favourites page build its view before it is read.
    pager.setCurrentItem(2);
    ShadowLooper.idleMainLooper();
    return ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
  }

  @Test
  public void favoriteTabListsMarkedSongsAndTapOpensIt() {
    View tab = favoriteTab();
    RecyclerView list = tab.findViewById(R.id.recyclerView);
    assertEquals(View.GONE, tab.findViewById(R.id.notice).getVisibility());
    assertEquals(1, list.getChildCount());
    assertEquals("Copper Kites", ((TextView) list.getChildAt(0).findViewById(R.id.titleTxt)).getText().toString());
    list.getChildAt(0).performClick();
    Intent song = shadowOf(main).getNextStartedActivity();
    assertEquals(SongPlay.class.getName(), song.getComponent().getClassName());
    assertEquals(3, song.getIntExtra("ID", 0));
  }

  @Test
  public void noticeShowsWhenNoSongIsMarked() {
    // Opens the database directly and sets song 3's favourite flag to 0 before the tab is built,
    // so the list loads with nothing marked.
    LyricsDatabase db = new LyricsDatabase(RuntimeEnvironment.getApplication());
    db.openDatabase();
    db.setFavourite(3, 0);
    View tab = favoriteTab();
    assertEquals(View.VISIBLE, tab.findViewById(R.id.notice).getVisibility());
    assertEquals(0, ((RecyclerView) tab.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
  }
}
