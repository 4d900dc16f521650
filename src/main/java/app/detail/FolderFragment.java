/*
 * Lists the music folders found by MediaStoreLoader and, on a folder tap, either asks the listener
 * for the folders tab when a network is available or opens a DetailFragment for that folder over
 * the main content. The folder list loads asynchronously in three places: on view creation, after
 * a song deletion, and after a tag change has updated the song info. Each load swaps in the new
 * folders, reattaches the adapter and resets an empty song adapter. The play icon plays a folder's
 * songs from its first song, starting MusicService when it is not running. The fragment stays in
 * MusicListenerRegistry from attach to destroy and on the default EventBus from start to stop.
 */
package app.detail;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.EventBusEntity;
import com.alrivan.appmusic.musicplayer.models.FolderMusicStruct;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.alrivan.appmusic.musicplayer.service.MusicService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import app.adapter.FolderAdapter;
import app.adapter.TrackListAdapter;
import app.callback.ContentHost;
import app.callback.HostActivity;
import app.callback.PlaylistHost;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.listener.NavigationState;
import app.music.loader.MediaStoreLoader;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import app.music.util.MusicLibrary;

public class FolderFragment extends Fragment implements FolderAdapter.FolderActionListener, SongActionListener {
    private View rootView;
    private RecyclerView recyclerView;
    private FolderAdapter folderAdapter;
    private ArrayList<FolderMusicStruct> folders;
    private PlaylistHost host;
    private ArrayList<SongsMusicStruct> songs;
    private TrackListAdapter songAdapter;
    private ContentHost contentHost;
    private FolderFragmentListener listener;
    /**
     * Set by onItemClick or onFolderClick and read by openFolderDetail, which is public and can
     * run after the click has returned; it is null until a folder is chosen.
     */
    private FolderMusicStruct selectedFolder;

    /**
     * onDetailOpened receives the new DetailFragment after its transaction is committed;
     * onTabRequested receives the key string given by the click handlers.
     */
    public interface FolderFragmentListener {
        void onDetailOpened(DetailFragment detailFragment);

        void onTabRequested(String titleKey);
    }

    /**
     * The adapter is created at once but attached to the RecyclerView only when the folders
     * arrive. Its click listener is set in the same callback after folders is assigned, so adapter
     * clicks never index a null folders list.
     */
    private void setupFolderAdapter() {
        this.folderAdapter = new FolderAdapter(getContext());
        MediaStoreLoader.loadFolders(getContext(), new MediaStoreLoader.OnFoldersListener() {
            @Override
            public void onFoldersLoaded(ArrayList<FolderMusicStruct> folders) {
                FolderFragment.this.folders = folders;
                FolderFragment.this.folderAdapter.setFolders(FolderFragment.this.folders);
                FolderFragment.this.folderAdapter.setListener(FolderFragment.this);
                FolderFragment.this.recyclerView.setAdapter(FolderFragment.this.folderAdapter);
                FolderFragment.this.songs = new ArrayList<>();
                FolderFragment.this.songAdapter = new TrackListAdapter(FolderFragment.this.getContext());
                FolderFragment.this.songAdapter.setSongs(FolderFragment.this.songs);
            }
        });
    }

    public void setListener(FolderFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * The vertical layout manager is set only here; later reloads keep it and swap only the
     * adapter.
     */
    private void bindViews() {
        this.recyclerView = this.rootView.findViewById(R.id.rcv_fragment_folder);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * position indexes this.folders, so this must only run after folders have loaded. With a
     * network available, the listener is asked for the folders tab, and the detail opens after the
     * interstitial step. Offline, it opens directly. Nothing happens while MainActivity has no
     * instance.
     */
    @Override
    public void onItemClick(int position) {
        if (MainActivity.getInstance() != null) {
            this.selectedFolder = this.folders.get(position);
            if (SubscriptionChecker.isNetworkAvailable(getContext())) {
                if (this.listener != null) {
                    this.listener.onTabRequested("@string/folders");
                    return;
                }
                return;
            }
            openFolderDetail();
        }
    }

    /**
     * Follows the same flow as onItemClick but takes the folder directly rather than an index into
     * folders. With a network available and no listener set, nothing opens.
     */
    @Override
    public void onFolderClick(FolderMusicStruct folder) {
        if (MainActivity.getInstance() != null) {
            this.selectedFolder = folder;
            if (SubscriptionChecker.isNetworkAvailable(getContext())) {
                if (this.listener != null) {
                    this.listener.onTabRequested("@string/folders");
                    return;
                }
                return;
            }
            openFolderDetail();
        }
    }

    /**
     * Builds a DetailFragment whose arguments carry the selected folder under "FOLDER" and the
     * value 6 under "INDEXT_TAB_FRG", and calls contentHost.prepareDetail before the transaction.
     * Any earlier detail tagged "FRG_DETAIL_ITEM" is removed so only one detail holds that tag,
     * and the content fragment is hidden. Because commit only schedules the transaction,
     * onDetailOpened receives the fragment before the transaction has run.
     */
    public void openFolderDetail() {
        if (MainActivity.getInstance() != null) {
            DetailFragment fragment = new DetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("FOLDER", this.selectedFolder);
            bundle.putInt("INDEXT_TAB_FRG", 6);
            fragment.setArguments(bundle);
            this.contentHost.prepareDetail();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment previousDetail = fragmentManager.findFragmentByTag("FRG_DETAIL_ITEM");
            if (previousDetail != null) {
                transaction.remove(previousDetail);
            }
            transaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right_style1);
            if (!fragment.isAdded()) {
                transaction.add(R.id.main_content, fragment, "FRG_DETAIL_ITEM");
            }
            Fragment fragmentContent = fragmentManager.findFragmentByTag("FRG_CONTENT");
            if (fragmentContent != null) {
                transaction.hide(fragmentContent);
            }
            transaction.show(fragment);
            transaction.commit();
            // NavigationState.currentTag is set right after commit and records the detail as the
            // visible screen.
            NavigationState.currentTag = "FRG_DETAIL_ITEM";
            if (this.listener != null) {
                this.listener.onDetailOpened(fragment);
            }
        }
    }

    /**
     * Runs a fresh folder query and, when it completes, replaces folders, reattaches the adapter
     * and starts a new empty TrackListAdapter; folderAdapter must already exist from
     * setupFolderAdapter.
     */
    public void reloadFolders() {
        MediaStoreLoader.loadFolders(getContext(), new MediaStoreLoader.OnFoldersListener() {
            @Override
            public void onFoldersLoaded(ArrayList<FolderMusicStruct> folders) {
                FolderFragment.this.folders = folders;
                FolderFragment.this.folderAdapter.setFolders(FolderFragment.this.folders);
                FolderFragment.this.folderAdapter.setListener(FolderFragment.this);
                FolderFragment.this.recyclerView.setAdapter(FolderFragment.this.folderAdapter);
                FolderFragment.this.songs = new ArrayList<>();
                FolderFragment.this.songAdapter = new TrackListAdapter(FolderFragment.this.getContext());
                FolderFragment.this.songAdapter.setSongs(FolderFragment.this.songs);
            }
        });
    }

    /**
     * The context must implement HostActivity, PlaylistHost and ContentHost, or a cast throws
     * ClassCastException. contentHost is needed later by openFolderDetail.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HostActivity) context).onFragmentAttached();
        this.host = (PlaylistHost) context;
        ((HostActivity) context).onFragmentAttached();
        this.contentHost = (ContentHost) context;
        MusicListenerRegistry.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before setupFolderAdapter, because the load callback sets the adapter
        // on recyclerView.
        this.rootView = inflater.inflate(R.layout.fragment_folders, container, false);
        bindViews();
        setupFolderAdapter();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicListenerRegistry.removeListener(this);
    }

    /**
     * Playback callbacks are empty here; only onSongDeleted acts, by querying the folders again.
     */
    @Override
    public void onSongCompleted(SongsMusicStruct song) {
    }

    @Override
    public void onSongStarted(SongsMusicStruct song) {
    }

    @Override
    public void onSongDeleted(SongsMusicStruct song) {
        reloadFolders();
    }

    @Override
    public void onSongStopped(SongsMusicStruct song) {
    }

    @Override
    public void onSongPrevious(SongsMusicStruct song) {
    }

    @Override
    public void onSongPaused(SongsMusicStruct song) {
    }

    @Override
    public void onSongPlaying(SongsMusicStruct song) {
    }

    /**
     * Registers only when not already registered, because EventBus throws EventBusException on a
     * second register call; a failure is printed and ignored.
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
     * Acts only on ON_MUSIC_TAG_CHANGED. After the background task updates the song info, the
     * folders are queried again with the same assignment steps as reloadFolders.
     */
    @Subscribe
    public void onEvent(EventBusEntity event) {
        if (event.getCommand().equals(EventBusEntity.ON_MUSIC_TAG_CHANGED)) {
            new FolderTagTask(event.getSongEntity(), new FolderTagTask.FolderTagCallback() {
                @Override
                public void onFinished() {
                    MediaStoreLoader.loadFolders(FolderFragment.this.getContext(), new MediaStoreLoader.OnFoldersListener() {
                        @Override
                        public void onFoldersLoaded(ArrayList<FolderMusicStruct> folders) {
                            FolderFragment.this.folders = folders;
                            FolderFragment.this.folderAdapter.setFolders(FolderFragment.this.folders);
                            FolderFragment.this.folderAdapter.setListener(FolderFragment.this);
                            FolderFragment.this.recyclerView.setAdapter(FolderFragment.this.folderAdapter);
                            FolderFragment.this.songs = new ArrayList<>();
                            FolderFragment.this.songAdapter = new TrackListAdapter(FolderFragment.this.getContext());
                            FolderFragment.this.songAdapter.setSongs(FolderFragment.this.songs);
                        }
                    });
                }
            }).execute(getActivity());
        }
    }

    /**
     * If the service is running, the folder's songs are loaded by folder name and set as the
     * playlist from index 0, with a null result treated as an empty list. Otherwise an intent
     * carrying "TAB", "SONG_POSITION" 0 and, after loading, "NAME_FOLDER" starts the service, as a
     * foreground service from API 26 on.
     */
    @Override
    public void onPlayIconClick(FolderMusicStruct folderMusicStruct) {
        if (MusicService.getInstance() != null) {
            MediaStoreLoader.loadFolderSongs(getContext(), folderMusicStruct.getNameFolder(), new MediaStoreLoader.OnFolderSongsListener() {
                @Override
                public void onSongsFiltered(ArrayList<SongsMusicStruct> songs) {
                    if (songs == null) {
                        songs = new ArrayList<>();
                    }
                    MusicService.getInstance().setPlaylist(songs, 0);
                }
            });
            return;
        }
        try {
            final Intent intent = new Intent(getContext(), MusicService.class);
            intent.putExtra("TAB", "DETAIL_FOLDER");
            intent.putExtra("SONG_POSITION", 0);
            MediaStoreLoader.loadFolderSongs(getContext(), folderMusicStruct.getNameFolder(), new MediaStoreLoader.OnFolderSongsListener() {
                @Override
                public void onSongsFiltered(ArrayList<SongsMusicStruct> songs) {
                    if (songs == null) {
                        songs = new ArrayList<>();
                    }
                    intent.putExtra("NAME_FOLDER", folderMusicStruct.getNameFolder());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        FolderFragment.this.getActivity().startForegroundService(intent);
                    } else {
                        FolderFragment.this.getActivity().startService(intent);
                    }
                    // The playlist is handed over only if an instance already exists right after
                    // the start call; otherwise the service gets only the intent extras.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlaylist(songs, 0);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment. doInBackground runs
     * MusicLibrary.updateSongInfo on a worker thread with the first Context passed to execute, and
     * onPostExecute calls the callback on the main thread.
     */
    private static class FolderTagTask extends AsyncTask<Context, Void, Void> {
        private FolderTagCallback callback;
        private SongsMusicStruct song;

        public interface FolderTagCallback {
            void onFinished();
        }

        public FolderTagTask(SongsMusicStruct song, FolderTagCallback callback) {
            this.callback = callback;
            this.song = song;
        }

        @Override
        protected Void doInBackground(Context... params) {
            MusicLibrary.updateSongInfo(params[0], this.song);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            this.callback.onFinished();
        }
    }
}
