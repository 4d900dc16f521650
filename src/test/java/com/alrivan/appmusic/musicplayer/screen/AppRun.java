package com.alrivan.appmusic.musicplayer.screen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app as Android would from its launcher, over a music folder: the MediaStore stand-in
 * indexes the folder, Robolectric's media player learns each file, the launcher intent opens the
 * splash, storage access is granted as a user tapping Allow would, and MainActivity comes up.
 */
public final class AppRun {

    public static MediaProvider provider;

    public static MainActivity start(File musicFolder) {
        Application app = RuntimeEnvironment.getApplication();
        provider = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        provider.setMusicFolder(musicFolder);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (c.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                        new ShadowMediaPlayer.MediaInfo((int) c.getLong(1), 0));
            }
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        // The user allows storage access on the screen the app opened, and comes back.
        Intent asked = shadowOf(main.get()).getNextStartedActivity();
        if (asked != null) {
            shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            shadowOf(main.get()).receiveResult(asked, Activity.RESULT_CANCELED, null);
            idle();
        }
        return main.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
