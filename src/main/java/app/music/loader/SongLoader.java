/*
 * Queries the device's music library through MediaStore and turns the resulting rows into
 * SongsMusicStruct objects. querySongs builds the cursor using the user's saved sort order, and
 * buildQuery restricts it to music entries with a non-empty title. loadSongs then reads the cursor
 * on a background AsyncTask, closes it, and delivers the list to a callback on the main thread.
 * Cover art is expressed as a content URI derived from each row's album id.
 */
package app.music.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.music.util.PreferencesHelper;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import java.util.ArrayList;

public class SongLoader {

    /**
     * Appends the album id to the album-art content URI. For example, id 42 gives .../albumart/42.
     * On any exception it returns null, which the caller catches as a NullPointerException when
     * converting the result to a string.
     */
    private static Uri albumArtUri(Long albumId) {
        Uri uri = null;
        try {
            uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * The cursor is consumed and closed by this task, so callers must not use it afterward. A null
     * cursor yields an empty list.
     */
    public static void loadSongs(Cursor cursor, SongLoadCallback callback) {
        AsyncTask<Object, Object, ArrayList<SongsMusicStruct>> task = new AsyncTask<Object, Object, ArrayList<SongsMusicStruct>>() {
            @Override
            protected ArrayList<SongsMusicStruct> doInBackground(Object... objects) {
                ArrayList<SongsMusicStruct> songList = new ArrayList<>();

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Columns are looked up by name, so the projection order in buildQuery
                            // does not matter. A missing column throws inside the background task.
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                            String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                            String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                            // Stays empty if no album-art URI could be built.
                            String cover = "";
                            try {
                                cover = SongLoader.albumArtUri(albumId).toString();
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                            }

                            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                            long dateAdd = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
                            long dateModif = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));

                            // The ninth argument is always passed as 0L; other fields come
                            // straight from the row.
                            songList.add(new SongsMusicStruct(id, albumId, title, artist, album, duration, path, displayName, 0L, cover, dateAdd, dateModif));
                        } while (cursor.moveToNext());
                    }
                    // Closed on the background thread once every row has been read.
                    cursor.close();
                }
                return songList;
            }

            @Override
            protected void onPostExecute(ArrayList<SongsMusicStruct> songList) {
                if (callback != null) {
                    callback.onSongsLoaded(songList);
                }
            }
        };
        task.execute();
    }

    /**
     * The sort order comes from PreferencesHelper, so list order follows the user's saved setting.
     */
    public static Cursor querySongs(Context context, String selection, String[] paramArray) {
        return buildQuery(context, selection, paramArray, PreferencesHelper.getSongSortOrder(context));
    }

    /**
     * paramArray supplies values for any ? placeholders in selection. It is passed to the resolver
     * unchanged.
     */
    static Cursor buildQuery(Context context, String selection, String[] paramArray, String sortOrder) {
        // These base conditions always apply. The caller's selection is ANDed onto them, so it can
        // narrow the result but never widen it.
        String baseWhere = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1"
                + " AND " + MediaStore.Audio.AudioColumns.TITLE + " != ''";

        if (!TextUtils.isEmpty(selection)) {
            baseWhere += " AND " + selection;
        }

        ContentResolver resolver = context.getContentResolver();
        // The projection also requests ARTIST_ID and TRACK, which loadSongs does not read.
        return resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATE_MODIFIED
        }, baseWhere, paramArray, sortOrder);
    }

    public interface SongLoadCallback {
        void onSongsLoaded(ArrayList<SongsMusicStruct> songList);
    }
}
