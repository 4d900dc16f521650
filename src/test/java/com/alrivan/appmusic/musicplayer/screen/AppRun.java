package com.alrivan.appmusic.musicplayer.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import app.ads.AppOpenAdManager;
import app.ads.InterstitialAds;
import app.ads.StartAppAds;
import app.listener.MusicListenerRegistry;
import app.listener.NavigationState;
import app.music.util.ClickThrottle;

import com.alrivan.appmusic.musicplayer.provider.PlayHistoryStore;
import com.alrivan.appmusic.musicplayer.provider.RecentSongsStore;
import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.alrivan.appmusic.musicplayer.support.PlaylistPlayingView;
import com.android.providers.media.MediaProvider;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app as Android would from its launcher, over a music folder: the MediaStore stand-in
 * indexes the folder, Robolectric's media player learns each file, the launcher intent opens the
 * splash, storage access is granted as a user tapping Allow would, and MainActivity comes up.
 */
public final class AppRun {

    public static MediaProvider provider;
    /** The main screen's lifecycle, as Android drives it. */
    public static ActivityController<MainActivity> mainScreen;

    public static MainActivity start(File musicFolder) {
        MainActivity main = launch(musicFolder);
        Intent asked = accessAsked(main);
        if (asked != null) {
            allowStorageAccess(main, asked);
        }
        return main;
    }

    /** From the launcher to MainActivity, which has asked for storage access. */
    static MainActivity launch(File musicFolder) {
        newProcess();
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
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainScreen.get();
    }

    /** The all-files access screen the app last opened, if any; the screens it asked for are dealt with. */
    static Intent accessAsked(MainActivity main) {
        Intent asked = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(i.getAction())) {
                asked = i;
            }
        }
        return asked;
    }

    /** The user allows storage access on the screen the app opened, and comes back. */
    static void allowStorageAccess(MainActivity main, Intent asked) {
        allStorageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
        idle();
    }

    /**
     * Robolectric keeps the app's statics from one test to the next in a JVM: they go back to
     * what a new process of the app starts with.
     */
    public static void newProcess() {
        // a phone with its primary storage, where the app does not hold all-files access yet
        ShadowEnvironment.addExternalDir("storage");
        allStorageAccess(AppOpsManager.MODE_DEFAULT);
        ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicService.class, "instance", null);
        ReflectionHelpers.setStaticField(PlaylistPlayingView.class, "currentView", null);
        ReflectionHelpers.setStaticField(RecentSongsStore.class, "instance", null);
        ReflectionHelpers.setStaticField(PlayHistoryStore.class, "instance", null);
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", -500L);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        MusicListenerRegistry.clearListeners();
        NavigationState.currentTag = "FRG_CONTENT";
        NavigationState.initialized = NavigationState.playerPrepared = NavigationState.playbackStarted = false;
        NavigationState.isShuffle = NavigationState.isRepeatOne = NavigationState.isRepeatAll = false;
        ReflectionHelpers.setStaticField(InterstitialAds.class, "interstitialAd", null);
        ReflectionHelpers.setStaticField(InterstitialAds.class, "current_action", null);
        InterstitialAds.listener = null;
        ReflectionHelpers.setStaticField(AppOpenAdManager.class, "cachedAd", null);
        ReflectionHelpers.setStaticField(AppOpenAdManager.class, "homeAd", null);
        AppOpenAdManager.homeAdLoading = AppOpenAdManager.splashAdDone = false;
        StartAppAds.adShown = false;
    }

    /** What the all-files access switch in the phone's settings is set to for the app. */
    private static void allStorageAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
