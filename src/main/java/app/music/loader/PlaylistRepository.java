package app.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import app.music.util.PreferencesHelper;

import com.alrivan.appmusic.musicplayer.models.Playlist;
import com.musicplayer.mp3music.s10music.R;

import java.util.ArrayList;

/**
 * The playlists screen's list: the four built-in cards, then the user's MediaStore playlists.
 */
public class PlaylistRepository {

    public interface PlaylistLoadCallback {
        void onPlaylistsLoaded(ArrayList<Playlist> playlists);
    }

    /**
     * With builtIns, indexes 0-3 are recently added, recently played, most played and the
     * favourites playlist; the user's playlists follow by name. Delivered on the main thread.
     */
    public static void loadPlaylists(final Context context, final boolean builtIns, final PlaylistLoadCallback callback) {
        new AsyncTask<Void, Void, ArrayList<Playlist>>() {
            @Override
            protected ArrayList<Playlist> doInBackground(Void... params) {
                ArrayList<Playlist> playlists = new ArrayList<>();
                // the favourites playlist is a built-in card, not one of the user's
                long favoriteId = builtIns ? PreferencesHelper.getFavoritePlaylistId(context) : -1;
                if (builtIns) {
                    // no MediaStore playlist has id 0, so a card without one reads as empty
                    playlists.add(new Playlist(0, context.getString(R.string.playlist_recently_added)));
                    playlists.add(new Playlist(0, context.getString(R.string.playlist_recently_played)));
                    playlists.add(new Playlist(0, context.getString(R.string.playlist_most_played)));
                    playlists.add(new Playlist(favoriteId == -1 ? 0 : favoriteId, context.getString(R.string.favorites)));
                }
                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                        MediaStore.Audio.Playlists._ID + " != ?", new String[]{String.valueOf(favoriteId)},
                        MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
                    }
                    cursor.close();
                }
                return playlists;
            }

            @Override
            protected void onPostExecute(ArrayList<Playlist> playlists) {
                if (callback != null) {
                    callback.onPlaylistsLoaded(playlists);
                }
            }
        }.execute();
    }

    public static void deletePlaylist(Context context, long playlistId) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }
}
