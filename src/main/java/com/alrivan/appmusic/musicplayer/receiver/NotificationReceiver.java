/*
 * Handles the notification's two broadcast actions. CANCEL_ACTION shows a toast, removes
 * notification 123 and cancels the alarm with request code 100. CONTENT_ACTION opens MainActivity.
 */
package com.alrivan.appmusic.musicplayer.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alrivan.appmusic.musicplayer.alarms.AlarmReceiver;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action must be non-null. Any other action matches neither branch and does nothing.
        if (action.equals("CANCEL_ACTION")) {
            Toast.makeText(context, "Cancel!", Toast.LENGTH_SHORT).show();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(123);
            // The sleep timer's alarm, set by PlayingFragment with request code 100, goes too.
            new AlarmReceiver().cancelAlarm(context, 100);
        } else if (action.equals("CONTENT_ACTION")) {
            Intent i = new Intent(context, MainActivity.class);
            // The flag is needed because the context here belongs to a receiver, not an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
