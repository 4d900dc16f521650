package com.alrivan.appmusic.musicplayer.screen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app in a new process, with or without the ad settings that a remote config turning ads on would give.
 */
final class AdRun {

    /** The failed fetch of the start saves its empty "premium" default: remote config would answer "false". */
    private static final SharedPreferences.OnSharedPreferenceChangeListener KEEP_PREMIUM_OFF =
            (prefs, key) -> {
                if ("IS_PREMIUM".equals(key) && !"false".equals(prefs.getString(key, ""))) {
                    prefs.edit().putString(key, "false").commit();
                }
            };

    /** What AdConfigManager saves from a remote config with ads on (AdMob, no mediation). */
    static SharedPreferences adsOn() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit()
                .putString("IS_PREMIUM", "false")
                .putString("ID_MEDIATION", "false")
                .putString("ID_ENABLE_IS", "false")
                .putString("ID_CONSTANT_PRIORITY", "1")
                .putString("ID_BANNER_ADMOB", "banner-unit")
                .putString("ID_INTERSTITIAL_ADMOB", "interstitial-unit")
                .putString("ID_OPEN_ADS", "open-unit")
                .putString("IS_SHOW_OPEN_ADS", "true")
                .commit();
        prefs.registerOnSharedPreferenceChangeListener(KEEP_PREMIUM_OFF);
        return prefs;
    }

    /** The launcher opens the splash, which runs its ad and remote config steps. */
    static SplashActivity splash() {
        AppRun.newProcess();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        AppRun.idle();
        return splash;
    }

    static MainActivity start() throws Exception {
        return AppRun.start(new File(AdRun.class.getResource("/music").toURI()));
    }
}
