/*
 * Creates three playlists, marks the first as favourites, and checks the order loadPlaylists
 * returns: the three built-in cards, then the favourite, then the rest. It also checks that a
 * deleted playlist is missing from the next load.
 */
package app.music.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.music.util.PreferencesHelper;
import app.playlist.PlaylistUtils;

import com.alrivan.appmusic.musicplayer.models.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRepositoryTest {

    @Test
    public void builtInCardsComeFirstAndADeletedPlaylistIsGone() throws Exception {
        Context context = TestMusic.setUp();
        List<Long> ids = new ArrayList<>();
        for (String name : new String[]{"Favorites", "Road trip", "Calm"}) {
            PlaylistUtils.createPlaylist(context, name, ids::add);
        }
        // createPlaylist reports each id through the main looper, so ids stays empty until this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesHelper.setFavoritePlaylistId(context, ids.get(0));

        // The favourite follows the built-in cards, and the others come as Calm then Road trip,
        // not in creation order.
        assertEquals(List.of("Recently added", "Recently played", "Most played", "Favorites", "Calm", "Road trip"),
                names(load(context)));
        // The favourite card at index 3 carries the id stored as the favourites playlist.
        assertEquals((long) ids.get(0), load(context).get(3).getId());

        // ids.get(1) is Road trip, the one missing from the next list.
        PlaylistRepository.deletePlaylist(context, ids.get(1));
        assertEquals(List.of("Recently added", "Recently played", "Most played", "Favorites", "Calm"),
                names(load(context)));
    }

    private static ArrayList<Playlist> load(Context context) {
        ArrayList<Playlist> loaded = new ArrayList<>();
        PlaylistRepository.loadPlaylists(context, true, loaded::addAll);
        shadowOf(Looper.getMainLooper()).idle();
        return loaded;
    }

    private static List<String> names(List<Playlist> playlists) {
        List<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getName());
        }
        return names;
    }
}
