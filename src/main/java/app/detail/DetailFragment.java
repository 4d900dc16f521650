/*
 * Shows the songs of one album, artist, folder or playlist in a swipeable list under a header
 * image, title, subtitle and track count, and starts their playback through MusicService.
 * onCreateView binds the views, loads the fade animations and then reads the fragment arguments,
 * whose tab index picks a loader. Most loader paths then rebuild the adapter, the texts and the
 * header. Row taps go to playSong and the shuffle control goes to playShuffled; each hands a list
 * to the running service, or starts the service and retries after 200 ms. The fragment is
 * registered with MusicListenerRegistry from onAttach to onDestroy, refreshes its rows on playback
 * events and reloads everything when a song is deleted.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.AlbumMusicMusicStruct;
import com.alrivan.appmusic.musicplayer.models.ArtistMusicStruct;
import com.alrivan.appmusic.musicplayer.models.FolderMusicStruct;
import com.alrivan.appmusic.musicplayer.models.Playlist;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.alrivan.appmusic.musicplayer.support.RecycleViewSwipeToLeftClose;

import app.adapter.SongAdapter;
import app.callback.SongActionListener;
import app.listener.MusicListenerRegistry;
import app.music.loader.AllSongsLoader;
import app.music.loader.MediaStoreLoader;
import app.music.loader.PlaylistQuery;
import app.music.loader.PlaylistSongLoader;
import app.music.loader.SongLoader;
import app.music.util.AudioUtils;
import app.music.util.ClickThrottle;
import app.music.util.FirstRunPrefs;
import app.ui.animation.AnimationLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements three callback roles. View.OnClickListener serves the shuffle control and back button
 * wired in bindViews. SongActionListener receives playback events once onAttach registers the
 * fragment with MusicListenerRegistry. The list's CloseListener lets a swipe to the left on the
 * song list leave the screen. The fields below are filled in two stages: view references in
 * bindViews, then data and adapter in loadFromArguments and its loader callbacks.
 */
public class DetailFragment extends Fragment implements View.OnClickListener, SongActionListener, RecycleViewSwipeToLeftClose.CloseListener {
    /**
     * Inflated in onCreateView; bindViews looks up every view through it, so it must be set before
     * bindViews runs.
     */
    private View rootView;

    private RelativeLayout shuffleLayout;

    private TextView shuffleText;
    /**
     * Title, subtitle and count texts are filled by each load. The subtitle depends on the source:
     * the playlist name, the album artist, the artist's album count or the folder path.
     */
    private TextView titleText;
    private TextView subtitleText;
    private TextView countText;

    /**
     * The song list is the custom swipe-aware RecyclerView; bindViews registers this fragment as
     * its close listener.
     */
    private RecycleViewSwipeToLeftClose songList;

    /**
     * Songs currently shown, and the list that row positions and the shuffle control index into.
     * Each load replaces the reference with a new list rather than editing it, and the load paths
     * turn a null result into an empty list. For tab 7, playSong hands this exact list to the
     * service.
     */
    private ArrayList<SongsMusicStruct> songs;

    /**
     * Header image filled by Glide after a load; its placeholder or image source depends on the
     * source being shown.
     */
    private ImageView headerImage;
    private ImageView swipeIcon;

    /**
     * Only the model matching the tab index is read from the arguments. playSong reads the same
     * field again to query songs at play time, so it has to stay set for the fragment's life.
     */
    private AlbumMusicMusicStruct album;
    private ArtistMusicStruct artist;
    private FolderMusicStruct folder;

    /**
     * Set only for tab 7. loadSongs reads its name for the title, subtitle and header placeholder,
     * and its id for the song query.
     */
    private Playlist playlist;

    /**
     * Loaded in loadAnimations; crossfadeBackground starts both on the two background views, so
     * they must be loaded before the first crossfade.
     */
    private AnimationSet fadeInAnimation;
    private AnimationSet fadeOutAnimation;
    private ImageView backgroundView1;
    private ImageView backgroundView2;
    /**
     * Names the background view that receives the next bitmap: 1 means backgroundView1 and 2 means
     * backgroundView2. crossfadeBackground flips it after every swap.
     */
    private int currentBackground = 1;

    /**
     * Tutorial overlay shown on the first open only; see bindViews.
     */
    private LinearLayout tutorialLayout;
    private TextView tutorialText;

    private ImageView backButton;

    /**
     * Album id of the first song of the last loaded playlist, or -1 when loadSongs found no songs.
     * It feeds AudioUtils.getAlbumArtUri for the header.
     */
    private long albumId = -1;
    /**
     * Header image source passed to Glide: an album art URI string, or the literal "nosongs" when
     * the loaded list is empty.
     */
    private String albumArtUri = "";
    private int songCount;

    /**
     * Rebuilt by each load that fills the list; the playback event handlers refresh it and the row
     * tap listener is attached to it.
     */
    private SongAdapter adapter;
    /**
     * Tab index taken from the arguments: 4 album, 5 artist, 6 folder, 7 playlist.
     * loadFromArguments and playSong branch on the same values, so any other value loads nothing
     * and plays nothing.
     */
    private int tabIndex;

    /**
     * Chooses which half of loadSongs runs. With true, the source value picks a loader and the
     * list and adapter are rebuilt. With false, only the header art is refreshed from the
     * playlist's songs.
     */
    private boolean isPlaylistBased = true;

    /**
     * Loads songs based on source type and playlist id
     */
    private void loadSongs(int source, long id) {
        // Reset before loading so that an empty result leaves -1 instead of an album id from a
        // previous load.
        albumId = -1;
        if (isPlaylistBased) {
            // Source 0 is recently added, 1 recently played, 2 most played; any other value is a playlist
            if (source != 0 && source != 1 && source != 2) {
                // Playlist songs are read on the calling thread by playlist id. A null result
                // becomes an empty list, so the count text, adapter and size checks below still
                // run.
                songs = PlaylistSongLoader.loadPlaylistSongs(getActivity(), id);
                if (songs == null) {
                    songs = new ArrayList<>();
                }
                // Playlist screens show the playlist name as both title and subtitle.
                titleText.setText(playlist.getName());
                subtitleText.setText(playlist.getName());
                // The count text joins the size with the tracks string; for example, 12 songs give
                // "12 " followed by that string.
                countText.setText(songs.size() + " " + getContext().getResources().getString(R.string.tracks));

                // Each load builds a new adapter and layout manager and swaps both in instead of
                // updating the old adapter, so the previous row listener leaves with the old
                // adapter.
                songList.setHasFixedSize(true);
                adapter = new SongAdapter(getActivity(), songs);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                songList.setLayoutManager(layoutManager);
                songList.setAdapter(adapter);
                songCount = songs.size();
                // The header art comes from the first song's album. With songs.get(0).getIdAbum()
                // returning 42, albumArtUri becomes AudioUtils.getAlbumArtUri(42) as a string.
                if (songCount != 0) {
                    albumId = songs.get(0).getIdAbum();
                    albumArtUri = AudioUtils.getAlbumArtUri(albumId).toString();
                } else {
                    albumArtUri = "nosongs";
                }

                // The placeholder is picked by exact string comparison of the playlist name with
                // the localized names of the built-in lists. Recently added, recently played, most
                // played and favorites each have their own background. Any other name, including a
                // user playlist, gets the generic album header.
                if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_recently_added))) {
                    // Glide requests are skipped while the activity is finishing, so no image load
                    // is started against an activity on its way out.
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity())
                                .load(albumArtUri)
                                .placeholder(R.drawable.bgr_recent_added)
                                .thumbnail(0.3f)
                                .into(headerImage);
                    }
                } else if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_recently_played))) {
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity())
                                .load(albumArtUri)
                                .placeholder(R.drawable.bgr_recent_playing)
                                .thumbnail(0.3f)
                                .into(headerImage);
                    }
                } else if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_most_played))) {
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity())
                                .load(albumArtUri)
                                .placeholder(R.drawable.bgr_most_played)
                                .thumbnail(0.3f)
                                .into(headerImage);
                    }
                } else if (playlist.getName().equals(getContext().getResources().getString(R.string.favorites))) {
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity())
                                .load(albumArtUri)
                                .placeholder(R.drawable.bgr_favorite)
                                .thumbnail(0.3f)
                                .into(headerImage);
                    }
                } else {
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity())
                                .load(albumArtUri)
                                .placeholder(R.drawable.img_header_album)
                                .thumbnail(0.3f)
                                .into(headerImage);
                    }
                }

                if (adapter == null) {
                    return;
                }
                // Row taps play only songs longer than 1000 ms. A 1500 ms song at position 3 calls
                // playSong(3), while an 800 ms one shows the not_play toast.
                adapter.setListener(new SongAdapter.OnSongClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // A position at or beyond the end of the current list is ignored, for
                        // example after a reload replaced it with a shorter one.
                        if (position < songs.size()) {
                            if (songs.get(position).getDurationSong() > 1000L) {
                                playSong(position);
                            } else
                                Toast.makeText(getActivity(), getContext().getResources().getString(R.string.not_play), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else if (source == 1) {
                // Recently played comes from a cursor handed to SongLoader, which delivers the
                // list through the callback. Every field and view update for this source happens
                // inside that callback, not before loadSongs returns.
                Cursor cursor = PlaylistQuery.query(getActivity(), PlaylistQuery.QueryType.RecentlyPlayed);
                SongLoader.loadSongs(cursor, new SongLoader.SongLoadCallback() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSongsLoaded(ArrayList<SongsMusicStruct> songsList) {
                        // The callback can run after the fragment has left its activity. With no
                        // activity, the whole update is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // The loaded list replaces the field only after the activity check, so a
                        // dropped result leaves the previous list in place.
                        songs = songsList;
                        if (songs == null) {
                            songs = new ArrayList<>();
                        }
                        titleText.setText(playlist.getName());
                        subtitleText.setText(playlist.getName());
                        if (getActivity() != null) {
                            countText.setText(songs.size() + " " + getActivity().getResources().getString(R.string.tracks));
                        }

                        songList.setHasFixedSize(true);
                        adapter = new SongAdapter(getActivity(), songs);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        songList.setLayoutManager(layoutManager);
                        songList.setAdapter(adapter);
                        songCount = songs.size();
                        if (songCount != 0) {
                            albumId = songs.get(0).getIdAbum();
                            albumArtUri = AudioUtils.getAlbumArtUri(albumId).toString();
                        } else {
                            albumArtUri = "nosongs";
                        }

                        // Same placeholder choice by playlist name as in the stored-playlist
                        // branch above.
                        if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_recently_added))) {
                            if (!getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(albumArtUri)
                                        .placeholder(R.drawable.bgr_recent_added)
                                        .thumbnail(0.3f)
                                        .into(headerImage);
                            }

                        } else if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_recently_played))) {
                            if (!getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(albumArtUri)
                                        .placeholder(R.drawable.bgr_recent_playing)
                                        .thumbnail(0.3f)
                                        .into(headerImage);
                            }
                        } else if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_most_played))) {
                            if (!getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(albumArtUri)
                                        .placeholder(R.drawable.bgr_most_played)
                                        .thumbnail(0.3f)
                                        .into(headerImage);
                            }
                        } else if (playlist.getName().equals(getContext().getResources().getString(R.string.favorites))) {
                            if (!getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(albumArtUri)
                                        .placeholder(R.drawable.bgr_favorite)
                                        .thumbnail(0.3f)
                                        .into(headerImage);
                            }
                        } else {
                            if (!getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(albumArtUri)
                                        .placeholder(R.drawable.img_header_album)
                                        .thumbnail(0.3f)
                                        .into(headerImage);
                            }
                        }

                        if (adapter == null) {
                            return;
                        }
                        adapter.setListener(new SongAdapter.OnSongClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                if (position < songs.size()) {
                                    if (songs.get(position).getDurationSong() > 1000L) {
                                        playSong(position);
                                    } else
                                        Toast.makeText(getActivity(), getContext().getResources().getString(R.string.not_play), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });

            } else if (source == 2) {

                // Most played works like recently played, with the MostPlayed query feeding the
                // same callback shape.
                Cursor cursor = PlaylistQuery.query(getActivity(), PlaylistQuery.QueryType.MostPlayed);
                SongLoader.loadSongs(cursor, new SongLoader.SongLoadCallback() {
                    @Override
                    public void onSongsLoaded(ArrayList<SongsMusicStruct> songsList) {
                        // As with recently played, a result that arrives after the fragment has
                        // left its activity is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        songs = songsList;
                        if (songs == null) {
                            songs = new ArrayList<>();
                        }
                        titleText.setText(playlist.getName());
                        subtitleText.setText(playlist.getName());
                        if (getActivity() != null) {
                            countText.setText(songs.size() + " " + getActivity().getResources().getString(R.string.tracks));
                        }

                        songList.setHasFixedSize(true);
                        adapter = new SongAdapter(getActivity(), songs);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        songList.setLayoutManager(layoutManager);
                        songList.setAdapter(adapter);
                        songCount = songs.size();
                        if (songCount != 0) {
                            albumId = songs.get(0).getIdAbum();
                            albumArtUri = AudioUtils.getAlbumArtUri(albumId).toString();
                        } else {
                            albumArtUri = "nosongs";
                        }

                        if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_recently_added))) {
                            if (!getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(albumArtUri)
                                        .placeholder(R.drawable.bgr_recent_added)
                                        .thumbnail(0.3f)
                                        .into(headerImage);
                            }
                        } else if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_recently_played))) {
                            if (!getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(albumArtUri)
                                        .placeholder(R.drawable.bgr_recent_playing)
                                        .thumbnail(0.3f)
                                        .into(headerImage);
                            }
                        } else if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_most_played))) {
                            if (!getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(albumArtUri)
                                        .placeholder(R.drawable.bgr_most_played)
                                        .thumbnail(0.3f)
                                        .into(headerImage);
                            }
                        } else if (playlist.getName().equals(getContext().getResources().getString(R.string.favorites))) {
                            if (!getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(albumArtUri)
                                        .placeholder(R.drawable.bgr_favorite)
                                        .thumbnail(0.3f)
                                        .into(headerImage);
                            }
                        } else {
                            if (!getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(albumArtUri)
                                        .placeholder(R.drawable.img_header_album)
                                        .thumbnail(0.3f)
                                        .into(headerImage);
                            }
                        }

                        if (adapter == null) {
                            return;
                        }
                        adapter.setListener(new SongAdapter.OnSongClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                if (position < songs.size()) {
                                    if (songs.get(position).getDurationSong() > 1000L) {
                                        playSong(position);
                                    } else
                                        Toast.makeText(getActivity(), getContext().getResources().getString(R.string.not_play), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            } else {
                // Source 0 loads the recently added list (every song, newest first).
                songs = AllSongsLoader.getRecentlyAdded(getActivity());
                // Unlike sources 1 and 2, this list is read on the calling thread, so the views
                // are filled before loadSongs returns.
                if (songs == null) {
                    songs = new ArrayList<>();
                }

                titleText.setText(playlist.getName());
                subtitleText.setText(playlist.getName());
                countText.setText(songs.size() + " " + getContext().getResources().getString(R.string.tracks));

                songList.setHasFixedSize(true);
                adapter = new SongAdapter(getActivity(), songs);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                songList.setLayoutManager(layoutManager);
                songList.setAdapter(adapter);
                songCount = songs.size();
                if (songCount != 0) {
                    albumId = songs.get(0).getIdAbum();
                    albumArtUri = AudioUtils.getAlbumArtUri(albumId).toString();
                } else {
                    albumArtUri = "nosongs";
                }
                if (songCount != 0) {
                    albumId = songs.get(0).getIdAbum();
                    albumArtUri = AudioUtils.getAlbumArtUri(albumId).toString();
                } else {
                    albumArtUri = "nosongs";
                }

                if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_recently_added))) {
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity())
                                .load(albumArtUri)
                                .placeholder(R.drawable.bgr_recent_added)
                                .thumbnail(0.3f)
                                .into(headerImage);
                    }
                } else if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_recently_played))) {
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity())
                                .load(albumArtUri)
                                .placeholder(R.drawable.bgr_recent_playing)
                                .thumbnail(0.3f)
                                .into(headerImage);
                    }
                } else if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_most_played))) {
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity())
                                .load(albumArtUri)
                                .placeholder(R.drawable.bgr_most_played)
                                .thumbnail(0.3f)
                                .into(headerImage);
                    }
                } else if (playlist.getName().equals(getContext().getResources().getString(R.string.favorites))) {
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity())
                                .load(albumArtUri)
                                .placeholder(R.drawable.bgr_favorite)
                                .thumbnail(0.3f)
                                .into(headerImage);
                    }
                } else {
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity())
                                .load(albumArtUri)
                                .placeholder(R.drawable.img_header_album)
                                .thumbnail(0.3f)
                                .into(headerImage);
                    }
                }
                if (adapter == null) {
                    return;
                }
                adapter.setListener(new SongAdapter.OnSongClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        if (position < songs.size()) {
                            if (songs.get(position).getDurationSong() > 1000L) {
                                playSong(position);
                            } else
                                Toast.makeText(getActivity(), getContext().getResources().getString(R.string.not_play), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            // With isPlaylistBased false, the playlist's songs are loaded only to pick the header
            // art from the first song. The songs field and the adapter are left as they were.
            List<SongsMusicStruct> playlistSongs = PlaylistSongLoader.loadPlaylistSongs(getActivity(), id);
            songCount = playlistSongs.size();
            if (songCount != 0) {
                albumId = playlistSongs.get(0).getIdAbum();
                albumArtUri = AudioUtils.getAlbumArtUri(albumId).toString();
            } else {
                albumArtUri = "nosongs";
            }

            // Same name-based placeholder choice as in the branches above.
            if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_recently_added))) {
                if (!getActivity().isFinishing()) {
                    Glide.with(getActivity())
                            .load(albumArtUri)
                            .placeholder(R.drawable.bgr_recent_added)
                            .thumbnail(0.3f)
                            .into(headerImage);
                }
            } else if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_recently_played))) {
                if (!getActivity().isFinishing()) {
                    Glide.with(getActivity())
                            .load(albumArtUri)
                            .placeholder(R.drawable.bgr_recent_playing)
                            .thumbnail(0.3f)
                            .into(headerImage);
                }
            } else if (playlist.getName().equals(getContext().getResources().getString(R.string.playlist_most_played))) {
                if (!getActivity().isFinishing()) {
                    Glide.with(getActivity())
                            .load(albumArtUri)
                            .placeholder(R.drawable.bgr_most_played)
                            .thumbnail(0.3f)
                            .into(headerImage);
                }
            } else if (playlist.getName().equals(getContext().getResources().getString(R.string.favorites))) {
                if (!getActivity().isFinishing()) {
                    Glide.with(getActivity())
                            .load(albumArtUri)
                            .placeholder(R.drawable.bgr_favorite)
                            .thumbnail(0.3f)
                            .into(headerImage);
                }
            } else {
                if (!getActivity().isFinishing()) {
                    Glide.with(getActivity())
                            .load(albumArtUri)
                            .placeholder(R.drawable.img_header_album)
                            .thumbnail(0.3f)
                            .into(headerImage);
                }
            }
            // This branch creates no adapter, so the listener can only go on one left by an
            // earlier load; with none, the method stops here.
            if (adapter == null) {
                return;
            }
            adapter.setListener(new SongAdapter.OnSongClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position < songs.size()) {
                        if (songs.get(position).getDurationSong() > 1000L) {
                            playSong(position);
                        } else
                            Toast.makeText(getActivity(), getContext().getResources().getString(R.string.not_play), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * Loads data from fragment arguments and initializes song list
     */
    private void loadFromArguments() {
        // The arguments must hold INDEXT_TAB_FRG as an Integer. The cast unboxes it, so a missing
        // key ends in a NullPointerException before any view is filled.
        tabIndex = (int) getArguments().get("INDEXT_TAB_FRG");
        switch (tabIndex) {
            case 4:
                // The ALBUM argument must be an AlbumMusicMusicStruct. Its album id drives the
                // MediaStore query, and its name, artist and art URI fill the header.
                album = (AlbumMusicMusicStruct) getArguments().get("ALBUM");
                try {
                    // Album songs arrive through the listener. The catch covers only a
                    // Resources.NotFoundException thrown while starting the load, not anything
                    // thrown later inside the callback.
                    MediaStoreLoader.loadAlbumSongs(getActivity(), album.getIdAlbum(), new MediaStoreLoader.OnAlbumSongsListener() {
                        @Override
                        public void onAlbumSongsLoaded(ArrayList<SongsMusicStruct> songsList) {
                            // Results that arrive once the fragment has no activity are discarded,
                            // since the updates below need it for resources, the adapter and
                            // Glide.
                            if (getActivity() != null) {
                                songs = songsList;
                                if (songs == null) {
                                    songs = new ArrayList<>();
                                }
                                // Album screens show the album name as title and the album artist
                                // as subtitle.
                                titleText.setText(album.getNameAlbum());
                                subtitleText.setText(album.getAlbArtist());
                                if (getActivity() != null) {
                                    countText.setText(songs.size() + " " + getActivity().getResources().getString(R.string.tracks));
                                }

                                songList.setHasFixedSize(true);
                                adapter = new SongAdapter(getActivity(), songs);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                songList.setLayoutManager(layoutManager);
                                songList.setAdapter(adapter);

                                // Unlike the playlist path, the header loads the album's own art
                                // URI instead of the first song's album art.
                                if (!getActivity().isFinishing()) {
                                    Glide.with(getActivity())
                                            .load(album.getUriAlbum())
                                            .placeholder(R.drawable.img_header_album)
                                            .thumbnail(0.3f)
                                            .into(headerImage);
                                }
                                if (adapter == null) {
                                    return;
                                }
                                adapter.setListener(new SongAdapter.OnSongClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        if (position < songs.size()) {
                                            if (songs.get(position).getDurationSong() > 1000L) {
                                                playSong(position);
                                            } else
                                                Toast.makeText(getActivity(), getContext().getResources().getString(R.string.not_play), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    });

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                artist = (ArtistMusicStruct) getArguments().get("ARTIST");
                try {
                    // Artist songs are requested with the artist name string, and the result comes
                    // back through onArtistSongsLoaded.
                    MediaStoreLoader.loadArtistSongs(getActivity(), artist.getStrArtist(), new MediaStoreLoader.OnArtistSongsListener() {
                        @Override
                        public void onArtistSongsLoaded(ArrayList<SongsMusicStruct> songsList) {
                            if (getActivity() != null) {
                                songs = songsList;
                                if (songs == null) {
                                    songs = new ArrayList<>();
                                }
                                titleText.setText(artist.getStrArtist());
                                if (getActivity() != null) {
                                    // The subtitle shows the artist's album count; for example, 3
                                    // albums give "3 " followed by the albums string.
                                    subtitleText.setText(artist.getNumberAlbumOfArtist() + " " + getActivity().getResources().getString(R.string.albums));
                                    countText.setText(songs.size() + " " + getActivity().getResources().getString(R.string.tracks));
                                }
                                songList.setHasFixedSize(true);
                                adapter = new SongAdapter(getActivity(), songs);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                songList.setLayoutManager(layoutManager);
                                songList.setAdapter(adapter);

                                // The header uses the artist's own image URI, with the generic
                                // album header as placeholder.
                                if (!getActivity().isFinishing()) {
                                    Glide.with(getActivity())
                                            .load(artist.getUriString())
                                            .placeholder(R.drawable.img_header_album)
                                            .thumbnail(0.3f)
                                            .into(headerImage);
                                }
                                if (adapter == null) {
                                    return;
                                }
                                adapter.setListener(new SongAdapter.OnSongClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        if (position < songs.size()) {
                                            if (songs.get(position).getDurationSong() > 1000L) {
                                                playSong(position);
                                            } else
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.not_play), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                        }
                    });

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                folder = (FolderMusicStruct) getArguments().get("FOLDER");
                try {
                    // Folder songs are requested by folder name, and the result comes back through
                    // onSongsFiltered.
                    MediaStoreLoader.loadFolderSongs(getActivity(), folder.getNameFolder(), new MediaStoreLoader.OnFolderSongsListener() {
                        @Override
                        public void onSongsFiltered(ArrayList<SongsMusicStruct> songsList) {
                            if (getActivity() != null) {
                                songs = songsList;
                                if (songs == null) {
                                    songs = new ArrayList<>();
                                }
                                titleText.setText(folder.getNameFolder());
                                // Folder screens show the folder name as title and its path as
                                // subtitle.
                                subtitleText.setText(folder.getPath());
                                if (getActivity() != null) {
                                    countText.setText(songs.size() + " " + getActivity().getResources().getString(R.string.tracks));
                                }
                                songList.setHasFixedSize(true);
                                adapter = new SongAdapter(getActivity(), songs);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                songList.setLayoutManager(layoutManager);
                                songList.setAdapter(adapter);

                                // The header takes art from the first song with a non-empty art
                                // URI and stops there. If songs 0 and 1 have none and song 2 has
                                // one, song 2's art is loaded. If no song has art, no Glide
                                // request is made and the header keeps its current image.
                                if (songs != null && songs.size() > 0) {
                                    for (int i = 0; i < songs.size(); i++) {
                                        if (songs.get(i).getUriAvataAlbum() != null && !songs.get(i).getUriAvataAlbum().equals("")) {
                                            if (!getActivity().isFinishing()) {
                                                Glide.with(getActivity())
                                                        .load(songs.get(i).getUriAvataAlbum())
                                                        .placeholder(R.drawable.img_header_album)
                                                        .thumbnail(0.3f)
                                                        .into(headerImage);
                                            }
                                            break;
                                        }

                                    }
                                }
                                if (adapter == null) {
                                    return;
                                }
                                adapter.setListener(new SongAdapter.OnSongClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        if (position < songs.size()) {
                                            if (songs.get(position).getDurationSong() > 1000L) {
                                                playSong(position);
                                            } else
                                                Toast.makeText(getActivity(), getContext().getResources().getString(R.string.not_play), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                        }
                    });

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                // The PLAYLIST argument supplies the playlist, and positionClick becomes the
                // source value for loadSongs. Values 0, 1 and 2 select the built-in lists; any
                // other value loads the playlist by id.
                playlist = (Playlist) getArguments().get("PLAYLIST");
                loadSongs((int) getArguments().get("positionClick"), playlist.getId());
                break;
        }
    }

    /**
     * Initializes views
     */
    private void bindViews() {
        // Hidden by default; only the first-open check below makes it visible.
        tutorialLayout = rootView.findViewById(R.id.rll_frg_detail_item__tutorial);
        tutorialLayout.setVisibility(View.GONE);

        backButton = rootView.findViewById(R.id.img_detail_view__back);
        swipeIcon = rootView.findViewById(R.id.img_detail_view__swipe_icon);
        titleText = rootView.findViewById(R.id.tv_detail_view__name);
        tutorialText = rootView.findViewById(R.id.tv_frg_detail_item__tutorial);
        subtitleText = rootView.findViewById(R.id.tv_detail_view__text1);
        countText = rootView.findViewById(R.id.tv_detail_view__text2);
        songList = rootView.findViewById(R.id.rcv_frg_detail_item__songs);
        shuffleText = rootView.findViewById(R.id.txv_frg_detail_item__shuffle);
        headerImage = rootView.findViewById(R.id.img_detail_view__background_header);
        backgroundView1 = rootView.findViewById(R.id.img_detail_view__background_view1);
        backgroundView2 = rootView.findViewById(R.id.img_detail_view__background_view2);
        shuffleLayout = rootView.findViewById(R.id.rll_frg_detail_item__shuffle);

        // Both controls go to this fragment's onClick, which tells them apart by view id.
        shuffleLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // A swipe to the left on the list calls onSwipedToClose on this fragment.
        songList.setmListenerClose(this);

        if(FirstRunPrefs.isFirstOpen(getActivity())){
            // Show the swipe tutorial only on the first open
            FirstRunPrefs.markFirstOpenDone(getActivity());
            tutorialLayout.setVisibility(View.VISIBLE);
            AnimationSet swipeAnimation = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.anim_swipe_icon);
            swipeIcon.startAnimation(swipeAnimation);
            // Dismissing the tutorial hides it and stops the swipe animation: cancel ends the
            // running set, and clearAnimation detaches it from the icon.
            tutorialText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialLayout.setVisibility(View.GONE);
                    swipeAnimation.cancel();
                    swipeIcon.clearAnimation();
                }
            });
        }


    }

    /**
     * Loads animations used for background transitions
     */
    private void loadAnimations() {
        // Both resources are cast to AnimationSet, so each must have a set as its root.
        // onCreateView calls this method before loadFromArguments, and crossfadeBackground needs
        // both fields set.
        fadeInAnimation = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.anim_alpha_in);
        fadeOutAnimation = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.anim_alpha_out);
    }

    /**
     * Plays the songs of the current source, starting the music service first if needed
     */
    public void playSong(final int position) {

        // For tabs 4, 5 and 6, the songs are queried again from MediaStore when a row is tapped.
        // The position then indexes into that fresh result, not into the shown songs field. Tab 7
        // uses the shown list directly.
        if (tabIndex == 4) {
            // With a running service instance, the album query result goes straight to setPlaylist
            // with the tapped position.
            if (MusicService.getInstance() != null) {
                try {
                    MediaStoreLoader.loadAlbumSongs(getActivity(), album.getIdAlbum(), new MediaStoreLoader.OnAlbumSongsListener() {
                        @Override
                        public void onAlbumSongsLoaded(ArrayList<SongsMusicStruct> songsList) {
                            MusicService.getInstance().setPlaylist(songsList, position);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    // With no instance, the service is started, as a foreground service from API
                    // 26 on, and the handoff is retried after 200 ms. If the instance is still
                    // null by then, nothing is handed to it.
                    Intent intent = new Intent(getActivity(), MusicService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(intent);
                    } else {
                        getActivity().startService(intent);
                    }
                    // new Handler() binds to the looper of the calling thread, so the retry runs
                    // on that thread after the delay.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if (MusicService.getInstance() != null) {
                                        MediaStoreLoader.loadAlbumSongs(getActivity(), album.getIdAlbum(), new MediaStoreLoader.OnAlbumSongsListener() {
                                            @Override
                                            public void onAlbumSongsLoaded(ArrayList<SongsMusicStruct> songsList) {
                                                try {
                                                    MusicService.getInstance().setPlaylist(songsList, position);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                }
                            },
                            200);
                } catch (Exception e) {
                }
            }

        } else if (tabIndex == 5) {
            // The artist branch queries first and checks the service inside the callback, the
            // reverse of the album branch. Without a running service, it starts one and queries
            // again after the 200 ms delay.
            try {
                MediaStoreLoader.loadArtistSongs(getActivity(), artist.getStrArtist(), new MediaStoreLoader.OnArtistSongsListener() {
                    @Override
                    public void onArtistSongsLoaded(ArrayList<SongsMusicStruct> songsList) {
                        // A result arriving after the fragment has left its activity is dropped,
                        // since starting the service needs the activity.
                        if (getActivity() != null) {
                            if (MusicService.getInstance() != null) {
                                MusicService.getInstance().setPlaylist(songsList, position);
                            } else {
                                try {
                                    Intent intent = new Intent(getActivity(), MusicService.class);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        getActivity().startForegroundService(intent);
                                    } else {
                                        getActivity().startService(intent);
                                    }
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    MediaStoreLoader.loadArtistSongs(getActivity(), artist.getStrArtist(), new MediaStoreLoader.OnArtistSongsListener() {
                                                        @Override
                                                        public void onArtistSongsLoaded(ArrayList<SongsMusicStruct> songsList) {
                                                            if (MusicService.getInstance() != null) {
                                                                MusicService.getInstance().setPlaylist(songsList, position);
                                                            }
                                                        }
                                                    });
                                                }
                                            },
                                            200);
                                } catch (Exception e) {
                                }
                            }

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (tabIndex == 6) {
            try {
                // Folder playback follows the artist branch: query, check for the service, then
                // start it and query again after 200 ms if needed.
                MediaStoreLoader.loadFolderSongs(getActivity(), folder.getNameFolder(), new MediaStoreLoader.OnFolderSongsListener() {
                    @Override
                    public void onSongsFiltered(ArrayList<SongsMusicStruct> songsList) {
                        if (getActivity() != null) {
                            if (MusicService.getInstance() != null) {
                                MusicService.getInstance().setPlaylist(songsList, position);
                            } else {
                                try {
                                    Intent intent = new Intent(getActivity(), MusicService.class);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        getActivity().startForegroundService(intent);
                                    } else {
                                        getActivity().startService(intent);
                                    }
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    if (MusicService.getInstance() != null) {
                                                        MediaStoreLoader.loadFolderSongs(getContext(), folder.getNameFolder(), new MediaStoreLoader.OnFolderSongsListener() {
                                                            @Override
                                                            public void onSongsFiltered(ArrayList<SongsMusicStruct> songsList) {
                                                                MusicService.getInstance().setPlaylist(songsList, position);
                                                            }
                                                        });
                                                    }
                                                }
                                            },
                                            200);
                                } catch (Exception e) {
                                }
                            }

                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (tabIndex == 7) {
            // Playlist tabs hand over the shown songs field, so the tapped position maps straight
            // onto it.
            if (MusicService.getInstance() != null) {
                MusicService.getInstance().setPlaylist(songs, position);

            } else {
                try {
                    Intent intent = new Intent(getActivity(), MusicService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(intent);
                    } else {
                        getActivity().startService(intent);
                    }
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if (MusicService.getInstance() != null) {
                                        // The songs field is read when the delayed runnable runs,
                                        // 200 ms after the tap, so a reload in between would
                                        // change which list is sent.
                                        MusicService.getInstance().setPlaylist(songs, position);
                                    }
                                }
                            },
                            200);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Hands a shuffled copy of the shown songs to the service, starting it first if needed
     */
    private void playShuffled() {
        // Shuffles a copy so that the shown list, which row positions and the adapter use, keeps
        // its order.
        final ArrayList<SongsMusicStruct> shuffled = new ArrayList<>(songs);
        Collections.shuffle(shuffled);
        if (MusicService.getInstance() != null) {
            // Playback starts at index 0, the first song of the shuffled order.
            MusicService.getInstance().setPlaylist(shuffled, 0);
            return;
        }
        // Same start-then-retry handoff as in playSong: the service is started, as a foreground
        // service from API 26 on. If its instance exists 200 ms later, it gets the shuffled list.
        Intent intent = new Intent(getActivity(), MusicService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(intent);
        } else {
            getActivity().startService(intent);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (MusicService.getInstance() != null) {
                    MusicService.getInstance().setPlaylist(shuffled, 0);
                }
            }
        }, 200);
    }

    /**
     * Changes the background using fade in/out animations
     */
    public void crossfadeBackground(Bitmap newBitmap) {
        if (backgroundView1 == null || backgroundView2 == null || newBitmap == null) {
            return; // Nothing to show without both views and a bitmap
        }

        // Stop any existing animations
        backgroundView1.clearAnimation();
        backgroundView2.clearAnimation();

        // Alternate between views
        if (currentBackground == 1) {
            // The new bitmap goes to the view that fades in while the other view fades out. With
            // currentBackground 1, backgroundView1 shows the new bitmap and fades in,
            // backgroundView2 fades out, and the next call uses backgroundView2. Both views share
            // the same two animation objects.
            backgroundView1.setImageBitmap(newBitmap);
            backgroundView1.startAnimation(fadeInAnimation);
            backgroundView2.startAnimation(fadeOutAnimation);
            currentBackground = 2;
        } else {
            backgroundView2.setImageBitmap(newBitmap);
            backgroundView2.startAnimation(fadeInAnimation);
            backgroundView1.startAnimation(fadeOutAnimation);
            currentBackground = 1;
        }
    }

    @Override
    public void onSongCompleted(SongsMusicStruct song) {

    }

    @Override
    public void onSongDeleted(SongsMusicStruct song) {
        // A deleted song reloads everything from the arguments, rebuilding the adapter and
        // querying the source again.
        loadFromArguments();
    }

    @Override
    public void onSongPlaying(SongsMusicStruct song) {
        // Any playing event whose song has an id redraws all rows. The song is only checked, not
        // looked up in the list.
        if (adapter != null && song != null && song.getIdSong() != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongPrevious(SongsMusicStruct song) {
        // Refreshes the rows under the same checks as onSongPlaying.
        if (adapter != null && song != null && song.getIdSong() != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongPaused(SongsMusicStruct song) {

    }

    @Override
    public void onSongStarted(SongsMusicStruct song) {
        // Refreshes the rows under the same checks as onSongPlaying.
        if (adapter != null && song != null && song.getIdSong() != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongStopped(SongsMusicStruct song) {
        // Refreshes the rows under the same checks as onSongPlaying.
        if (adapter != null && song != null && song.getIdSong() != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Registration happens in onAttach and removal in onDestroy, so events can arrive before
        // onCreateView has built an adapter. The adapter null checks in the event handlers cover
        // that gap.
        super.onAttach(context);
        // Register fragment as a song action listener
        MusicListenerRegistry.addListener(DetailFragment.this);
    }

    @Override
    public void onClick(View v) {
        // ClickThrottle is asked before the switch, so a click it rejects does nothing for either
        // control.
        if (!ClickThrottle.allowClick()) return;
        switch (v.getId()) {
            case R.id.rll_frg_detail_item__shuffle:
                // The shuffle control plays the list in a shuffled order, under the same duration
                // rule as a row tap on its first song. An empty list shows no_song_inlist instead.
                if (songs != null && songs.size() > 0) {
                    // Only the first song's duration is checked before shuffling. Songs of 1000 ms
                    // or less elsewhere in the list still go into the shuffled playlist.
                    SongsMusicStruct firstSong = songs.get(0);
                    if (firstSong.getDurationSong() > 1000L) {
                        playShuffled();
                    } else
                        Toast.makeText(getActivity(), getContext().getResources().getString(R.string.not_play), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_song_inlist), Toast.LENGTH_SHORT).show();
                    break;
                }
            // The back button asks the main activity, when its instance exists, to restore the
            // home screen.
            case R.id.img_detail_view__back:
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().onHomeRestored();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment framework adds
        // the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_detail_item, container, false);

        // Order matters here. Views are bound before loadFromArguments writes to them or starts
        // loads whose callbacks use them, and animations are loaded before any crossfade can run.
        bindViews();
        loadAnimations();
        loadFromArguments();

        // backgroundView2 starts with the activity's current bitmap. Since currentBackground
        // starts at 1, the first crossfade puts the new bitmap on backgroundView1 and fades this
        // one out.
        if (MainActivity.getInstance() != null && MainActivity.getInstance().getCurrentBitmap() != null) {
            backgroundView2.setImageBitmap(MainActivity.getInstance().getCurrentBitmap());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister fragment as a song action listener
        MusicListenerRegistry.removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onSwipedToClose() {
        // Swiping the list closed has the same effect as the back button.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().onHomeRestored();
        }
    }
}
