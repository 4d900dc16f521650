/*
 * Starts playback, sets a ten-minute sleep timer through the player's settings dialog, and checks
 * both ways the timer can end. When the alarm fires, playback pauses and the timer notification is
 * removed. When the notification's first action is used, the notification and the alarm are
 * removed while the song keeps playing.
 */
package com.alrivan.appmusic.musicplayer.service;

import static com.alrivan.appmusic.musicplayer.service.Playing.level;
import static com.alrivan.appmusic.musicplayer.service.Playing.main;
import static com.alrivan.appmusic.musicplayer.service.Playing.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.musicplayer.mp3music.s10music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** J9: the sleep timer chosen on the player. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private MusicService service;
    private ShadowAlarmManager alarms;
    private Notification timer;

    /** Ten minutes chosen in the timer dialog. */
    @Before
    public void setTimer() throws Exception {
        service = Playing.start(0);
        tap(R.id.img_frm_playing__img_setting);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        ((Spinner) dialog.getView().findViewById(R.id.spn_time_sleep)).setSelection(1);
        tap(dialog.getView().findViewById(R.id.txv_sleep_timer_popup_start));
        alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Id 123 is the notification the timer posts, and both tests read it.
        timer = notifications().getNotification(123);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void alarmStopsPlaybackAndTakesTheNotification() {
        assertTrue(timer.extras.getString(Notification.EXTRA_TITLE).endsWith("Sleep timer"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Integer division truncates, so a trigger even 1 ms under ten minutes away counts as 9;
        // hence either value is accepted.
        long minutes = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue(minutes == 9 || minutes == 10);
        alarms.fireAlarm(alarm);
        // Half a second on the main looper lets the app handle the alarm before the checks.
        Playing.play(0.5);
        assertFalse(service.isPlaying());
        assertEquals(0, level(R.id.iv_play_song__play_pause));
        assertNull(notifications().getNotification(123));
    }

    @Test
    public void cancelTakesTheNotificationAndTheAlarm() throws Exception {
        // Sends the PendingIntent of the notification's first action, the cancel button.
        timer.actions[0].actionIntent.send();
        Playing.play(0.5);
        assertNull(notifications().getNotification(123));
        assertNull(alarms.peekNextScheduledAlarm());
        // Cancelling the timer must not stop the song.
        assertTrue(service.isPlaying());
    }
}
