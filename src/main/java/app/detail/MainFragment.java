/*
 * Hosts the main tabbed music screen. It builds six child pages into a ViewPager, keeps references
 * to them, and relays between those pages and the host activity. Child pages report back through
 * the listener interfaces this class implements. This class passes their reports upward through
 * MediaCallback, taken from the host activity in onAttach, or through MainListener, set by the
 * caller. Song playback events arrive through MusicListenerRegistry and go to the tracks and
 * favorites pages, while EventBus events open the tag editor. The page fields are assigned in
 * setupPager during onCreateView, so methods that use them depend on the view having been created.
 */
package app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.iap_sub.RemoveAdDialog;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import com.alrivan.appmusic.musicplayer.models.EventBusEntity;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.popup.EditMusicTagView;

import app.adapter.FragmentTabAdapter;
import app.ads.BannerAds;
import app.ads.InterstitialAds;
import app.callback.HostActivity;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.music.util.ClickThrottle;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends Fragment implements View.OnClickListener, PlaylistsFragment.PlaylistSelectListener, SongActionListener, AlbumsFragment.DetailListener, PlaylistsFragment.PlaylistActionListener, FolderFragment.FolderFragmentListener, ArtistsFragment.ArtistsListener {

    public TextView homeTitle;
    private ImageView navigationIcon;
    private ImageView search;
    private Activity activity;
    private TabLayout tabLayout;
    private FragmentTabAdapter adapter;
    public ViewPager viewPager;
    private RelativeLayout detailLayout;
    private FavoriteFragment fragmentFavorite;
    private TracksFragment fragmentTrack;
    private PlaylistsFragment fragmentPlaylist;
    private AlbumsFragment fragmentAlbums;
    private ArtistsFragment fragmentArtists;
    private FolderFragment folderFragment;
    /**
     * Stays null when the host activity does not implement MediaCallback, because onAttach
     * swallows the failed cast; every use checks for null first.
     */
    private MediaCallback mediaCallback;
    /**
     * Set only through setMainListener and may be null, so each call through it is guarded.
     */
    private MainListener mainListener;
    private ArrayList<SongsMusicStruct> songs = new ArrayList<>();
    private ImageView removeAds;
    private View rootView;
    /**
     * Tag editor attached to detailLayout in setupViews and shown from onEvent.
     */
    private EditMusicTagView mEditTagView;
    /**
     * Label of the tab that last asked to open a detail page. onTabRequested writes it and
     * openRequestedDetail reads it. The empty default matches none of the switch cases, so nothing
     * opens until a tab has reported.
     */
    private String searchLabel = "";

    public void setMainListener(MainListener mainListener) {
        this.mainListener = mainListener;
    }

    /**
     * Callbacks to whoever created this fragment: the header going back to home, a bottom bar
     * reset, and the player request that follows the playlists page's create click.
     */
    public interface MainListener{

        void onHomeRestored();

        void onBottomBarReset();

        void onPlayerRequested();

    }

    /**
     * Implemented by the host activity. It is told when a child page has opened a detail fragment,
     * and when a tab asks for a detail open that openRequestedDetail can later carry out.
     */
    public interface MediaCallback {

        void onSubPageChanged(DetailFragment fragment);

        void onSearchUpdated();
    }


    public MainFragment() {

    }

    public void onBannerShown() {

    }

    /**
     * A no-op unless a MainListener has been set.
     */
    public void resetBottomBar() {
        if (mainListener != null) {
            mainListener.onBottomBarReset();
        }
    }

    /**
     * Keeps the caller's list reference itself in songs, not a copy.
     */
    public MainFragment(ArrayList<SongsMusicStruct> musicStructArrayList) {
        this.songs = musicStructArrayList;
    }
 private ImageView imgGift;
    private LinearLayout bannerAdLayout;
    private ShimmerFrameLayout shimmerBanner;

    /**
     * Runs from onCreateView once rootView is inflated, and every findViewById here depends on
     * that. It wires the header buttons to onClick and sets the remove-ads button by subscription
     * state. It then loads the banner, builds the pager and puts the header into its home state.
     */
    public void setupViews() {
        detailLayout = rootView.findViewById(R.id.rll_activity_main__detaillayout);
        mEditTagView = EditMusicTagView.create(getActivity(), detailLayout);
        navigationIcon = rootView.findViewById(R.id.img_frg_main__img_back);
        homeTitle = rootView.findViewById(R.id.tv_frg_main__home);
        search = rootView.findViewById(R.id.img_frg_main__img_search);
        removeAds = rootView.findViewById(R.id.img_frg_main__img_remove_ads);
        imgGift = rootView.findViewById(R.id.imgGift);

        navigationIcon.setOnClickListener(this);
        search.setOnClickListener(this);
        homeTitle.setOnClickListener(this);
        removeAds.setOnClickListener(this);
        imgGift.setOnClickListener(this);


        tabLayout = rootView.findViewById(R.id.tab_frg_main__tab_view_pager);
        viewPager = rootView.findViewById(R.id.viewpage);
        bannerAdLayout = rootView.findViewById(R.id.ln_banner_ad);
        shimmerBanner = rootView.findViewById(R.id.shimmer_banner);

// ✅ Ẩn nút remove_ads nếu đã mua subscription
        if (getActivity() != null && SubscriptionChecker.isSubscribed(getActivity())) {
            removeAds.setVisibility(View.GONE);
        } else {
            removeAds.setVisibility(View.VISIBLE);
        }



        BannerAds.showBanner(getActivity(), bannerAdLayout, shimmerBanner);

        // setupPager needs the viewPager and tabLayout found above.
        setupPager();
        navigationIcon.setVisibility(View.GONE);
        homeTitle.setVisibility(View.VISIBLE);
        homeTitle.setText(activity.getResources().getString(R.string.music));

        // The jump to page 2, the tracks tab in setupPager's order, is posted 100 ms later instead
        // of done at once. isAdded skips the jump if the fragment has been detached by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    viewPager.setCurrentItem(2, true);
                }
            }
        }, 100);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    public void onSongsRefreshed() {

    }

    public void onPlaylistsRefreshed() {

    }

    public void onFavoritesRefreshed() {

    }


    /**
     * Tab order is the addFragment order: 0 favorites, 1 playlists, 2 tracks, 3 albums, 4 artists,
     * 5 folders. Reordering shifts the index used in setupViews. The pages belong to this
     * fragment, so a new MainFragment shows and drives its own pages.
     */
    public void setupPager() {
        // Fresh page instances are made on each call, replacing any references held from an
        // earlier one.
        fragmentFavorite=new FavoriteFragment();
        fragmentPlaylist = new PlaylistsFragment();

        fragmentTrack = new TracksFragment();
        fragmentAlbums = new AlbumsFragment();
        fragmentArtists = new ArtistsFragment();
        folderFragment = new FolderFragment();

        adapter = new FragmentTabAdapter(getChildFragmentManager());
        adapter.addFragment(fragmentFavorite,getResources().getString(R.string.favorite));
        adapter.addFragment(fragmentPlaylist, getResources().getString(R.string.playlists));
        adapter.addFragment(fragmentTrack, getResources().getString(R.string.tracks));
        adapter.addFragment(fragmentAlbums, getResources().getString(R.string.albums));
        adapter.addFragment(fragmentArtists, getResources().getString(R.string.artists));
        adapter.addFragment(folderFragment, getResources().getString(R.string.folders));

        viewPager.setAdapter(adapter);
        // With six pages, no page has more than five neighbours, so a limit of 6 keeps every
        // created page alive instead of destroying it when swiped away.
        viewPager.setOffscreenPageLimit(6);
        // These links send each page's detail and action callbacks back here. fragmentPlaylist
        // gets two listeners: actions here and selection further down.
        fragmentAlbums.setListener(this);
        fragmentPlaylist.setActionListener(this);
        folderFragment.setListener(this);
        fragmentArtists.setListener(this);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
        // be set first.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    int tabPosition = tab.getPosition();
                    if (tabPosition == 0) {
                          }


                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        fragmentPlaylist.setSelectListener(this);

    }


    public void refreshTracks() {
        // Delegates to the tracks page. fragmentTrack is null until setupPager has run.
        fragmentTrack.playFirst();
    }


    public void updateTrack(SongsMusicStruct musicStruct) {
        fragmentTrack.playSong(musicStruct);
    }


    /**
     * The null checks let this run before setupPager has made the pages. The favorites page
     * receives the new list, while the playlists page only redraws the data it already holds.
     */
    public void updateLists(ArrayList<SongsMusicStruct> songs) {
        if (fragmentFavorite != null) {
            fragmentFavorite.updateSongs(songs);
        }
        if (fragmentPlaylist != null) {
            fragmentPlaylist.refreshAdapter();
        }
    }





    public void refreshPlaylists() {
        if (fragmentPlaylist != null) {
            fragmentPlaylist.refreshAdapter();
        }
    }

    /**
     * Unlike refreshPlaylists, this fetches the playlists again through the page's loader, and it
     * has no null check.
     */
    public void reloadPlaylists() {
        fragmentPlaylist.loadPlaylists();
    }





    /**
     * Child pages call this after committing a detail fragment, and it is passed to the host
     * activity so the host can track the current sub-page.
     */
    @Override
    public void onDetailOpened(final DetailFragment detailFragment) {
        if (mediaCallback != null) {
            mediaCallback.onSubPageChanged( detailFragment);
        }
    }

    @Override
    public void onTabRequested(String label) {
        searchLabel = label;
        if (mediaCallback != null) {
            mediaCallback.onSearchUpdated();
        }
    }

    /**
     * Opens the detail page of the item last picked on the tab that stored searchLabel.
     */
    public void openRequestedDetail() {
        // A label outside the four cases does nothing. A null label would throw
        // NullPointerException, as any switch on a String does.
        switch (searchLabel) {
            case "@string/albums":
                fragmentAlbums.openAlbumDetail();
                break;
            case "@string/artists":
                fragmentArtists.openArtistDetail();
                break;
            case "@string/folders":
                folderFragment.openFolderDetail();
                break;
            case "@string/playlists":
                fragmentPlaylist.openPlaylistDetail();
                break;
        }
    }

    /**
     * Reached when the playlists page reports its create click, and turned into a player request
     * to the MainListener.
     */
    @Override
    public void onContentChanged() {
        if (mainListener != null) {
            mainListener.onPlayerRequested();
        }
    }

    /**
     * Song events from MusicListenerRegistry go to the tracks page and then the favorites page;
     * this and the other onSong methods below follow the same pattern.
     */
    @Override
    public void onSongDeleted(SongsMusicStruct song) {
        fragmentTrack.onSongDeleted(song);
        fragmentFavorite.onSongDeleted(song);
    }



    @Override
    public void onSongStarted(SongsMusicStruct song) {
        fragmentTrack.onSongStarted(song);
        fragmentFavorite.onSongStarted(song);
    }

    /**
     * Only ON_OPEN_EDIT_TAG is handled. The isShowing check stops a second event from reopening
     * the editor while it is already up.
     */
    @Subscribe
    public void onEvent(EventBusEntity event) {
        String command = event.getCommand();

        switch (command) {
            case EventBusEntity.ON_OPEN_EDIT_TAG:
                if (!mEditTagView.isShowing()) {
                    mEditTagView.show(event.getSongEntity());
                }
                break;

        }
    }




    @Override
    public void onSongCompleted(SongsMusicStruct song) {
        fragmentTrack.onSongCompleted(song);
        fragmentFavorite.onSongCompleted(song);
    }

    @Override
    public void onSongPrevious(SongsMusicStruct song) {
        fragmentTrack.onSongPrevious(song);
        fragmentFavorite.onSongPrevious(song);
    }

    @Override
    public void onSongStopped(SongsMusicStruct song) {
        fragmentTrack.onSongStopped(song);
        fragmentFavorite.onSongStopped(song);
    }


    @Override
    public void onSongPaused(SongsMusicStruct song) {
        fragmentTrack.onSongPaused(song);

        fragmentFavorite.onSongPaused(song);
    }



    @Override
    public void onSongPlaying(SongsMusicStruct song) {
        fragmentTrack.onSongPlaying(song);
        fragmentFavorite.onSongPlaying(song);
    }


    /**
     * The MediaCallback cast is wrapped, so a host without that interface just leaves
     * mediaCallback null. The HostActivity cast is not wrapped, so the host must implement
     * HostActivity or attaching throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;


        try {
            mediaCallback = (MediaCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((HostActivity) activity).onFragmentAttached();
        MusicListenerRegistry.addListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks refused by ClickThrottle are dropped before any case runs.
        if (!ClickThrottle.allowClick()) return;

        switch (v.getId()) {
            // Puts the header back into its home state: back hidden, title and search shown, then
            // the MainListener is told.
            case R.id.img_frg_main__img_back:
                navigationIcon.setVisibility(View.GONE);
                homeTitle.setVisibility(View.VISIBLE);
                homeTitle.setText(activity.getResources().getString(R.string.music));
                search.setVisibility(View.VISIBLE);
                if (mainListener != null) {
                    mainListener.onHomeRestored();
                }
                break;

            case R.id.img_frg_main__img_remove_ads:
                new RemoveAdDialog(getActivity()).show();
                break;

            case R.id.img_frg_main__img_search:
                // Search only shows an interstitial under this key; no search screen is opened
                // here.
                InterstitialAds.showInterstitial(getActivity(), "VALUE_SEARCH_MUSIC");
                break;


        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds rootView to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_content, container, false);
        try {
            // The isRegistered check avoids registering twice when the view is recreated, since
            // unregistering happens only in onDestroy. EventBus rejects a second registration with
            // EventBusException.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

        } catch (EventBusException e) {
            e.printStackTrace();

        }
        setupViews();
        return rootView;
    }


    /**
     * Pairs with the addListener call in onAttach, and with the EventBus registration in
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicListenerRegistry.removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }
}
