/*
 * Shows every song returned by MediaStoreLoader in a vertical list, keeps one row marked as
 * selected, and hands playlists to MusicService, starting the service first when it has no running
 * instance. The fields songs, selectedIndex and adapter are shared by the tap handlers, the
 * playback callbacks from MusicListenerRegistry and the EventBus handler; each of these updates
 * the row flags and refreshes the adapter, and most also save selectedIndex under
 * "TRACK_POSITION". The order of calls matters: onCreate captures context, onCreateView inflates
 * rootView, and onViewCreated builds the RecyclerView before loading songs and attaching the tap
 * listener. Deleting a song or changing its tags reloads the whole list from MediaStoreLoader and
 * clears the selection.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.EventBusEntity;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.service.MusicService;

import app.adapter.TrackListAdapter;
import app.callback.ContentHost;
import app.callback.HostActivity;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.music.loader.MediaStoreLoader;
import app.music.util.AesCipher;
import app.music.util.MusicLibrary;
import app.music.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements SongActionListener so that, once added in onAttach, it receives start, pause, stop,
 * delete and similar playback events for the song list.
 */
public class TracksFragment extends Fragment implements SongActionListener {

    /**
     * Created once per loadSongs call and reused by every later reload, so the listener attached
     * in setupAdapterListener stays in place when the list is replaced.
     */
    public TrackListAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    private ArrayList<SongsMusicStruct> songs;
    /**
     * Index into songs of the row treated as selected, or -1 for none; it is meaningful only
     * against the list it was set on.
     */
    private int selectedIndex = -1;
    private Context context;
    private String decryptedKey = "";
    private ContentHost host;

    /**
     * Creates the adapter synchronously so setupAdapterListener can use it at once, but attaches
     * it to the RecyclerView only when the songs arrive; recyclerView must already be set by
     * setupRecyclerView.
     */
    private void loadSongs() {
        adapter = new TrackListAdapter(getActivity());
        MediaStoreLoader.loadAllSongs(getActivity(), new MediaStoreLoader.OnAllSongsListener() {
            @Override
            public void onSongsLoaded(ArrayList<SongsMusicStruct> songsList) {
                songs = songsList;
                adapter.setSongs(songs);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.rcv_fragment_songs__songs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupAdapterListener() {
        adapter.setListener(new TrackListAdapter.TrackActionListener() {
            @Override
            public void onItemClicked(int position) {
                if (songs == null || songs.size() <= 0) return;
                // Tapping the row that is already selected does nothing, so the current song is
                // not restarted.
                if (position == selectedIndex) return;

                // Clears the old row's flag before moving the index, so a tap leaves only the new
                // row flagged.
                if (selectedIndex != -1 && songs.get(selectedIndex) != null)
                    songs.get(selectedIndex).setSelected(false);

                selectedIndex = position;

                // context is set in onCreate, so this check skips saving the position when the
                // fragment has not been created.
                if (context != null)
                    PreferencesHelper.setIntPreference(getActivity(), "TRACK_POSITION", selectedIndex);

                if (songs.get(selectedIndex) != null)
                    songs.get(selectedIndex).setSelected(true);
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                // Sends the whole list with the tapped index, so playback continues in list order;
                // for example, tapping row 3 of 10 calls setPlaylist(songs, 3) on a running
                // service.
                playSongs(songs, position);
            }

            @Override
            public void onPlayClicked(SongsMusicStruct song) {
                if (songs == null || songs.size() <= 0) return;
                // Finds the row by comparing song ids rather than by position, so a song object
                // passed in from the adapter still maps to its row; getIdSong must be non-null for
                // equals.
                for (int i = 0; i < songs.size(); i++) {
                    if (songs.get(i).getIdSong().equals(song.getIdSong())) {
                        if (i != selectedIndex) {
                            if (selectedIndex != -1 && songs.get(selectedIndex) != null)
                                songs.get(selectedIndex).setSelected(false);

                            selectedIndex = i;

                            if (context != null)
                                PreferencesHelper.setIntPreference(getActivity(), "TRACK_POSITION", selectedIndex);

                            if (songs.get(selectedIndex) != null)
                                songs.get(selectedIndex).setSelected(true);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();

                            int index = i;
                            // new Handler() uses the calling thread's looper, so playback starts
                            // 100 ms after the selection has already been flagged and redrawn.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playSongs(songs, index);
                                }
                            }, 100L);
                        }
                        // Returns after the first id match whether or not playback started; a
                        // match on the already selected row changes nothing.
                        return;
                    }
                }
            }

            @Override
            public void onShufflePlayClicked() {
                if (songs != null && songs.size() > 0) {
                    // Shuffles a copy so the fragment's own list order and indices stay unchanged;
                    // playback starts at index 0 of the copy, and no selection flag is touched
                    // here.
                    ArrayList<SongsMusicStruct> shuffled = new ArrayList<>();
                    shuffled.addAll(songs);
                    if (shuffled.size() > 0) {
                        Collections.shuffle(shuffled);
                        playSongs(shuffled, 0);
                    }
                } else {
                    Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_song_inlist), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPlayAllClicked() {
                if (songs != null && songs.size() > 0) {
                    playSongs(songs, 0);
                    // Brings the first row into view to match the song that starts playing.
                    recyclerView.scrollToPosition(0);
                } else {
                    Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_song_inlist), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Has two paths. If a MusicService instance exists, the list and position go to it directly.
     * Otherwise the service is started, as a foreground service from API 26 (O) on, with TAB and
     * SONG_POSITION extras, and the list is sent 200 ms later only if an instance exists by then;
     * if it still does not, this call never delivers the list.
     */
    public void playSongs(final ArrayList<SongsMusicStruct> songs, final int position) {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().setPlaylist(songs, position);
        } else {
            try {
                // The songs parameter hides the field, so a shuffled copy passed in is what
                // reaches the service.
                Intent intent = new Intent(context, MusicService.class);
                intent.putExtra("TAB", "TAB_SONG");
                intent.putExtra("SONG_POSITION", position);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }

                // Give the freshly started service time to come up before handing it the list
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MusicService.getInstance() !=  null){
                            MusicService.getInstance().setPlaylist(songs, position);
                        }
                    }
                }, 200);
            } catch (Exception e) {
                // Any failure to start the service is printed and swallowed, so callers get no
                // signal that nothing will play.
                e.printStackTrace();
            }
        }
    }

    /**
     * Flags row 0 but neither clears other rows' flags nor updates selectedIndex; only the
     * playback callbacks below realign selectedIndex with the service.
     */
    public void playFirst() {
        if (songs != null && songs.size() > 0) {
            songs.get(0).setSelected(true);
            playSongs(songs, 0);
        } else {
            Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_song_inlist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If no row has the song's id, nothing is played and no toast is shown; the toast appears only
     * for an empty or null list.
     */
    public void playSong(SongsMusicStruct song) {
        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getIdSong().equals(song.getIdSong())) {
                    songs.get(i).setSelected(true);
                    playSongs(songs, i);
                    break;
                }
            }
        } else {
            Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_song_inlist), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSongStarted(SongsMusicStruct song) {
        // Runs the same sync as onSongPaused and onSongPlaying. The service's current
        // song is looked up by id on a background thread, and every row's flag is set to match. If
        // the song is not in the list, selectedIndex keeps its old value.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Selection follows the song the service reports as current, not the song
                // argument; if the service or its current song is null, no flag changes.
                if (MusicService.getInstance() != null && songs != null && MusicService.getInstance().getCurrentSong() != null) {
                    for (int i = 0; i < songs.size(); i++) {
                        if (songs.get(i).getIdSong().equals(MusicService.getInstance().getCurrentSong().getIdSong())) {
                            selectedIndex = i;
                            songs.get(i).setSelected(true);
                        } else {
                            songs.get(i).setSelected(false);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the loop, so the saved position is the matched
                // index, or the previous selectedIndex (possibly -1) when nothing matched.
                if (context != null)
                    PreferencesHelper.setIntPreference(getActivity(), "TRACK_POSITION", selectedIndex);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Same sync as onSongStarted: flags are set from MusicService.getCurrentSong() in the
     * background, then the index is saved and the adapter refreshed on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onSongPaused(final SongsMusicStruct song) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (MusicService.getInstance() != null && songs != null && MusicService.getInstance().getCurrentSong() != null) {
                    for (int i = 0; i < songs.size(); i++) {
                        if (songs.get(i).getIdSong().equals(MusicService.getInstance().getCurrentSong().getIdSong())) {
                            selectedIndex = i;
                            songs.get(i).setSelected(true);
                        } else {
                            songs.get(i).setSelected(false);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (context != null)
                    PreferencesHelper.setIntPreference(getActivity(), "TRACK_POSITION", selectedIndex);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Same sync as onSongStarted and onSongPaused, triggered when playback resumes.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onSongPlaying(final SongsMusicStruct song) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (MusicService.getInstance() != null && songs != null && MusicService.getInstance().getCurrentSong() != null) {
                    for (int i = 0; i < songs.size(); i++) {
                        if (songs.get(i).getIdSong().equals(MusicService.getInstance().getCurrentSong().getIdSong())) {
                            selectedIndex = i;
                            songs.get(i).setSelected(true);
                        } else {
                            songs.get(i).setSelected(false);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (context != null)
                    PreferencesHelper.setIntPreference(getActivity(), "TRACK_POSITION", selectedIndex);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }.execute();
    }


    @Override
    public void onSongStopped(SongsMusicStruct song) {
        // Cleared before the null check, so the selection is dropped even when no list is loaded.
        selectedIndex = -1;
        if (songs == null) return;
        for (int i = 0; i < songs.size(); i++) {
            // Only the first row with the stopped song's id is unflagged, and the adapter is
            // refreshed only when such a row exists.
            if (songs.get(i).getIdSong().equals(song.getIdSong())) {
                songs.get(i).setSelected(false);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onSongDeleted(SongsMusicStruct song) {
        // Removes only the first row with the deleted song's id, then adjusts selectedIndex
        // against the shorter list.
        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getIdSong().equals(song.getIdSong())) {
                    songs.remove(i);
                    // The selected index follows its row, so a tap before the reload ends stays
                    // inside the shorter list.
                    if (i < selectedIndex) selectedIndex--;
                    else if (i == selectedIndex) selectedIndex = -1;
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        // The reload runs whether or not the song was found, and its result replaces the list
        // trimmed above.
        MediaStoreLoader.loadAllSongs(getActivity(), new MediaStoreLoader.OnAllSongsListener() {
            @Override
            public void onSongsLoaded(ArrayList<SongsMusicStruct> loadedSongs) {
                songs = loadedSongs;
                // No row of the fresh list is marked selected.
                selectedIndex = -1;
                adapter.setSongs(songs);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onSongCompleted(SongsMusicStruct song) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Only ON_MUSIC_TAG_CHANGED is handled; any other command falls through and is ignored.
     */
    @Subscribe
    public void onEvent(EventBusEntity event) {
        switch (event.getCommand()) {
            case EventBusEntity.ON_MUSIC_TAG_CHANGED:
                final SongsMusicStruct song = event.getSongEntity();
                // Writes the changed tags in the background through TagWriteTask; its callback
                // runs on the main thread and reloads the full list, clearing the selection just
                // as a deletion does.
                new TagWriteTask(song, new TagWriteTask.Callback() {
                    @Override
                    public void onTagsWritten() {
                        MediaStoreLoader.loadAllSongs(getActivity(), new MediaStoreLoader.OnAllSongsListener() {
                            @Override
                            public void onSongsLoaded(ArrayList<SongsMusicStruct> loadedSongs) {
                            	songs = loadedSongs;
                            	selectedIndex = -1;
                            	adapter.setSongs(songs);
                            	recyclerView.setAdapter(adapter);
                            }
                        });
                    }
                }).execute(context);
                break;
        }

    }

    @Override
    public void onSongPrevious(SongsMusicStruct song) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The cast requires the host activity to implement both ContentHost and HostActivity,
     * otherwise it throws ClassCastException; the registry entry added here is removed in
     * onDestroy.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (ContentHost) context;
        ((HostActivity) context).onFragmentAttached();
        MusicListenerRegistry.addListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures the activity as the context used to start the service and as the non-null guard
        // before saving preferences.
        context = getActivity();
        try {
            // The isRegistered check is needed because onStart registers as well; a second
            // register call would raise EventBusException, which is printed and ignored here.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tracks, container, false);
        return rootView;
    }

    /**
     * Both the playback listener and the EventBus subscription stay active until destroy, so
     * events are still handled while the fragment is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicListenerRegistry.removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * After onCreate the fragment is already registered, so this only registers again if the
     * registration has been removed since.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The order is required: setupRecyclerView sets recyclerView, which loadSongs uses when
     * results arrive, and loadSongs creates the adapter that setupAdapterListener needs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        decryptedKey = AesCipher.decryptAes("/w8TZsC5oJ5LhzKgMEL/bY594kNhoIX2IG+DMpb2DiA=", "YOUR_16_CHAR_KEY");
        setupRecyclerView();
        loadSongs();
        try {
            setupAdapterListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested task, so it holds no implicit reference to the fragment; only the song and the
     * callback it is given.
     */
    private static class TagWriteTask extends AsyncTask<Context, Void, Void> {
        private TagWriteTask.Callback callback;
        private SongsMusicStruct song;

        public TagWriteTask(SongsMusicStruct song, TagWriteTask.Callback callback) {
            this.callback = callback;
            this.song = song;
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            // Reads contexts[0], so execute must be passed at least one Context, as onEvent does
            // with the fragment's context.
            MusicLibrary.updateSongInfo(contexts[0], song);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the main thread once the update has finished; with a null callback, the
            // write happens but no reload follows.
            if (callback != null) {
                callback.onTagsWritten();
            }
        }

        public interface Callback {
            void onTagsWritten();
        }
    }
}
