/*
 * Shows the saved playlists in a RecyclerView and turns taps on them into playback, deletion or a
 * detail page. PlaylistRepository fills the list asynchronously. Its callback replaces the
 * playlists field, hands it to the adapter and toggles the empty layout. Opening a playlist first
 * records the selection. Without a network connection the detail opens at once; with one, the
 * PlaylistActionListener is asked, and the open happens later through openPlaylistDetail. Song
 * events arrive through MusicListenerRegistry between onAttach and onDestroy, while EventBus
 * tag-change events are received only between onStart and onStop.
 */
package app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.EventBusEntity;
import com.alrivan.appmusic.musicplayer.models.Playlist;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.service.MusicService;

import app.adapter.PlaylistAdapter;
import app.callback.ContentHost;
import app.callback.HostActivity;
import app.callback.PlaylistHost;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.listener.NavigationState;
import app.music.loader.PlaylistRepository;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import app.music.util.ClickThrottle;
import app.music.util.MusicLibrary;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class PlaylistsFragment extends Fragment implements PlaylistAdapter.PlaylistActionListener, SongActionListener {
    private View rootView;
    private Activity activity;
    private RecyclerView recyclerView;

    private RelativeLayout emptyLayout;
    private PlaylistAdapter playlistsAdapter;
    /**
     * The last playlist picked, together with selectedPosition below. Both are written before any
     * open, because openPlaylistDetail, which may be called later from the parent, reads them.
     */
    private Playlist selectedPlaylist;
    private int selectedPosition;
    /**
     * Starts as an empty list in onCreateView and is replaced wholesale by each repository load.
     */
    private ArrayList<Playlist> playlists;
    /**
     * Receives the adapter's create click; MainFragment sets it.
     */
    private PlaylistSelectListener selectListener;
    private PlaylistActionListener actionListener;
    private ContentHost contentHost;

    public void setActionListener(PlaylistActionListener actionListener) {
        this.actionListener = actionListener;
    }
    /**
     * Tells the parent that a detail page was committed and which tab wants a detail open. The
     * label has to match a case string in MainFragment.openRequestedDetail.
     */
    public interface PlaylistActionListener {

        void onDetailOpened(DetailFragment fragment);

        void onTabRequested(String label);
    }

    public interface PlaylistSelectListener {
        void onContentChanged();


    }

    public void setSelectListener(PlaylistSelectListener playlistSelectListener) {
        selectListener = playlistSelectListener;
    }

    public PlaylistsFragment() {}

    /**
     * Needs rootView and a non-null playlists, so onCreateView calls it after setting both. The
     * list is still empty at that point, so the empty layout starts visible until the first load
     * returns.
     */
    private void setupRecycler() {
        recyclerView = rootView.findViewById(R.id.rcv_fragment_playlist__playlists);
        recyclerView.setHasFixedSize(true);
        emptyLayout = rootView.findViewById(R.id.rll_fragment_playlist__no_playlist);
        playlistsAdapter = new PlaylistAdapter(getActivity());
        playlistsAdapter.setPlaylists(playlists);
        // The empty layout shows for four or fewer entries: 4 shows it, 5 hides it. The same test
        // runs again after each load and each delete.
        if (playlists.size() <= 4) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
       RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        playlistsAdapter.setListener(this);
        recyclerView.setAdapter(playlistsAdapter);
    }

    /**
     * position is captured when the dialog opens and used only if Yes is pressed.
     */
    private void showDeleteDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeAlerDialog);
        builder.setMessage(getResources().getString(R.string.delete_playlist));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!ClickThrottle.allowClick()) return;

                // The id is read before removing the entry. Removing first would shift the next
                // playlist into that position and delete the wrong one from storage.
                PlaylistRepository.deletePlaylist(activity, playlists.get(position).getId());
                playlists.remove(position);
                playlistsAdapter.setPlaylists(playlists);
                playlistsAdapter.notifyDataSetChanged();

                if (playlists.size() <= 4) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();


    }


    /**
     * Does nothing until a playlist has been selected. It builds a DetailFragment carrying the
     * selected playlist and position and adds it to the activity's main_content container. It then
     * records the tag in NavigationState and notifies the action listener. Any exception is caught
     * and printed, including the one raised when getActivity returns null after detach.
     */
    public void openPlaylistDetail() {
        try {
            if (selectedPlaylist != null) {


                DetailFragment fragmentDetail = new DetailFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("PLAYLIST", selectedPlaylist);
                bundle.putInt("positionClick", selectedPosition);
                bundle.putInt("INDEXT_TAB_FRG", 7);

                fragmentDetail.setArguments(bundle);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Removing the earlier detail keeps only one fragment under the FRG_DETAIL_ITEM
                // tag.
                Fragment previousDetail = fragmentManager.findFragmentByTag("FRG_DETAIL_ITEM");
                if (previousDetail != null) {
                    fragmentTransaction.remove(previousDetail);
                }
                fragmentTransaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right_style1);
                if (!fragmentDetail.isAdded()) {
                    fragmentTransaction.add(R.id.main_content, fragmentDetail, "FRG_DETAIL_ITEM");
                }

                // The content screen is hidden rather than removed, so its state is still there on
                // return from the detail.
                Fragment contentFragment = fragmentManager.findFragmentByTag("FRG_CONTENT");
                if (contentFragment != null) {
                    fragmentTransaction.hide(contentFragment);
                }
                fragmentTransaction.show(fragmentDetail);
                // commit only schedules the transaction, so the tag and listener updates below run
                // before it has executed.
                fragmentTransaction.commit();
                NavigationState.currentTag = "FRG_DETAIL_ITEM";
                if (actionListener != null) {
                    actionListener.onDetailOpened(fragmentDetail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads from the repository, and the result comes back in the callback, which replaces the
     * list and redraws. MainFragment.reloadPlaylists and the tag-write callback both call this.
     */
    public void loadPlaylists() {

        PlaylistRepository.loadPlaylists(getContext(), true, new PlaylistRepository.PlaylistLoadCallback() {
            @Override
            public void onPlaylistsLoaded(ArrayList<Playlist> loadedPlaylists) {
                playlists = loadedPlaylists;
                playlistsAdapter.setPlaylists(playlists);
                try {
                    // The call is wrapped so that a failure in clearHeaderHolder still lets the
                    // redraw run.
                    playlistsAdapter.clearHeaderHolder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playlistsAdapter.notifyDataSetChanged();
                if (playlists.size() <= 4) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Redraws the data already held without reloading it. The null check covers calls made before
     * onCreateView has built the adapter.
     */
    public void refreshAdapter() {
        if (playlistsAdapter != null) {
            try {
                playlistsAdapter.clearHeaderHolder();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playlistsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the adapter's create click on. In MainFragment this becomes a player request to its
     * MainListener.
     */
    @Override
    public void onCreateClick() {
        if (selectListener != null) {
            selectListener.onContentChanged();
        }
    }

    @Override
    public void onSongDeleted(SongsMusicStruct song) {

    }



    /**
     * Only a track start redraws the list; the other song events are ignored here.
     */
    @Override
    public void onSongStarted(SongsMusicStruct song) {
        refreshAdapter();
    }

    /**
     * On a tag change, the song's info is written on a background thread, with getActivity
     * supplying the Context. The callback then runs on the main thread, reloading and redrawing
     * the playlists.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(EventBusEntity event) {
        String command = event.getCommand();

        switch (command) {
            case EventBusEntity.ON_MUSIC_TAG_CHANGED:
                SongsMusicStruct song = event.getSongEntity();
                new TagWriteTask(song, new TagWriteTask.TagWriteCallback() {
                    @Override
                    public void onTagWritten() {
                        loadPlaylists();
                        refreshAdapter();
                    }
                }).execute(getActivity());
            default:
        }
    }

    @Override
    public void onSongCompleted(SongsMusicStruct song) {

    }

    @Override
    public void onSongPrevious(SongsMusicStruct song) {

    }

    @Override
    public void onSongStopped(SongsMusicStruct song) {

    }

    @Override
    public void onSongPaused(SongsMusicStruct song) {

    }

    @Override
    public void onSongPlaying(SongsMusicStruct song) {

    }

    /**
     * Each cast throws ClassCastException unless the host is an Activity that implements
     * PlaylistHost, HostActivity and ContentHost.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        playlistHost = (PlaylistHost) context;
        ((HostActivity) context).onFragmentAttached();
        contentHost = (ContentHost) context;
        MusicListenerRegistry.addListener(this);

    }

    private PlaylistHost playlistHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Writes one song's info off the main thread using the first Context passed to execute, then
     * calls the callback from onPostExecute on the main thread.
     */
    private static class TagWriteTask extends AsyncTask<Context, Void, Void> {
        private SongsMusicStruct song;
        private TagWriteCallback callback;

        public TagWriteTask(SongsMusicStruct song, TagWriteCallback callback) {
            this.callback = callback;
            this.song = song;
        }

        public interface TagWriteCallback {
            void onTagWritten();
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            MusicLibrary.updateSongInfo(contexts[0], song);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            callback.onTagWritten();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlists, container, false);
        playlists = new ArrayList<>();
        setupRecycler();
        PlaylistRepository.loadPlaylists(getContext(), true, new PlaylistRepository.PlaylistLoadCallback() {
            @Override
            public void onPlaylistsLoaded(ArrayList<Playlist> loadedPlaylists) {
                playlists = loadedPlaylists;
                playlistsAdapter.setPlaylists(playlists);
                playlistsAdapter.clearHeaderHolder();
                playlistsAdapter.notifyDataSetChanged();
                if (playlists.size() <= 4) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registry entry added in onAttach.
        MusicListenerRegistry.removeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The isRegistered check keeps a repeated start from registering twice, which EventBus
            // rejects with EventBusException.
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
    public void onPause() {
        super.onPause();
    }

    /**
     * A null or empty song list only shows a toast. Otherwise playback starts from index 0, either
     * directly on the running MusicService or after starting the service.
     */
    @Override
    public void onPlaylistPlay(Playlist playlist) {
        ArrayList<SongsMusicStruct> songs = playlist.getmMusicStructArrayList();

        if (songs != null && songs.size() > 0) {

            if (MusicService.getInstance()==null || songs.size() <=0) {
                try {
                    // The extras give the new service the tab, the start position 0 and the
                    // playlist name.
                    Intent serviceIntent = new Intent(getContext(), MusicService.class);
                    serviceIntent.putExtra("TAB", "DETAIL_PLAYLIST");
                    serviceIntent.putExtra("SONG_POSITION", 0);
                    serviceIntent.putExtra("NAME_PLAYLIST", playlist.getName());

                    // From Android 8.0 (API 26), a service started while the app may be in the
                    // background goes through startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.startForegroundService(serviceIntent);
                    } else {
                        activity.startService(serviceIntent);
                    }


                    // give the freshly started service time to come up before handing it the list
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the service is still not up after 200 ms, the list is not handed
                            // over.
                            if (MusicService.getInstance() != null) {
                                MusicService.getInstance().setPlaylist(songs, 0
                                );
                            }
                        }
                    }, 200);

                }catch (Exception e){

                }

            } else {
                // The service is already running, so its playlist is replaced at once, starting
                // from the first song.
                MusicService.getInstance().setPlaylist(songs, 0);
            }


        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_song_inlist), Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * The selection is stored first because openPlaylistDetail reads it. With a network connection
     * the host is asked through onTabRequested, and the detail opens after the interstitial step.
     */
    @Override
    public void onPlaylistOpen(Playlist playlist, int position) {
        selectedPlaylist = playlist;
        selectedPosition = position;
        if (SubscriptionChecker.isNetworkAvailable(getContext())) {
            if (actionListener != null) {
                actionListener.onTabRequested("@string/playlists");
            }
        } else {
            openPlaylistDetail();
        }


    }


    /**
     * A long press asks for confirmation before deleting; any error while building the dialog is
     * caught and printed.
     */
    @Override
    public void onItemLongClick(int position) {
        try {
            showDeleteDialog(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as onPlaylistOpen, but takes the playlist from the local list.
     * position therefore has to be within that list, or get throws IndexOutOfBoundsException.
     */
    @Override
    public void onItemClick(int position) {
        selectedPlaylist = playlists.get(position);
        selectedPosition = position;
        if (SubscriptionChecker.isNetworkAvailable(getContext())) {
            if (actionListener != null) {
                actionListener.onTabRequested("@string/playlists");
            }
        } else {
            openPlaylistDetail();
        }

    }




}
