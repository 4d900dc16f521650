package app.music.loader;

import android.content.Context;
import android.provider.MediaStore;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Registers the MediaStore stand-in over the three tagged MP3s of src/test/resources/music and runs
 * AsyncTask work at once (its results still wait for the main looper).
 */
public final class TestMusic {

    public static Context setUp() throws Exception {
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        provider.setMusicFolder(new File(TestMusic.class.getResource("/music").toURI()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return RuntimeEnvironment.getApplication();
    }

    public static long idOf(Context context, String title) {
        for (SongsMusicStruct song : AllSongsLoader.getRecentlyAdded(context)) {
            if (song.getNameSong().equals(title)) {
                return song.getIdSong();
            }
        }
        throw new AssertionError(title);
    }
}
