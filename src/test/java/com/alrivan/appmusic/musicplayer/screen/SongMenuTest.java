/*
 * Exercises the overflow menu of a song row on copies of the test songs. The menu sets the
 * ringtone once write-settings is granted, shares the song's media URI, writes edited ID3 tags to
 * the file, and deletes a song from disk, queue, history and the pages. Further tests cover lists
 * reloaded by menu actions, EditMusicTagView refusing empty fields, a tag write that fails, and
 * back pressed while a write waits. The Scanner shadow answers each scan at once.
 * ShadowPausedAsyncTask's executor is swapped so background tasks can be held and then run at
 * chosen points.
 */
package com.alrivan.appmusic.musicplayer.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.loader.TestMusic;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.popup.EditMusicTagView;
import com.alrivan.appmusic.musicplayer.provider.RecentSongsStore;
import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.musicplayer.mp3music.s10music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** J10: the menu of a song row sets the ringtone, shares, edits the tags of and deletes the song's file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SongMenuTest.Scanner.class, qualifiers = "h891dp")
public class SongMenuTest {
    /**
     * The rule gives each test fresh files and removes them afterwards, so edits and deletes leave
     * the bundled songs unchanged.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Android's media scanner reports each file back once it has read it again. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * This replaces scanFile so that the completion callback runs synchronously, once per
         * path, with a null URI. Code that waits for onScanCompleted therefore goes on within the
         * same call.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }

    @Test
    public void menuSetsRingtoneSharesEditsTagsAndDeletes() throws Exception {
        File folder = musicCopy();
        MainActivity main = AppRun.start(folder);
        Application app = RuntimeEnvironment.getApplication();
        // the six pages: favorites, playlists, tracks, albums, artists, folders
        View pages = main.findViewById(R.id.main_content);
        // rows 1 to 3: Evening Tide, Morning Light, Paper Boats
        RecyclerView songs = main.findViewById(R.id.rcv_fragment_songs__songs);

        // The phone first asks for the settings permission, which the user grants.
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With the op set to MODE_ERRORED, the first ringtone tap must start
        // ACTION_MANAGE_WRITE_SETTINGS. After MODE_ALLOWED, the second tap must actually set the
        // ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(songs, 2, R.id.txv_popup_song_more__setRingtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        menu(songs, 2, R.id.txv_popup_song_more__setRingtone);
        // Row 2 is Morning Light, so the expected ringtone is the external audio URI with that
        // song's id appended.
        Uri morning = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                TestMusic.idOf(app, "Morning Light"));
        assertEquals(morning, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(app.getString(R.string.this_song_was_set_to_default_ringtone), ShadowToast.getTextOfLatestToast());

        menu(songs, 2, R.id.txv_popup_song_more__share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share goes through a chooser, so the stream URI is read from the inner intent's
        // EXTRA_STREAM.
        assertEquals(morning, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        menu(songs, 1, R.id.txv_popup_song_more__editTag);
        EditText[] fields = {main.findViewById(R.id.edit_edit_music_tag__title),
                main.findViewById(R.id.edit_edit_music_tag__album), main.findViewById(R.id.edit_edit_music_tag__artist)};
        // The three fields are joined with '/', so one assert checks title, album and artist in
        // that order.
        assertEquals("Evening Tide/First Steps/Ada Lane", fields[0].getText() + "/" + fields[1].getText() + "/" + fields[2].getText());
        String[] typed = {"Night Rain", "Second Steps", "Cy Moss"};
        for (int i = 0; i < 3; i++) {
            fields[i].setText(typed[i]);
        }
        User.tap(main.findViewById(R.id.txv_edit_music_tag__save));
        // Reading the file back with mp3agic shows that the tag was written to disk, not only
        // changed on screen.
        ID3v2 tag = new Mp3File(new File(folder, "evening_tide.mp3")).getId3v2Tag();
        assertEquals("Night Rain/Second Steps/Cy Moss", tag.getTitle() + "/" + tag.getAlbum() + "/" + tag.getArtist());
        assertEquals(app.getString(R.string.music_tag_changed), ShadowToast.getTextOfLatestToast());
        // The new title, album and artist must each be found on the pages, and the old title on
        // none of them.
        assertTrue((User.search(pages, "Night Rain") != null) && (User.search(pages, "Second Steps") != null) && (User.search(pages, "Cy Moss") != null));
        assertFalse((User.search(pages, "Evening Tide") != null));

        // Paper Boats, then Morning Light (now the first row), play: both are in the queue and the history.
        User.tap(songs.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.lnl_item_song__parent));
        User.tap(songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lnl_item_song__parent));
        long paper = TestMusic.idOf(app, "Paper Boats");
        // Row 3 is Paper Boats, which is deleted while Morning Light plays.
        menu(songs, 3, R.id.txv_popup_song_more__delete);
        for (SongsMusicStruct queued : MusicService.getInstance().getPlaylist()) {
            assertNotEquals(paper, (long) queued.getIdSong());
        }
        // After the delete, two songs stay queued and one history entry is left, while Morning
        // Light keeps playing.
        assertEquals(2, MusicService.getInstance().getPlaylist().size());
        assertEquals(1, RecentSongsStore.getInstance(app).getSongIds().length);
        assertEquals("Morning Light", ((TextView) main.findViewById(R.id.tv_activity_main__name_song)).getText().toString());
        assertFalse(new File(folder, "paper_boats.mp3").exists());
        assertEquals(app.getString(R.string.this_song_was_deleted), ShadowToast.getTextOfLatestToast());
        // The adapter holds one item beyond the songs, so subtracting it leaves 2 of the original
        // 3 songs.
        assertEquals(2, songs.getAdapter().getItemCount() - 1);
        assertFalse((User.search(pages, "Paper Boats") != null) || (User.search(pages, "Harbour") != null) || (User.search(pages, "Ben Ortiz") != null));
    }

    /** Lists reloaded by the menu still play the tapped row: the songs after a delete, also before the reload ends, the favourites after a tag edit. */
    @Test
    public void reloadedListsPlayTheTappedRow() throws Exception {
        MainActivity main = AppRun.start(musicCopy());
        RecyclerView songs = main.findViewById(R.id.rcv_fragment_songs__songs);
        View playPause = main.findViewById(R.id.iv_activity_main__play_pause_song);
        // Paper Boats is played, marked as a favourite and paused, so it is the only favourite
        // that the last check taps.
        User.tapRow(songs, 3);
        User.tap(main.findViewById(R.id.img_frm_playing__add_favorite));
        User.tap(playPause);

        // the row is tapped while the list's reload after the delete still waits
        List<Runnable> tasks = new ArrayList<>();
        // From here on, background tasks are collected instead of run, so the list's reload after
        // the delete can be held back.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        menu(songs, 1, R.id.txv_popup_song_more__delete);
        // Only the first collected task runs. The rest, including the reload, still wait when row
        // 1 is tapped, and the tap must still play the row's song.
        tasks.remove(0).run();
        AppRun.idle();
        User.tapRow(songs, 1);
        assertEquals("Morning Light", User.playing());
        // The executor is set back to run tasks at once before the held ones are drained, so tasks
        // they start also run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tasks.forEach(Runnable::run);
        AppRun.idle();

        User.tap(playPause);
        // Row 1 is now Morning Light. Its tag edit reloads the favourites, whose row 0 must still
        // play Paper Boats.
        menu(songs, 1, R.id.txv_popup_song_more__editTag);
        ((EditText) main.findViewById(R.id.edit_edit_music_tag__title)).setText("Night Rain");
        User.tap(main.findViewById(R.id.txv_edit_music_tag__save));
        User.tapRow(main.findViewById(R.id.rcv_fragment_favorote__list_favorite), 0);
        assertEquals("Paper Boats", User.playing());
    }

    /** Each empty field among title, album and artist is refused with its own message, and the file keeps its tags. */
    @Test
    public void anEmptyTagFieldIsRefused() throws Exception {
        // Working on a temp copy keeps a save from altering the bundled resource.
        File file = tmp.newFile("song.mp3");
        Files.copy(new File(getClass().getResource("/music/evening_tide.mp3").toURI()).toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The view is shown on a bare Activity with its own container, away from MainActivity. The
        // struct carries the file path that a save would write.
        EditMusicTagView.create(activity, container).show(new SongsMusicStruct(1, 1, "Evening Tide", "Ada Lane",
                "First Steps", 10800, file.getPath(), null, 0, null, 0, 0));
        EditText[] fields = {activity.findViewById(R.id.edit_edit_music_tag__title),
                activity.findViewById(R.id.edit_edit_music_tag__album), activity.findViewById(R.id.edit_edit_music_tag__artist)};
        int[] refusals = {R.string.please_enter_the_song_name, R.string.please_enter_album_name, R.string.pleasr_enter_artist_name};
        // Each pass blanks one field, expects that field's own toast and restores the text, so
        // only one field is empty at a time.
        for (int i = 0; i < 3; i++) {
            String kept = fields[i].getText().toString();
            fields[i].setText("");
            User.tap(activity.findViewById(R.id.txv_edit_music_tag__save));
            assertEquals(activity.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
            fields[i].setText(kept);
        }
        // After all three refusals, the title on disk is still the original.
        assertEquals("Evening Tide", new Mp3File(file).getId3v2Tag().getTitle());
    }

    /** A tag write that fails is told and changes nothing; back tapped while the tags are written keeps the save. */
    @Test
    public void aFailedWriteIsToldAndBackWhileSavingKeepsTheSave() throws Exception {
        File file = tmp.newFile("song.mp3");
        Files.copy(new File(getClass().getResource("/music/evening_tide.mp3").toURI()).toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Async work runs inline, so the failed save has reported before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SongsMusicStruct song = new SongsMusicStruct(1, 1, "Evening Tide", "Ada Lane",
                "First Steps", 10800, file.getPath(), null, 0, null, 0, 0);
        EditMusicTagView.create(activity, container).show(song);
        ((EditText) activity.findViewById(R.id.edit_edit_music_tag__title)).setText("Night Rain");

        // the file is gone (its card taken out) when Save is tapped
        File away = new File(tmp.getRoot(), "away.mp3");
        // Renaming the file away makes the write fail, just as when the storage card is removed.
        assertTrue(file.renameTo(away));
        User.tap(activity.findViewById(R.id.txv_edit_music_tag__save));
        assertEquals(activity.getString(R.string.music_tag_not_saved), ShadowToast.getTextOfLatestToast());
        // The in-memory song keeps its old name when the write fails.
        assertEquals("Evening Tide", song.getNameSong());

        // The file is put back, and writes are now held, so Save and back both happen before the
        // write runs.
        assertTrue(away.renameTo(file));
        List<Runnable> writes = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(writes::add);
        User.tap(activity.findViewById(R.id.txv_edit_music_tag__save));
        User.tap(activity.findViewById(R.id.rll_edit_music_tag__back));
        // Running the held write after back shows that the save completes even though the view was
        // left.
        writes.forEach(Runnable::run);
        AppRun.idle();
        assertEquals("Night Rain", new Mp3File(file).getId3v2Tag().getTitle());
        assertEquals("Night Rain", song.getNameSong());
        assertEquals(activity.getString(R.string.music_tag_changed), ShadowToast.getTextOfLatestToast());
    }

    /** A folder of the test songs that the menu may change. */
    private File musicCopy() throws Exception {
        File folder = tmp.newFolder();
        for (File song : new File(getClass().getResource("/music").toURI()).listFiles()) {
            Files.copy(song.toPath(), new File(folder, song.getName()).toPath());
        }
        return folder;
    }

    /**
     * The row's more button is tapped first, then the item in the popup window the app showed
     * last. Row numbers are adapter positions.
     */
    private static void menu(RecyclerView songs, int row, int item) {
        User.tap(songs.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.img_allsong_item__more));
        User.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }
}
