/*
 * Shows a playlist screen in a RecyclerView, with one header row of four cards followed by one row
 * per remaining playlist. The first four entries of playlists feed the header cards, and entries
 * from index 4 onward become rows, so row adapter positions map to list index position + 3. The
 * header is set up once and then cached in headerHolder. It stays as it is until clearHeaderHolder
 * resets it and the header is bound again. All taps go through ClickThrottle and reach the
 * PlaylistActionListener only when one is set.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.custom_view.RecentViewCustomType1;
import com.alrivan.appmusic.musicplayer.models.Playlist;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.models.SortModel;

import app.music.loader.AllSongsLoader;
import app.music.loader.PlaylistQuery;
import app.music.loader.PlaylistSongLoader;
import app.music.loader.SongLoader;
import app.music.util.ClickThrottle;
import app.music.util.ScreenUtils;
import app.playlist.PlaylistUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the playlist screen, showing the create header and playlist rows.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer{

    /**
     * Never assigned in this class; getSectionForPosition reads the playlist names instead.
     */
    private List<SortModel> sortModels = null;
    /**
     * Scratch count shared by all four header cards; each card overwrites it, so it only holds the
     * count of the last card written.
     */
    private int trackCount;
    /**
     * Indices 0 to 3 back the header cards and indices 4 and up back the rows; stays null until
     * setPlaylists is called.
     */
    private ArrayList<Playlist> playlists;
    /**
     * Besides loading resources and images, it is cast to Activity in the Recently Played and Most
     * Played cards on API 17 and up, so it must be an Activity there.
     */
    private Context context ;
    /**
     * Optional; every click handler checks it for null before calling it.
     */
    private PlaylistActionListener listener;
    /**
     * Non-null once the header has been laid out and bound; while it is set, later header binds do
     * nothing.
     */
    private HeaderViewHolder headerHolder = null  ;
    /**
     * onItemClick and onItemLongClick receive an index into playlists (row position + 3), not an
     * adapter position; onPlaylistOpen receives a header card index from 0 to 3.
     */
    public interface PlaylistActionListener {
        void onItemClick(int index);
        void onItemLongClick(int index);
        void onCreateClick();
        void onPlaylistOpen(Playlist playlist, int index);
        void onPlaylistPlay(Playlist playlist);
    }
    public PlaylistAdapter(Context context){
        this.context = context;
    }
    /**
     * Stores the list itself. The header cards are not rebound by this call alone, because the
     * header is only bound while headerHolder is null.
     */
    public void setPlaylists(ArrayList<Playlist> list){
        this.playlists = list;
    }
    /**
     * Needs playlists set first. For example, a list of 10 gives 7 items: the header plus rows for
     * indices 4 to 9.
     */
    @Override
    public int getItemCount() {
        return playlists.size() - 3;
    }
    /**
     * The base RecyclerView implementation returns NO_ID whatever position it is given.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position-3);
    }

    /**
     * Type 0 is the header at position 0 and type 1 is every playlist row; onCreateViewHolder
     * inflates by these same values.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }
    /**
     * Scans only rows (index 4 on) and returns an index into playlists, not an adapter position,
     * or -1 when no name matches. A name's first letter is compared with sectionIndex.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 4; i < playlists.size(); i++) {
            String sortStr = playlists.get(i).getName();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Position 0, the header, maps to index 3, the fourth card's playlist. Every name read here
     * must be non-empty, because charAt(0) is taken.
     */
    @Override
    public int getSectionForPosition(int position) {
        // The uppercase first character of the playlist shown at that position.
        return playlists.get(position + 3).getName().toUpperCase().charAt(0);
    }
    /**
     * No section labels are provided, so the letters returned by the two methods above are raw
     * character codes.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }
    /**
     * Holds one row's name and track count views, which are filled in by onBindViewHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView countView;
        private TextView titleView;
        private ItemViewHolder(final View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_frg_playlist__name);
            countView = view.findViewById(R.id.tv_frg_playlist__count_song);
        }
    }
    /**
     * Holds the four header cards, which are filled from playlists indices 0 to 3, and the create
     * button.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private RecentViewCustomType1 recentView1;
        private RecentViewCustomType1 recentView2;
        private RecentViewCustomType1 recentView3;
        private RecentViewCustomType1 recentView4;
        private LinearLayout createButton;
        private HeaderViewHolder(final View view) {
            super(view);

            recentView1 = view.findViewById(R.id.recent_hearder_item_frm2__recent_view1);
            recentView2 = view.findViewById(R.id.recent_hearder_item_frm2__recent_view2);
            recentView3 = view.findViewById(R.id.recent_hearder_item_frm2__recent_view3);
            recentView4 = view.findViewById(R.id.recent_hearder_item_frm2__recent_view4);
            createButton = view.findViewById(R.id.lnl_hearder_item_frm2__button_create);
        }

    }
    /**
     * After this call, the next bind of the header row runs its full setup again, which is how
     * updated header cards get shown.
     */
    public void clearHeaderHolder(){
        try {
            if (headerHolder != null){
                headerHolder = null  ;
            }
        }  catch (Exception  ex){
            ex.printStackTrace();
        }
    }
    public void setListener(PlaylistActionListener listener) {
        this.listener = listener;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Both the track count and the title are looked up at playlists index position + 3, and
        // the count is queried again on every bind.
        if (holder instanceof ItemViewHolder){
            ((ItemViewHolder)holder).countView.setText(PlaylistUtils.countPlaylistTracks(context, playlists.get(position +3).getId())
                    +" "+ context.getResources().getString(R.string.tracks));
            ((ItemViewHolder)holder).titleView.setText("•  " + playlists.get(position +3).getName());

            ((ItemViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound position is captured, so the index passed is position + 3 as of
                    // the last bind.
                    if (ClickThrottle.allowClick() && listener != null) {
                        listener.onItemClick(position + 3);
                    }
                }
            });
            ((ItemViewHolder)holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (ClickThrottle.allowClick() && listener != null) {
                        listener.onItemLongClick(position + 3);
                    }
                    // The long press is consumed, so releasing it does not also open the row.
                    return true;
                }
            });

        } else if (holder instanceof HeaderViewHolder){
            // Only the first header bind does work; a rebind with headerHolder still set leaves
            // the cards untouched.
            if(headerHolder == null){
                headerHolder = (HeaderViewHolder) holder;
                // Card height is a third and width is half of the screen width after subtracting a
                // margin. For example, with a 1080 px screen, 18 px and 6 px margins give a height
                // of 354 and a width of 537.
                int heightRecentItem = (int)( (ScreenUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen._6sdp))/3);
                int width = (int)( (ScreenUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen._2sdp))/2);
                // The cast assumes the cards sit inside a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerHolder.recentView1.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = heightRecentItem;
                headerHolder.recentView1.setLayoutParams(layoutParams);
                // The same LayoutParams instance is given to all four cards, so they share one
                // size.
                headerHolder.recentView2.setLayoutParams(layoutParams);
                headerHolder.recentView3.setLayoutParams(layoutParams);
                headerHolder.recentView4.setLayoutParams(layoutParams);
                headerHolder.createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.allowClick() && listener != null) {
                            listener.onCreateClick();
                        }
                    }
                });
                // Runs after the sizing so each visible card is bound with its final size.
                updateHeaderVisibility(headerHolder);
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null ;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view ;
        switch (viewType){
            case 0:
                view = inflater.inflate(R.layout.header_rcv_frm_style2, parent,false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case 1:
                view =  inflater.inflate(R.layout.item_playlist, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
        }
        return viewHolder;
    }
    /**
     * Shows one card per available playlist, up to four. A list of 1 gives card 1, with card 2
     * INVISIBLE and cards 3 and 4 GONE. A list of 2 gives cards 1 and 2, with 3 and 4 GONE. A list
     * of 3 gives cards 1 to 3, with card 4 INVISIBLE. An empty or null list hides all four cards.
     */
    private void updateHeaderVisibility(final HeaderViewHolder h) {
        if (playlists != null && playlists.size() > 0) {
            h.recentView1.setVisibility(View.VISIBLE);
            bindPlaylistCard(0, h);
            if (playlists != null && playlists.size() > 1) {
                h.recentView2.setVisibility(View.VISIBLE);
                bindPlaylistCard(1, h);
                if (playlists != null && playlists.size() > 2) {
                    h.recentView3.setVisibility(View.VISIBLE);
                    bindPlaylistCard(2, h);
                    if (playlists != null && playlists.size() > 3) {
                        h.recentView4.setVisibility(View.VISIBLE);
                        bindPlaylistCard(3, h);
                    } else {
                        h.recentView4.setVisibility(View.INVISIBLE);
                    }
                } else {
                    h.recentView3.setVisibility(View.GONE);
                    h.recentView4.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE rather than GONE keeps card 2's space, so card 1 does not stretch
                // across the row.
                h.recentView2.setVisibility(View.INVISIBLE);
                h.recentView3.setVisibility(View.GONE);
                h.recentView4.setVisibility(View.GONE);
            }
        } else {
            h.recentView1.setVisibility(View.GONE);
            h.recentView2.setVisibility(View.GONE);
            h.recentView3.setVisibility(View.GONE);
            h.recentView4.setVisibility(View.GONE);
        }
    }
    /**
     * Each case fills a single card. It stores the loaded songs on that playlist entry, sets its
     * name, count and cover, and wires open and play taps that read playlists.get(position) when
     * the tap happens. Cards 0 and 3 are filled directly, while cards 1 and 2 are filled inside a
     * SongLoader callback.
     */
    private void bindPlaylistCard(final int position, final HeaderViewHolder holder) {
        Cursor cursor;
        switch (position) {
            case 0:
                // Card 0 takes its songs from the recently added loader, not from a query on the
                // playlist's id.
                ArrayList<SongsMusicStruct> recentAddList = AllSongsLoader.getRecentlyAdded(context);
                playlists.get(position).setmMusicStructArrayList(recentAddList);
                trackCount = recentAddList.size();
                holder.recentView1.setBigTextView(playlists.get(position).getName());
                holder.recentView1.setSmallTextView(trackCount + " " + context.getResources().getString(R.string.tracks));
                holder.recentView1.getIconImg().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.allowClick() && listener != null) {
                            listener.onPlaylistOpen(playlists.get(position), position);
                        }
                    }
                });
                // The cover is the first song's album art, with the card's drawable as
                // placeholder. Glide's thumbnail(0.3F) first shows a copy at 30% of the target
                // size.
                if (trackCount > 0) {
                    Glide.with(context).load(playlists.get(position).getmMusicStructArrayList().get(0).getUriAvataAlbum())
                            .placeholder(R.drawable.bgr_recent_added).thumbnail(0.3F).into(holder.recentView1.getIconImg());
                } else {
                    Glide.with(context).load(R.drawable.bgr_recent_added)
                            .placeholder(R.drawable.bgr_recent_added).thumbnail(0.3F).into(holder.recentView1.getIconImg());
                }
                holder.recentView1.getIconPlay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.allowClick() && listener != null) {
                            listener.onPlaylistPlay(playlists.get(position));
                        }
                    }
                });
                break;
            case 1:
                // Card 1 is filled from a Recently Played query. Its views are only touched when
                // SongLoader hands the list to the callback below.
                cursor = PlaylistQuery.query(context, PlaylistQuery.QueryType.RecentlyPlayed);
                SongLoader.SongLoadCallback callback = new SongLoader.SongLoadCallback() {
                    @Override
                    public void onSongsLoaded(ArrayList<SongsMusicStruct> list) {
                        playlists.get(position).setmMusicStructArrayList(list);
                        trackCount = list.size();
                        holder.recentView2.setBigTextView(playlists.get(position).getName());
                        holder.recentView2.setSmallTextView(trackCount + " " + context.getResources().getString(R.string.tracks));
                        holder.recentView2.getIconImg().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickThrottle.allowClick() && listener != null) {
                                    listener.onPlaylistOpen(playlists.get(position), position);
                                }
                            }
                        });
                        if (trackCount > 0) {
                            // Glide is not started for an Activity that isDestroyed reports as
                            // gone. Below API 17 that method is unavailable, so the load always
                            // runs there.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()) {
                                Glide.with(context).load(playlists.get(position).getmMusicStructArrayList().get(0).getUriAvataAlbum())
                                        .placeholder(R.drawable.bgr_recent_playing).thumbnail(0.3F).into(holder.recentView2.getIconImg());
                            }
                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()) {
                                Glide.with(context).load(R.drawable.bgr_recent_playing)
                                        .placeholder(R.drawable.bgr_recent_playing).thumbnail(0.3F).into(holder.recentView2.getIconImg());
                            }
                        }
                        holder.recentView2.getIconPlay().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickThrottle.allowClick() && listener != null) {
                                    listener.onPlaylistPlay(playlists.get(position));
                                }
                            }
                        });
                    }
                };
                // The cursor goes to SongLoader together with the callback, which performs all of
                // card 1's view updates.
                SongLoader.loadSongs(cursor, callback);
                break;
            case 2:
                // Card 2 works like card 1 but uses the Most Played query and its own placeholder
                // drawable.
                cursor = PlaylistQuery.query(context, PlaylistQuery.QueryType.MostPlayed);
                SongLoader.SongLoadCallback callback2 = new SongLoader.SongLoadCallback() {
                    @Override
                    public void onSongsLoaded(ArrayList<SongsMusicStruct> list) {
                        trackCount = list.size();
                        playlists.get(position).setmMusicStructArrayList(list);
                        holder.recentView3.setBigTextView(playlists.get(position).getName());
                        holder.recentView3.setSmallTextView(trackCount + " " + context.getResources().getString(R.string.tracks));
                        holder.recentView3.getIconImg().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickThrottle.allowClick() && listener != null) {
                                    listener.onPlaylistOpen(playlists.get(position), position);
                                }
                            }
                        });
                        if (trackCount > 0) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()) {
                                Glide.with(context).load(playlists.get(position).getmMusicStructArrayList().get(0).getUriAvataAlbum())
                                        .placeholder(R.drawable.bgr_most_played).thumbnail(0.3F).into(holder.recentView3.getIconImg());
                            }
                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()) {
                                Glide.with(context).load(R.drawable.bgr_most_played)
                                        .placeholder(R.drawable.bgr_most_played).thumbnail(0.3F).into(holder.recentView3.getIconImg());
                            }
                        }
                        holder.recentView3.getIconPlay().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickThrottle.allowClick() && listener != null) {
                                    listener.onPlaylistPlay(playlists.get(position));
                                }
                            }
                        });
                    }
                };
                SongLoader.loadSongs(cursor, callback2);
                break;
            case 3:
                // Card 3 loads songs by this playlist's id, and its cover is taken from the first
                // of those songs.
                playlists.get(position).setmMusicStructArrayList(PlaylistSongLoader.loadPlaylistSongs(context, playlists.get(position).getId()));
                trackCount = playlists.get(position).getmMusicStructArrayList().size();
                if (trackCount > 0) {
                    Glide.with(context).load(playlists.get(position).getmMusicStructArrayList().get(0).getUriAvataAlbum())
                            .placeholder(R.drawable.bgr_favorite).thumbnail(0.3F).into(holder.recentView4.getIconImg());
                } else {
                    Glide.with(context).load(R.drawable.bgr_favorite)
                            .placeholder(R.drawable.bgr_favorite).thumbnail(0.3F).into(holder.recentView4.getIconImg());
                }
                holder.recentView4.setBigTextView(playlists.get(position).getName());
                // The count shown comes from a separate countPlaylistTracks query, not from trackCount.
                holder.recentView4.setSmallTextView(PlaylistUtils.countPlaylistTracks(context, playlists.get(position).getId()) + " " + context.getResources().getString(R.string.tracks));
                // The open and play taps are wired after the cover and text, in the same way as
                // the other three cards.
                holder.recentView4.getIconImg().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.allowClick() && listener != null) {
                            listener.onPlaylistOpen(playlists.get(position), position);
                        }
                    }
                });
                holder.recentView4.getIconPlay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.allowClick() && listener != null) {
                            listener.onPlaylistPlay(playlists.get(position));
                        }
                    }
                });
                break;
        }
    }
}
