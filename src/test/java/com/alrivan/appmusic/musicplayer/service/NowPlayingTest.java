package com.alrivan.appmusic.musicplayer.service;

import static com.alrivan.appmusic.musicplayer.service.Playing.drag;
import static com.alrivan.appmusic.musicplayer.service.Playing.level;
import static com.alrivan.appmusic.musicplayer.service.Playing.main;
import static com.alrivan.appmusic.musicplayer.service.Playing.tap;
import static com.alrivan.appmusic.musicplayer.service.Playing.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivan.appmusic.musicplayer.support.PlaylistPlayingView;
import com.musicplayer.mp3music.s10music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.music.loader.PlaylistSongLoader;
import app.music.util.PreferencesHelper;

/** J4: the now-playing screen follows the service and drives it. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    @Test
    public void playerFollowsAndDrivesTheService() throws Exception {
        MusicService service = Playing.start(0);
        assertEquals("Evening Tide", text(R.id.tv_play_song__name));
        assertEquals("0:10", text(R.id.tv_play_song__2));
        assertEquals(1, level(R.id.iv_play_song__play_pause));
        assertNotNull(main.getCurrentBitmap());

        tap(R.id.iv_play_song__next);
        assertEquals("Morning Light", text(R.id.tv_play_song__name));
        tap(R.id.iv_play_song__play_pause);
        assertFalse(service.isPlaying());
        assertEquals(0, level(R.id.iv_play_song__play_pause));
        tap(R.id.iv_play_song__previous);
        assertEquals("Evening Tide", service.getCurrentSong().getNameSong());
        assertEquals("Evening Tide", text(R.id.tv_play_song__name));

        SeekBar seekBar = main.findViewById(R.id.iv_play_song__seekbar);
        seekBar.setProgress(6000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Playing.play(2.5);
        assertEquals("0:08", text(R.id.tv_play_song__1));

        tap(R.id.img_frm_playing__add_favorite);
        long favorites = PreferencesHelper.getFavoritePlaylistId(main);
        assertEquals("Evening Tide", PlaylistSongLoader.loadPlaylistSongs(main, favorites).get(0).getNameSong());
        tap(R.id.img_frm_playing__add_favorite);
        assertTrue(PlaylistSongLoader.loadPlaylistSongs(main, favorites).isEmpty());

        tap(R.id.img_frm_playing__playlist);
        RecyclerView queue = main.findViewById(R.id.rcv_fragment_playing_playlist__songs);
        assertEquals(3, queue.getAdapter().getItemCount());
        tap(queue.findViewHolderForAdapterPosition(2).itemView);
        assertEquals("Paper Boats", text(R.id.tv_play_song__name));
        drag(queue, 0.9f, 0.1f, -100, 0);
        Playing.play(1);
        assertFalse(PlaylistPlayingView.getInstance().isShowing());

        // Paper Boats is the last song: with shuffle on, next plays another one.
        tap(R.id.iv_play_song__random);
        tap(R.id.iv_play_song__next);
        assertTrue(service.isPlaying());
        assertNotEquals("Paper Boats", text(R.id.tv_play_song__name));
    }
}
