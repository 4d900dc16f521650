package com.alrivan.appmusic.musicplayer.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivan.appmusic.musicplayer.screen.AppRun;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.musicplayer.mp3music.s10music.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;


/**
 * A song playing as a user gets it: the app started over the test music (Evening Tide, Morning
 * Light, Paper Boats in the Tracks tab), a tap on a row, and the service the app started built
 * as Android would, on a phone with audio effects. The player panel is expanded.
 */
final class Playing {
    static MainActivity main;
    static ServiceController<MusicService> service;

    static MusicService start(int row) throws Exception {
        PlayerShadows.addEffects();
        main = AppRun.start(new File(Playing.class.getResource("/music").toURI()));
        RecyclerView songs = main.findViewById(R.id.rcv_fragment_songs__songs);
        tap(songs.findViewHolderForAdapterPosition(row + 1).itemView.findViewById(R.id.lnl_item_song__parent));
        service = Robolectric.buildService(MusicService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        AppRun.idle();
        tap(R.id.lnl_activity_main__bottom);
        return service.get();
    }

    static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(int id) {
        tap(main.findViewById(id));
    }

    static String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static int level(int id) {
        return ((ImageView) main.findViewById(id)).getDrawable().getLevel();
    }

    /** A finger put down at (x, y) of the view's size, moved by dx, dy pixels and lifted. */
    static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        x *= view.getWidth();
        y *= view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Plays on for the given seconds. */
    static void play(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }
}
