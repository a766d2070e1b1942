/*
 * Tests LyricsDatabase under Robolectric against the data it opens with. Songs and backing tracks
 * are read by id and by category, and song favourites are toggled. The expected ids, titles and
 * flags are fixed values of that data, so a change to the data means updating these lists.
 */
package com.zenrador.guitar.gang.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LyricsDatabaseTest {

  private LyricsDatabase db;

  /**
   * Runs before each test, so each one starts from a newly opened database instance.
   */
  @Before
  public void open() {
    db = new LyricsDatabase(RuntimeEnvironment.getApplication());
    db.openDatabase();
  }

  /**
   * Keeps ids in returned order, so the list asserts check ordering as well as membership.
   */
  private static List<Integer> songIds(List<SongRecord> songs) {
    List<Integer> ids = new ArrayList<>();
    for (SongRecord song : songs) ids.add(song.getId());
    return ids;
  }

  private static List<Integer> trackIds(List<TrackRecord> tracks) {
    List<Integer> ids = new ArrayList<>();
    for (TrackRecord track : tracks) ids.add(track.getId());
    return ids;
  }

  @Test
  public void songsByIdAndByCategory() {
    SongRecord song = db.getSongById(3);
    assertEquals("Copper Kites", song.getTitle());
    assertTrue(song.isFavourite());
    // An unknown id is expected to give null rather than an exception.
    assertNull(db.getSongById(99));

    assertEquals(Arrays.asList(8, 9, 10, 11, 12, 13, 14), songIds(db.getSongsByCategory(0)));
    assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), songIds(db.getSongsByCategory(1)));
    assertEquals(Arrays.asList(15, 16), songIds(db.getSongsByCategory(2)));
    assertEquals(Arrays.asList(17, 18), songIds(db.getSongsByCategory(3)));
    // A category past 3 is expected to fail with SQLiteException instead of returning an empty
    // list.
    assertThrows(SQLiteException.class, () -> db.getSongsByCategory(4));
  }

  @Test
  public void setFavouriteChangesTheFavourites() {
    assertEquals(Arrays.asList(3), songIds(db.getFavourites()));

    db.setFavourite(5, 1);
    // Passing 1 marks song 5 and passing 0 clears song 3, so the favourites change from [3] to
    // [5].
    db.setFavourite(3, 0);
    assertEquals(Arrays.asList(5), songIds(db.getFavourites()));
    assertTrue(db.getSongById(5).isFavourite());
    assertFalse(db.getSongById(3).isFavourite());
  }

  @Test
  public void backingTracksByIdAndByCategory() {
    assertEquals("Half-Time Groove 80 BPM", db.getBackingTrackById(6).getTitle());
    // Unknown track ids are expected to return null, as with songs.
    assertNull(db.getBackingTrackById(99));

    assertEquals(Arrays.asList(5, 6, 7), trackIds(db.getBackingTracks(0)));
    assertEquals(Arrays.asList(1, 2, 3, 4), trackIds(db.getBackingTracks(1)));
  }
}
