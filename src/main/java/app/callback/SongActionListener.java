package app.callback;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

/**
 * Song events fanned out by MusicListenerRegistry and MusicService. onSongStarted is sent when a
 * track starts from the beginning, onSongCompleted when a track completes, onSongDeleted when a
 * song was deleted from the device.
 */
public interface SongActionListener {
    void onSongStopped(SongsMusicStruct song);

    void onSongPaused(SongsMusicStruct song);

    void onSongPlaying(SongsMusicStruct song);

    void onSongPrevious(SongsMusicStruct song);

    void onSongDeleted(SongsMusicStruct song);

    void onSongCompleted(SongsMusicStruct song);

    void onSongStarted(SongsMusicStruct song);
}
