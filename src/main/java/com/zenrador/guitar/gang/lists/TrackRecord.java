package com.zenrador.guitar.gang.lists;

import android.database.Cursor;

/**
 * One row of backingtracks, read from a Cursor positioned on it. link is the file name of the
 * track's .mp3 on the backing-track address; chords is the text shown beside the player.
 */
public class TrackRecord {
    private int id;
    private String title;
    private String link;
    private String chords;

    public TrackRecord(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        chords = cursor.getString(cursor.getColumnIndexOrThrow("chords"));
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getChords() {
        return chords;
    }
}
