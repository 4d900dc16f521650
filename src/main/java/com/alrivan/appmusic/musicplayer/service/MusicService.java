/*
 * Runs music playback as a media browser service that owns one MediaPlayer, a media session and a
 * foreground notification. A playlist and index are set through setPlaylist; play() then acts as a
 * toggle that either pauses or loads and starts the song at playlistIndex through startPlayback.
 * Next, previous, repeat and shuffle move playlistIndex and call play() again. Session callbacks,
 * media buttons, audio focus changes and the noisy-audio broadcast all route into the same play,
 * pause and stop methods. playerState is the shared record of where the player is: most
 * transitions stop and reset the player to STOPPED before play(), so that startPlayback loads a
 * new data source. Equalizer, bass boost and virtualizer effects are attached to the player's
 * audio session in onCreate and kept in step with an EqualizerModel.
 */
package com.alrivan.appmusic.musicplayer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import app.media.art.AlbumArtTask;
import app.media.art.EmbeddedArtTask;
import app.media.art.ResourceBitmapTask;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.listener.NavigationState;
import app.music.util.AudioUtils;
import app.music.util.PreferencesHelper;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.EqualizerModel;
import com.alrivan.appmusic.musicplayer.models.EqualizerSelect;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.provider.PlayHistoryStore;
import com.alrivan.appmusic.musicplayer.provider.RecentSongsStore;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Other screens reach this service through the static instance. They drive playback with
 * setPlaylist, play, playNext, playPrevious, stopPlayback and removeFromPlaylist, and adjust sound
 * through the effect setters.
 */
public class MusicService extends MediaBrowserServiceCompat
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no service is
     * running.
     */
    private static MusicService instance;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    public MediaPlayer mediaPlayer;
    /**
     * playerState holds one of the PlayerState constants; playlistIndex is the position in
     * playlist of the song being loaded or played.
     */
    private int playerState = PlayerState.IDLE, playlistIndex = 0;
    private Equalizer equalizer;
    private Virtualizer virtualizer;
    private BassBoost bassBoost;
    private EqualizerModel equalizerModel;
    private AudioFocusListener audioFocusListener;
    /**
     * resumeOnFocusGain is set only on a transient focus loss while playing, and is consumed by
     * the next focus gain.
     */
    private boolean isPaused, resumeOnFocusGain;
    /**
     * Time in milliseconds of the last media button event accepted by the 500 ms window in
     * onMediaButtonEvent.
     */
    private long lastMediaButtonTime = 0;
    /**
     * Last loaded art bitmap, shared by the metadata and art callbacks. updateMetadata only loads
     * the default image when this is still null.
     */
    private Bitmap albumArt = null;
    private MediaSessionCompat mediaSession;
    private ArrayList<SongsMusicStruct> playlist;
    /**
     * True while the volume is halved for a duckable focus loss, so that a later gain or art
     * callback knows to restore full volume.
     */
    private boolean volumeDucked = false;
    private SongsMusicStruct currentSong;
    private RecentSongsStore recentSongsStore;
    private PlayHistoryStore playHistory;

    public static MusicService getInstance() {
        return instance;
    }

    /**
     * Registered in onCreate for the becoming-noisy broadcast and unregistered in onDestroy.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Becoming noisy, such as headphones being unplugged, pauses playback as the
            // play/pause toggle does.
            if (isPlaying()) {
                play();
            }
        }
    };

    /**
     * Transport controls from the session are mapped onto this service's toggle-style play() and
     * its track methods.
     */
    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Next, previous and stop keys are acted on here only when more than 500 ms have
            // passed since the last accepted event, so a repeated press within that window does
            // not skip twice.
            final long now = System.currentTimeMillis();
            if (now - lastMediaButtonTime > 500L) {
                lastMediaButtonTime = now;

                KeyEvent ke = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (ke.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {

                    playNext();
                } else if (ke.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    playPrevious();
                } else if (ke.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
                    // Stop resets the player and then ends the service, which leads to onDestroy
                    // releasing the player, session and effects.
                    stopPlayback();
                    stopSelf();
                }

            }

            // Every event, including those inside the 500 ms window, still goes to the base
            // handling.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPause() {
            super.onPause();
            // play() toggles; when playing it pauses, and when nothing is playing it starts the
            // current song.
            play();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // Playback starts only when the system grants audio focus; a refusal leaves the player
            // as it is.
            if (!requestAudioFocus()) {
                return;
            }

            play();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            AssetFileDescriptor afd = null;
            try {

                // The media id must be the decimal id of a raw resource; parsing or lookup
                // failures land in the catch below.
                afd = getResources().openRawResourceFd(Integer.valueOf(mediaId));
                if (afd == null) {
                    return;
                }
                // setDataSource throws IllegalStateException when the player is not idle; in that
                // case the player is replaced by a new one and the source is set again.
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } catch (IllegalStateException e) {
                    mediaPlayer.release();
                    initMediaPlayer();
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }

                // The descriptor is closed after setDataSource has taken its file descriptor,
                // offset and length.
                afd.close();
            } catch (IOException | Resources.NotFoundException | NumberFormatException ex) {
                // an id that names no raw resource plays nothing
                return;
            }

            try {

                // Prepares synchronously and does not start playback; playerState is not changed
                // by this path.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPrepareFromMediaId(String mediaId, Bundle extras) {
            super.onPrepareFromMediaId(mediaId, extras);

        }

        @Override
        public void onSeekTo(long position) {
            super.onSeekTo(position);


        }
    };

    String proChannelId = "samsung_id_pro";
    String proAppTitle = "SamSung Music App Pro";

    /**
     * On Android O and later, notifications need a channel, so one is created with low importance
     * and the builder is bound to its id. Older versions use a builder without a channel.
     */
    private void initNotificationChannel() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "CHANNEL_2_ID";
            String CHANNEL_NAME = "Channel 2";

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("This is channel 2");
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }


    }

    /**
     * The partial wake lock keeps the CPU running while audio plays with the screen off; volume
     * starts at full on both channels.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setVolume(1, 1);
    }

    /**
     * The session handles media buttons and transport controls through sessionCallback. Its token
     * is published with setSessionToken so browser clients accepted by onGetRoot can connect to
     * it.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mediaSession = new MediaSessionCompat(getApplicationContext(), "Tag", mediaButtonReceiver, null);

        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        // Media button broadcasts go to MediaButtonReceiver, which hands them back to this service
        // and on to onStartCommand.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
        mediaSession.setMediaButtonReceiver(pendingIntent);

        setSessionToken(mediaSession.getSessionToken());
    }

    /**
     * Publishes title, artist, track position and art for the song at playlistIndex to the media
     * session. playlist must be non-null and playlistIndex in range, because title and artist are
     * read before the null check below.
     */
    private void updateMetadata() {
        final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

        if (albumArt == null) {
            // With no art cached, the default background image is decoded at 300 by 300 on a
            // background task, and the callback puts it into the same builder.
            ResourceBitmapTask resourceBitmapTask = new ResourceBitmapTask(getResources(), R.drawable.background_app, 300, 300, new ResourceBitmapTask.ResourceBitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        albumArt = bitmap;
                    }

                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, albumArt);
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, albumArt);
                }
            });
            resourceBitmapTask.execute();

        } else {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, albumArt);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, albumArt);
        }
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playlist.get(playlistIndex).getNameSong());


        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playlist.get(playlistIndex).getNameArtist());
        if (playlist != null) {
            // Track numbers are 1-based: playlistIndex 2 in a list of 5 is published as track 3 of
            // 5.
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, playlistIndex + 1);
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, playlist.size());
        }

        mediaSession.setMetadata(metadataBuilder.build());
    }

    private void registerNoisyReceiver() {
        // register "my" becoming noisy broadcast handler
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    /**
     * These anonymous listeners are the ones attached to the player; the service's own onPrepared
     * and onCompletion methods are not the ones set here.
     */
    private void setPlayerListeners() {
        // Set the player's listeners
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                NavigationState.playerPrepared = true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After a song ends on its own, playerState is still PLAYING, so this check passes
                // for a natural completion.
                if (isPlaying()) {
                    MusicListenerRegistry.notifySongCompleted(playlist.get(playlistIndex));
                    if (NavigationState.isRepeatOne) {
                        // For repeat-one, the player is reset to STOPPED so that play() reloads
                        // and restarts the same index instead of trying to pause.
                        if (playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            playerState = PlayerState.STOPPED;
                        }
                        play();
                    } else {
                        // Without repeat-one, playNextTrack advances, wraps or stops according to
                        // the shuffle and repeat-all flags.
                        playNextTrack();
                    }
                }
            }
        });

    }

    // PlayerState.PLAYING shows the pause action, any other state the play and close actions
    private void showNotification(final int state) {
        // Art and the notification are built on the callback of an async task. The song path is
        // taken when the task starts, but the title, artist and album are read from playlistIndex
        // when the callback runs.
        new EmbeddedArtTask(new EmbeddedArtTask.ArtCallback() {
            @Override
            public void onArtLoaded(byte[] artData) {
                Bitmap art = null;
                if (artData != null) {
                    // Đường dẫn này trả về byte[], giải mã tại đây
                    art = BitmapFactory.decodeByteArray(artData, 0, artData.length);
                } else {
                    // Fallback nếu không có ảnh nhúng
                    art = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_512, null);
                }

                // Tapping the notification brings MainActivity to the front, reusing it if it is
                // on top, with an action telling it to open the now-playing screen.
                Intent resultIntent = new Intent(MusicService.this, MainActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.setAction("open_now_playing_local");
                PendingIntent pending = PendingIntent.getActivity(MusicService.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                //Khởi tạo notificationBuilder
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.ic_launcher_512)
                        .setTicker(getResources().getString(R.string.app_name))
                        .setAutoCancel(false)
                        .setColor(getResources().getColor(R.color.blue_4E98FB))
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setContentTitle(playlist.get(playlistIndex).getNameSong())
                        .setContentText(playlist.get(playlistIndex).getNameArtist())
                        .setSubText(playlist.get(playlistIndex).getAlbum())
                        .setContentIntent(pending)
                        .setLargeIcon(art)
                        .setOngoing(true);

                // The builder is reused, so the previous post's actions are dropped first.
                notificationBuilder.clearActions();
                if (state == PlayerState.PLAYING) {
                    notificationBuilder.addAction(R.drawable.icon_back_song_1, "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(MusicService.this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)).addAction(R.drawable.icon_pause_button, "Play/Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(MusicService.this, PlaybackStateCompat.ACTION_PLAY_PAUSE)).addAction(R.drawable.icon_next_song_1, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(MusicService.this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
                } else {

                    // On devices whose manufacturer string contains the checked name, the Previous
                    // action is left out of the paused notification. For the same check below, the
                    // media style with its compact view is also not applied.
                    String manufacturer = android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault());
                    if (!manufacturer.contains("huawei")) {
                        notificationBuilder.addAction(R.drawable.icon_back_song_1, "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(MusicService.this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
                    }
                    notificationBuilder.addAction(R.drawable.icon_play_button, "Play/Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(MusicService.this, PlaybackStateCompat.ACTION_PLAY_PAUSE)).addAction(R.drawable.icon_next_song_1, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(MusicService.this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)).addAction(R.drawable.icon_delete, "Close", MediaButtonReceiver.buildMediaButtonPendingIntent(MusicService.this, PlaybackStateCompat.ACTION_STOP));
                }
                String manufacturer = android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault());
                if (!manufacturer.contains("huawei")) {
                    // The compact view shows the first three actions: Previous, Pause and Next
                    // while playing, and Previous, Play and Next otherwise, with Close only in the
                    // expanded view.
                    notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2).setMediaSession(mediaSession.getSessionToken()));

                }
                // Id 999 is posted as the foreground notification each time; onDestroy cancels the
                // same id.
                startForeground(999, notificationBuilder.build());

            }

        }).execute(playlist.get(playlistIndex).getSongpath());
    }


    /**
     * Each effect is released and set to null, so a second call finds nothing to release.
     */
    private void releaseEffects() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
    }

    /**
     * A playing state advertises pause and a play/pause toggle, while any other state advertises
     * play and the toggle. Position is reported as unknown, with a speed of 0.
     */
    private void setPlaybackState(final int state) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(state == PlaybackStateCompat.STATE_PLAYING
                ? PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
                : PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);

        stateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Creates the focus listener that requestAudioFocus and onDestroy later use, and asks for
     * long-term focus on the music stream without checking the result.
     */
    private void setupAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener();
        if (am != null) {
            am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Returns true only when focus is granted; with no AudioManager the result stays 0, which is
     * not the granted code, so it returns false. setupAudioFocus must have run first, so the
     * listener is not null.
     */
    public boolean requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = 0;
        if (am != null) {
            result = am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int state) {

            switch (state) {

                // A gain first undoes any ducking, then resumes only if a transient loss paused
                // the player.
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (volumeDucked) {
                        volumeDucked = false;
                        mediaPlayer.setVolume(1, 1);
                    }

                    if (!isPlaying() && resumeOnFocusGain) {

                        resumeOnFocusGain = false;
                        // The resume steps match the start branch of play(): start the player,
                        // report the playing state, activate the session, show the playing
                        // notification and then load art.
                        startPlayback();

                        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                        mediaSession.setActive(true);
                        showNotification(PlayerState.PLAYING);
                        // The index is checked against the size here before the album URI is read.
                        // If there is no URI, the default image is used.
                        if (playlist != null && playlist.size() > playlistIndex && playlist.get(playlistIndex).getUriAvataAlbum() != null && !playlist.get(playlistIndex).getUriAvataAlbum().equals("")) {
                            AlbumArtTask albumArtTask = new AlbumArtTask(MusicService.this, playlist.get(playlistIndex).getIdAbum(), 300, 300, new AlbumArtTask.BitmapCallback() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        albumArt = bitmap;
                                        updateMetadata();
                                        // Volume is restored again once the art has loaded, in
                                        // case a duck arrived while the art was loading.
                                        if (volumeDucked) {
                                            volumeDucked = false;
                                            mediaPlayer.setVolume(1, 1);
                                        }
                                    } else {
                                        ResourceBitmapTask resourceBitmapTask = new ResourceBitmapTask(getResources(), R.drawable.background_app, 300, 300, new ResourceBitmapTask.ResourceBitmapCallback() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap) {
                                                if (bitmap != null) {
                                                    albumArt = bitmap;
                                                }
                                                updateMetadata();
                                                if (volumeDucked) {
                                                    volumeDucked = false;
                                                    mediaPlayer.setVolume(1, 1);
                                                }
                                            }
                                        });
                                        resourceBitmapTask.execute();

                                    }

                                }
                            });
                            albumArtTask.execute();

                        } else {
                            ResourceBitmapTask resourceBitmapTask = new ResourceBitmapTask(getResources(), R.drawable.background_app, 300, 300, new ResourceBitmapTask.ResourceBitmapCallback() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        albumArt = bitmap;
                                    }
                                    updateMetadata();
                                    if (volumeDucked) {
                                        volumeDucked = false;
                                        mediaPlayer.setVolume(1, 1);
                                    }

                                }
                            });
                            resourceBitmapTask.execute();


                        }
                    }
                    break;


                // A permanent loss pauses without setting resumeOnFocusGain, so a later gain does
                // not restart playback.
                case AudioManager.AUDIOFOCUS_LOSS:

                    if (!isPlaying()) {
                        return;
                    }
                    pause();
                    setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    showNotification(PlayerState.PAUSED);

                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (!isPlaying()) {
                        return;
                    }

                    // The flag is set before pausing so that the next AUDIOFOCUS_GAIN restarts
                    // playback.
                    resumeOnFocusGain = true;
                    pause();
                    setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    showNotification(PlayerState.PAUSED);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:


                    // The player keeps running during a duck; only the volume changes.
                    volumeDucked = true;
                    // Half volume on both channels until focus is gained again.
                    mediaPlayer.setVolume(.5f, .5f);
                    break;
            }
        }
    }

    public void playNext() {

        playNextTrack();

    }

    /**
     * Toggles playback. An empty or null playlist does nothing; a playing player is paused;
     * otherwise startPlayback resumes from PAUSED or loads the song at playlistIndex from IDLE or
     * STOPPED. In both cases the session state and notification are updated.
     */
    public void play() {
        if (playlist == null || playlist.size() <= 0) {
            return;
        }
        if (isPlaying()) {
            isPaused = false;
            pause();
            setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            showNotification(PlayerState.PAUSED);
        } else {
            isPaused = true;
            startPlayback();
            setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            mediaSession.setActive(true);
            showNotification(PlayerState.PLAYING);

            // Album art is looked up by album id only when the song has a non-empty album URI. If
            // the lookup returns null, or there is no URI, the default image is decoded instead,
            // and updateMetadata publishes whichever bitmap is stored.
            if (playlist.get(playlistIndex).getUriAvataAlbum() != null && !playlist.get(playlistIndex).getUriAvataAlbum().equals("")) {
                AlbumArtTask albumArtTask = new AlbumArtTask(MusicService.this, playlist.get(playlistIndex).getIdAbum(), 300, 300, new AlbumArtTask.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            albumArt = bitmap;
                            updateMetadata();
                        } else {
                            ResourceBitmapTask resourceBitmapTask = new ResourceBitmapTask(getResources(), R.drawable.background_app, 300, 300, new ResourceBitmapTask.ResourceBitmapCallback() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        albumArt = bitmap;
                                    }
                                    updateMetadata();
                                }
                            });
                            resourceBitmapTask.execute();

                        }
                    }
                });
                albumArtTask.execute();
            } else {
                ResourceBitmapTask resourceBitmapTask = new ResourceBitmapTask(getResources(), R.drawable.background_app, 300, 300, new ResourceBitmapTask.ResourceBitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            albumArt = bitmap;
                        }
                        updateMetadata();
                    }
                });
                resourceBitmapTask.execute();
            }
        }
    }


    public void playPrevious() {

        playPreviousTrack();

    }


    /**
     * Does nothing unless bass boost exists and is enabled. The value is scaled by 25, so 40
     * becomes 1000, the top of the bass boost strength range. The model is updated before the
     * effect, so it keeps the new strength even if the effect call throws.
     */
    public void setBassStrength(int value) {
        if (bassBoost != null && bassBoost.getEnabled()) {
            short strength = (short) (value * 25f);

            try {
                equalizerModel.setBassStrength(strength);
                bassBoost.setStrength(strength);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the equalizer is missing or disabled. In both branches, the model records
     * the select's values, name and preset number, where -1 marks custom levels.
     */
    public void applyEqualizerPreset(EqualizerSelect equalizerSelect, int preset) {
        if (equalizer != null && equalizer.getEnabled()) {
            // A preset of -1 means custom levels. Bands 0 to 4 take values from equalizerSelect,
            // which must hold at least 5 entries; an equalizer with fewer bands takes only its own.
            if (preset == -1) {

                for (int i = 0; i < Math.min(5, equalizer.getNumberOfBands()); i++) {
                    equalizer.setBandLevel((short) i, (short) equalizerSelect.getValue()[i]);
                    equalizerModel.setSeekbarpos(equalizerSelect.getValue());

                }
            } else {
                // The preset number is passed straight to the equalizer, so it must be within the
                // equalizer's own preset count.
                equalizer.usePreset((short) preset);
                for (int i = 0; i < 5; i++) {
                    equalizerModel.setSeekbarpos(equalizerSelect.getValue());

                }

            }
            equalizerModel.setNameEqualizerModel(equalizerSelect.getName());
            equalizerModel.setPresetPos(preset);


        }
    }

    /**
     * Returns early when there is no virtualizer or it cannot set strength. Otherwise it enables
     * the virtualizer if needed and scales progress by 25, so 40 becomes 1000.
     */
    public void setVirtualizerStrength(int progress) {
        try {
            if (virtualizer == null || !AudioUtils.isVirtualizerStrengthSupported(virtualizer)) {
                return;
            }
            if (!virtualizer.getEnabled()) {
                virtualizer.setEnabled(true);
            }

            // The value is stored in the model through setVirtualizerStrength before it is applied
            // to the virtualizer.
            short strength = (short) (progress * 25f);

            try {
                equalizerModel.setVirtualizerStrength(strength);

                virtualizer.setStrength(strength);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }


    }

    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public EqualizerModel getEqualizerModel() {
        return equalizerModel;
    }

    public SongsMusicStruct getCurrentSong() {
        return currentSong;
    }

    public Virtualizer getVirtualizer() {
        return virtualizer;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public ArrayList<SongsMusicStruct> getPlaylist() {
        return playlist;
    }

    /**
     * Only PLAYING counts; PAUSED, STOPPED and IDLE all report false.
     */
    public boolean isPlaying() {
        return playerState == PlayerState.PLAYING;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Only this app's own package gets a root; any other caller receives null, which refuses
        // its connection.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }

        return null;
    }

    /**
     * Advances to the next song and plays it. How the end of the list is treated depends on
     * whether the player is playing, as the comments below trace. With a null or empty playlist,
     * only the paused notification is shown.
     */
    public void playNextTrack() {
        if (isPlaying()) {
            if (playlist != null &&playlist.size() > 0) {

                // This branch runs only while playing, so the player is always stopped and reset
                // to STOPPED here, which lets play() load the new index.
                if (playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    playerState = PlayerState.STOPPED;
                }

                // At the last index playback stops unless repeatAll is set, in which case it wraps
                // to 0. With 3 songs, index 2 goes to 0 or stops. Shuffle picks any other song.
                if (NavigationState.isShuffle) {
                    playlistIndex = shuffledIndex();
                } else if (playlistIndex >= playlist.size() - 1) {

                    if (!NavigationState.isRepeatAll) {
                        // At the end without repeat-all, the index stays on the last song and the
                        // player is reset to STOPPED.
                        showNotification(PlayerState.PAUSED);
                        stopPlayback();
                        return;
                    }
                    playlistIndex = 0;
                } else {
                    playlistIndex++;
                }

                play();
                return;
            }
        } else {
            // When not playing, the index always wraps, whatever repeatAll says. With 3 songs,
            // index 2 becomes 0. A paused track is dropped so play() loads the new one.
            if (playlist != null && playlist.size() > 0) {
                if (playerState == PlayerState.PAUSED) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    playerState = PlayerState.STOPPED;
                }
                if (NavigationState.isShuffle) {
                    playlistIndex = shuffledIndex();
                } else if (playlistIndex >= playlist.size() - 1) {
                    playlistIndex = 0;
                } else {
                    playlistIndex++;

                }

                play();
                return;
            }
        }
        showNotification(PlayerState.PAUSED);
    }

    /**
     * Picks a random index other than the current one. With 4 songs and index 1, nextInt(3) gives
     * 0, 1 or 2, and values at or above 1 shift up, giving 0, 2 or 3. With fewer than 2 songs it
     * returns 0.
     */
    private int shuffledIndex() {
        if (playlist.size() < 2) {
            return 0;
        }
        int index = new Random().nextInt(playlist.size() - 1);
        return index >= playlistIndex ? index + 1 : index;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The browser offers no browsable items; clients only use the session.
        result.sendResult(null);
    }


    /**
     * Pauses only from PLAYING and tells each registered listener which song was paused; in any
     * other state it does nothing.
     */
    public void pause() {
        // Always pause the main player
        if (playerState == PlayerState.PLAYING) {
            mediaPlayer.pause();
            playerState = PlayerState.PAUSED;

            List<SongActionListener> songListeners = MusicListenerRegistry.getListeners();
            for (SongActionListener listener : songListeners) {
                listener.onSongPaused(playlist.get(playlistIndex));
            }

        }
    }

    /**
     * Drops a song deleted from the device from the queue; the songs around it keep their turn.
     * If it is the current song, playback stops on the song that takes its place.
     */
    public void removeFromPlaylist(long songId) {
        // Walks backwards so removing an entry does not shift entries not yet visited. With [A, B,
        // C, D] at index 2 on C, removing A lowers the index to 1, which still points at C.
        // playlist must not be null.
        for (int i = playlist.size() - 1; i >= 0; i--) {
            if (playlist.get(i).getIdSong() == songId) {
                playlist.remove(i);
                if (i < playlistIndex) {
                    playlistIndex--;
                } else if (i == playlistIndex) {
                    // The index is clamped into the shortened list. Removing D at index 3 of 4
                    // leaves index 2; emptying the list leaves 0.
                    playlistIndex = Math.max(0, Math.min(playlistIndex, playlist.size() - 1));
                    stopPlayback();
                }
            }
        }
    }

    /**
     * Replaces the queue with a new list holding the given songs and starts the song at
     * trackindex, which must be within the list. A null or empty list still stops the current song
     * but keeps the old queue.
     */
    public void setPlaylist(ArrayList<SongsMusicStruct> playlist, int trackindex) {

        // The old song is stopped first so that play() sees a non-playing state and loads the new
        // song instead of pausing.
        if (playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED) {

            mediaPlayer.stop();
            mediaPlayer.reset();
            playerState = PlayerState.STOPPED;

        }

        if (playlist != null && playlist.size() > 0) {
            this.playlistIndex = trackindex;
            this.playlist = new ArrayList<>();
            this.playlist.addAll(playlist);
            currentSong = this.playlist.get(playlistIndex);
            playerState = PlayerState.STOPPED;
            play();
        }
    }


    /**
     * Resumes from PAUSED, or loads and starts the song at playlistIndex from IDLE or STOPPED; in
     * the PLAYING state it does nothing. Loading prepares synchronously, so the calling thread
     * waits until the file is ready.
     */
    public void startPlayback() {
        try {
            NavigationState.playbackStarted = true;
            // Resuming keeps the loaded song and position, so listeners are told the same song is
            // playing again.
            if (playerState == PlayerState.PAUSED) {

                mediaPlayer.start();
                playerState = PlayerState.PLAYING;

                List<SongActionListener> songListeners = MusicListenerRegistry.getListeners();
                for (SongActionListener listener : songListeners) {
                    listener.onSongPlaying(playlist.get(playlistIndex));
                }
                return;

            } else if (playerState == PlayerState.IDLE || playerState == PlayerState.STOPPED) {
                // Set the data source to the player

                try {
                    if (playlistIndex >= 0) {
                        // The song path is handed to the player as a file path or URI string.
                        mediaPlayer.setDataSource(playlist.get(playlistIndex).getSongpath());

                        currentSong = playlist.get(playlistIndex);

                        mediaPlayer.prepare();
                        mediaPlayer.start();


                        playerState = PlayerState.PLAYING;
                        // Each successful load is recorded in both the play history and recent
                        // songs stores by song id.
                        playHistory.addSong(currentSong.getIdSong());

                        recentSongsStore.addSong(currentSong.getIdSong());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Listeners are told the song started after the inner try, including when loading
                // threw and was logged.
                MusicListenerRegistry.notifySongStarted(playlist.get(playlistIndex));
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Steps back one song and plays it. At index 0 nothing happens: there is no wrap and no
     * shuffle here. Listeners get the new current song after play() has started it.
     */
    public void playPreviousTrack() {


        if (playlistIndex > 0) {
            if (playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                playerState = PlayerState.STOPPED;
            }
            playlistIndex--;
            play();
            List<SongActionListener> songListeners = MusicListenerRegistry.getListeners();
            for (SongActionListener listener : songListeners) {
                listener.onSongPrevious(playlist.get(playlistIndex));
            }
        }

    }

    /**
     * Turns every existing effect on or off together and records the flag in the model. The
     * virtualizer is only touched when it supports strength.
     */
    public void setEffectsEnabled(boolean enabled) {
        try {
            if (equalizer != null) {
                equalizer.setEnabled(enabled);
            }
            if (bassBoost != null) {
                bassBoost.setEnabled(enabled);
            }
            if (virtualizer != null && AudioUtils.isVirtualizerStrengthSupported(virtualizer)) {
                virtualizer.setEnabled(enabled);
            }

            if (equalizerModel != null) {
                equalizerModel.setEqualizerEnabled(enabled);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the equalizer, bass boost and virtualizer to the player's audio session with
     * priority 0. It must run after initMediaPlayer, and the effects stay tied to that player's
     * session id.
     */
    public void initEffects(boolean enabled) {
        if (AudioUtils.isEqualizerSupported()) {
            try {
                equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
                equalizer.setEnabled(enabled);
            } catch (RuntimeException ex) {
                equalizer = null;
                ex.printStackTrace();
            }

            try {
                bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());

                // Settings are parsed from the effect's current properties string, then the
                // strength is set to 25 before being applied.
                BassBoost.Settings settings = new BassBoost.Settings(bassBoost.getProperties().toString());
                settings.strength = 25;
                bassBoost.setProperties(settings);
                bassBoost.setEnabled(enabled);
            } catch (RuntimeException ex) {
                bassBoost = null;
                ex.printStackTrace();
            }

            try {
                virtualizer = new Virtualizer(0, mediaPlayer.getAudioSessionId());
                if (AudioUtils.isVirtualizerStrengthSupported(virtualizer)) {
                    virtualizer.setEnabled(enabled);
                }

            } catch (RuntimeException ex) {
                virtualizer = null;
                ex.printStackTrace();
            }

            // The model is created only when the equalizer is supported; otherwise it stays null,
            // and bassBoost and virtualizer are never created.
            equalizerModel = new EqualizerModel();

        } else {
            equalizer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }


    @Override
    public void onCreate() {
        // Perform one-time setup procedures
        super.onCreate();

        // Order matters: the player must exist before its listeners and effects, and
        // setupAudioFocus creates the listener that requestAudioFocus and onDestroy use.
        instance = this;
        initNotificationChannel();
        initMediaPlayer();
        initMediaSession();
        registerNoisyReceiver();
        setPlayerListeners();
        setupAudioFocus();
        initEffects(PreferencesHelper.isEqualizerEnabled(this));
        recentSongsStore = RecentSongsStore.getInstance(this);
        playHistory = PlayHistoryStore.getInstance(this);

    }

    @Override
    public void onDestroy() {
        // The static reference is cleared first, so other code stops reaching this service while
        // it is being torn down.
        instance = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.abandonAudioFocus(audioFocusListener);
        }
        unregisterReceiver(noisyReceiver);

        releaseEffects();

        mediaSession.release();

        // Removes the foreground notification posted under id 999 by showNotification.
        NotificationManagerCompat.from(this).cancel(999);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as unhandled.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * Media button intents delivered to the service are handed to the session, which dispatches
     * them to sessionCallback. START_STICKY asks the system to recreate the service if it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return START_STICKY;
    }

    /**
     * Tells listeners which song is stopping, then resets the player to STOPPED from PLAYING or
     * PAUSED, so the next play() reloads the song from its start. The foreground notification is
     * left in place.
     */
    public void stopPlayback() {
        // playlistIndex must be in range here, since the list is read before the null check on the
        // entry.
        if (playlist != null && playlist.size() > 0 && playlist.get(playlistIndex) != null) {

            List<SongActionListener> songListeners = MusicListenerRegistry.getListeners();
            for (SongActionListener listener : songListeners) {
                listener.onSongStopped(playlist.get(playlistIndex));
            }
        }
        if (playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            playerState = PlayerState.STOPPED;
        }

    }


    // Internal states of the main player
    private static class PlayerState {
        /**
         * The player moves from IDLE to PLAYING on its first load, between PLAYING and PAUSED on
         * toggles, and to STOPPED before any reload.
         */
        public static final int IDLE = 1;
        public static final int PAUSED = 3;

        public static final int PLAYING = 2;
        public static final int STOPPED = 4;
    }

}
