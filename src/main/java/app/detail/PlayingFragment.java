/*
 * Runs a full-screen now-playing screen that mirrors the MusicService singleton and sends the
 * user's taps back to it. The fragment registers with MusicListenerRegistry in onAttach, so
 * service events arrive through the SongActionListener callbacks. Those callbacks refresh the
 * title, artist, header art, favorite and play/pause icons, and restart a one-second progress tick
 * that moves the seek bar. Shuffle and repeat are kept in static NavigationState flags, which this
 * screen both reads and writes. A host can set a PlaybackListener to receive background bitmaps,
 * close requests, touch-lock changes and a fallback for skip taps that have nothing to act on.
 * onCreate must run before onCreateView, because bindViews and the playlist animations use the
 * context and animation sets that onCreate prepares.
 */
package app.detail;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.alarms.AlarmReceiver;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.alrivan.appmusic.musicplayer.support.PlaylistPlayingView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.ads.BannerAds;
import app.ads.InterstitialAds;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.listener.NavigationState;
import app.media.art.AlbumArtTask;
import app.media.art.ResourceBitmapTask;
import app.music.dialog.SleepTimerDialog;
import app.music.util.ClickThrottle;
import app.ui.animation.AnimationLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Handles the service's song events and every button click in one place; onClick tells the views
 * apart by their id.
 */
public class PlayingFragment extends Fragment implements SongActionListener, View.OnClickListener {

    /**
     * Root layout that hosts the playlist overlay; it is passed to the playlist view both when
     * that view is created and each time it is shown.
     */
    private RelativeLayout playlistRootLayout;
    /**
     * Main content that slides out while the playlist overlay is open; the playlist's onHidden
     * callback makes it visible again.
     */
    private RelativeLayout playlistContainer;
    private ImageView favoriteButton;
    private ImageView equalizerButton;
    private ImageView volumeButton;
    private ImageView playlistButton;
    private ImageView randomButton;
    private ImageView repeatButton;
    private ImageView playPauseButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView headerImage;
    private ImageView backPlaylistButton;
    private ImageView settingsButton;

    private LinearLayout playSongLayout;
    private LinearLayout bannerAdLayout;

    private ShimmerFrameLayout shimmerBanner;

    private TextView elapsedTimeText;
    private TextView durationText;
    private TextView artistNameText;

    private TextView songNameText;

    private SeekBar seekBar;

    private PlaylistPlayingView playlistView;

    private AnimationSet slideInPlaylistAnimation;
    private AnimationSet slideOutPlaylistAnimation;
    private AnimationSet slideInRightAnimation;
    private AnimationSet slideOutLeftAnimation;

    /**
     * Playback position in milliseconds. It is kept as a double but cast to long for text
     * formatting and to int for the seek bar.
     */
    private double currentPositionMs = 0;

    private ArrayList<SongsMusicStruct> songQueue;
    private SongsMusicStruct currentSong;

    /**
     * Either 0 or 1, and used directly as the image level of favoriteButton. It is 1 when the
     * current song's id is found in MainActivity's song list, or after the user taps to add it.
     */
    private int favoriteState = 0;
    /**
     * Track length in milliseconds. The same value becomes the seek bar maximum, so seek bar
     * progress is measured in milliseconds too.
     */
    private double durationMs = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * progressRunnable is always posted and removed through this one handler.
     */
    private Handler progressHandler = new Handler();

    private Context context;

    /**
     * Kept so the sleep-timer notification built in the timer dialog callback can be posted
     * through notificationManager.
     */
    private NotificationCompat.Builder sleepNotificationBuilder;

    private PlaybackListener playbackListener;
    private NotificationManager notificationManager;

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While it is set, progressRunnable
     * returns without updating, so the tick does not move the thumb out from under the user's
     * finger.
     */
    private boolean isSeeking = false;
    private long sleepTimerMillis;
    /**
     * Text from Date.toString for the alarm time, shown as the sub-text of the sleep-timer
     * notification.
     */
    private String sleepTimerTime;

    private View rootView;
    /**
     * Only the one-argument constructor sets this. The no-argument constructor, which the
     * framework uses when it recreates a fragment, leaves it null.
     */
    private SlidingUpPanelLayout slidingPanel;

    public PlayingFragment(SlidingUpPanelLayout panelLayout) {
        slidingPanel = panelLayout;
    }

    /**
     * Public no-argument constructor, which the framework needs in order to re-instantiate the
     * fragment after a configuration change or process restore.
     */
    public PlayingFragment() {
    }

    /**
     * Runs about once per second while playing. It stops rescheduling itself once the service is
     * gone, playback is paused, or a drag is in progress. syncProgressWithService, onSongPlaying
     * and onStopTrackingTouch must post it again to restart ticking.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {

            // Each condition is checked left to right, so mediaPlayer and isPlaying are only read
            // once the service instance exists.
            if (MusicService.getInstance() == null || MusicService.getInstance().mediaPlayer == null || isSeeking || !MusicService.getInstance().isPlaying()) {
                return;
            }
            currentPositionMs = MusicService.getInstance().mediaPlayer.getCurrentPosition();
            updateElapsedText();
            // The seek bar maximum is the duration in the same millisecond unit, so the position
            // can be used as progress without scaling.
            seekBar.setProgress((int) currentPositionMs);
            // The runnable reschedules itself here and only here. Returning early above is
            // therefore what ends the loop.
            progressHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Formats currentPositionMs as minutes:seconds, with minutes not wrapped into hours. For
     * 125000 ms, toSeconds gives 125 and toMinutes gives 2, so 125 - 120 = 5 and the text is
     * "2:05". For 3725000 ms the text is "62:05".
     */
    private void updateElapsedText() {
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds((long) currentPositionMs) - (int) TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentPositionMs));
        // When seconds is below 10, a literal zero is inserted before it: 2 min 5 s shows as
        // "2:05", while 2 min 15 s takes the other branch and shows as "2:15".
        elapsedTimeText.setText((seconds < 10) ? (String.format("%d:0%d", TimeUnit.MILLISECONDS.toMinutes((long) currentPositionMs), seconds))
                : (String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes((long) currentPositionMs), seconds)));
    }

    /**
     * Loads the four playlist slide animations once per fragment instance. The casts require each
     * animation resource to have a set as its root element.
     */
    private void loadAnimations() {
        this.slideInPlaylistAnimation = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.in_from_left);
        this.slideOutPlaylistAnimation = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.out_to_right_style1);

        this.slideInRightAnimation = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.in_from_right_style1);

        this.slideOutLeftAnimation = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.out_to_left);
        // The playlist view is dismissed only when the slide-out finishes, so it stays visible for
        // the whole animation instead of vanishing at the start.
        this.slideOutLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                playlistView.dismiss();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Called from onCreateView after bindViews. It pulls the current song from the running service
     * and restores every indicator from it. When the service is not running, nothing is touched
     * and the layout keeps its inflated defaults.
     */
    private void refreshPlaybackState() {

        if (MusicService.getInstance() != null) {
            this.currentSong = MusicService.getInstance().getCurrentSong();
            // isFavorite returns 0 for a null song, so this line is reached safely even when no
            // song is loaded.
            this.favoriteState = isFavorite(this.currentSong);
            this.favoriteButton.setImageLevel(this.favoriteState);
            if (this.currentSong != null) {
                this.songNameText.setText(this.currentSong.getNameSong());
                this.artistNameText.setText(this.currentSong.getNameArtist());

                // Guards the Glide load against an activity that is already shutting down.
                if (!getActivity().isFinishing()) {
                    Glide.with(this.getActivity()).
                            load(this.currentSong.getUriAvataAlbum())
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model,
                                                           Target<GlideDrawable> target, boolean isFirstResource) {
                                    // Returning false tells Glide the listener did not handle the
                                    // event, so Glide goes on with its own failure handling for
                                    // the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource,
                                                               String model, Target<GlideDrawable> target,
                                                               boolean isFromMemoryCache, boolean isFirstResource) {
                                    // The header is shown only once an image has actually arrived.
                                    // Returning false still lets Glide put the drawable into
                                    // headerImage.
                                    headerImage.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).placeholder(R.drawable.img_header_album).thumbnail(0.3f).into(headerImage);
                }

            } else {
                songNameText.setText("");
                artistNameText.setText("");
            }
            // Only the playing case sets a level here. When the service is paused, the play/pause
            // icon keeps whatever level it already had.
            if (MusicService.getInstance().isPlaying()) {
                playPauseButton.setImageLevel(1);
            }

            // When playback has started, the live duration and position are read from the media
            // player and the tick restarts. Otherwise the bar is zeroed against the song's stored
            // duration.
            if (NavigationState.playbackStarted) {
                syncProgressWithService();
            } else {
                resetProgress();
            }

            if (NavigationState.isShuffle) {
                this.randomButton.setImageLevel(1);
            } else if (!NavigationState.isShuffle) {
                this.randomButton.setImageLevel(0);
            }
            // Repeat icon levels: 2 is repeat-one, 1 is repeat-all, 0 is off. If both flags are
            // set, repeat-one wins and repeat-all is cleared, so after this block at most one flag
            // is true.
            if (NavigationState.isRepeatOne) {
                this.repeatButton.setImageLevel(2);
                NavigationState.isRepeatAll = false;
            } else if (NavigationState.isRepeatAll) {

                this.repeatButton.setImageLevel(1);
                NavigationState.isRepeatOne = false;
            } else {
                NavigationState.isRepeatAll = false;
                NavigationState.isRepeatOne = false;
                this.repeatButton.setImageLevel(0);
            }
        }
    }

    /**
     * Every lookup goes through rootView, so rootView must already be inflated. this.context is
     * also read here, for the seek bar padding. Every button except the seek bar sends its clicks
     * to this fragment's onClick.
     */
    private void bindViews() {
        this.playlistRootLayout = this.rootView.findViewById(R.id.rll_frm_playing__root_playlist);
        this.playlistContainer = this.rootView.findViewById(R.id.lnl_frm_playing__root_playlist);
        this.favoriteButton = this.rootView.findViewById(R.id.img_frm_playing__add_favorite);
        this.equalizerButton = this.rootView.findViewById(R.id.img_frm_playing__equalizer);
        this.volumeButton = this.rootView.findViewById(R.id.img_frm_playing__change_volume);
        this.playlistButton = this.rootView.findViewById(R.id.img_frm_playing__playlist);
        this.randomButton = this.rootView.findViewById(R.id.iv_play_song__random);
        this.repeatButton = this.rootView.findViewById(R.id.iv_play_song__repeat);
        this.playPauseButton = this.rootView.findViewById(R.id.iv_play_song__play_pause);
        this.previousButton = this.rootView.findViewById(R.id.iv_play_song__previous);
        this.nextButton = this.rootView.findViewById(R.id.iv_play_song__next);
        this.headerImage = this.rootView.findViewById(R.id.iv_play_song__header);
        this.backPlaylistButton = this.rootView.findViewById(R.id.img_frm_playing__img_back_playlist);

        bannerAdLayout = this.rootView.findViewById(R.id.ln_banner_ad);
        shimmerBanner = this.rootView.findViewById(R.id.shimmer_banner);

        // The back arrow stays hidden until the playlist overlay is opened, and each path that
        // closes the overlay hides it again.
        this.backPlaylistButton.setVisibility(View.GONE);
        this.playSongLayout = this.rootView.findViewById(R.id.main__play_song);
        this.settingsButton = this.rootView.findViewById(R.id.img_frm_playing__img_setting);

        this.settingsButton.setOnClickListener(this);
        this.repeatButton.setOnClickListener(this);
        this.backPlaylistButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.randomButton.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);
        this.playSongLayout.setOnClickListener(this);
        this.volumeButton.setOnClickListener(this);
        this.playlistButton.setOnClickListener(this);
        this.favoriteButton.setOnClickListener(this);
        this.equalizerButton.setOnClickListener(this);

        // Sets the icon from the stored favoriteState, which is 0 on a new instance.
        // refreshPlaybackState recomputes it right after.
        this.favoriteButton.setImageLevel(this.favoriteState);

        this.artistNameText = this.rootView.findViewById(R.id.tv_play_song__artist);
        this.songNameText = this.rootView.findViewById(R.id.tv_play_song__name);
        // A TextView marquee only scrolls while the view is selected, so setSelected(true) is what
        // starts long song names moving.
        this.songNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.songNameText.setSelected(true);
        this.elapsedTimeText = this.rootView.findViewById(R.id.tv_play_song__1);
        this.durationText = this.rootView.findViewById(R.id.tv_play_song__2);

        this.seekBar = this.rootView.findViewById(R.id.iv_play_song__seekbar);
        // Adds equal left and right padding from a dimension resource. Top and bottom padding
        // become zero.
        this.seekBar.setPadding((int) this.context.getResources().getDimension(R.dimen._5sdp), 0, (int) this.context.getResources().getDimension(R.dimen._5sdp), 0);
        // A plain tap seeks the player to the bar's current progress, which is in milliseconds
        // because the maximum is the track duration.
        this.seekBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MusicService.getInstance() != null) {
                    MusicService.getInstance().mediaPlayer.seekTo(seekBar.getProgress());
                    updateElapsedText();
                }
            }
        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            // Stops the progress tick from writing to the bar during a drag. The pending runnable
            // will return on its next run without rescheduling.
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            // Clears the drag flag first, so the restarted tick is not blocked, then seeks to
            // where the thumb was released.
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                if (MusicService.getInstance() != null) {
                    MusicService.getInstance().mediaPlayer.seekTo(seekBar.getProgress());
                    updateElapsedText();
                }
                // The pending tick is removed before a new one is posted, so exactly one runnable
                // is queued; two would double the update rate.
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.postDelayed(progressRunnable, 1000);
            }
        });
        // Gets the playlist view for playlistRootLayout. Its onHidden callback puts the main
        // container back and hides the back arrow.
        this.playlistView = PlaylistPlayingView.getOrInflate(this.context, this.playlistRootLayout);
        this.playlistView.setCallback(new PlaylistPlayingView.PlayingCallback() {
            public void onHidden() {
                playlistContainer.setVisibility(View.VISIBLE);
                backPlaylistButton.setVisibility(View.GONE);
            }
        });

        // Passes the banner container and its shimmer view to BannerAds. What is shown in them is
        // decided there.
        BannerAds.showBanner(getActivity(), bannerAdLayout, shimmerBanner);
    }

    /**
     * Same minutes:seconds format as updateElapsedText, applied to durationMs. For example, 245000
     * ms gives 4 minutes and 245 - 240 = 5 seconds, which shows as "4:05".
     */
    private void updateDurationText() {
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds((long) this.durationMs) - (int) TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) this.durationMs));
        this.durationText.setText((seconds < 10) ? (String.format("%d:0%d", TimeUnit.MILLISECONDS.toMinutes((long) this.durationMs), seconds))
                : (String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes((long) this.durationMs), seconds)));
    }

    /**
     * Scans MainActivity's song list from the start and compares ids with equals. It returns 1 on
     * the first match and 0 otherwise, including for a null song, a missing activity or a missing
     * list. Null entries in the list are skipped. The int result is used directly as an image
     * level.
     */
    public int isFavorite(SongsMusicStruct songsMusicStruct) {

        if (songsMusicStruct != null && MainActivity.getInstance() != null && MainActivity.getInstance().getSongList() != null) {
            for (int i = 0; i < MainActivity.getInstance().getSongList().size(); i++) {
                if (MainActivity.getInstance().getSongList().get(i) != null &&
                        songsMusicStruct.getIdSong().equals(MainActivity.getInstance().getSongList().get(i).getIdSong())) {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Runs the same close sequence as the back arrow. clearAnimation first cancels any running
     * slide, so the new animations start from a clean state. The playlist view is dismissed when
     * slideOutLeftAnimation ends.
     */
    public void hidePlaylist() {
        backPlaylistButton.setVisibility(View.GONE);

        this.playlistView.clearAnimation();
        this.playlistContainer.clearAnimation();
        this.playlistView.startAnimation(this.slideOutLeftAnimation);
        this.playlistContainer.startAnimation(this.slideInRightAnimation);
    }

    /**
     * When the service is running, the list and start index go straight to it. Otherwise the
     * service is started and the hand-off is tried once more after 200 ms. If the instance still
     * does not exist by then, the request is dropped. The index is not checked against the list
     * size here.
     */
    public void playSongs(ArrayList<SongsMusicStruct> songs, int position) {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().setPlaylist(songs, position);
        } else {
            try {
                Intent serviceIntent = new Intent(context, MusicService.class);
                // From Android O on, a started service that may run in the background has to be
                // started with startForegroundService and must then call startForeground soon
                // afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
                // This new Handler binds to the calling thread's looper, and the delayed hand-off
                // runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MusicService.getInstance() != null) {
                            MusicService.getInstance().setPlaylist(songs, position);
                        }
                    }
                }, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores the host callback. It may be null, and every use in this class checks for null first.
     */
    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Shows the play icon (level 0). The progress tick is not removed here; it ends on its own
     * next run, because the service no longer reports playing.
     */
    @Override
    public void onSongStopped(SongsMusicStruct songsMusicStruct) {
        if (this.playlistView != null) {
            this.playlistView.onSongStopped(songsMusicStruct);
        }
        this.playPauseButton.setImageLevel(0);
    }


    /**
     * Zeroes the bar against the current song's stored duration rather than the media player, and
     * falls back to 0 when there is no song. The maximum is set before the progress, because
     * SeekBar clamps progress to the current maximum.
     */
    public void resetProgress() {
        if (this.currentSong != null) {
            this.durationMs = this.currentSong.getDurationSong().longValue();
        } else {
            this.durationMs = 0;
        }
        this.currentPositionMs = 0;
        seekBar.setMax((int) this.durationMs);
        updateElapsedText();
        this.seekBar.setProgress(0);
        updateDurationText();
    }

    /**
     * Only forwards the deletion to the playlist view. No text, icon or background is changed
     * here.
     */
    @Override
    public void onSongDeleted(SongsMusicStruct songsMusicStruct) {
        if (this.playlistView != null) {
            this.playlistView.onSongDeleted(songsMusicStruct);
        }
    }

    /**
     * Reads the live duration and position from the media player. Setting the maximum before the
     * progress keeps the position from being clamped against an older, shorter maximum. For
     * duration 180000 and position 60000, the bar gets max 180000 and progress 60000, and the
     * texts show "1:00" and "3:00".
     */
    public void syncProgressWithService() {
        if (MusicService.getInstance() != null) {
            this.durationMs = MusicService.getInstance().mediaPlayer.getDuration();
            this.currentPositionMs = MusicService.getInstance().mediaPlayer.getCurrentPosition();
            this.seekBar.setMax((int) this.durationMs);
            updateElapsedText();
            this.seekBar.setProgress((int) this.currentPositionMs);
            this.progressHandler.removeCallbacks(this.progressRunnable);
            this.progressHandler.postDelayed(this.progressRunnable, 1000);
            updateDurationText();
        }
    }

    /**
     * Asks the host to close this screen. Nothing happens when no host listener is set.
     */
    public void closeListener() {
        if (this.playbackListener != null) {
            this.playbackListener.onCloseRequested();
        }
    }

    /**
     * songQueue is replaced only when the service has a playlist; otherwise the earlier cached
     * list, empty at first, is kept. The offline next, previous and play branches of onClick
     * search this cached list.
     */
    @Override
    public void onSongStarted(final SongsMusicStruct songsMusicStruct) {
        if (MusicService.getInstance() != null && MusicService.getInstance().getPlaylist() != null) {
            this.songQueue = MusicService.getInstance().getPlaylist();
        }
        this.currentSong = songsMusicStruct;
        if (this.playlistView != null) {
            this.playlistView.onSongStarted(this.currentSong);
        }

        this.playPauseButton.setImageLevel(1);
        this.songNameText.setText(this.currentSong.getNameSong());
        this.artistNameText.setText(this.currentSong.getNameArtist());

        if (!this.getActivity().isFinishing()) {
            // Same header load as in refreshPlaybackState. Here the placeholder is set before the
            // listener, and the result is the same.
            Glide.with(this.getActivity()).load(this.currentSong.getUriAvataAlbum()).placeholder(R.drawable.img_header_album).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    headerImage.setVisibility(View.VISIBLE);
                    return false;
                }
            }).thumbnail(0.3f).into(headerImage);
        }

        // Re-reads duration and position from the player and restarts the one-second tick for the
        // new track.
        syncProgressWithService();
        updateElapsedText();
        this.playPauseButton.setImageLevel(1);

        favoriteState = isFavorite(currentSong);
        this.favoriteButton.setImageLevel(favoriteState);
        if (this.playbackListener != null) {
            // Background art is requested only when a host listener exists, the queue is
            // non-empty, and the fragment is attached. The same block is repeated in onSongDeleted
            // and onSongPrevious.
            if (this.playbackListener != null && songQueue.size() > 0 && isAdded()) {
                try {
                    // Asks AlbumArtTask for a 300 by 300 bitmap of the current song's album. The
                    // result comes back later in the callback, not as a return value.
                    new AlbumArtTask(context, currentSong.getIdAbum(), 300, 300, new AlbumArtTask.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // The fragment may have been detached while the task ran. Stopping
                            // here also keeps getResources below from being called on a detached
                            // fragment.
                            if (!isAdded()) return;

                            if (bitmap != null) {
                                playbackListener.onBackgroundReady(bitmap);
                            } else {
                                // Fallback hình nền mặc định
                                Resources res = getResources();
                                if (isAdded()) {
                                    try {
                                        // When the album has no art, the app's default background
                                        // drawable is decoded at the same 300 by 300 size and sent
                                        // to the host instead. A null fallback bitmap sends
                                        // nothing.
                                        new ResourceBitmapTask(res, R.drawable.background_app, 300, 300, new ResourceBitmapTask.ResourceBitmapCallback() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap fallbackBitmap) {
                                                if (isAdded() && fallbackBitmap != null) {
                                                    playbackListener.onBackgroundReady(fallbackBitmap);
                                                }
                                            }
                                        }).execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves currentSong to the song passed in, refreshes the host background and favorite icon,
     * and forwards the event to the playlist view. The play/pause icon and progress bar are left
     * untouched.
     */
    @Override
    public void onSongCompleted(SongsMusicStruct songsMusicStruct) {
        if (this.playlistView != null) {
            this.playlistView.onSongCompleted(songsMusicStruct);
        }
        this.currentSong = songsMusicStruct;
        if (this.playbackListener != null) {
            // songQueue is created empty in onCreate, so the size check never sees a null list.
            if (this.playbackListener != null && songQueue.size() > 0 && isAdded()) {
                try {
                    new AlbumArtTask(context, currentSong.getIdAbum(), 300, 300, new AlbumArtTask.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (!isAdded()) return;

                            if (bitmap != null) {
                                playbackListener.onBackgroundReady(bitmap);
                            } else {
                                // Fallback hình nền mặc định
                                Resources res = getResources();
                                if (isAdded()) {
                                    try {
                                        new ResourceBitmapTask(res, R.drawable.background_app, 300, 300, new ResourceBitmapTask.ResourceBitmapCallback() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap fallbackBitmap) {
                                                if (isAdded() && fallbackBitmap != null) {
                                                    playbackListener.onBackgroundReady(fallbackBitmap);
                                                }
                                            }
                                        }).execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        favoriteState = isFavorite(currentSong);
        this.favoriteButton.setImageLevel(favoriteState);
    }

    /**
     * Handles a resume: it switches to the pause icon and restarts the tick without resetting the
     * bar maximum. It relies on an earlier syncProgressWithService or resetProgress for that.
     */
    @Override
    public void onSongPlaying(SongsMusicStruct songsMusicStruct) {
        if (this.playlistView != null) {
            this.playlistView.onSongPlaying(songsMusicStruct);
        }
        this.playPauseButton.setImageLevel(1);
        this.currentSong = songsMusicStruct;

        favoriteState = isFavorite(currentSong);
        this.favoriteButton.setImageLevel(favoriteState);

        // The runnable is removed and then re-posted, so a resume that arrives while a tick is
        // still queued does not leave two loops running.
        this.progressHandler.removeCallbacks(this.progressRunnable);
        this.progressHandler.postDelayed(this.progressRunnable, 1000);
    }

    /**
     * Registration lasts from attach until onDestroy, where the matching removeListener call is
     * made.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MusicListenerRegistry.addListener(this);

    }

    /**
     * Every tap first passes ClickThrottle.allowClick; a rejected tap is dropped without feedback.
     * The rest of the handling is chosen by the id of the tapped view.
     */
    @Override
    public void onClick(View view) {
        if (ClickThrottle.allowClick()) {
            switch (view.getId()) {
                case R.id.img_frm_playing__add_favorite:
                    // Adding calls addToFavorites, and removing calls removeFromPlaylist. The icon
                    // and favoriteState flip right away, even when MainActivity is absent and no
                    // list call is made.
                    if (favoriteState == 0) {
                        if (MainActivity.getInstance() != null)
                            MainActivity.getInstance().addToFavorites(currentSong);
                        this.favoriteButton.setImageLevel(1);
                        favoriteState = 1;
                    } else {

                        if (MainActivity.getInstance() != null)
                            MainActivity.getInstance().removeFromPlaylist(currentSong);
                        this.favoriteButton.setImageLevel(0);
                        favoriteState = 0;
                    }
                    break;
                case R.id.img_frm_playing__change_volume:
                    ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    break;
                case R.id.img_frm_playing__equalizer:
                    // The equalizer tap is passed entirely to InterstitialAds with a string key.
                    // Nothing else in this fragment reacts to it.
                    InterstitialAds.showInterstitial(getActivity(), "VALUE_SHOW_EQUALIZER");
                    break;
                // Same close sequence as hidePlaylist: hide the back arrow, slide the playlist out
                // to the left and the main container in from the right.
                case R.id.img_frm_playing__img_back_playlist:
                    this.backPlaylistButton.setVisibility(View.GONE);
                    this.playlistView.clearAnimation();
                    this.playlistContainer.clearAnimation();
                    this.playlistView.startAnimation(this.slideOutLeftAnimation);
                    this.playlistContainer.startAnimation(this.slideInRightAnimation);
                    break;
                // Opens SleepTimerDialog. The chosen minute count is turned into a wall-clock time
                // for an alarm, and an ongoing notification shows that time.
                case R.id.img_frm_playing__img_setting: {
                    FragmentManager manager = getFragmentManager();
                    final SleepTimerDialog dialog = new SleepTimerDialog();
                    SleepTimerDialog.TimerSelectListener listener = new SleepTimerDialog.TimerSelectListener() {
                        @Override
                        public void onTimeSelected(int minute) {
                            dialog.dismiss();
                            // For 95 minutes this gives hour 1 and restMinutes 35. Starting at
                            // 22:40 the fields become 23 and 75. Calendar is lenient by default,
                            // so that time normalizes to 00:15 on the next day.
                            int hour = minute / 60;
                            int restMinutes = minute % 60;
                            Calendar date = Calendar.getInstance();
                            int currentHour = date.get(Calendar.HOUR_OF_DAY);
                            int currentMinute = date.get(Calendar.MINUTE);
                            int year = date.get(Calendar.YEAR);
                            int day = date.get(Calendar.DAY_OF_MONTH);
                            // Year, month and day are written back with their current values. Only
                            // the hour, minute and second fields change the time.
                            date.set(Calendar.MONTH, date.get(Calendar.MONTH) + 1 - 1);
                            date.set(Calendar.YEAR, year);
                            date.set(Calendar.DAY_OF_MONTH, day);
                            date.set(Calendar.HOUR_OF_DAY, currentHour + hour);
                            date.set(Calendar.MINUTE, currentMinute + restMinutes);
                            // Zeroing the seconds puts the alarm time at the start of the minute.
                            date.set(Calendar.SECOND, 0);
                            new AlarmReceiver().setAlarm(getActivity().getApplicationContext(), date, 100);
                            sleepTimerMillis = minute * 60;
                            sleepTimerMillis = 100;
                            // Date.toString gives a full date-time text, which becomes the
                            // notification sub-text.
                            sleepTimerTime = date.getTime().toString();
                            // The notification is ongoing, silent and not auto-cancelled, so it
                            // stays in the shade until something removes it explicitly.
                            sleepNotificationBuilder = new NotificationCompat.Builder(getActivity())
                                    .setLargeIcon(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_launcher_512))
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(getActivity().getResources().getString(R.string.app_name) + " Sleep timer")
                                    .setContentText(getActivity().getResources().getString(R.string.str_noty_stop_music))
                                    .setSubText(sleepTimerTime)
                                    .setOngoing(true)
                                    .setSound(null)
                                    .setAutoCancel(false);
                            // Both broadcast intents carry only an action. Different actions and
                            // request codes keep the two PendingIntents separate, and
                            // FLAG_UPDATE_CURRENT reuses a matching one if it already exists.
                            Intent contentIntent = new Intent();
                            contentIntent.setAction("CONTENT_ACTION");
                            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(getActivity(), 12345, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            sleepNotificationBuilder.setContentIntent(contentPendingIntent);
                            Intent cancelIntent = new Intent();
                            cancelIntent.setAction("CANCEL_ACTION");
                            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(getActivity(), 146, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            sleepNotificationBuilder.addAction(R.drawable.ic_cancel_noti,
                                    getActivity().getResources().getString(R.string.str_cancel), cancelPendingIntent);
                            notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            // A fixed notification id means a newly set timer replaces the earlier
                            // timer notification instead of adding a second one.
                            notificationManager.notify(123, sleepNotificationBuilder.build());
                        }
                    };
                    dialog.setListener(listener);
                    dialog.show(manager, "Sample Fragment");
                    break;
                }
                // With a service playlist, the overlay shows it and gets a touch listener.
                // Touch-lock changes go to the host, and a swipe-close runs the same hide
                // animation as the back arrow. Without a playlist, the overlay opens on an empty
                // list.
                case R.id.img_frm_playing__playlist:
                    if (this.playlistView != null && MusicService.getInstance() != null && MusicService.getInstance().getPlaylist() != null) {
                        this.playlistView.show(MusicService.getInstance().getPlaylist(), "123", this.playlistRootLayout);
                        this.playlistView.setChangeTouch(new PlaylistPlayingView.ChangeTouchListener() {
                            @Override
                            public void onTouchStateChanged(boolean disable) {
                                if (playbackListener != null) {
                                    playbackListener.onTouchChanged(disable);
                                }
                            }

                            @Override
                            public void onSwipeClosed() {
                                backPlaylistButton.setVisibility(View.GONE);
                                playlistView.clearAnimation();
                                playlistContainer.clearAnimation();
                                playlistView.startAnimation(slideOutLeftAnimation);
                                playlistContainer.startAnimation(slideInRightAnimation);
                            }
                        });
                    } else {
                        this.playlistView.show(new ArrayList<SongsMusicStruct>(), "123", this.playlistRootLayout);
                    }
                    // After the overlay is shown, the back arrow appears. The playlist slides in
                    // from the left while the main container slides out to the right.
                    this.backPlaylistButton.setVisibility(View.VISIBLE);
                    this.playlistView.setVisibility(View.VISIBLE);
                    this.playlistView.clearAnimation();
                    this.playlistContainer.clearAnimation();
                    this.playlistView.startAnimation(this.slideInPlaylistAnimation);
                    this.playlistContainer.startAnimation(this.slideOutPlaylistAnimation);
                    break;
                // With the service running, the skip goes straight to playNext. Otherwise the
                // current song is found by id in the cached songQueue, and the service is started
                // at the next index, wrapping from the last song to 0: with 5 songs and the
                // current one at index 4, playback starts at 0.
                case R.id.iv_play_song__next:
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().playNext();
                    } else {
                        if (this.currentSong != null && this.songQueue != null && this.songQueue.size() > 0) {
                            for (int i = 0; i < this.songQueue.size(); i++) {
                                if (this.currentSong.getIdSong().equals(this.songQueue.get(i).getIdSong())) {
                                    if (i < this.songQueue.size() - 1) {
                                        playSongs(this.songQueue, i + 1);
                                    } else {
                                        playSongs(this.songQueue, 0);
                                    }
                                    // return ends onClick directly once the song is found. If no
                                    // id matches, nothing is played and the host fallback is not
                                    // called.
                                    return;
                                }
                            }
                        } else if (playbackListener != null) {
                            playbackListener.onSkipFallback();
                        }
                    }
                    break;
                case R.id.iv_play_song__play_pause:
                    if (MusicService.getInstance() != null) {
                        // play() is called only when audio focus is granted. If focus is refused,
                        // the tap has no effect.
                        if (MusicService.getInstance().requestAudioFocus()) {
                            MusicService.getInstance().play();
                        }
                    } else {
                        // Without the service, playback restarts at the current song's own index
                        // in the cached queue. The host fallback is used only when there is no
                        // song or the queue is empty.
                        if (this.currentSong != null && this.songQueue != null && this.songQueue.size() > 0) {
                            for (int i = 0; i < this.songQueue.size(); i++) {
                                if (this.currentSong.getIdSong().equals(this.songQueue.get(i).getIdSong())) {
                                    playSongs(this.songQueue, i);
                                    break;
                                }
                            }
                        } else if (playbackListener != null) {
                            playbackListener.onSkipFallback();
                        }
                    }
                    break;
                case R.id.iv_play_song__previous:
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().playPrevious();
                    } else {
                        if (this.currentSong != null && this.songQueue != null && this.songQueue.size() > 0) {
                            for (int i = 0; i < this.songQueue.size(); i++) {
                                if (this.currentSong.getIdSong().equals(this.songQueue.get(i).getIdSong())) {
                                    // Previous wraps the other way: with 5 songs and the current
                                    // one at index 0, playback starts at index 4.
                                    playSongs(this.songQueue, i > 0 ? i - 1 : this.songQueue.size() - 1);
                                    break;
                                }
                            }
                        } else if (playbackListener != null) {
                            playbackListener.onSkipFallback();
                        }
                    }
                    break;
                // Flips the shared shuffle flag and sets the icon level to match, 1 for on and 0
                // for off.
                case R.id.iv_play_song__random:
                    if (NavigationState.isShuffle) {
                        this.randomButton.setImageLevel(0);
                        NavigationState.isShuffle = false;
                    } else if (!NavigationState.isShuffle) {
                        this.randomButton.setImageLevel(1);
                        NavigationState.isShuffle = true;
                    }
                    break;
                // Cycles off, then repeat-all (level 1), then repeat-one (level 2), then back to
                // off (level 0), keeping at most one of the two flags true.
                case R.id.iv_play_song__repeat: {
                    if (NavigationState.isRepeatAll) {
                        this.repeatButton.setImageLevel(2);
                        NavigationState.isRepeatAll = false;
                        NavigationState.isRepeatOne = true;
                    } else if (NavigationState.isRepeatOne) {
                        this.repeatButton.setImageLevel(0);
                        NavigationState.isRepeatOne = false;
                        NavigationState.isRepeatAll = false;
                    } else if (!(NavigationState.isRepeatOne || NavigationState.isRepeatAll)) {
                        NavigationState.isRepeatAll = true;
                        this.repeatButton.setImageLevel(1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The activity is kept as context for the whole fragment lifetime. songQueue starts empty so
     * the size checks in the background-art code have a list to check. The animations are loaded
     * before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.songQueue = new ArrayList<>();
        loadAnimations();
    }

    /**
     * The order matters: bindViews needs rootView, and refreshPlaybackState needs the views that
     * bindViews finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_big_view_playing, container, false);
        bindViews();
        refreshPlaybackState();
        return this.rootView;
    }

    /**
     * Removes any queued tick so the runnable does not fire after destruction, and stops receiving
     * service events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        this.progressHandler.removeCallbacks(this.progressRunnable);
        MusicListenerRegistry.removeListener(this);
    }

    /**
     * Only calls super. Hiding or showing the fragment neither pauses nor restarts the progress
     * tick.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Updates currentSong, the favorite icon and the host background for the previous track.
     * Title, artist and header art are not changed here.
     */
    @Override
    public void onSongPrevious(SongsMusicStruct song) {

        if (this.playlistView != null) {
            this.playlistView.onSongPrevious(song);
        }
        currentSong = song;
        favoriteState = isFavorite(currentSong);
        this.favoriteButton.setImageLevel(favoriteState);
        if (this.playbackListener != null) {
            if (this.playbackListener != null && songQueue.size() > 0 && isAdded()) {
                try {
                    new AlbumArtTask(context, currentSong.getIdAbum(), 300, 300, new AlbumArtTask.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (!isAdded()) return;

                            if (bitmap != null) {
                                playbackListener.onBackgroundReady(bitmap);
                            } else {
                                // Fallback hình nền mặc định
                                Resources res = getResources();
                                if (isAdded()) {
                                    try {
                                        new ResourceBitmapTask(res, R.drawable.background_app, 300, 300, new ResourceBitmapTask.ResourceBitmapCallback() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap fallbackBitmap) {
                                                if (isAdded() && fallbackBitmap != null) {
                                                    playbackListener.onBackgroundReady(fallbackBitmap);
                                                }
                                            }
                                        }).execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the play icon. The tick ends on its next run, because the service no longer reports
     * playing.
     */
    @Override
    public void onSongPaused(SongsMusicStruct songsMusicStruct) {
        if (this.playlistView != null) {
            this.playlistView.onSongPaused(songsMusicStruct);
        }
        this.playPauseButton.setImageLevel(0);
    }

    /**
     * Callbacks for the host of this screen. Each one is called only after a null check on the
     * stored listener.
     */
    public interface PlaybackListener {
        /**
         * Receives either the album art or the default background bitmap, decoded at 300 by 300,
         * after a song event.
         */
        void onBackgroundReady(Bitmap bitmap);
        /**
         * Called when next, previous or play is tapped with no running service and no cached song
         * or queue to fall back on.
         */
        void onSkipFallback();
        void onCloseRequested();
        /**
         * Forwards the playlist overlay's touch-lock state; the value passed is the one the
         * overlay reports.
         */
        void onTouchChanged(boolean disable);
    }
}
