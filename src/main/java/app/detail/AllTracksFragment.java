/*
 * Shows the device's song list in a swipe-to-close RecyclerView, either as a search screen where
 * tapping a song plays it or as a pick screen whose Done button hands the selected songs to the
 * host. onViewCreated runs loadAnimations, initViews and setupAdapter in that order, so the views
 * and the recycler exist before the adapter is built and loadSongs fills it from MediaStoreLoader.
 * Edits in the search box go through afterTextChanged to filterSongs, which either filters the
 * adapter or restores the full list. Closing by back button, swipe or a search tap, and Done,
 * reach the host only through the AllTracksListener given to setListener. The fragment is
 * registered with MusicListenerRegistry from onAttach to onDestroy and reloads its songs when
 * onSongDeleted fires.
 */
package app.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongsAdapter;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.music.loader.MediaStoreLoader;
import app.music.util.ClickThrottle;
import app.music.util.PreferencesHelper;
import app.ui.animation.AnimationLoader;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.iap_sub.RemoveAdDialog;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.alrivan.appmusic.musicplayer.support.RecycleViewSwipeToLeftClose;

import java.util.ArrayList;

public class AllTracksFragment extends Fragment implements View.OnClickListener, TextWatcher, RecycleViewSwipeToLeftClose.CloseListener, SongActionListener {

    private RecycleViewSwipeToLeftClose recyclerView;
    private ImageView backButton;
    private TextView doneButton;
    private EditText searchInput;
    private ImageView removeAdsButton;
    private AllTracksListener listener;
    private AnimationSet fadeInAnimation;
    private AnimationSet fadeOutAnimation;
    private Context appContext;
    private ImageView backgroundView1;
    private ImageView backgroundView2;
    /**
     * Built in setupAdapter, so it stays null until onViewCreated has run; every later path
     * (filter, tap, Done, reload) goes through it.
     */
    public SongsAdapter adapter;

    /**
     * Full, unfiltered list; selectedIndex and the index found by a tap both point into this list,
     * never into the filtered one.
     */
    private ArrayList<SongsMusicStruct> songs;
    private int sortMode = 1;
    /**
     * Position in songs of the one song whose selected flag is set, or -1 when none is set.
     */
    private int selectedIndex = -1;
    /**
     * Not read here except in onClick, where Done passes it back unchanged as the folderId of
     * onTracksSelected.
     */
    private long selectedId = -1L;
    /**
     * Chooses the layout in initViews (search box or Done button) and gates song taps in
     * setupAdapter's click listener.
     */
    private boolean searchMode = false;
    private View rootView;

    public AllTracksFragment() {
    }

    /**
     * searchMode is fixed for the fragment's life; selectedId is only echoed back to the host.
     */
    public AllTracksFragment(boolean searchMode, long selectedId) {
        this.searchMode = searchMode;
        this.selectedId = selectedId;
    }

    // ------------------- Init Views -------------------
    private void initViews() {
        backButton = rootView.findViewById(R.id.img_frm_all_song__img_back);
        backgroundView1 = rootView.findViewById(R.id.img_frm_all_song__background_view1);
        backgroundView2 = rootView.findViewById(R.id.img_frm_all_song__background_view2);
        doneButton = rootView.findViewById(R.id.tv_frm_all_song__tv_done);
        searchInput = rootView.findViewById(R.id.edt_frm_all_song__search_song);
        removeAdsButton = rootView.findViewById(R.id.img_remove_ads_search);

        // The remove-ads button is hidden only for a subscribed user; with no activity attached
        // the check is skipped and the button shows.
        if (getActivity() != null && SubscriptionChecker.isSubscribed(getActivity())) {
            removeAdsButton.setVisibility(View.GONE);
        } else {
            removeAdsButton.setVisibility(View.VISIBLE);
        }

        searchInput.addTextChangedListener(this);
        // The keyboard's search action runs the same filter as typing, and consumes the event so
        // the IME does nothing more.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterSongs();
                    return true;
                }
                return false;
            }
        });

        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; a release whose x
                // falls inside its width counts as tapping that icon. Example: a 600 px wide field
                // with a 48 px icon filters for any x of 552 or more.
                if (event.getAction() == MotionEvent.ACTION_UP &&
                        event.getX() >= searchInput.getWidth() - searchInput
                                .getCompoundDrawables()[2].getBounds().width()) {
                    filterSongs();
                    return true;
                }
                return false;
            }
        });

        if (searchMode) {
            doneButton.setVisibility(View.GONE);
            searchInput.setVisibility(View.VISIBLE);
            // Focus and the soft keyboard are requested 300 ms later, once the just-created input
            // is attached and shown; any exception, such as the fragment having lost its activity,
            // is only printed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        searchInput.setFocusableInTouchMode(true);
                        searchInput.setFocusable(true);
                        searchInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300L);
        } else {
            doneButton.setVisibility(View.VISIBLE);
            searchInput.setVisibility(View.GONE);
        }

        recyclerView = rootView.findViewById(R.id.rcv_fragment_songs__songs);
        // Makes the recycler call onSwipedToClose on this fragment when the user swipes it away.
        recyclerView.setmListenerClose(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // All three buttons share onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        removeAdsButton.setOnClickListener(this);
    }

    // ------------------- Search & Filter -------------------
    private void filterSongs() {
        // An empty box restores the whole list; anything else goes to the adapter's Filter, whose
        // filter call works off the calling thread and publishes the matches later.
        String keyword = searchInput.getText().toString();
        if (searchInput.getText().toString().equals("")) {
            // Dropping the child views and setting the adapter again makes the recycler rebind
            // every row from the restored full list.
            recyclerView.removeAllViews();
            adapter.updateSongs(songs);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.getFilter().filter(keyword);
        }
    }

    // ------------------- Adapter Setup -------------------
    private void setupAdapter() {
        // The adapter starts on an empty list and is replaced by loadSongs at the end of this
        // method.
        songs = new ArrayList<>();
        adapter = new SongsAdapter(getActivity(), searchMode, false, songs);

        // The adapter is attached to the recycler only after 500 ms, so the list shows nothing
        // before then even if songs are already loaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter != null) {
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500L);

        adapter.setSongClickListener(new SongsAdapter.SongClickListener() {
            @Override
            public void onSongClick(int index) {
                // Taps do nothing outside search mode, or when the tapped song is already the
                // selected one. index points into the shown (maybe filtered) list.
                int tapped = songs.indexOf(adapter.getDisplaySongs().get(index));
                if (searchMode && tapped != selectedIndex) {

                    if (searchInput.getVisibility() == View.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }

                    // Clearing the old flag first keeps at most one song marked selected.
                    if (selectedIndex != -1) {
                        songs.get(selectedIndex).setSelected(false);
                    }

                    selectedIndex = tapped;

                    // The full-list position is saved under TRACK_POSITION, and only when a
                    // context was captured in onCreate.
                    if (appContext != null) {
                        PreferencesHelper.setIntPreference(appContext, "TRACK_POSITION", selectedIndex);
                    }

                    songs.get(selectedIndex).setSelected(true);
                    adapter.notifyDataSetChanged();

                    if (adapter.getDisplaySongs() != null) {
                        // Playback gets the displayed list and the display index, so after a
                        // filter the queue holds only the matches and starts at the tapped row.
                        playSong(adapter.getDisplaySongs(), index);
                    }

                    // A search tap ends the screen: the host is told to close right after playback
                    // starts.
                    if (listener != null) {
                        listener.onClosed(searchMode);
                    }
                }
            }
        });

        // Loading runs last, after the click listener is wired, so rows bound from loaded data
        // already respond to taps.
        loadSongs();
    }

    // ------------------- Animations -------------------
    private void loadAnimations() {
        // Without an activity both animations stay null.
        if (getActivity() != null) {
            fadeInAnimation = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.anim_alpha_in);
            fadeOutAnimation = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.anim_alpha_out);
        }
    }

    // ------------------- Load Songs -------------------
    public void loadSongs() {
        // Replaces songs with the loader's list. onSongDeleted also calls this, so library
        // changes refresh the screen.
        MediaStoreLoader.loadAllSongs(getActivity(), new MediaStoreLoader.OnAllSongsListener() {
            @Override
            public void onSongsLoaded(ArrayList<SongsMusicStruct> songList) {
                songs = songList;
                // No song of the fresh list carries the selected flag.
                selectedIndex = -1;
                // The adapter gets the new list first, then redraws.
                adapter.updateSongs(songs);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setListener(AllTracksListener listener) {
        this.listener = listener;
    }

    // ------------------- Play Song -------------------
    public void playSong(final ArrayList<SongsMusicStruct> playlist, final int index) {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().setPlaylist(playlist, index);
        } else {
            try {
                Intent intent = new Intent(appContext, MusicService.class);
                intent.putExtra("TAB", "TAB_SONG");
                intent.putExtra("SONG_POSITION", index);
                // From API 26 the platform restricts plain startService for apps not in the
                // foreground, so startForegroundService is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    appContext.startForegroundService(intent);
                } else {
                    appContext.startService(intent);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (MusicService.getInstance() != null) {
                                MusicService.getInstance().setPlaylist(playlist, index);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200L);
            } catch (Exception e) {
            }
        }
    }

    // ------------------- TextWatcher -------------------
    @Override
    public void afterTextChanged(Editable s) {
        // Each edit refilters, so typing and the search key or icon share one path.
        filterSongs();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onSongCompleted(SongsMusicStruct song) {
    }

    @Override
    public void onSongDeleted(SongsMusicStruct song) {
        // A deletion reloads the whole library, which also resets the selection.
        loadSongs();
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
        // Player callbacks reach this fragment from here until onDestroy removes it.
        MusicListenerRegistry.addListener(this);
    }

    @Override
    public void onClick(View v) {
        // ClickThrottle drops rapid repeat clicks before any button is handled.
        if (!ClickThrottle.allowClick()) return;
        int id = v.getId();
        // Back hides the keyboard if the search box shows, then tells the host to close 100 ms
        // later; the same steps run in onSwipedToClose.
        if (id == R.id.img_frm_all_song__img_back) {
            if (searchInput.getVisibility() == View.VISIBLE) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener != null) {
                            listener.onClosed(searchMode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100L);
        } else if (id == R.id.tv_frm_all_song__tv_done) {
            if (listener != null) {
                // Done returns whatever the adapter reports as selected together with the
                // selectedId given to the constructor.
                listener.onTracksSelected(adapter.getSelectedSongs(), selectedId);
            }
        } else if (id == R.id.img_remove_ads_search && getActivity() != null) {
            new RemoveAdDialog(getActivity()).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured here for playSong and the preference write, which use it after
        // the view callbacks.
        appContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation happens here; wiring waits for onViewCreated, when the view exists.
        rootView = inflater.inflate(R.layout.fragment_all_tracks, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicListenerRegistry.removeListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews sets recyclerView and searchInput, which setupAdapter and its
        // delayed attach use.
        loadAnimations();
        initViews();
        setupAdapter();

        // Reuses the main screen's current bitmap as the background when one is available.
        if (MainActivity.getInstance() != null && MainActivity.getInstance().getCurrentBitmap() != null) {
            backgroundView2.setImageBitmap(MainActivity.getInstance().getCurrentBitmap());
        }
    }

    @Override
    public void onSongStopped(SongsMusicStruct song) {
    }

    @Override
    public void onSongPrevious(SongsMusicStruct song) {
    }

    @Override
    public void onSwipedToClose() {
        // A swipe closes the screen exactly as the back button does, keyboard hiding and 100 ms
        // delay included.
        if (searchInput.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onClosed(searchMode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100L);
    }

    /**
     * onTracksSelected comes from Done; onClosed comes from back, swipe or a search tap, with
     * searchMode telling the host which kind of screen closed.
     */
    public interface AllTracksListener {
        void onTracksSelected(ArrayList<SongsMusicStruct> songs, long folderId);

        void onClosed(boolean searchMode);
    }
}
