/*
 * Plays the test music through the app and checks that the now-playing screen and the service stay
 * in step both ways. Labels and the play/pause icon follow the service, and the next, previous,
 * play/pause, seek, favourite, queue and shuffle controls change what the service plays. It ends
 * by opening a second MainActivity with the notification's action and checks that the new screen's
 * queue still lists all three songs.
 */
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

import android.content.Intent;
import android.graphics.Canvas;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivan.appmusic.musicplayer.screen.AppRun;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.alrivan.appmusic.musicplayer.support.PlaylistPlayingView;
import com.musicplayer.mp3music.s10music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;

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
        // Level 1 of the play/pause drawable is the playing state; the pause tap below brings it
        // to 0.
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
        // setProgress reports the change as not from the user and does not call the stop-tracking
        // callback, so the test calls that callback itself to send the seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Playing.play(2.5);
        // Progress counts milliseconds: 6000 plus the 2.5 seconds played gives 8500 ms, shown as
        // 0:08.
        assertEquals("0:08", text(R.id.tv_play_song__1));

        tap(R.id.img_frm_playing__add_favorite);
        long favorites = PreferencesHelper.getFavoritePlaylistId(main);
        assertEquals("Evening Tide", PlaylistSongLoader.loadPlaylistSongs(main, favorites).get(0).getNameSong());
        tap(R.id.img_frm_playing__add_favorite);
        // A second tap on the same button takes the song off the favourites playlist again.
        assertTrue(PlaylistSongLoader.loadPlaylistSongs(main, favorites).isEmpty());

        tap(R.id.img_frm_playing__playlist);
        RecyclerView queue = main.findViewById(R.id.rcv_fragment_playing_playlist__songs);
        assertEquals(3, queue.getAdapter().getItemCount());
        tap(queue.findViewHolderForAdapterPosition(2).itemView);
        assertEquals("Paper Boats", text(R.id.tv_play_song__name));
        // the playing row's VU meter draws in the row's highlight colour
        Canvas canvas = new Canvas();
        queue.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.avloadingIndicatorView).draw(canvas);
        // The shadow canvas records the paint of the last rectangle drawn, and that paint must
        // carry the highlight colour.
        assertEquals(main.getColor(R.color.blue_68c3ff), ((ShadowLegacyCanvas) shadowOf(canvas)).getLastDrawnRect().paint.getColor());
        // A leftward drag of 100 px from near the queue's top right corner, followed by a second
        // of play, must close the queue panel.
        drag(queue, 0.9f, 0.1f, -100, 0);
        Playing.play(1);
        assertFalse(PlaylistPlayingView.getInstance().isShowing());

        // Paper Boats is the last song: with shuffle on, next plays another one.
        tap(R.id.iv_play_song__random);
        tap(R.id.iv_play_song__next);
        assertTrue(service.isPlaying());
        assertNotEquals("Paper Boats", text(R.id.tv_play_song__name));

        // The notification opens the player screen anew while the old one still shows the queue.
        tap(R.id.img_frm_playing__playlist);
        // Replacing Playing.main points every later tap and text lookup at the new activity.
        Playing.main = Robolectric.buildActivity(MainActivity.class,
                new Intent(main, MainActivity.class).setAction("open_now_playing_local")).setup().get();
        AppRun.idle();
        // As in Playing.start, the bottom bar is tapped to expand the player in the new activity
        // before its queue button is used.
        tap(R.id.lnl_activity_main__bottom);
        tap(R.id.img_frm_playing__playlist);
        queue = main.findViewById(R.id.rcv_fragment_playing_playlist__songs);
        assertEquals(3, queue.getAdapter().getItemCount());
    }
}
