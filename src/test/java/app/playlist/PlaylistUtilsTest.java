/*
 * Tests playlist editing against the test music. One test appends songs over two calls, removes
 * one, counts the rest and checks that a duplicate name is refused. The other checks that songs
 * added to the playlist marked as favourites go to the top.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.music.loader.PlaylistSongLoader;
import app.music.loader.TestMusic;
import app.music.util.PreferencesHelper;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilsTest {

    @Test
    public void createsAPlaylistAddsSongsInOrderAndRemovesOne() throws Exception {
        Context context = TestMusic.setUp();
        long playlistId = create(context, "Road trip");
        long boats = TestMusic.idOf(context, "Paper Boats");

        PlaylistUtils.addTracksToPlaylist(context, new long[]{boats, TestMusic.idOf(context, "Evening Tide")}, playlistId);
        PlaylistUtils.addTracksToPlaylist(context, new long[]{TestMusic.idOf(context, "Morning Light")}, playlistId);
        // Songs from separate add calls are appended in call order.
        assertEquals(List.of("Paper Boats", "Evening Tide", "Morning Light"), titles(context, playlistId));

        PlaylistUtils.removeTrackFromPlaylist(context, boats, playlistId);
        assertEquals(List.of("Evening Tide", "Morning Light"), titles(context, playlistId));
        // The count matches the two songs left after the removal.
        assertEquals(2, PlaylistUtils.countPlaylistTracks(context, playlistId));
        // Creating a playlist whose name already exists reports -1 instead of an id.
        assertEquals(-1L, create(context, "Road trip"));
    }

    @Test
    public void aNewFavoriteGoesFirst() throws Exception {
        Context context = TestMusic.setUp();
        long favorites = create(context, "Favorites");
        PreferencesHelper.setFavoritePlaylistId(context, favorites);

        PlaylistUtils.addTracksToPlaylist(context, new long[]{TestMusic.idOf(context, "Paper Boats")}, favorites);
        PlaylistUtils.addTracksToPlaylist(context, new long[]{TestMusic.idOf(context, "Morning Light")}, favorites);

        // For the favourites playlist each new song goes first, so Morning Light, added last,
        // leads.
        assertEquals(List.of("Morning Light", "Paper Boats"), titles(context, favorites));
    }

    private static long create(Context context, String name) {
        // A one-element array lets the lambda store the id; it stays 0 if the callback never runs.
        long[] id = {0};
        PlaylistUtils.createPlaylist(context, name, newId -> id[0] = newId);
        // The new id arrives through the main looper, so it is read only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        return id[0];
    }

    private static List<String> titles(Context context, long playlistId) {
        List<String> titles = new ArrayList<>();
        // loadPlaylistSongs returns its list directly, so no looper idle is needed here.
        for (SongsMusicStruct song : PlaylistSongLoader.loadPlaylistSongs(context, playlistId)) {
            titles.add(song.getNameSong());
        }
        return titles;
    }
}
