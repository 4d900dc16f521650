/*
 * Runs the library journeys a user takes through the main screen under Robolectric, mostly with
 * the User helpers (start, page, tap, tapRow, find, shows, longPress, search, playing) and
 * checking both the views and MusicService. The bundled folder holds three songs: Evening Tide and
 * Morning Light by Ada Lane on First Steps, and Paper Boats by Ben Ortiz on Harbour. Tests idle
 * the main looper with AppRun.idle after steps that queue work, and two replace the AsyncTask
 * executor to control when loads run. The titles helper turns a service playlist into ordered
 * title lists for the shuffle checks.
 */
package com.alrivan.appmusic.musicplayer.screen;

import static com.alrivan.appmusic.musicplayer.screen.User.find;
import static com.alrivan.appmusic.musicplayer.screen.User.page;
import static com.alrivan.appmusic.musicplayer.screen.User.playing;
import static com.alrivan.appmusic.musicplayer.screen.User.tap;
import static com.alrivan.appmusic.musicplayer.screen.User.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.detail.AlbumsFragment;
import app.detail.AllTracksFragment;
import app.detail.ArtistsFragment;
import app.detail.DetailFragment;
import app.detail.FavoriteFragment;
import app.detail.FolderFragment;
import app.detail.MainFragment;
import app.detail.PlaylistsFragment;
import app.detail.TracksFragment;
import app.music.dialog.PlaylistCreateDialog;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.musicplayer.mp3music.s10music.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    /**
     * A fresh folder per test, deleted afterwards; only the 24-song test uses it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** J2: each of the six tabs lists what the library holds; songs sorted by title. */
    @Test
    public void theSixTabsListTheLibrary() throws Exception {
        MainActivity main = User.start();
        RecyclerView tracks = page(main, TracksFragment.class).getView().findViewById(R.id.rcv_fragment_songs__songs);
        List<String> rows = new ArrayList<>();
        // Starts at 1 because item 0 of this list is not a song row. Each row is scrolled to and
        // idled first, since findViewHolderForAdapterPosition returns null for rows not laid out.
        for (int i = 1; i < tracks.getAdapter().getItemCount(); i++) {
            tracks.scrollToPosition(i);
            AppRun.idle();
            rows.add(((TextView) tracks.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txv_item_song__name)).getText().toString());
        }
        // Sorted by title, not by file or album order.
        assertEquals(List.of("Evening Tide", "Morning Light", "Paper Boats"), rows);
        User.shows(page(main, AlbumsFragment.class).getView(), "Recently added albums", "First Steps", "Ada Lane (2)", "Harbour", "Ben Ortiz (1)");
        User.shows(page(main, ArtistsFragment.class).getView(), "Ada Lane", "2 songs", "Ben Ortiz", "1 songs");
        User.shows(page(main, FolderFragment.class).getView(), "music");
        User.shows(page(main, PlaylistsFragment.class).getView(), "Recently added", "3 Tracks", "Recently played");

        // Tracks rows 1 and 3 are Evening Tide and Paper Boats, each marked favorite while it
        // plays.
        tapRow(tracks, 1);
        tap(main.findViewById(R.id.img_frm_playing__add_favorite));
        tapRow(tracks, 3);
        tap(main.findViewById(R.id.img_frm_playing__add_favorite));
        RecyclerView favorites = page(main, FavoriteFragment.class).getView().findViewById(R.id.rcv_fragment_favorote__list_favorite);
        assertEquals(2, favorites.getAdapter().getItemCount());
        // The fourth playlist card counts the favorites too.
        User.shows(page(main, PlaylistsFragment.class).getView().findViewById(R.id.recent_hearder_item_frm2__recent_view4), "2 Tracks");
    }

    /** J3: a tapped song plays in the service, and the mini player follows and drives it. */
    @Test
    public void tappedSongPlaysAndTheMiniPlayerFollows() throws Exception {
        MainActivity main = User.start();
        // Row 2 is Morning Light, since row 1 is the first song.
        tapRow(main.findViewById(R.id.rcv_fragment_songs__songs), 2);

        assertEquals("Morning Light", playing());
        assertEquals("Morning Light", ((TextView) main.findViewById(R.id.tv_activity_main__name_song)).getText().toString());
        assertEquals("Ada Lane", ((TextView) main.findViewById(R.id.tv_activity_main__name_artist)).getText().toString());
        ImageView playPause = main.findViewById(R.id.iv_activity_main__play_pause_song);
        // The play/pause drawable level is 1 while playing and 0 while paused, as the next taps
        // show.
        assertEquals(1, playPause.getDrawable().getLevel());
        SeekBar progress = main.findViewById(R.id.seek_activity_main__progress);
        assertTrue(progress.getProgress() > 0);

        tap(playPause);
        assertFalse(MusicService.getInstance().isPlaying());
        assertEquals(0, playPause.getDrawable().getLevel());
        // Progress at pause is kept to prove it rises after resuming.
        int paused = progress.getProgress();
        tap(playPause);
        assertTrue(MusicService.getInstance().isPlaying());
        // the mini progress bar moves on again after the pause
        assertTrue(progress.getProgress() > paused);
        tap(main.findViewById(R.id.iv_activity_main__next_song));
        assertEquals("Paper Boats", ((TextView) main.findViewById(R.id.tv_activity_main__name_song)).getText().toString());
        tap(main.findViewById(R.id.iv_activity_main__back_song));
        assertEquals("Morning Light", playing());

        // Play all starts the list from its first title, Evening Tide.
        tap(find(page(main, TracksFragment.class).getView(), "Play all"));
        assertEquals("Evening Tide", playing());
        tap(find(page(main, TracksFragment.class).getView(), "Shuffle"));
        // Shuffle keeps all three songs in the service playlist; their order is not checked here.
        assertEquals(3, MusicService.getInstance().getPlaylist().size());
    }

    /** J6: search opens the song list, typing filters it, and a result plays. */
    @Test
    public void searchFiltersTheSongsAndPlaysTheTappedOne() throws Exception {
        MainActivity main = User.start();
        tap(main.findViewById(R.id.img_frg_main__img_search));
        AllTracksFragment search = page(main, AllTracksFragment.class);
        RecyclerView list = search.getView().findViewById(R.id.rcv_fragment_songs__songs);
        // Three items: the search list has no extra item 0, unlike the tracks tab.
        assertEquals(3, list.getAdapter().getItemCount());

        EditText input = search.getView().findViewById(R.id.edt_frm_all_song__search_song);
        // Matching ignores case and includes the artist: "ADA" finds Ada Lane's two songs, though
        // no title contains it. Each change is idled before counting.
        input.setText("ADA");
        AppRun.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        input.setText("");
        AppRun.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        input.setText("boats");
        AppRun.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Row 0 of the filtered list is the one match, Paper Boats.
        tapRow(list, 0);

        assertEquals("Paper Boats", playing());
        assertTrue(search.adapter.getDisplaySongs().get(0).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRG_CONTENT").isVisible());
    }

    /** J5: albums, artists, folders and playlist cards open their detail page, which plays and closes. */
    @Test
    public void itemsOpenTheirDetailPageThatPlaysAndCloses() throws Exception {
        MainActivity main = User.start();
        tap(page(main, AlbumsFragment.class).getView(), "First Steps");
        View detail = page(main, DetailFragment.class).getView();
        assertEquals("2 Tracks", ((TextView) detail.findViewById(R.id.tv_detail_view__text2)).getText().toString());
        RecyclerView songs = detail.findViewById(R.id.rcv_frg_detail_item__songs);
        tapRow(songs, 1);
        // The expected title is read from the row itself, so the check holds whatever order the
        // album's detail list uses.
        assertEquals(((TextView) songs.getChildAt(1).findViewById(R.id.tv_item_detail_album__name)).getText(), playing());
        tap(detail.findViewById(R.id.img_detail_view__back));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRG_CONTENT").isVisible());

        tap(page(main, ArtistsFragment.class).getView(), "Ben Ortiz");
        find(page(main, DetailFragment.class).getView(), "Paper Boats");
        tap(page(main, FolderFragment.class).getView(), "music");
        detail = page(main, DetailFragment.class).getView();
        assertEquals("3 Tracks", ((TextView) detail.findViewById(R.id.tv_detail_view__text2)).getText().toString());
        List<String> shown = new ArrayList<>();
        RecyclerView rows = detail.findViewById(R.id.rcv_frg_detail_item__songs);
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_item_detail_album__name)).getText().toString());
        }
        assertEquals(3, shown.size());
        // Three songs have six orders, so a shuffle keeps the shown one 1 time in 6. The loop
        // retries until the order differs or eight taps are done, leaving a false failure at
        // (1/6)^8, about 1 in 1.7 million.
        int tries = 0;
        do { // a shuffle may keep the order by chance, 1 time in 6
            tap(detail.findViewById(R.id.rll_frg_detail_item__shuffle));
        } while (titles(MusicService.getInstance().getPlaylist()).equals(shown) && ++tries < 8);
        // Same songs as a set, but in a different order.
        assertEquals(Set.copyOf(shown), Set.copyOf(titles(MusicService.getInstance().getPlaylist())));
        assertNotEquals(shown, titles(MusicService.getInstance().getPlaylist()));

        tap(page(main, PlaylistsFragment.class).getView().findViewById(R.id.recent_hearder_item_frm2__recent_view1)
                .findViewById(R.id.img_recent_view__icon));
        detail = page(main, DetailFragment.class).getView();
        assertEquals("Recently added", ((TextView) detail.findViewById(R.id.tv_detail_view__name)).getText().toString());
        RecyclerView list = detail.findViewById(R.id.rcv_frg_detail_item__songs);
        // A touch down at x=300 then a move to x=200 drags 100 px left over the list; after
        // idling, the content screen is visible again.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0));
        AppRun.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRG_CONTENT").isVisible());
    }

    /** J5: recently and most played pages whose songs load after the app was left end quietly. */
    @Test
    public void historyPagesLoadingWhenTheAppIsLeft() throws Exception {
        MainActivity main = User.start();
        View playlists = page(main, PlaylistsFragment.class).getView();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the two history pages' loads stay pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        tap(playlists.findViewById(R.id.recent_hearder_item_frm2__recent_view2).findViewById(R.id.img_recent_view__icon));
        tap(playlists.findViewById(R.id.recent_hearder_item_frm2__recent_view3).findViewById(R.id.img_recent_view__icon));
        // The screen is destroyed with those loads still pending.
        AppRun.mainScreen.pause().stop().destroy();
        // Restores inline running before the captured loads run, so any work they queue also runs.
        // The test passes if nothing throws.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loads.forEach(Runnable::run);
        AppRun.idle();
    }

    /** J2, J3: a recreated main screen plays from the tabs it shows, and the screens it left are off the bus. */
    @Test
    public void recreatedMainScreenPlaysFromItsTabs() throws Exception {
        MainActivity main = User.start();
        List<Fragment> left = new ArrayList<>();
        // All seven fragments of the old screen are kept to check after it is gone.
        for (Class<? extends Fragment> type : List.of(MainFragment.class, FavoriteFragment.class, PlaylistsFragment.class,
                TracksFragment.class, AlbumsFragment.class, ArtistsFragment.class, FolderFragment.class)) {
            left.add(page(main, type));
        }
        Bundle state = new Bundle();
        // The saved state is passed to setup, so the new screen restores from it as after a
        // configuration change.
        AppRun.mainScreen.pause().saveInstanceState(state).stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        AppRun.idle(); // as at a first start, the pager lays its pages out,
        AppRun.idle(); // and then their lists load
        for (Fragment screen : left) {
            // The fragment's class name is the failure message, naming the one still on the bus.
            assertFalse(screen.getClass().getSimpleName(), EventBus.getDefault().isRegistered(screen));
        }
        // On the recreated screen, play/pause starts from the first title.
        tap(main.findViewById(R.id.iv_activity_main__play_pause_song));
        assertEquals("Evening Tide", playing());
    }

    /** J7: a named playlist is created, filled from the song list, listed, and deleted by a long press. */
    @Test
    public void playlistIsCreatedFilledAndDeleted() throws Exception {
        MainActivity main = User.start();
        View playlists = page(main, PlaylistsFragment.class).getView();
        tap(playlists.findViewById(R.id.lnl_hearder_item_frm2__button_create));
        PlaylistCreateDialog dialog = (PlaylistCreateDialog) ShadowDialog.getLatestDialog();
        // With no name typed, OK shows the un_created_playlist toast and the dialog stays open.
        tap(dialog.findViewById(R.id.tv_ok_dialog_create_name_album));
        assertEquals(main.getString(R.string.un_created_playlist), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.getNameInput().setText("Road trip");
        tap(dialog.findViewById(R.id.tv_ok_dialog_create_name_album));
        assertFalse(dialog.isShowing());
        AllTracksFragment picker = page(main, AllTracksFragment.class);
        RecyclerView songs = picker.getView().findViewById(R.id.rcv_fragment_songs__songs);
        // The picker has no extra item 0, so rows 0 and 2 are Evening Tide and Paper Boats, as the
        // detail page later shows.
        tapRow(songs, 0);
        tapRow(songs, 2);
        tap(picker.getView().findViewById(R.id.tv_frm_all_song__tv_done));

        // The playlist row shows its name after a bullet and two spaces; its count sits in the
        // same parent view.
        TextView row = find(playlists, "•  Road trip");
        find((View) row.getParent(), "2 Tracks");
        tap(playlists, "•  Road trip");
        User.shows(page(main, DetailFragment.class).getView(), "Road trip", "Evening Tide", "Paper Boats");
        tap(page(main, DetailFragment.class).getView().findViewById(R.id.img_detail_view__back));
        // A long press asks for confirmation while the content screen stays shown; the positive
        // button deletes the playlist.
        User.longPress(row);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRG_CONTENT").isVisible());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // User.search returning null shows the row is gone after the delete.
        assertNull(User.search(playlists, "•  Road trip"));
    }

    /** J7: a song picked, scrolled out of sight and back, then unpicked, is not added. */
    @Test
    public void songUnpickedAfterScrollingIsNotAdded() throws Exception {
        File folder = tmp.newFolder();
        // Twenty-four copies of one file, named 0.mp3 to 23.mp3, give a list long enough that
        // scrolling to the last row can take row 0 off screen and rebind it on the way back.
        for (int i = 0; i < 24; i++) {
            Files.copy(new File(getClass().getResource("/music/paper_boats.mp3").toURI()).toPath(), new File(folder, i + ".mp3").toPath());
        }
        MainActivity main = User.start(folder);
        View playlists = page(main, PlaylistsFragment.class).getView();
        tap(playlists.findViewById(R.id.lnl_hearder_item_frm2__button_create));
        PlaylistCreateDialog dialog = (PlaylistCreateDialog) ShadowDialog.getLatestDialog();
        dialog.getNameInput().setText("Road trip");
        tap(dialog.findViewById(R.id.tv_ok_dialog_create_name_album));
        AllTracksFragment picker = page(main, AllTracksFragment.class);
        RecyclerView songs = picker.getView().findViewById(R.id.rcv_fragment_songs__songs);
        tapRow(songs, 0);
        songs.scrollToPosition(23);
        AppRun.idle();
        songs.scrollToPosition(0);
        AppRun.idle();
        tapRow(songs, 0);
        tap(picker.getView().findViewById(R.id.tv_frm_all_song__tv_done));

        // Picked and then unpicked, the song leaves the new playlist empty.
        find((View) find(playlists, "•  Road trip").getParent(), "0 Tracks");
    }

    /**
     * Keeps the playlist's order, so comparing two results with equals compares order as well as
     * titles.
     */
    private static List<String> titles(List<SongsMusicStruct> songs) {
        List<String> titles = new ArrayList<>();
        for (SongsMusicStruct song : songs) {
            titles.add(song.getNameSong());
        }
        return titles;
    }
}
