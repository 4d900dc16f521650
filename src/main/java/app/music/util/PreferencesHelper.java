package app.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.provider.PlayHistoryStore;
import com.alrivan.appmusic.musicplayer.provider.RecentSongsStore;

import java.util.ArrayList;

/**
 * The app's settings in its default SharedPreferences.
 */
public class PreferencesHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * -1 while no favourites playlist has been created.
     */
    public static long getFavoritePlaylistId(Context context) {
        return prefs(context).getLong("FAVORITE_PLAYLIST_ID", -1);
    }

    public static void setFavoritePlaylistId(Context context, long playlistId) {
        prefs(context).edit().putLong("FAVORITE_PLAYLIST_ID", playlistId).apply();
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean("RATED", false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("RATED", rated).apply();
    }

    /**
     * How many times back at home has passed without the rate dialog.
     */
    public static int getBackRateCount(Context context) {
        return prefs(context).getInt("BACK_RATE_COUNT", 0);
    }

    public static void incrementBackRateCount(Context context) {
        prefs(context).edit().putInt("BACK_RATE_COUNT", getBackRateCount(context) + 1).apply();
    }

    /**
     * 0 while the user has not rated.
     */
    public static int getStars(Context context) {
        return prefs(context).getInt("STARS", 0);
    }

    public static void setStars(Context context, int stars) {
        prefs(context).edit().putInt("STARS", stars).apply();
    }

    public static boolean isEqualizerEnabled(Context context) {
        return prefs(context).getBoolean("EQUALIZER_ENABLED", false);
    }

    public static void setEqualizerEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("EQUALIZER_ENABLED", enabled).apply();
    }

    /**
     * The song list's ORDER BY clause for MediaStore queries.
     */
    public static String getSongSortOrder(Context context) {
        return prefs(context).getString("SONG_SORT_ORDER", MediaStore.Audio.Media.TITLE + " ASC");
    }

    public static void setIntPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * The songs the player has started, newest first (RecentSongsStore), each holding only its id.
     */
    public static ArrayList<SongsMusicStruct> getSongsByLastPlayed(Context context) {
        return songsOf(RecentSongsStore.getInstance(context).getSongIds());
    }

    /**
     * Keeps only these songs in the recently played history.
     */
    public static void saveSongsByLastPlayed(Context context, ArrayList<SongsMusicStruct> songs) {
        RecentSongsStore.keepOnly(RecentSongsStore.getInstance(context).getWritableDatabase(), "recent", songs);
    }

    /**
     * The songs the player has started, most played first (PlayHistoryStore), each holding only
     * its id.
     */
    public static ArrayList<SongsMusicStruct> getSongsByPlayCount(Context context) {
        return songsOf(PlayHistoryStore.getInstance(context).getSongIds());
    }

    /**
     * Keeps only these songs in the play counts.
     */
    public static void saveSongsByPlayCount(Context context, ArrayList<SongsMusicStruct> songs) {
        RecentSongsStore.keepOnly(PlayHistoryStore.getInstance(context).getWritableDatabase(), "history", songs);
    }

    private static ArrayList<SongsMusicStruct> songsOf(long[] ids) {
        ArrayList<SongsMusicStruct> songs = new ArrayList<>();
        for (long id : ids) {
            SongsMusicStruct song = new SongsMusicStruct();
            song.setIdSong(id);
            songs.add(song);
        }
        return songs;
    }
}
