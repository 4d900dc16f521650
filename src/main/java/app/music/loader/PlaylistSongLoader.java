/*
 * Queries a playlist's members URI with the columns readSongs needs. AUDIO_ID is passed as the id
 * column, so each song carries its audio id and the playlist id.
 */
package app.music.loader;

import android.content.Context;
import android.provider.MediaStore;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import java.util.ArrayList;

/**
 * The songs of a MediaStore playlist, in play order.
 */
public class PlaylistSongLoader {

    /**
     * Never null: an unknown playlist gives an empty list.
     */
    public static ArrayList<SongsMusicStruct> loadPlaylistSongs(Context context, long playlistId) {
        // Mirrors readSongs' columns, with AUDIO_ID in place of _ID, since _ID on a members URI is
        // the member row.
        String[] projection = {MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED};
        // Keeps only music rows with a non-empty title. A null cursor becomes an empty list inside
        // readSongs.
        return AllSongsLoader.readSongs(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), projection,
                MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''", null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER), MediaStore.Audio.Playlists.Members.AUDIO_ID, playlistId);
    }
}
