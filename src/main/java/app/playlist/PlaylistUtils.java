/*
 * Wraps MediaStore playlist operations: creating a playlist by name in a background task, counting
 * and removing members, and inserting tracks with increasing play_order values. Inserts go in
 * batches of up to 1000 rows. fillValuesBatch fills a shared static ContentValues array that the
 * next bulkInsert reads, so each fill and insert must run as a pair and calls must not interleave
 * across threads. The favorites playlist, whose id comes from preferences, is rebuilt so that the
 * newly added track gets the lowest play_order.
 */
package app.playlist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import app.music.loader.PlaylistSongLoader;
import app.music.util.PreferencesHelper;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import java.util.ArrayList;

public class PlaylistUtils {
    /**
     * Shared between calls, and its length always matches the latest batch, so bulkInsert receives
     * exactly the rows that were filled.
     */
    private static ContentValues[] valuesBatch;

    public interface PlaylistIdCallback {
        void onPlaylistCreated(long id);
    }

    /**
     * New rows start after the playlist's current highest play_order. For example, existing orders
     * 0 to 4 give a base of 5, so three new ids get 5, 6 and 7.
     */
    public static void addTracksToPlaylist(Context context, long[] ids, long playlistId) {
        Cursor cursor = null;
        int len = ids.length;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int base = 0;
        try {
            // An aggregate expression used as the projection returns the single largest
            // play_order.
            cursor = resolver.query(uri, new String[]{"max(play_order)"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    base = cursor.getInt(0) + 1;
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int numinserted = 0;
        if (playlistId == PreferencesHelper.getFavoritePlaylistId(context)) {
            // A track already in favorites is taken out first, so it comes back once, at the front.
            removeTrackFromPlaylist(context, ids[0], playlistId);
            // Loaded after ids[0] is removed, so the reloaded list cannot contain it.
            ArrayList<SongsMusicStruct> songsMusicStructs = PlaylistSongLoader.loadPlaylistSongs(context, playlistId);
            // When favorites still has songs, only ids[0] is added, and the other ids passed in
            // are ignored on this path.
            if (songsMusicStructs.size() > 0) {
                // The new track goes first; the existing favorites are removed and added back after it
                long[] orderedIds = new long[(songsMusicStructs.size() + 1)];
                int i = 1;
                orderedIds[0] = ids[0];
                for (int j = 0; j < songsMusicStructs.size(); j++) {
                    orderedIds[j + i] = songsMusicStructs.get(j).getIdSong();
                    removeTrackFromPlaylist(context, songsMusicStructs.get(j).getIdSong(), playlistId);
                }
                // The base was computed before the removals. For example, favorites [4, 7] at
                // orders 0 and 1 give base 2, so adding 9 writes 9→2, 4→3 and 7→4.
                for (int offset = 0; offset < orderedIds.length; offset += 1000) {
                    fillValuesBatch(orderedIds, offset, 1000, base);
                    resolver.bulkInsert(uri, valuesBatch);
                }
            } else {
                for (int offset = 0; offset < len; offset += 1000) {
                    fillValuesBatch(ids, offset, 1000, base);
                    resolver.bulkInsert(uri, valuesBatch);
                }
            }
            Toast.makeText(context, context.getResources().getString(R.string.added_favorite), Toast.LENGTH_SHORT).show();
            return;
        }
        // For regular playlists, each batch's inserted row count is added up for the toast.
        for (int offset = 0; offset < len; offset += 1000) {
            fillValuesBatch(ids, offset, 1000, base);
            numinserted = numinserted + resolver.bulkInsert(uri, valuesBatch);
        }
        Toast.makeText(context, context.getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, numinserted, numinserted), Toast.LENGTH_SHORT).show();
    }

    /**
     * The callback receives the new playlist's id, parsed from the last segment of the inserted
     * URI. It receives -1 when the name is null or empty, a playlist with that name exists, the
     * query fails, or the insert returns null.
     */
    public static void createPlaylist(final Context context, final String name, final PlaylistIdCallback callback) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                Long id = -1L;
                if (name == null || name.length() <= 0) {
                    return id;
                }
                ContentResolver resolver = context.getContentResolver();
                String[] projection = {"name"};
                String selection = "name = ?";
                String[] selectionArgs = {name};
                Cursor cursor = null;
                try {
                    cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only insert when no playlist with this name exists yet
                if (cursor != null && cursor.getCount() <= 0) {
                    ContentValues values = new ContentValues(1);
                    values.put("name", name);
                    Uri newPlaylistUri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                    if (newPlaylistUri != null) {
                        cursor.close();
                        return Long.parseLong(newPlaylistUri.getLastPathSegment());
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                return id;
            }

            @Override
            protected void onPostExecute(Long idLong) {
                super.onPostExecute(idLong);
                if (callback != null) {
                    callback.onPlaylistCreated(idLong);
                }
            }
        }.execute();
    }

    /**
     * Counts only members marked as music with a non-empty title, so the result can be lower than
     * the number of member rows. Returns 0 when the query returns null or no rows.
     */
    public static final int countPlaylistTracks(Context context, long playlistId) {
        int value = 0;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), new String[]{"_id"}, "is_music=1 AND title != ''", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getCount();
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Fills rows for list[offset, offset+range), clamping range at the end of the list. play_order
     * is base+offset+i, so consecutive batches continue one sequence. For example, 2500 ids give
     * batches of 1000, 1000 and 500, with the last batch starting at base+2000.
     */
    public static void fillValuesBatch(long[] list, int offset, int range, int base) {
        if (offset + range > list.length) {
            range = list.length - offset;
        }
        // A batch of a different size replaces the array, while same-size batches reuse and
        // overwrite the existing ContentValues objects.
        if (valuesBatch == null || valuesBatch.length != range) {
            valuesBatch = new ContentValues[range];
        }
        for (int i = 0; i < range; i++) {
            if (valuesBatch[i] == null) {
                valuesBatch[i] = new ContentValues();
            }
            valuesBatch[i].put("play_order", base + offset + i);
            valuesBatch[i].put("audio_id", list[offset + i]);
        }
    }

    public static void removeTrackFromPlaylist(Context context, long id, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        ContentResolver resolver = context.getContentResolver();
        try {
            // Deletes every membership row for this track in the playlist, including duplicates.
            // Failures are only logged.
            resolver.delete(uri, "audio_id = ? ", new String[]{Long.toString(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
