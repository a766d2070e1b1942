/*
 * Opens a song and backing-track database that ships as the asset lyrics.db, through
 * SQLiteAssetHelper, and reads records from it. openDatabase must run before any other method,
 * because every query uses the database field it sets. Songs are read by id, by category or by
 * favourite flag, and backing tracks by id or by category. The favourite flag is the only value
 * written.
 */
package com.zenrador.guitar.gang.lists;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class LyricsDatabase extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {
    /**
     * Table and column names that every query below is built from.
     */
    public String songTable, backingTrackTable;
    public String idColumn, categoryColumn, favouriteColumn;

    public SQLiteDatabase database;

    public LyricsDatabase(Context context) {
        super(context, "lyrics.db", null, 25);
        songTable = "songitems";
        idColumn = "id";
        categoryColumn = "category";
        favouriteColumn = "favourite";
        backingTrackTable = "backingtracks";
        // With forced upgrade, raising the version number above the installed one replaces the
        // device copy with the asset copy, so favourites set through setFavourite are lost in such
        // an upgrade.
        setForcedUpgrade();
    }

    public void openDatabase() {
        database = getReadableDatabase();
    }

    public SongRecord getSongById(int id) {
        SongRecord record = null;
        // For example, id 42 gives select * from songitems where id='42', with the number written
        // as a quoted literal.
        String query = String.format("select * from %s where %s='%d'", songTable, idColumn, id);
        Cursor cursor = database.rawQuery(query, null);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            record = new SongRecord(cursor);
        }
        cursor.close();
        return record;
    }

    public TrackRecord getBackingTrackById(int id) {
        TrackRecord trackRecord = null;
        String query = String.format("select * from %s where %s='%d'", backingTrackTable, idColumn, id);
        Cursor cursor = database.rawQuery(query, null);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            trackRecord = new TrackRecord(cursor);
        }
        cursor.close();
        return trackRecord;
    }

    public ArrayList<SongRecord> getSongsByCategory(int category) {
        String query = "";

        // Category codes map 0 to PH, 1 to EN, 2 to Drums and 3 to Metal, and each list is sorted
        // by title.
        if(category == 0)
            query = String.format("select * from %s where %s = 'PH' ORDER BY title", songTable, categoryColumn);
        else if (category == 1)
            query = String.format("select * from %s where %s = 'EN' order by title", songTable, categoryColumn);
        if(category == 2)
            query = String.format("select * from %s where %s = 'Drums' order by title", songTable, categoryColumn);
        if(category == 3)
            query = String.format("select * from %s where %s = 'Metal' order by title", songTable, categoryColumn);

        Cursor cursor = database.rawQuery(query, null);
        ArrayList<SongRecord> songList = new ArrayList<>();

        // moveToNext starts from before the first row, so an empty result gives an empty list.
        while (cursor.moveToNext()) {
            songList.add(new SongRecord(cursor));
        }

        if(!cursor.isClosed())
            cursor.close();

        return songList;
    }

    public void setFavourite(int id, int favourite) {
        ContentValues values = new ContentValues();
        values.put(favouriteColumn, favourite);
        // The where clause matches the same way as in getSongById, so id 7 gives id='7'.
        // getFavourites lists only rows whose favourite is 1, so any other value takes the song
        // off that list.
        database.update(songTable, values, String.format("%s='%d'", idColumn, id), null);
    }

    public ArrayList<TrackRecord> getBackingTracks(int category) {
        String query;
        // 0 selects Loop tracks, and every other value selects Full Band.
        if(category == 0)
            query = String.format("select * from %s where %s = 'Loop' order by title", backingTrackTable, categoryColumn);
        else
            query = String.format("select * from %s where %s = 'Full Band' order by title", backingTrackTable, categoryColumn);

        Cursor cursor = database.rawQuery(query, null);
        ArrayList<TrackRecord> trackList = new ArrayList<>();

        while (cursor.moveToNext()) {
            trackList.add(new TrackRecord(cursor));
        }

        if(!cursor.isClosed())
            cursor.close();

        return trackList;
    }

    public ArrayList<SongRecord> getFavourites() {
        // There is no order by here, so the list follows SQLite's row order rather than the title.
        String query = String.format("select * from %s where %s = '1'", songTable, favouriteColumn);
        Cursor cursor = database.rawQuery(query, null);
        ArrayList<SongRecord> favouriteList = new ArrayList<>();

        while (cursor.moveToNext()) {
            favouriteList.add(new SongRecord(cursor));
        }

        if(!cursor.isClosed())
            cursor.close();

        return favouriteList;
    }
}
