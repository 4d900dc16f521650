package app.music.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;

import app.music.loader.AllSongsLoader;
import app.music.loader.TestMusic;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    @Test
    public void aTagEditInTheFileReachesTheSongsMediaStoreRow() throws Exception {
        Application context = (Application) TestMusic.setUp();
        SongsMusicStruct song = song(context, "Paper Boats");
        ShadowMediaMetadataRetriever.addMetadata(song.getSongpath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Paper Planes");

        MusicLibrary.updateSongInfo(context, song);

        assertEquals((long) song.getIdSong(), TestMusic.idOf(context, "Paper Planes"));
    }

    @Test
    public void ringtoneAndShareUseTheSongsContentUri() throws Exception {
        Application context = (Application) TestMusic.setUp();
        SongsMusicStruct song = song(context, "Morning Light");
        Uri songUri = Uri.parse("content://media/external/audio/media/" + song.getIdSong());

        MusicLibrary.setRingtone(context, song);
        assertEquals(songUri, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));

        MusicLibrary.shareSongFile(context, song.getSongpath());
        Intent send = shadowOf(context).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(songUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static SongsMusicStruct song(Application context, String title) {
        for (SongsMusicStruct song : AllSongsLoader.getRecentlyAdded(context)) {
            if (song.getNameSong().equals(title)) {
                return song;
            }
        }
        throw new AssertionError(title);
    }
}
