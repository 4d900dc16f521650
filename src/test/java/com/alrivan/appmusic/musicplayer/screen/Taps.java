package com.alrivan.appmusic.musicplayer.screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listener.MusicListenerRegistry;
import app.music.util.ClickThrottle;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** A user's start and taps, in an app whose statics no earlier test of this JVM has left behind. */
final class Taps {

    static MainActivity start(File musicFolder) {
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", -500L);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        MusicListenerRegistry.clearListeners();
        return AppRun.start(musicFolder);
    }

    static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        AppRun.idle();
    }

    /** Whether some text view under root, on any page, shows exactly this text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        for (int i = root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() - 1 : -1; i >= 0; i--) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
