/*
 * A song list panel kept as one static instance, inflated on first request and reused afterward.
 * show adds the view to a parent and copies the given songs into its own list, which is passed to
 * the adapter. dismiss removes the view and notifies the PlayingCallback. Tapping a row hands that
 * list and the row index to MusicService, starting the service first if no instance exists. Touch
 * state and left swipes in the list go out through ChangeTouchListener, and playback events redraw
 * the rows.
 */
package com.alrivan.appmusic.musicplayer.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.SongsAdapter;
import app.callback.SongActionListener;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.service.MusicService;

import java.util.ArrayList;

public class PlaylistPlayingView extends RelativeLayout implements SongActionListener {

    /**
     * getOrInflate keeps returning this one view until reset clears it.
     */
    private static PlaylistPlayingView currentView;

    private boolean shown = false;
    private boolean touching = false;
    private int position = -1;
    private ArrayList<SongsMusicStruct> songs;
    private ViewGroup parentView;
    private SongsAdapter adapter;
    private RecycleViewSwipeToLeftClose recyclerView;
    private Context context;
    private PlayingCallback callback;
    private ChangeTouchListener touchListener;

    public PlaylistPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The parent only supplies layout params, because attachToRoot is false, so show must still
     * add the view. Once an instance exists, both arguments are ignored.
     */
    public static PlaylistPlayingView getOrInflate(Context context, ViewGroup parent) {
        if (currentView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            currentView = (PlaylistPlayingView) layoutInflater.inflate(R.layout.view_playing_playlist, parent, false);
        }
        return currentView;
    }

    /**
     * Marks the panel as shown and pushes the panel's current song list to the adapter.
     */
    private void refreshSongs() {
        shown = true;
        adapter.updateSongs(songs);
        adapter.notifyDataSetChanged();
    }

    public static PlaylistPlayingView getInstance() {
        return currentView;
    }

    /**
     * Runs from onFinishInflate, so the list and adapter exist only after inflation has finished.
     */
    private void initViews(){
        recyclerView = findViewById(R.id.rcv_fragment_playing_playlist__songs);
        this.songs = new ArrayList<>();
        adapter = new SongsAdapter(getContext(),true,true,songs);
        adapter.setSongClickListener(new SongsAdapter.SongClickListener() {
            @Override
            public void onSongClick(int position) {
                // Plays from the tapped row, using the panel's whole list as the queue.
                playSong(songs, position);
            }
        });
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A left swipe is only forwarded as onSwipeClosed. The panel does not dismiss itself here.
        recyclerView.setmListenerClose(new RecycleViewSwipeToLeftClose.CloseListener() {
            @Override
            public void onSwipedToClose() {
                if (touchListener != null) {
                    touchListener.onSwipeClosed();
                }
            }
        });
    }

    /**
     * The shown flag is cleared first, and the callback fires even when there is no parent or
     * removal throws.
     */
    public void dismiss() {
        shown = false;
        try{
            if (parentView != null) {
                parentView.removeView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onHidden();
        }
    }

    /**
     * ACTION_DOWN sets the flag and ACTION_UP or ACTION_CANCEL clears it. The current value is
     * reported on every event, moves included, before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touching = false;
                break;
            }
        }
        if (touchListener != null) {
            touchListener.onTouchStateChanged(touching);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSongPaused(SongsMusicStruct song) {
        if (songs != null && songs.size() > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongPlaying(SongsMusicStruct song) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSongCompleted(SongsMusicStruct song) {
        if (songs != null && songs.size() > 0 && adapter != null) {
            // On completion the list is also handed back to the adapter, not only redrawn.
            adapter.updateSongs(songs);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongStarted(SongsMusicStruct song) {
        if (songs != null && songs.size() > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * The parent is remembered once the view is in it, so dismiss() can remove the view from it
     * later, and a view still in an earlier parent is first taken out of that one.
     */
    public void show(ArrayList<SongsMusicStruct> songs, String thumbUrl, ViewGroup parent) {
        // parentView is set only after addView succeeds. The retry's dismiss therefore removes the
        // view from the previously remembered parent and also calls onHidden.
        try {
            parent.addView(this);
            parentView = parent;
            // The songs are copied into the panel's own list, so later changes to the caller's
            // list do not reach the panel.
            this.songs.clear();
            this.songs.addAll(songs);
            refreshSongs();
        } catch (IllegalStateException e) {
            dismiss();
            show(songs, thumbUrl, parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a running service the queue is set at once. Otherwise the service is started with the
     * tab and position as extras, and the queue is set 200 ms later only if an instance exists by
     * then.
     */
    public void playSong(final ArrayList<SongsMusicStruct> playingQueue, final int position) {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().setPlaylist(playingQueue, position);
        } else {
            try {
                Intent intent = new Intent(getContext(), MusicService.class);
                intent.putExtra("TAB", "TAB_SONG");
                intent.putExtra("SONG_POSITION", position);
                // From Android 8.0 (O) on, a service started this way must be started with
                // startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getContext().startForegroundService(intent);
                } else {
                    getContext().startService(intent);
                }
                // new Handler() uses the calling thread's Looper, so playSong must run on a thread
                // that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MusicService.getInstance() != null) {
                            MusicService.getInstance().setPlaylist(playingQueue, position);
                        }
                    }
                }, 200);
            } catch (Exception e) {}
        }
    }

    @Override
    public void onSongStopped(SongsMusicStruct song) {
        if (songs != null && songs.size() > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongPrevious(SongsMusicStruct song) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops the cached instance so the next getOrInflate call builds a new view.
     */
    public void reset() {
        // The view is not removed from its current parent here.
        parentView = null;
        currentView = null;
    }

    /**
     * Child views exist only once inflation finishes, so setup waits until this point.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onSongDeleted(SongsMusicStruct song) {
        if (songs != null && songs.size() > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setCallback(PlayingCallback callback) {
        this.callback = callback;
    }

    public void setChangeTouch(ChangeTouchListener changeTouch) {
        this.touchListener = changeTouch;
    }

    /**
     * Called from dismiss after the view has been removed.
     */
    public interface PlayingCallback{
        void onHidden();
    }

    /**
     * onTouchStateChanged gets true from ACTION_DOWN until the touch lifts or is cancelled.
     * onSwipeClosed comes from the list's left swipe.
     */
    public interface ChangeTouchListener{
        void onTouchStateChanged(boolean touching);
        void onSwipeClosed();
    }
}
