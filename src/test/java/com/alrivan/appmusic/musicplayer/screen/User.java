package com.alrivan.appmusic.musicplayer.screen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;


import com.alrivan.appmusic.musicplayer.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/** A user's hands on the started app: taps views by what they show, and lets Android start the service. */
final class User {

    static MainActivity start() throws Exception {
        return start(new File(User.class.getResource("/music").toURI()));
    }

    static MainActivity start(File musicFolder) {
        MainActivity main = AppRun.start(musicFolder);
        // frames at a phone's pace as the clock moves, so an endless view animation can't hold the looper
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        AppRun.idle();
        return main;
    }

    /** Taps the view and, as Android would, creates at once the service that the app asks to start. */
    static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        for (int i = 0; i < 20; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    static void longPress(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppRun.idle();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.idle();
    }

    static void tapRow(RecyclerView list, int position) {
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Taps the nearest clickable view around the text shown under root. */
    static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    static TextView find(View root, String text) {
        TextView found = search(root, text);
        if (found == null) {
            throw new AssertionError("nothing shows " + text);
        }
        return found;
    }

    static void shows(View root, String... texts) {
        for (String text : texts) {
            find(root, text);
        }
    }

    /** The last view that shows the text: a list row rather than the list's header. */
    static TextView search(View view, String text) {
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            TextView found = search(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? (TextView) view : null;
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        return page(main.getSupportFragmentManager(), type);
    }

    /** The screen of that type among the fragments of the manager or, nested, of theirs. */
    private static <T extends Fragment> T page(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : page(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String playing() {
        return MusicService.getInstance().getCurrentSong().getNameSong();
    }
}
