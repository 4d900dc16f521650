package app.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alrivan.appmusic.musicplayer.provider.PlayHistoryStore;
import com.alrivan.appmusic.musicplayer.provider.RecentSongsStore;

import java.util.Arrays;

/**
 * The songs the player has played, as a cursor of SongLoader's columns for SongLoader.loadSongs.
 */
public class PlaylistQuery {

    public enum QueryType {
        RecentlyPlayed, MostPlayed
    }

    /**
     * RecentlyPlayed is newest first, MostPlayed is most often played first. Songs no longer in the
     * media store are left out. Null when the media store gives no cursor.
     */
    public static Cursor query(Context context, QueryType type) {
        long[] ids = type == QueryType.RecentlyPlayed ? RecentSongsStore.getInstance(context).getSongIds()
                : PlayHistoryStore.getInstance(context).getSongIds();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        String[] marks = new String[ids.length];
        Arrays.fill(marks, "?");
        Cursor cursor = SongLoader.querySongs(context,
                MediaStore.Audio.Media._ID + " IN (" + TextUtils.join(",", marks) + ")", args);
        return cursor == null ? null : new SortedCursor(cursor, ids, MediaStore.Audio.Media._ID, null);
    }
}
