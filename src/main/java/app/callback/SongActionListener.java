package app.callback;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

/**
 * Song events fanned out by MusicListenerRegistry and MusicService. onSongRemoved is sent when a
 * track starts from the beginning, onSongQueued when a track completes, onSongChanged when a song
 * was deleted from the device.
 */
public interface SongActionListener {
    void onSongStopped(SongsMusicStruct song);

    void onSongPaused(SongsMusicStruct song);

    void onSongPlaying(SongsMusicStruct song);

    void onSongPrevious(SongsMusicStruct song);

    void onSongChanged(SongsMusicStruct song);

    void onSongQueued(SongsMusicStruct song);

    void onSongRemoved(SongsMusicStruct song);
}
