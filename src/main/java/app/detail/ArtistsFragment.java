/*
 * Lists the device's artists in a RecyclerView and reacts to taps: selecting an artist either asks
 * the host for a tab, when the network is available, or opens a DetailFragment for that artist,
 * and the play action loads the artist's songs and plays them from the first. onAttach casts the
 * context to PlaylistHost, HostActivity and ContentHost, so the host activity must implement all
 * three. The list is rebuilt by the same load-and-bind steps on view creation, after a song
 * deletion, and after a tag-change event, which first writes the tag in a background TagUpdateTask
 * and reloads all songs. Player callbacks arrive between onAttach and onDestroy, EventBus events
 * only between onStart and onStop.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ArtistAdapter;
import app.callback.ContentHost;
import app.callback.HostActivity;
import app.callback.PlaylistHost;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.listener.NavigationState;
import app.music.loader.MediaStoreLoader;
import app.music.util.AesCipher;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import app.music.util.MusicLibrary;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.ArtistMusicStruct;
import com.alrivan.appmusic.musicplayer.models.EventBusEntity;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.service.MusicService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class ArtistsFragment extends Fragment implements ArtistAdapter.OnArtistActionListener, SongActionListener {

    private RecyclerView recyclerView;
    private ArtistAdapter adapter;
    private ArtistsListener listener;
    private PlaylistHost playlistHost;
    private ContentHost contentHost;

    /**
     * Replaced on every load; onItemClick indexes it by the position the adapter reports.
     */
    private ArrayList<ArtistMusicStruct> artists;
    private View placeholderView;
    /**
     * Set by either tap handler and read by openArtistDetail, which does nothing while it is null.
     */
    private ArtistMusicStruct selectedArtist;
    private View rootView;
    private String label = "";


    /**
     * Each call makes a new adapter; the load callback then fills it, sets this fragment as its
     * listener, attaches it and finally sets the header, the same four steps used by the reload
     * paths below.
     */
    private void loadArtists() {
        adapter = new ArtistAdapter(getActivity());
        MediaStoreLoader.loadArtists(getActivity(), new MediaStoreLoader.OnArtistsListener() {
            @Override
            public void onArtistsLoaded(ArrayList<ArtistMusicStruct> artistList) {
                artists = artistList;
                adapter.setArtists(artists);
                adapter.setListener(ArtistsFragment.this);
                recyclerView.setAdapter(adapter);
                adapter.setHeaderView(placeholderView);
            }
        });
    }

    private void initRecycler() {
        // Must run before loadArtists, since the load callback attaches the adapter to this
        // recycler.
        recyclerView = rootView.findViewById(R.id.rcv_fragment_artist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setListener(ArtistsListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a DetailFragment carrying the artist under ARTIST and tab value 5, lets the
     * ContentHost prepare, then swaps it in with one transaction and records the new tag in
     * NavigationState before telling the listener.
     */
    public void openArtistDetail() {
        if (selectedArtist != null) {
            DetailFragment detailFragment = new DetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("ARTIST", selectedArtist);
            bundle.putInt("INDEXT_TAB_FRG", 5);
            detailFragment.setArguments(bundle);

            if (contentHost != null) {
                contentHost.prepareDetail();
            }

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Removing any earlier detail keeps a single fragment under FRG_DETAIL_ITEM, so later
            // lookups by that tag find the new one.
            Fragment oldDetail = fm.findFragmentByTag("FRG_DETAIL_ITEM");
            if (oldDetail != null) {
                ft.remove(oldDetail);
            }
            // The animations are set before add, hide and show, because a transaction applies them
            // only to operations added after this call.
            ft.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right_style1);
            // The fragment was created just above and has not been added, so this add runs on
            // every call.
            if (!detailFragment.isAdded()) {
                ft.add(R.id.main_content, detailFragment, "FRG_DETAIL_ITEM");
            }
            Fragment contentFragment = fm.findFragmentByTag("FRG_CONTENT");
            if (contentFragment != null) {
                ft.hide(contentFragment);
            }
            ft.show(detailFragment);
            // commit only schedules the transaction; the fragment manager applies it afterwards on
            // the main thread.
            ft.commit();
            NavigationState.currentTag = "FRG_DETAIL_ITEM";

            if (listener != null) {
                listener.onDetailOpened(detailFragment);
            }
        }
    }

    @Override
    public void onItemClick(int pos) {
        // With network the host only receives the literal text "@string/artists" through
        // onTabRequested; without it the detail screen opens here.
        selectedArtist = artists.get(pos);
        if (SubscriptionChecker.isNetworkAvailable(getContext())) {
            if (listener != null) {
                listener.onTabRequested("@string/artists");
            }
        } else {
            openArtistDetail();
        }
    }

    @Override
    public void onSongCompleted(SongsMusicStruct song) {
    }

    @Override
    public void onSongDeleted(SongsMusicStruct song) {
        // Same rebind as loadArtists, but keeping the existing adapter instead of creating a new
        // one.
        MediaStoreLoader.loadArtists(getActivity(), new MediaStoreLoader.OnArtistsListener() {
            @Override
            public void onArtistsLoaded(ArrayList<ArtistMusicStruct> artistList) {
                artists = artistList;
                adapter.setArtists(artists);
                adapter.setListener(ArtistsFragment.this);
                recyclerView.setAdapter(adapter);
                adapter.setHeaderView(placeholderView);
            }
        });
    }

    @Subscribe
    public void onEvent(EventBusEntity event) {
        String command = event.getCommand();
        if (command.equals(EventBusEntity.ON_MUSIC_TAG_CHANGED)) {
            SongsMusicStruct song = event.getSongEntity();
            new TagUpdateTask(song, new TagUpdateTask.TagUpdateCallback() {
                @Override
                public void onComplete() {
                    MediaStoreLoader.loadAllSongs(getActivity(), new MediaStoreLoader.OnAllSongsListener() {
                        @Override
                        public void onSongsLoaded(ArrayList<SongsMusicStruct> songsMusicStructs) {
                            MediaStoreLoader.loadArtists(getActivity(), new MediaStoreLoader.OnArtistsListener() {
                                @Override
                                public void onArtistsLoaded(ArrayList<ArtistMusicStruct> artistList) {
                                    artists = artistList;
                                    adapter.setArtists(artists);
                                    adapter.setListener(ArtistsFragment.this);
                                    recyclerView.setAdapter(adapter);
                                    adapter.setHeaderView(placeholderView);
                                }
                            });
                        }
                    });
                }
            }).execute(getActivity());
        }
    }

    @Override
    public void onSongStarted(SongsMusicStruct song) {
    }

    @Override
    public void onSongPaused(SongsMusicStruct song) {
    }

    @Override
    public void onSongPlaying(SongsMusicStruct song) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast throws ClassCastException if the host does not implement that interface.
        playlistHost = (PlaylistHost) context;
        ((HostActivity) context).onFragmentAttached();
        contentHost = (ContentHost) context;
        MusicListenerRegistry.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_artists, container, false);
        label = AesCipher.decryptAes("/w8TZsC5oJ5LhzKgMEL/bY594kNhoIX2IG+DMpb2DiA=", "!@!#!$!%!^!&!*!(");
        // The recycler is set up before loadArtists so the load callback has a view to attach to.
        initRecycler();
        loadArtists();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicListenerRegistry.removeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering twice makes EventBus throw, so the check lets onStart run on every restart;
        // any other EventBusException is only printed.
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

    @Override
    public void onSongStopped(SongsMusicStruct song) {
    }

    @Override
    public void onSongPrevious(SongsMusicStruct song) {
    }

    @Override
    public void onPlayClick(final ArtistMusicStruct artist) {
        MediaStoreLoader.loadArtistSongs(getContext(), artist.getStrArtist(),
                new MediaStoreLoader.OnArtistSongsListener() {
                    @Override
                    public void onArtistSongsLoaded(final ArrayList<SongsMusicStruct> playlist) {
                        if (MusicService.getInstance() != null) {
                            MusicService.getInstance().setPlaylist(playlist, 0);
                        } else {
                            try {
                                Intent intent = new Intent(getContext(), MusicService.class);
                                intent.putExtra("TAB", "DETAIL_ARTIST");
                                intent.putExtra("SONG_POSITION", 0);
                                intent.putExtra("NAME_ARTIST", artist.getStrArtist());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getContext().startForegroundService(intent);
                                } else {
                                    getContext().startService(intent);
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MusicService.getInstance() != null) {
                                            MusicService.getInstance().setPlaylist(playlist, 0);
                                        }
                                    }
                                }, 200L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onArtistClick(ArtistMusicStruct artist) {
        selectedArtist = artist;
        if (SubscriptionChecker.isNetworkAvailable(getContext())) {
            if (listener != null) {
                listener.onTabRequested("@string/artists");
            }
        } else {
            openArtistDetail();
        }
    }

    /**
     * onDetailOpened reports the fragment just shown by openArtistDetail; onTabRequested carries
     * the label text from a tap made while the network is available.
     */
    public interface ArtistsListener {
        void onDetailOpened(DetailFragment fragment);

        void onTabRequested(String label);
    }

    /**
     * Static, so the task holds no reference to the fragment, only to the song and callback it was
     * given.
     */
    private static class TagUpdateTask extends AsyncTask<Context, Void, Void> {

        private TagUpdateCallback listener;
        private SongsMusicStruct song;

        public TagUpdateTask(SongsMusicStruct song, TagUpdateCallback listener) {
            this.listener = listener;
            this.song = song;
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            // Runs on a worker thread; onPostExecute then calls the callback on the main thread,
            // where the reload chain in onEvent starts.
            MusicLibrary.updateSongInfo(contexts[0], song);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listener.onComplete();
        }

        public interface TagUpdateCallback {
            void onComplete();
        }
    }
}
