package app.music.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongLoaderTest {

    @Test
    public void listsTheIndexedFilesByTitleWithTheirTags() throws Exception {
        Context context = TestMusic.setUp();
        List<SongsMusicStruct> songs = new ArrayList<>();

        SongLoader.loadSongs(SongLoader.querySongs(context, null, null), songs::addAll);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, songs.size());
        assertEquals("Evening Tide", songs.get(0).getNameSong());
        SongsMusicStruct morning = songs.get(1);
        assertEquals("Morning Light", morning.getNameSong());
        assertEquals("Ada Lane", morning.getNameArtist());
        assertEquals("First Steps", morning.getAlbum());
        assertEquals(songs.get(0).getIdAbum(), morning.getIdAbum());
        assertEquals(10799L, (long) morning.getDurationSong());
        assertEquals("Paper Boats", songs.get(2).getNameSong());
    }
}
