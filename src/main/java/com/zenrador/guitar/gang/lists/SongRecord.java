package com.zenrador.guitar.gang.lists;

import android.database.Cursor;

/**
 * One row of songitems, read from a Cursor positioned on it. content names the song's page
 * assets/s/<content>.html. favourite is true only for the stored value 1.
 */
public class SongRecord {
    private int id;
    private String title;
    private String band;
    private String content;
    private boolean favourite;

    public SongRecord(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        band = cursor.getString(cursor.getColumnIndexOrThrow("band"));
        content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        favourite = cursor.getInt(cursor.getColumnIndexOrThrow("favourite")) == 1;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBand() {
        return band;
    }

    public String getContent() {
        return content;
    }

    public boolean isFavourite() {
        return favourite;
    }
}
