/*
 * Keeps each started song once in a SQLite table, with an autoincrement _id recording the order.
 * addSong replaces a song's row so it becomes the newest, and getSongIds reads newest first.
 * keepOnly prunes any table with a song_id column against a song list. readIds, shared with
 * PlayHistoryStore, turns a one-column cursor into a long array.
 */
package com.alrivan.appmusic.musicplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import java.util.HashSet;
import java.util.List;

/**
 * The songs the player has started, each once, at the place of its latest start.
 */
public class RecentSongsStore extends SQLiteOpenHelper {
    private static RecentSongsStore instance;
    private RecentSongsStore(Context app) {
        super(app, "recent_songs.db", null, 1);
    }

    public static synchronized RecentSongsStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecentSongsStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Replacing a song's row gives it a new, higher _id, so _id orders the starts.
        db.execSQL("CREATE TABLE recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id INTEGER UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSong(long songId) {
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        // A clash on the unique song_id deletes the old row and inserts a fresh one. For example
        // starts A, B, A leave B with _id 2 and A with _id 3, so getSongIds gives A then B.
        getWritableDatabase().insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Newest first.
     */
    public long[] getSongIds() {
        return readIds(getReadableDatabase().query("recent", new String[]{"song_id"}, null, null, null, null, "_id DESC"));
    }

    /**
     * Drops from the table every song that is not in the list.
     */
    public static void keepOnly(SQLiteDatabase db, String table, List<SongsMusicStruct> songs) {
        // A set of the kept ids gives a constant-time check for each stored row.
        HashSet<Long> kept = new HashSet<>();
        for (SongsMusicStruct song : songs) {
            kept.add(song.getIdSong());
        }
        // Reads all stored ids first and then deletes row by row; an empty song list deletes every
        // row of the table.
        for (long id : readIds(db.query(table, new String[]{"song_id"}, null, null, null, null, null))) {
            if (!kept.contains(id)) {
                db.delete(table, "song_id = ?", new String[]{String.valueOf(id)});
            }
        }
    }

    /**
     * The array is sized by getCount and filled from column 0 as longs; an empty cursor gives an
     * empty array. The cursor is closed here, so callers must not use it afterwards.
     */
    static long[] readIds(Cursor cursor) {
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }
}
