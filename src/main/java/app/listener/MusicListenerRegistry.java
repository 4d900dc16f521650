/*
 * Keeps one process-wide static list of song listeners and passes song deletion, start and
 * completion events to each registered listener, in the order they were added. Registrations last
 * until they are removed or cleared. Adding a listener that is already present has no effect.
 */
package app.listener;

import app.callback.SongActionListener;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import java.util.ArrayList;
import java.util.Iterator;

public class MusicListenerRegistry {
    private static ArrayList<SongActionListener> listeners = new ArrayList<>();

    public static void addListener(SongActionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(SongActionListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static void clearListeners() {
        listeners.clear();
    }

    public static void notifySongDeleted(SongsMusicStruct song) {
        // Listeners must not add or remove registrations while being notified, because this list
        // iterator fails fast with ConcurrentModificationException.
        Iterator<SongActionListener> it = listeners.iterator();
        while (it.hasNext()) {
            it.next().onSongDeleted(song);
        }
    }

    /**
     * Returns the live list rather than a copy, so any change made through it affects later
     * notifications.
     */
    public static ArrayList<SongActionListener> getListeners() {
        return listeners;
    }

    public static void notifySongCompleted(SongsMusicStruct song) {
        Iterator<SongActionListener> it = listeners.iterator();
        while (it.hasNext()) {
            it.next().onSongCompleted(song);
        }
    }

    public static void notifySongStarted(SongsMusicStruct song) {
        Iterator<SongActionListener> it = listeners.iterator();
        while (it.hasNext()) {
            it.next().onSongStarted(song);
        }
    }
}
