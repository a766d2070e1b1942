/*
 * Exercises RecordingsFragment against real files in a recordings folder under the public
 * documents directory. Each file is registered with ShadowMediaPlayer as 60 seconds long so
 * playback can be driven. open creates the files and then reaches the fragment through the Me tab,
 * while rows and holder read titles from the recycler's attached child views. The tests cover
 * playback in the now-playing dialog, release of the player on close or on removal, deletion by
 * swipe and by row menu, and the empty-state buttons, reading the fragment's package-visible
 * fields directly.
 */
package com.zenrador.guitar.gang.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrador.guitar.gang.MainActivity;
import com.zenrador.guitar.gang.R;
import com.zenrador.guitar.gang.lists.RecordingAdapter;
import com.zenrador.guitar.gang.songbook.SongbookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordingsFragmentTest {

  /**
   * The tests expect the fragment to list the files in this folder.
   */
  private final File dir = new File(Environment.getExternalStoragePublicDirectory(
      Environment.DIRECTORY_DOCUMENTS), "Recordings/GuitarMaster");

  private RecordingsFragment open(String... names) throws Exception {
    // mkdirs creates the folder if needed; each file is created empty and given media info of
    // 60000 ms duration and no preparation delay so the player shadow can prepare it.
    dir.mkdirs();
    for (String name : names) {
      File file = new File(dir, name);
      file.createNewFile();
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
          new ShadowMediaPlayer.MediaInfo(60000, 0));
    }
    // The files must exist before the fragment opens, because it lists them when shown.
    MainActivity main = MeFragmentTest.openMe();
    main.findViewById(R.id.me_recordings).performClick();
    return (RecordingsFragment) MeFragmentTest.shown(main);
  }

  /**
   * Only attached child views are read, and the titles are sorted so the checks don't depend on
   * adapter order.
   */
  private static List<String> rows(RecordingsFragment fragment) {
    ShadowLooper.idleMainLooper();
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
      rows.add(((TextView) fragment.recyclerView.getChildAt(i).findViewById(R.id.titleTxt)).getText().toString());
    }
    java.util.Collections.sort(rows);
    return rows;
  }

  /**
   * Returns null when no attached row has that title.
   */
  private static RecyclerView.ViewHolder holder(RecordingsFragment fragment, String name) {
    for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
      View row = fragment.recyclerView.getChildAt(i);
      if (((TextView) row.findViewById(R.id.titleTxt)).getText().toString().equals(name))
        return fragment.recyclerView.getChildViewHolder(row);
    }
    return null;
  }

  @Test
  public void tapPlaysInNowPlayingUntilClose() throws Exception {
    RecordingsFragment fragment = open("a.3gp");
    assertEquals(List.of("a.3gp"), rows(fragment));
    assertEquals(View.GONE, fragment.emptyView.getVisibility());

    // Tapping a row is expected to open the Now playing dialog and start the player.
    holder(fragment, "a.3gp").itemView.performClick();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals("Now playing", dialog.getTitleView().getText().toString());
    assertEquals("a.3gp", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    assertTrue(fragment.player.isPlaying());
    SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.sb);
    assertEquals(60000, seekBar.getMax());
    // Calls the listener directly as a user move to 30000 ms, then advances the clock one second;
    // progress must then read at least 30000.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertTrue(seekBar.getProgress() >= 30000);

    // The play button toggles between pause and resume.
    dialog.findViewById(R.id.playBtn).performClick();
    assertFalse(fragment.player.isPlaying());
    dialog.findViewById(R.id.playBtn).performClick();
    assertTrue(fragment.player.isPlaying());

    // The shadow is kept before closing, because closing sets the fragment's player field to null.
    ShadowMediaPlayer player = shadowOf(fragment.player);
    // The negative button must close the dialog, release the player so its shadow reaches END, and
    // clear the field.
    dialog.getActionButton(DialogAction.NEGATIVE).performClick();
    assertFalse(dialog.isShowing());
    assertNull(fragment.player);
    assertEquals(ShadowMediaPlayer.State.END, player.getState());
  }

  @Test
  public void leavingWithNowPlayingOpenReleasesPlayer() throws Exception {
    RecordingsFragment fragment = open("a.3gp");
    holder(fragment, "a.3gp").itemView.performClick();
    ShadowMediaPlayer player = shadowOf(fragment.player);
    // commitNow removes the fragment at once, so the release can be checked right after.
    fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
    assertNull(fragment.player);
    assertEquals(ShadowMediaPlayer.State.END, player.getState());
  }

  @Test
  public void swipeLeftAndRowMenuDeleteFileAndRow() throws Exception {
    RecordingsFragment fragment = open("a.3gp", "b.3gp", "c.3gp", "d.3gp");
    assertEquals(List.of("a.3gp", "b.3gp", "c.3gp", "d.3gp"), rows(fragment));

    // The decoration count before the swipe must equal the count after it, so a swipe leaves no
    // extra decoration behind.
    int decorations = fragment.recyclerView.getItemDecorationCount();
    // Calls the swipe callback directly with LEFT rather than simulating the gesture.
    fragment.swipeCallback.onSwiped(holder(fragment, "b.3gp"), ItemTouchHelper.LEFT);
    assertFalse(new File(dir, "b.3gp").exists());
    assertEquals(decorations, fragment.recyclerView.getItemDecorationCount());
    assertEquals(List.of("a.3gp", "c.3gp", "d.3gp"), rows(fragment));

    // Both holders are found before any deletion; each delete then goes through that row's expand
    // button and popup menu.
    RecordingAdapter.RecordingViewHolder c = (RecordingAdapter.RecordingViewHolder) holder(fragment, "c.3gp");
    RecordingAdapter.RecordingViewHolder d = (RecordingAdapter.RecordingViewHolder) holder(fragment, "d.3gp");
    delete(c);
    delete(d);
    assertFalse(new File(dir, "c.3gp").exists());
    assertFalse(new File(dir, "d.3gp").exists());
    assertTrue(new File(dir, "a.3gp").exists());
    assertEquals(List.of("a.3gp"), rows(fragment));
  }

  /**
   * Opens the row popup, fires its delete item through the shadow's click listener, then idles so
   * the list can update.
   */
  private static void delete(RecordingAdapter.RecordingViewHolder holder) {
    holder.expandButton.performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_delete));
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void noRecordingsShowsEmptyViewSongbookAndComingSoon() throws Exception {
    // With no files the empty view must be visible.
    RecordingsFragment fragment = open();
    assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
    fragment.getView().findViewById(R.id.btn_listen).performClick();
    assertEquals("Available soon", MeFragmentTest.latestContent());
    // Closes the listen dialog before the upload button is tried.
    ShadowDialog.getLatestDialog().dismiss();
    fragment.getView().findViewById(R.id.btn_upload).performClick();
    assertEquals("Available soon", MeFragmentTest.latestContent());
    // The songbook button is expected to put SongbookFragment in the main frame.
    fragment.getView().findViewById(R.id.btn_songbook).performClick();
    assertTrue(MeFragmentTest.shown((MainActivity) fragment.getActivity()) instanceof SongbookFragment);
  }
}
