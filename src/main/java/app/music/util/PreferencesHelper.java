package app.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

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

    public static ArrayList<SongsMusicStruct> getSongsByLastPlayed(Context context) {
        return getSongList(context, "SONGS_BY_LAST_PLAYED");
    }

    public static void saveSongsByLastPlayed(Context context, ArrayList<SongsMusicStruct> songs) {
        saveSongList(context, "SONGS_BY_LAST_PLAYED", songs);
    }

    public static ArrayList<SongsMusicStruct> getSongsByPlayCount(Context context) {
        return getSongList(context, "SONGS_BY_PLAY_COUNT");
    }

    public static void saveSongsByPlayCount(Context context, ArrayList<SongsMusicStruct> songs) {
        saveSongList(context, "SONGS_BY_PLAY_COUNT", songs);
    }

    /**
     * A song list is kept as its ids in order, comma-separated; it reads back as songs holding
     * only their id.
     */
    private static ArrayList<SongsMusicStruct> getSongList(Context context, String key) {
        ArrayList<SongsMusicStruct> songs = new ArrayList<>();
        String ids = prefs(context).getString(key, "");
        if (ids.isEmpty()) return songs;
        for (String id : ids.split(",")) {
            SongsMusicStruct song = new SongsMusicStruct();
            song.setIdSong(Long.valueOf(id));
            songs.add(song);
        }
        return songs;
    }

    private static void saveSongList(Context context, String key, ArrayList<SongsMusicStruct> songs) {
        ArrayList<Long> ids = new ArrayList<>();
        for (SongsMusicStruct song : songs) {
            ids.add(song.getIdSong());
        }
        prefs(context).edit().putString(key, TextUtils.join(",", ids)).apply();
    }
}
