/*
 * Records four song starts into both history stores, then reads the RecentlyPlayed and MostPlayed
 * queries back through SongLoader and compares the title orders.
 */
package app.music.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.provider.PlayHistoryStore;
import com.alrivan.appmusic.musicplayer.provider.RecentSongsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistQueryTest {

    @Test
    public void recentlyPlayedIsNewestFirstAndMostPlayedIsMostOftenFirst() throws Exception {
        Context context = TestMusic.setUp();
        long morning = TestMusic.idOf(context, "Morning Light");
        long evening = TestMusic.idOf(context, "Evening Tide");
        long boats = TestMusic.idOf(context, "Paper Boats");
        // the player starts: morning, boats, morning, evening
        for (long id : new long[]{morning, boats, morning, evening}) {
            PlayHistoryStore.getInstance(context).addSong(id);
            RecentSongsStore.getInstance(context).addSong(id);
        }

        // Replacement leaves Paper Boats with _id 2, Morning Light with 3 and Evening Tide with 4,
        // so newest first is Evening, Morning, Boats.
        assertEquals(List.of("Evening Tide", "Morning Light", "Paper Boats"),
                titles(context, PlaylistQuery.QueryType.RecentlyPlayed));
        // Morning Light has 2 starts and the others 1 each; between the tied songs Evening Tide
        // comes first, matching last_played DESC.
        assertEquals(List.of("Morning Light", "Evening Tide", "Paper Boats"),
                titles(context, PlaylistQuery.QueryType.MostPlayed));
    }

    private static List<String> titles(Context context, PlaylistQuery.QueryType type) {
        List<String> titles = new ArrayList<>();
        // loadSongs hands its songs to the callback only after the main looper is idled below, so
        // the list is full only once idle returns.
        SongLoader.loadSongs(PlaylistQuery.query(context, type), songs -> {
            for (SongsMusicStruct song : songs) {
                titles.add(song.getNameSong());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return titles;
    }
}
