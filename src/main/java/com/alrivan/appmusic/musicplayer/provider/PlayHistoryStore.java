/*
 * Keeps one SQLite row per song with a start count and the time of its latest start. Code reaches
 * the single process-wide instance through getInstance. addSong bumps a song's row, and getSongIds
 * reads ids by count and then recency, using RecentSongsStore.readIds to turn the cursor into an
 * array.
 */
package com.alrivan.appmusic.musicplayer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How many times the player has started each song.
 */
public class PlayHistoryStore extends SQLiteOpenHelper {
    private static PlayHistoryStore instance;
    /**
     * Built only from the application context by getInstance, so the helper is not tied to an
     * activity's lifetime.
     */
    private PlayHistoryStore(Context app) {
        super(app, "play_history.db", null, 1);
    }

    public static synchronized PlayHistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new PlayHistoryStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (song_id INTEGER PRIMARY KEY, play_count INTEGER NOT NULL, last_played INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSong(long songId) {
        // One timestamp feeds both statements, so a new row and its update carry the same time.
        Object[] args = {songId, System.currentTimeMillis()};
        SQLiteDatabase db = getWritableDatabase();
        // Creates the row with count 0 only when the song is absent (song_id is the primary key),
        // and the update then adds one. A first start therefore ends at 1, and two starts give 2.
        db.execSQL("INSERT OR IGNORE INTO history (song_id, play_count, last_played) VALUES (?, 0, ?)", args);
        db.execSQL("UPDATE history SET play_count = play_count + 1, last_played = ? WHERE song_id = ?",
                new Object[]{args[1], songId});
    }

    /**
     * Most played first; among equal counts, the latest played first.
     */
    public long[] getSongIds() {
        return RecentSongsStore.readIds(getReadableDatabase().query("history", new String[]{"song_id"}, null, null,
                null, null, "play_count DESC, last_played DESC"));
    }
}
