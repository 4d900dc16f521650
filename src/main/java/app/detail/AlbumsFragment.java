/*
 * Shows the device's albums in a grid, with a header that features up to three albums sorted by
 * first year, newest first. Taps on a grid item or a header image record selectedAlbum. Then,
 * depending on network availability, the tap either asks the DetailListener for a tab or opens a
 * DetailFragment over the content fragment. Header play icons load an album's songs into
 * MusicService, starting the service first if it is not running. albums keeps loader order for the
 * grid, while sortedAlbums is a sorted copy for the header. A song deletion or a tag-change event
 * reloads both lists and rebinds the header and the grid.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.musicplayer.mp3music.s10music.R;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.alrivan.appmusic.musicplayer.custom_view.RecentViewCustomType1;
import com.alrivan.appmusic.musicplayer.models.AlbumMusicMusicStruct;
import com.alrivan.appmusic.musicplayer.models.EventBusEntity;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.service.MusicService;

import com.bumptech.glide.Glide;
import app.adapter.AlbumAdapter;
import app.callback.ContentHost;
import app.callback.HostActivity;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.listener.NavigationState;
import app.music.loader.MediaStoreLoader;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import app.music.util.ClickThrottle;
import app.music.util.MusicLibrary;
import app.music.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Gets album clicks from AlbumAdapter and song callbacks through MusicListenerRegistry, which it
 * joins in onAttach and leaves in onDestroy rather than onDetach.
 */
public class AlbumsFragment extends Fragment implements AlbumAdapter.AlbumClickListener, SongActionListener {

    /**
     * Tag used to find and replace an earlier detail screen; it is also written to
     * NavigationState.currentTag once a detail screen is committed.
     */
    private static final String FRG_DETAIL_ITEM = "FRG_DETAIL_ITEM";

    private View rootView;
    private GridViewWithHeaderAndFooter gridView;
    
    /**
     * Albums in loader order; grid click positions index into this list. It stays null until the
     * first load callback runs.
     */
    private ArrayList<AlbumMusicMusicStruct> albums;
    /**
     * Sorted copy read by the header; click listeners read indices 0 to 2 when tapped, so after a
     * reload they act on the new ordering.
     */
    private ArrayList<AlbumMusicMusicStruct> sortedAlbums;
    private AlbumAdapter adapter;
    /**
     * Cast from the attaching context, so a host that does not implement ContentHost makes
     * onAttach throw ClassCastException.
     */
    private ContentHost detailCallback;
    
    /**
     * Set through setListener; while it is null, tab requests and detail-opened notices are
     * skipped.
     */
    private DetailListener listener;
    /**
     * Written by both click handlers and read by openAlbumDetail; it keeps the last selection
     * until another click replaces it.
     */
    private AlbumMusicMusicStruct selectedAlbum; 
    
    private RelativeLayout headerRoot;
    private RecentViewCustomType1 recentView1;
    private RecentViewCustomType1 recentView2;
    private RecentViewCustomType1 recentView3;
    private TextView recentAddedText;
    private TextView headerTitleText;

    public AlbumsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The same context is cast to both ContentHost and HostActivity, so the host must
        // implement both.
        detailCallback = (ContentHost) context;
        ((HostActivity)context).onFragmentAttached();
        MusicListenerRegistry.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before loadAlbums, because the load callback uses gridView and the
        // header tiles that initViews assigns.
        rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        
        initViews();
        loadAlbums();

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
        // The isRegistered guard stops a second register call when onStart repeats without a
        // matching onStop; any EventBusException is printed, and the fragment then goes on without
        // events.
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

    private void loadAlbums() {
        // A fresh list and adapter are made on each view creation; the adapter reaches the grid
        // only inside the callback, so the grid stays empty until albums arrive.
        sortedAlbums = new ArrayList<>();
        adapter = new AlbumAdapter(getActivity());
        
        MediaStoreLoader.loadAlbums(getActivity(), new MediaStoreLoader.OnAlbumsListener() {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumMusicMusicStruct> loadedAlbums) {
                albums = loadedAlbums;
                adapter.setAlbums(albums);
                // sortedAlbums is a separate copy, so sorting it for the header never reorders
                // albums. Grid positions in onAlbumClick index into albums, in loader order.
                sortedAlbums.clear();
                sortedAlbums.addAll(albums);
                
                sortAlbums();
                
                adapter.setClickListener(AlbumsFragment.this);
                bindHeaderItems();
                gridView.setAdapter(adapter);
            }
        });
    }

    private void initViews() {
        gridView = rootView.findViewById(R.id.rcv_fragment_album);

        // The header is inflated with no parent and added above the grid's items; bindHeaderViews
        // caches its child views in fields for later binding.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.header_rcv_frm_style1, null);
        if (view != null) {
            bindHeaderViews(view);
        }
        gridView.addHeaderView(view);
        
        // Three square tiles share the screen width minus a fixed dimension; for a 1080 px screen
        // and a dimension of 54 px, each tile is (1080 - 54) / 3 = 342 px.
        int tileSize = (int) ((ScreenUtils.getScreenWidth(getContext()) - getContext().getResources().getDimension(R.dimen._18sdp)) / 3.0F);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerRoot.getLayoutParams();
        params.setMargins((int) getContext().getResources().getDimension(R.dimen._2sdp), 0, (int) getContext().getResources().getDimension(R.dimen._2sdp), 0);
        view.setLayoutParams(params);

        // One params object is given to all three tiles, so they end up the same size; the cast
        // requires the tiles to sit inside a LinearLayout.
        LinearLayout.LayoutParams tileParams = (LinearLayout.LayoutParams) recentView1.getLayoutParams();
        tileParams.width = tileSize;
        tileParams.height = tileSize;

        recentView1.setLayoutParams(tileParams);
        recentView2.setLayoutParams(tileParams);
        recentView3.setLayoutParams(tileParams);

        recentAddedText.setText(getContext().getResources().getString(R.string.recently_added_album));
        headerTitleText.setText(getContext().getResources().getString(R.string.albums));
    }
    
    private void sortAlbums() {
        // Orders by getFirstYear descending by swapping the operands, so 2021 sorts ahead of 2019;
        // Collections.sort is stable, so albums with equal years keep loader order.
        Collections.sort(sortedAlbums, new Comparator<AlbumMusicMusicStruct>() {
            @Override
            public int compare(AlbumMusicMusicStruct o1, AlbumMusicMusicStruct o2) {
                return o2.getFirstYear().compareTo(o1.getFirstYear());
            }
        });
    }
    
    private void bindHeaderItems() {
        // Returns when the fragment is detached, since the Glide calls and view updates below need
        // the host activity.
        if (getContext() == null) return;
        
        // Tile i is filled only when there are more than i albums; with two albums, tiles one and
        // two are bound and tile three is set INVISIBLE, which keeps its layout space. Tile one is
        // never hidden.
        if (sortedAlbums != null && sortedAlbums.size() > 0) {
           recentView1.setBigTextView(sortedAlbums.get(0).getNameAlbum());
           recentView1.setSmallTextView(sortedAlbums.get(0).getAlbArtist());

            if (!getActivity().isFinishing()) {
                // The finishing check skips image loads once the activity is closing;
                // thumbnail(0.3f) first shows a 30 percent size version while the full image
                // loads.
                Glide.with(getActivity()).load(sortedAlbums.get(0).getUriAlbum()).placeholder(R.drawable.img_header_album).thumbnail(0.3f).into(recentView1.getIconImg());
            }
            
            recentView1.getIconPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickThrottle gates repeated taps; the album is read from sortedAlbums at
                    // tap time rather than captured when the listener was bound.
                    if (ClickThrottle.allowClick()) {
                        playAlbum(sortedAlbums.get(0));
                    }
                }
            });

            recentView1.getIconImg().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.allowClick()) {
                        onAlbumImageClick(sortedAlbums.get(0), recentView1.getIconImg());
                    }
                }
            });

            if (sortedAlbums.size() > 1) {
                recentView2.setVisibility(View.VISIBLE);
                recentView2.setBigTextView(sortedAlbums.get(1).getNameAlbum());
                recentView2.setSmallTextView(sortedAlbums.get(1).getAlbArtist());

                if (!getActivity().isFinishing()) {
                    // Unlike tiles one and three, which set a placeholder, this tile sets only an
                    // error drawable, shown when the load fails.
                    Glide.with(getActivity()).load(sortedAlbums.get(1).getUriAlbum()).error(R.drawable.img_header_album).thumbnail(0.3f).into(recentView2.getIconImg());
                }
                
                recentView2.getIconPlay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.allowClick()) {
                            playAlbum(sortedAlbums.get(1));
                        }
                    }
                });

                recentView2.getIconImg().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.allowClick()) {
                            onAlbumImageClick(sortedAlbums.get(1), recentView2.getIconImg());
                        }
                    }
                });

                if (sortedAlbums.size() > 2) {
                    recentView3.setVisibility(View.VISIBLE);
                    recentView3.setBigTextView(sortedAlbums.get(2).getNameAlbum());
                    recentView3.setSmallTextView(sortedAlbums.get(2).getAlbArtist());

                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity()).load(sortedAlbums.get(2).getUriAlbum()).placeholder(R.drawable.img_header_album).thumbnail(0.3f).into(recentView3.getIconImg());
                    }
                    
                    recentView3.getIconPlay().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickThrottle.allowClick()) {
                                playAlbum(sortedAlbums.get(2));
                            }
                        }
                    });

                    recentView3.getIconImg().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickThrottle.allowClick()) {
                                onAlbumImageClick(sortedAlbums.get(2), recentView3.getIconImg());
                            }
                        }
                    });
                } else {
                    recentView3.setVisibility(View.INVISIBLE);
                }

            } else {
                recentView2.setVisibility(View.INVISIBLE);
                recentView3.setVisibility(View.INVISIBLE);
            }
        } else {
            recentView2.setVisibility(View.INVISIBLE);
            recentView3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only looks up and caches the header's views; initViews then sizes them and sets their texts.
     */
    public void bindHeaderViews(View headerView) {
        headerRoot = headerView.findViewById(R.id.rll_hearder_track_frm__root);
        recentView1 = headerView.findViewById(R.id.recent_hearder_track_frm__recent_view1);
        recentView2 = headerView.findViewById(R.id.recent_hearder_track_frm__recent_view2);
        recentView3 = headerView.findViewById(R.id.recent_hearder_track_frm__recent_view3);
        recentAddedText = headerView.findViewById(R.id.tv_hearder_track_frm__recent_added_tracks);
        headerTitleText = headerView.findViewById(R.id.tv_hearder_track_frm__name_header);
    }

    @Override
    public void onAlbumClick(int position) {
        try {
            if (albums != null && albums.size() > 0) {
                selectedAlbum = albums.get(position);
            }
            if(SubscriptionChecker.isNetworkAvailable(getContext())) {
                if (listener != null) {
                    listener.onTabRequested("@string/albums");
                }
            } else {
                openAlbumDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as onAlbumClick, but the album comes directly from the header tile rather than
     * from a grid position.
     */
    public void onAlbumImageClick(AlbumMusicMusicStruct album, ImageView imageView) {
        try {
            this.selectedAlbum = album;
            if(SubscriptionChecker.isNetworkAvailable(getContext())) {
                if (listener != null) {
                    listener.onTabRequested("@string/albums");
                }
            } else {
                openAlbumDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the service exists, loads the album's songs and hands them to setPlaylist starting at
     * index 0; otherwise it starts the service and retries once.
     */
    public void playAlbum(final AlbumMusicMusicStruct album) {
        try {
            if (MusicService.getInstance() != null) {
                MediaStoreLoader.loadAlbumSongs(getActivity(), album.getIdAlbum(), new MediaStoreLoader.OnAlbumSongsListener() {
                    @Override
                    public void onAlbumSongsLoaded(ArrayList<SongsMusicStruct> songs) {
                        MusicService.getInstance().setPlaylist(songs, 0);
                    }
                });
            } else {
                // Service not running yet: start it, then retry after a short delay
                try {
                    Intent intent = new Intent(getContext(), MusicService.class);
                    // The extras describe the album to the service: the tab name, a start position
                    // of 0 and the album id.
                    intent.putExtra("TAB", "DETAIL_ALBUM");
                    intent.putExtra("SONG_POSITION", 0);
                    intent.putExtra("ID_ALBUM", album.getIdAlbum());
                    
                    // From Android O onward, starting a service from the background needs
                    // startForegroundService, and the service must then enter the foreground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getContext().startForegroundService(intent);
                    } else {
                        getContext().startService(intent);
                    }
                    
                    // The Handler binds to the calling thread's looper. The single retry runs
                    // after 200 ms; if the service instance is still null by then, nothing is
                    // played.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MusicService.getInstance() != null) {
                                MediaStoreLoader.loadAlbumSongs(getActivity(), album.getIdAlbum(), new MediaStoreLoader.OnAlbumSongsListener() {
                                    @Override
                                    public void onAlbumSongsLoaded(ArrayList<SongsMusicStruct> songs) {
                                        MusicService.getInstance().setPlaylist(songs, 0);
                                    }
                                });
                            }
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host either switch to a named tab or learn about a detail fragment this class has
     * just committed.
     */
    public static interface DetailListener {
        public void onTabRequested(String tabName);
        public void onDetailOpened(DetailFragment fragment);
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }
    
    public void openAlbumDetail() {
        try {
            // Needs a prior selection; without one, nothing is built or shown.
            if (selectedAlbum == null) return;
            
            AlbumMusicMusicStruct alb = selectedAlbum;
            
            DetailFragment detailFragment = new DetailFragment();
            Bundle bundle = new Bundle();
            // The detail screen gets the album as a Parcelable under ALBUM and a tab index of 4
            // under INDEXT_TAB_FRG.
            bundle.putParcelable("ALBUM", alb);
            bundle.putInt("INDEXT_TAB_FRG", 4);
            detailFragment.setArguments(bundle);
            
            // The host hears of the selection before the transaction is built.
            if (detailCallback != null) {
                detailCallback.onAlbumSelected(alb);
            }
            
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Remove the previous detail screen if present
            Fragment previousDetail = fragmentManager.findFragmentByTag(FRG_DETAIL_ITEM);
            if (previousDetail != null) {
                fragmentTransaction.remove(previousDetail);
            }
            
            // Custom animations apply only to operations added after this call, so the earlier
            // remove runs without them while the add and show use them.
            fragmentTransaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right_style1);
            
            // detailFragment was just constructed, so it is never added yet and this add always
            // runs.
            if (!detailFragment.isAdded()) {
                fragmentTransaction.add(R.id.main_content, detailFragment, FRG_DETAIL_ITEM);
            }
            
            Fragment contentFrg = fragmentManager.findFragmentByTag("FRG_CONTENT");
            // Hiding the content fragment leaves only the detail screen visible; no back stack
            // entry is added, so the FragmentManager has nothing to pop to undo this.
            if (contentFrg != null) {
                fragmentTransaction.hide(contentFrg);
            }
            
            fragmentTransaction.show(detailFragment);
            // commit runs asynchronously; committing after the activity has saved its state throws
            // IllegalStateException, which the outer catch prints.
            fragmentTransaction.commit();
            
            // Updated right after commit, before the transaction has actually executed.
            NavigationState.currentTag = FRG_DETAIL_ITEM;
            
            if (listener != null) {
                listener.onDetailOpened(detailFragment);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // SongActionListener Implementation
    
    @Override
    public void onSongStarted(SongsMusicStruct song) {}

    @Override
    public void onSongDeleted(SongsMusicStruct song) {
        // A deleted song reloads every album and rebinds both the header and the grid.
        MediaStoreLoader.loadAlbums(getActivity(), new MediaStoreLoader.OnAlbumsListener() {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumMusicMusicStruct> loadedAlbums) {
                albums = loadedAlbums;
                // Reuses the adapter and sortedAlbums created in loadAlbums, so onCreateView must
                // have run first.
                adapter.setAlbums(albums);
                sortedAlbums.clear();
                sortedAlbums.addAll(albums);
                sortAlbums();
                adapter.setClickListener(AlbumsFragment.this);
                bindHeaderItems();
                gridView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onSongStopped(SongsMusicStruct song) {}

    @Override
    public void onSongPaused(SongsMusicStruct song) {}

    @Override
    public void onSongPrevious(SongsMusicStruct song) {}

    @Override
    public void onSongCompleted(SongsMusicStruct song) {}

    @Override
    public void onSongPlaying(SongsMusicStruct song) {}
    
    @Subscribe
    public void onEvent(EventBusEntity eventBusEntity) {
        // Only ON_MUSIC_TAG_CHANGED does anything; every other command falls through to default.
        switch (eventBusEntity.getCommand()) {
            case EventBusEntity.ON_MUSIC_TAG_CHANGED:
                final SongsMusicStruct songChanged = eventBusEntity.getSongEntity();
                
                // Update the song's tags, then reload songs and albums
                new TagUpdateTask(songChanged, () -> {
                     MediaStoreLoader.loadAllSongs(getActivity(), new MediaStoreLoader.OnAllSongsListener() {
                        @Override
                        public void onSongsLoaded(ArrayList<SongsMusicStruct> allSongs) {
                            MediaStoreLoader.loadAlbums(getActivity(), new MediaStoreLoader.OnAlbumsListener() {
                                @Override
                                public void onAlbumsLoaded(ArrayList<AlbumMusicMusicStruct> loadedAlbums) {
                                    albums = loadedAlbums;
                                    adapter.setAlbums(albums);
                                    sortedAlbums.clear();
                                    sortedAlbums.addAll(albums);
                                    sortAlbums();
                                    adapter.setClickListener(AlbumsFragment.this);
                                    bindHeaderItems();
                                    gridView.setAdapter(adapter);
                                }
                            });
                        }
                    });
                }).execute(getActivity());
                break;
                
            default:
                break;
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the callback
     * can touch views. The callback is invoked without a null check, so it must be non-null.
     */
    private static class TagUpdateTask extends AsyncTask<Context, Void, Void> {
        private Callback listener;
        private SongsMusicStruct song;
        
        public interface Callback {
            void onComplete();
        }
        
        public TagUpdateTask(SongsMusicStruct song, Callback listener) {
            this.listener = listener;
            this.song = song;
        }
        
        @Override
        protected Void doInBackground(Context... params) {
            // params[0] is the Context given to execute; only the first argument is read.
            MusicLibrary.updateSongInfo(params[0], song);
            return null;
        }
        
        @Override
        protected void onPostExecute(Void aVoid) {
            listener.onComplete();
        }
    }
}
