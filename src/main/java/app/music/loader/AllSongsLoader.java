/*
 * Turns MediaStore song cursors into SongsMusicStruct lists. getRecentlyAdded builds its query
 * through SongLoader.buildQuery, sorted by DATE_ADDED descending, and hands the cursor to
 * readSongs. readSongs is package-visible so other loaders can reuse it, naming their own id
 * column and playlist id.
 */
package app.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.music.util.AudioUtils;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import java.util.ArrayList;

/**
 * The device's songs, newest added first: the "recently added" list.
 */
public class AllSongsLoader {

    public static ArrayList<SongsMusicStruct> getRecentlyAdded(Context context) {
        // No extra selection or args. Playlist id 0 is stamped on every song because these rows
        // belong to no playlist; no MediaStore playlist has id 0.
        return readSongs(SongLoader.buildQuery(context, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC"),
                MediaStore.Audio.Media._ID, 0L);
    }

    /**
     * Reads and closes a cursor holding the song columns that SongLoader.loadSongs reads, with the
     * song's id in idColumn. A null cursor gives an empty list.
     */
    static ArrayList<SongsMusicStruct> readSongs(Cursor cursor, String idColumn, long playlistId) {
        ArrayList<SongsMusicStruct> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            // Read once because it feeds both the struct and the album-art URI.
            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            // getColumnIndexOrThrow throws if any of these columns is missing, so the query's
            // projection must hold all of them.
            songs.add(new SongsMusicStruct(cursor.getLong(cursor.getColumnIndexOrThrow(idColumn)), albumId,
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
                    playlistId, AudioUtils.getAlbumArtUri(albumId).toString(),
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED))));
        }
        // readSongs owns the cursor; callers must not touch it after this call.
        cursor.close();
        return songs;
    }
}
