/*
 * Installs MultiDex in attachBaseContext, right after the base context is set, so secondary dex
 * files are loaded at application start.
 */
package com.alrivan.appmusic.musicplayer.screen;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
