/*
 * Drives a MusicService started through Playing. Notification actions, the audio-noisy broadcast,
 * audio focus changes and a media-session request each steer playback, and the repeat mode decides
 * what happens at the queue's end. press fires the matching notification action's PendingIntent
 * and hands the resulting service intent to startCommand. It returns the foreground notification
 * that follows, so each step can check titles and action counts.
 */
package com.alrivan.appmusic.musicplayer.service;

import static com.alrivan.appmusic.musicplayer.service.Playing.level;
import static com.alrivan.appmusic.musicplayer.service.Playing.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.musicplayer.mp3music.s10music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** J11: playing on in the background, and the rules of the queue's end. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the notification's action: MediaButtonReceiver starts the service with the key. */
    private Notification press(MusicService service, String action) throws Exception {
        // The service takes next, previous and stop keys at most once per 500 ms of wall clock.
        Thread.sleep(510);
        for (Notification.Action a : shadowOf(service).getLastForegroundNotification().actions) {
            // Every action whose title equals the label is sent, such as Next, Play/Pause or
            // Close.
            if (a.title.equals(action)) {
                a.actionIntent.send();
            }
        }
        Playing.play(0.1);
        // The intent the PendingIntent started is delivered to the service by hand, with start id
        // 2.
        Playing.service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Playing.play(1);
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void notificationKeysFocusAndSessionDriveThePlayer() throws Exception {
        MusicService service = Playing.start(0);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Evening Tide", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification.actions.length);

        notification = press(service, "Next");
        assertEquals("Morning Light", notification.extras.getString(Notification.EXTRA_TITLE));
        MediaMetadataCompat metadata = new MediaControllerCompat(app, service.getSessionToken()).getMetadata();
        assertEquals("Morning Light", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Ada Lane", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals(2, metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));

        notification = press(service, "Play/Pause");
        assertFalse(service.isPlaying());
        // Once paused, the notification carries four actions instead of three.
        assertEquals(4, notification.actions.length);
        press(service, "Next");
        assertEquals("Paper Boats", service.getCurrentSong().getNameSong());
        assertTrue(service.isPlaying());
        // A position under 2000 ms shows that Next started the new song from its beginning, and
        // playback resumed after the pause.
        assertTrue(service.mediaPlayer.getCurrentPosition() < 2000);

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Playing.play(0.5);
        assertFalse(service.isPlaying());
        assertEquals(0, level(R.id.iv_play_song__play_pause));

        press(service, "Play/Pause");
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the left volume to 0.5, and regaining focus sets it back to 1.
        assertEquals(0.5f, shadowOf(service.mediaPlayer).getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0);

        // A media browser binds; a controller asks for a media id that names no sound of the app.
        assertNotNull(service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // The session's dispatch is reached through the PlayerShadows reflector, with a system
        // caller, and afterwards the service must be playing.
        reflector(PlayerShadows.SessionReflector.class, PlayerShadows.RoutedSession.current).dispatchPlayFromMediaId(
                new MediaSessionManager.RemoteUserInfo("system", 0, 0), "1", null);
        Playing.play(0.5);
        assertTrue(service.isPlaying());

        press(service, "Play/Pause");
        press(service, "Close");
        assertTrue(shadowOf(service).isStoppedBySelf());
        Playing.service.destroy();
        // After destroy, no notification remains under id 999.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999));
    }

    @Test
    public void queueEndStopsUnlessRepeatAll() throws Exception {
        MusicService service = Playing.start(1);
        tap(R.id.iv_play_song__next);
        // Starting at index 1 and tapping next lands on the last song. After 11 s of play, with no
        // repeat set, the player has stopped on that song.
        Playing.play(11);
        assertFalse(service.isPlaying());
        assertEquals("Paper Boats", service.getCurrentSong().getNameSong());
        assertEquals(0, level(R.id.iv_play_song__play_pause));

        // One repeat tap, then play: when the last song ends, playback wraps to Evening Tide and
        // goes on.
        tap(R.id.iv_play_song__repeat);
        tap(R.id.iv_play_song__play_pause);
        Playing.play(11);
        assertTrue(service.isPlaying());
        assertEquals("Evening Tide", service.getCurrentSong().getNameSong());
    }

    @Test
    public void repeatOneReplaysTheSong() throws Exception {
        MusicService service = Playing.start(0);
        tap(R.id.iv_play_song__repeat);
        tap(R.id.iv_play_song__repeat);
        // Two repeat taps bring the button to level 2. After 8 s the same song plays at an earlier
        // position, so it was restarted.
        assertEquals(2, level(R.id.iv_play_song__repeat));
        int position = service.mediaPlayer.getCurrentPosition();
        Playing.play(8);
        assertTrue(service.isPlaying());
        assertEquals("Evening Tide", service.getCurrentSong().getNameSong());
        assertTrue(service.mediaPlayer.getCurrentPosition() < position);
    }

    @Test
    public void aDeletedCurrentSongStopsPlaybackOnTheSongThatTakesItsTurn() throws Exception {
        MusicService service = Playing.start(0);
        // Removing the current song stops playback, and play then starts the next song, Morning
        // Light.
        service.removeFromPlaylist(service.getCurrentSong().getIdSong());
        assertFalse(service.isPlaying());
        tap(R.id.iv_play_song__play_pause);
        assertEquals("Morning Light", service.getCurrentSong().getNameSong());

        // With a one-song queue, removing its only song and playing on must leave the queue empty.
        service.setPlaylist(new ArrayList<>(service.getPlaylist().subList(0, 1)), 0);
        Playing.play(1);
        service.removeFromPlaylist(service.getCurrentSong().getIdSong());
        Playing.play(11);
        assertTrue(service.getPlaylist().isEmpty());
    }
}
