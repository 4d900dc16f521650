package com.alrivan.appmusic.musicplayer.alarms;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrivan.appmusic.musicplayer.service.MusicService;

import java.util.Calendar;

/**
 * Sleep timer: setAlarm schedules this receiver, which stops the music when the time comes and
 * takes down the timer notification (id 123) that PlayingFragment posted.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MusicService service = MusicService.getInstance();
        if (service != null && service.isPlaying()) {
            // play() toggles: while playing it pauses, updating the session and the notification
            // as the pause button does.
            service.play();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(123);
    }

    /**
     * A new alarm with the same requestCode replaces the previous one.
     */
    public void setAlarm(Context context, Calendar when, int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
    }

    public void cancelAlarm(Context context, int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }
}
