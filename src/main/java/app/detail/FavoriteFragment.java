/*
 * Shows the songs of the favorite playlist, whose id comes from PreferencesHelper, in a vertical
 * list and plays them through MusicService. onCreateView binds the views and then builds the list
 * in setupList. Row taps and the play-all control both hand the shared songs list and a start
 * index to playSongs. The fragment is in MusicListenerRegistry from attach to destroy and on the
 * default EventBus from start to stop. Playback callbacks redraw the adapter, and a tag-change
 * event updates the song info on a background task before reloading the playlist into a new
 * adapter.
 */
package app.detail;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.EventBusEntity;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.service.MusicService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import app.adapter.TrackAdapter;
import app.callback.HostActivity;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.music.loader.MediaStoreLoader;
import app.music.loader.PlaylistSongLoader;
import app.music.util.ClickThrottle;
import app.music.util.MusicLibrary;
import app.music.util.PreferencesHelper;

public class FavoriteFragment extends Fragment implements SongActionListener {
    private View rootView;
    private RecyclerView recyclerView;
    private TrackAdapter adapter;
    private TextView emptyText;
    /**
     * Handed to each TrackAdapter built here and to playSongs; updateSongs and onSongDeleted
     * change this list in place and then call notifyDataSetChanged, while setupList and the
     * tag-change reload assign a new list.
     */
    private ArrayList<SongsMusicStruct> songs;
    private TextView playAllButton;
    private TextView favoriteLabel;

    /**
     * Needs rootView already inflated. It starts in the non-empty state, with the list controls
     * shown and the empty label gone, and setupList corrects this once the playlist is loaded.
     */
    private void bindViews() {
        this.recyclerView = this.rootView.findViewById(R.id.rcv_fragment_favorote__list_favorite);
        this.emptyText = this.rootView.findViewById(R.id.tv_fragment_favorote__no_favorite);
        this.playAllButton = this.rootView.findViewById(R.id.tv_fragment_favorote__play_all);
        this.favoriteLabel = this.rootView.findViewById(R.id.tv_fragment_favorote__favorite);
        this.emptyText.setVisibility(View.GONE);
        this.playAllButton.setVisibility(View.VISIBLE);
        this.favoriteLabel.setVisibility(View.VISIBLE);
    }

    /**
     * The context is cast to HostActivity, so attaching to an activity that does not implement it
     * throws ClassCastException. The registry entry added here is removed in onDestroy, not in
     * onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HostActivity) context).onFragmentAttached();
        MusicListenerRegistry.addListener(this);
    }

    /**
     * An id of -1 from preferences means no favorite playlist is stored, which leaves songs empty.
     * Otherwise songs comes from PlaylistSongLoader for that id.
     */
    private void setupList() {
        this.songs = new ArrayList<>();
        long idPlaylistFavorite = PreferencesHelper.getFavoritePlaylistId(getContext());
        if (idPlaylistFavorite != -1) {
            this.songs = PlaylistSongLoader.loadPlaylistSongs(getContext(), idPlaylistFavorite);
        }
        // The empty label and the play-all and heading controls are always toggled as a set, so
        // exactly one of the two states shows.
        if (this.songs.size() == 0) {
            this.emptyText.setVisibility(View.VISIBLE);
            this.playAllButton.setVisibility(View.GONE);
            this.favoriteLabel.setVisibility(View.GONE);
        } else {
            this.emptyText.setVisibility(View.GONE);
            this.playAllButton.setVisibility(View.VISIBLE);
            this.favoriteLabel.setVisibility(View.VISIBLE);
        }
        this.adapter = new TrackAdapter(getContext(), this.songs);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(this.adapter);
        // The click reads the songs field at tap time, so it follows any later reassignment of the
        // list. The adapter position is used directly as the start index.
        this.adapter.setListener(new TrackAdapter.OnTrackClickListener() {
            @Override
            public void onItemClick(int position) {
                FavoriteFragment.this.playSongs(FavoriteFragment.this.songs, position);
            }
        });
        this.playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickThrottle.allowClick drops taps that come too soon after the last one;
                // play-all always starts at index 0.
                if (ClickThrottle.allowClick()) {
                    FavoriteFragment.this.playSongs(FavoriteFragment.this.songs, 0);
                }
            }
        });
    }

    /**
     * If the service is running, it gets the playlist at once. Otherwise the service is started,
     * as a foreground service from API 26 on as the platform requires, and the playlist is handed
     * over by a single retry on a Handler bound to the calling thread's looper, so this must run
     * on a thread with a Looper, such as the main thread. Any exception, for example from
     * getActivity() returning null when detached, is printed and swallowed.
     */
    public void playSongs(ArrayList<SongsMusicStruct> songs, int index) {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().setPlaylist(songs, index);
            return;
        }
        try {
            Intent intent = new Intent(getContext(), MusicService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
            // give the service time to start before handing it the playlist
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // There is only one retry: if the instance is still null after 200 ms, this
                    // request is dropped and nothing plays.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlaylist(songs, index);
                    }
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the given songs into the existing list object instead of replacing it. The argument
     * must be a different list from the field, since clear runs first and would otherwise empty
     * both before addAll.
     */
    public void updateSongs(ArrayList<SongsMusicStruct> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
        if (this.songs != null) {
            if (this.songs.size() == 0) {
                this.emptyText.setVisibility(View.VISIBLE);
                this.playAllButton.setVisibility(View.GONE);
                this.favoriteLabel.setVisibility(View.GONE);
            } else {
                this.emptyText.setVisibility(View.GONE);
                this.playAllButton.setVisibility(View.VISIBLE);
                this.favoriteLabel.setVisibility(View.VISIBLE);
            }
            // Without an adapter, which setupList creates in onCreateView, only the list contents
            // and visibilities change.
            if (this.adapter != null) {
                this.recyclerView.removeAllViews();
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registers only when not already registered, because EventBus throws EventBusException on a
     * second register call. A failure is printed and the fragment stays unsubscribed.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, which registers again when the fragment starts.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * bindViews must run before setupList, which uses the bound views and the RecyclerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        bindViews();
        setupList();
        return this.rootView;
    }

    /**
     * This and the other playback callbacks, except onSongDeleted, ignore the song and redraw
     * every row of the current adapter.
     */
    @Override
    public void onSongCompleted(SongsMusicStruct song) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongStarted(SongsMusicStruct song) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches by getIdSong and removes only the first match. For ids [a, b, c] and a deleted b,
     * index 1 is removed, leaving [a, c], and the adapter is notified. A song not in the list
     * changes nothing.
     */
    @Override
    public void onSongDeleted(SongsMusicStruct song) {
        if (this.songs != null && this.songs.size() > 0) {
            for (int i = 0; i < this.songs.size(); i++) {
                if (this.songs.get(i).getIdSong().equals(song.getIdSong())) {
                    this.songs.remove(i);
                    if (this.adapter != null) {
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onSongStopped(SongsMusicStruct song) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongPrevious(SongsMusicStruct song) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongPaused(SongsMusicStruct song) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongPlaying(SongsMusicStruct song) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only on ON_MUSIC_TAG_CHANGED; other commands are ignored. The background task updates
     * the song info, then loadAllSongs runs, but its loaded list is not used; the favorite
     * playlist is read again instead.
     */
    @Subscribe
    public void onEvent(EventBusEntity event) {
        if (event.getCommand().equals(EventBusEntity.ON_MUSIC_TAG_CHANGED)) {
            new FavoriteTagTask(event.getSongEntity(), new FavoriteTagTask.FavoriteTagCallback() {
                @Override
                public void onFinished() {
                    MediaStoreLoader.loadAllSongs(FavoriteFragment.this.getActivity(), new MediaStoreLoader.OnAllSongsListener() {
                        @Override
                        public void onSongsLoaded(ArrayList<SongsMusicStruct> loadedSongs) {
                            // The list is rebuilt from the favorite playlist exactly as in
                            // setupList, with a fresh adapter attached that plays the tapped row.
                            FavoriteFragment.this.songs = new ArrayList<>();
                            long idPlaylistFavorite = PreferencesHelper.getFavoritePlaylistId(FavoriteFragment.this.getContext());
                            if (idPlaylistFavorite != -1) {
                                FavoriteFragment.this.songs = PlaylistSongLoader.loadPlaylistSongs(FavoriteFragment.this.getContext(), idPlaylistFavorite);
                            }
                            if (FavoriteFragment.this.songs.size() == 0) {
                                FavoriteFragment.this.emptyText.setVisibility(View.VISIBLE);
                                FavoriteFragment.this.playAllButton.setVisibility(View.GONE);
                                FavoriteFragment.this.favoriteLabel.setVisibility(View.GONE);
                            } else {
                                FavoriteFragment.this.emptyText.setVisibility(View.GONE);
                                FavoriteFragment.this.playAllButton.setVisibility(View.VISIBLE);
                                FavoriteFragment.this.favoriteLabel.setVisibility(View.VISIBLE);
                            }
                            FavoriteFragment.this.adapter = new TrackAdapter(FavoriteFragment.this.getContext(), FavoriteFragment.this.songs);
                            FavoriteFragment.this.recyclerView.setLayoutManager(new LinearLayoutManager(FavoriteFragment.this.getContext()));
                            FavoriteFragment.this.recyclerView.setAdapter(FavoriteFragment.this.adapter);
                            FavoriteFragment.this.adapter.setListener(position -> FavoriteFragment.this.playSongs(FavoriteFragment.this.songs, position));
                        }
                    });
                }
            }).execute(getActivity());
        }
    }

    /**
     * Pairs with the registry add in onAttach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicListenerRegistry.removeListener(this);
    }

    /**
     * Static, so it holds no implicit reference to the fragment; it reaches the fragment only
     * through the callback. doInBackground runs on a worker thread and onPostExecute on the main
     * thread.
     */
    private static class FavoriteTagTask extends AsyncTask<Context, Void, Void> {
        private FavoriteTagCallback callback;
        private SongsMusicStruct song;

        public interface FavoriteTagCallback {
            void onFinished();
        }

        public FavoriteTagTask(SongsMusicStruct song, FavoriteTagCallback callback) {
            this.callback = callback;
            this.song = song;
        }

        @Override
        protected Void doInBackground(Context... params) {
            // params[0] is the first Context passed to execute, here the activity; execute must be
            // given at least one.
            MusicLibrary.updateSongInfo(params[0], this.song);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            this.callback.onFinished();
        }
    }
}
