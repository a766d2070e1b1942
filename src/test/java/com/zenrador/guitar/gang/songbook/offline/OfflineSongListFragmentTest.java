/*
 * Tests the Popular and Filipino list tabs of the offline songbook. It covers title order, taps
 * that open SongPlay with the song's id, the fast-scroll letter index, and filtering by a query
 * from the action bar search. tab opens the songbook only once per activity and then switches
 * pager pages. titles reads the adapter's displayed items rather than views, so rows off screen
 * count too. search submits the query and then polls, because the list count only changes after
 * some delay.
 */
package com.zenrador.guitar.gang.songbook.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.fastscroll.FastScrollRecyclerView;
import com.zenrador.guitar.gang.lists.LessonAdapter;
import com.zenrador.guitar.gang.lists.SongRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OfflineSongListFragmentTest {

  private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

  private FastScrollRecyclerView tab(int position) {
    // No viewpager yet means the songbook hasn't been opened on this activity.
    if (main.findViewById(R.id.viewpager) == null) {
      main.findViewById(R.id.btn_offline_songbook).performClick();
      ShadowLooper.idleMainLooper();
    }
    ViewPager pager = main.findViewById(R.id.viewpager);
    pager.setCurrentItem(position);
    ShadowLooper.idleMainLooper();
    return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.recyclerView);
  }

  /**
   * getDisplayedItems reflects the current filter, not the full list.
   */
  private static List<String> titles(FastScrollRecyclerView list) {
    List<String> titles = new ArrayList<>();
    for (SongRecord song : ((LessonAdapter) list.getAdapter()).getDisplayedItems()) {
      titles.add(song.getTitle());
    }
    return titles;
  }

  /**
   * Returns the ID extra of the started intent, or 0 when it is missing.
   */
  private int tap(FastScrollRecyclerView list, int row) {
    list.getChildAt(row).performClick();
    Intent song = shadowOf(main).getNextStartedActivity();
    assertEquals(SongPlay.class.getName(), song.getComponent().getClassName());
    return song.getIntExtra("ID", 0);
  }

  /**
   * Submits the query through the options-menu search view and then waits up to 200 × 10 ms = 2 s
   * for the item count to change; if the filter keeps the same count, the loop simply runs out.
   */
  private void search(FastScrollRecyclerView list, String query) throws InterruptedException {
    int before = list.getAdapter().getItemCount();
    ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
    for (int i = 0; i < 200 && list.getAdapter().getItemCount() == before; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
  }

  /**
   * Touches 5 px inside the right edge, where the letter index sits, and idles so any scroll is
   * applied.
   */
  private static void touch(FastScrollRecyclerView list, int action, float y) {
    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, list.getWidth() - 5, y, 0));
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void eachTabListsItsCategoryByTitleAndTapOpensTheSong() {
    // Lower-case "little tin lantern" sorts after "Granite Sky Parade", so the order ignores case.
    FastScrollRecyclerView popular = tab(0);
    assertEquals(Arrays.asList("Amber Porch Light", "Brick Road Morning", "Copper Kites", "Driftwood Radio",
        "Foxglove Letters", "Granite Sky Parade", "little tin lantern"), titles(popular));
    // Row 1, Brick Road Morning, carries id 2.
    assertEquals(2, tap(popular, 1));
    FastScrollRecyclerView filipino = tab(1);
    assertEquals(Arrays.asList("Araw sa Bintana", "Bangka sa Dapithapon", "Kape at Ulan", "Lumang Gitara",
        "Payong na Dilaw", "Tulay na Kawayan", "yakap ng hangin"), titles(filipino));
    assertEquals(9, tap(filipino, 1));
  }

  @Test
  public void letterTouchScrollsToFirstSongOfLetterAndClampsAtEnds() {
    FastScrollRecyclerView list = tab(0);
    // Draws once into an off-screen bitmap before the sections and letter height are read.
    list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    // One letter per distinct first letter of the titles; E is absent because no title starts with
    // it.
    assertArrayEquals(new String[] {"A", "B", "C", "D", "F", "G", "L"}, list.sections);
    LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();

    // The bottom pixel maps to the last letter, L, and the list scrolls until its last row,
    // position 6, is fully visible.
    touch(list, MotionEvent.ACTION_DOWN, list.getHeight() - 1);
    assertEquals("L", list.currentSection);
    assertEquals(6, layout.findLastCompletelyVisibleItemPosition());
    // y = 2.5 letter heights falls in the third slot, C, whose first song is at position 2.
    touch(list, MotionEvent.ACTION_MOVE, list.letterHeight * 2.5f);
    assertEquals("C", list.currentSection);
    assertEquals(2, layout.findFirstVisibleItemPosition());
    // A y beyond either end clamps to the last or the first letter.
    touch(list, MotionEvent.ACTION_MOVE, list.getHeight() + 100);
    assertEquals("L", list.currentSection);
    assertEquals(6, layout.findLastCompletelyVisibleItemPosition());
    touch(list, MotionEvent.ACTION_MOVE, -100);
    assertEquals("A", list.currentSection);
    assertEquals(0, layout.findFirstVisibleItemPosition());
  }

  @Test
  public void submittedQueryFiltersAndTapTakesIdFromFilteredRows() throws InterruptedException {
    FastScrollRecyclerView popular = tab(0);
    // Neither matching title contains the words, so the match comes from other song data, and case
    // is ignored.
    search(popular, "LOW TIDE");
    assertEquals(Arrays.asList("Amber Porch Light", "Granite Sky Parade"), titles(popular));
    // Row 1 of the filtered list gives id 6, not the id 2 of row 1 in the full list.
    assertEquals(6, tap(popular, 1));
    // An empty query brings back all 7 songs.
    search(popular, "");
    assertEquals(7, titles(popular).size());
    FastScrollRecyclerView filipino = tab(1);
    // The lower-case "ulan" matches "Kape at Ulan", whose id is 10.
    search(filipino, "ulan");
    assertEquals(Arrays.asList("Kape at Ulan"), titles(filipino));
    assertEquals(10, tap(filipino, 0));
  }
}
