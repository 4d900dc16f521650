/*
 * Checks that MediaStoreLoader.loadAlbums still delivers when MainActivity's static instance is
 * null. The test clears that field by reflection, runs the load, and idles the main looper so the
 * callback fills the list before the two albums are counted.
 */
package app.music.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alrivan.appmusic.musicplayer.models.AlbumMusicMusicStruct;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreLoaderTest {

    @Test
    public void deliversBeforeTheMainScreenExists() throws Exception {
        Context context = TestMusic.setUp();
        ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        List<AlbumMusicMusicStruct> albums = new ArrayList<>();

        MediaStoreLoader.loadAlbums(context, albums::addAll);
        // The loader's result waits on the main looper; idling runs it before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, albums.size());
    }
}
