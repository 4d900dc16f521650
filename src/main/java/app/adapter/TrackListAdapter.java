/*
 * Feeds a RecyclerView with one header row followed by one row per song, so adapter position p
 * above zero shows songs[p-1]. setSongs sorts the given list in place by title and rebuilds
 * recentSongs as a copy ordered newest first, and the header shows up to three of that copy. Row
 * and header taps pass through ClickThrottle and go to the TrackActionListener given to
 * setListener, except the per-row more button, which opens a SongMenuPopup itself. Row
 * highlighting reads each song's isSelected flag and whether MusicService reports playback, while
 * the hidden checkbox keeps the song's isCheckrd flag in step. As a SectionIndexer it maps
 * upper-cased first characters of titles to song indexes.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.util.ClickThrottle;
import app.music.util.ScreenUtils;

import com.bumptech.glide.Glide;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.custom_view.RecentViewCustomType1;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.models.SortModel;
import com.alrivan.appmusic.musicplayer.popup.SongMenuPopup;
import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.alrivan.appmusic.musicplayer.support.vumeter.VuMeterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Row 0 is always the header (view type 0) and rows 1 to songs.size() are tracks (view type 1), so
 * most song lookups subtract one from the adapter position.
 */
public class TrackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    private List<SortModel> sortModels = null;
    /**
     * Holds the list passed to setSongs itself, not a copy, sorted by title; the constructor
     * starts it empty so getItemCount works before any data arrives.
     */
    private ArrayList<SongsMusicStruct> songs;
    /**
     * The same songs as songs but ordered newest first; setSongs clears and refills this one
     * object, so header click handlers always read its current contents.
     */
    private ArrayList<SongsMusicStruct> recentSongs;

    private Context context;
    /**
     * May stay null; every handler checks it before calling.
     */
    private TrackActionListener listener;

    public void setListener(TrackActionListener listener) {
        this.listener = listener;
    }

    /**
     * Header row views: three recent-song cards, two labels, and the shuffle and play-all actions.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private RecentViewCustomType1 firstRecentView;
        private RecentViewCustomType1 secondRecentView;
        private RecentViewCustomType1 thirdRecentView;
        private TextView headerTitleText;
        private TextView recentAddedText;
        private TextView shufflePlayText;
        private TextView playAllText;

        HeaderViewHolder(View view) {
            super(view);
            firstRecentView    = view.findViewById(R.id.recent_hearder_track_frm__recent_view1);
            secondRecentView   = view.findViewById(R.id.recent_hearder_track_frm__recent_view2);
            thirdRecentView    = view.findViewById(R.id.recent_hearder_track_frm__recent_view3);

            shufflePlayText    = view.findViewById(R.id.tv_hearder_track_frm__shuffle_play);
            playAllText        = view.findViewById(R.id.tv_hearder_track_frm__play_all);
            recentAddedText    = view.findViewById(R.id.tv_hearder_track_frm__recent_added_tracks);
            headerTitleText    = view.findViewById(R.id.tv_hearder_track_frm__name_header);


            // Both actions are forced visible here whatever the layout sets, and nothing later in
            // the adapter hides them.
            shufflePlayText.setVisibility(View.VISIBLE);
            playAllText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-static, so its constructor and checkbox listener can use the adapter's context and songs
     * list.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout parentLayout;
        private TextView titleText;
        private TextView artistText;
        private ImageView avatarImage;
        private VuMeterView vuMeter;
        private CheckBox checkBox;
        private ImageView moreButton;

        TrackViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.lnl_item_song__parent);
            titleText    = view.findViewById(R.id.txv_item_song__name);
            artistText   = view.findViewById(R.id.txv_item_song__artist);
            avatarImage  = view.findViewById(R.id.iv_item_song__avata_song);
            checkBox     = view.findViewById(R.id.cb_tem_song);
            vuMeter      = view.findViewById(R.id.avloadingIndicatorView);
            moreButton   = view.findViewById(R.id.img_allsong_item__more);

            // The meter is styled once per holder here; onBindViewHolder only changes its color,
            // visibility and running state.
            vuMeter.setColor(context.getResources().getColor(R.color.blue_33aaff));
            vuMeter.setBlockNumber(5);
            vuMeter.setBlockSpacing(context.getResources().getDimension(R.dimen._2sdp));
            vuMeter.setSpeed(3);
            vuMeter.resume(true);

            // Writes the box state to the song at this holder's adapter position minus one; a
            // setChecked call during binding also triggers it when the state changes, storing the
            // same value that was just read.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // position 0 is the header, so song indexes are shifted by one
                    if (songs != null & songs.size() > 0) {
                        if (checkBox.isChecked()) {
                            songs.get(getAdapterPosition() - 1).setCheckrd(true);
                        }
                        else {
                            songs.get(getAdapterPosition() - 1).setCheckrd(false);
                        }
                    }
                }
            });
        }
    }


    /**
     * Both lists start empty, so the adapter shows the header alone until setSongs is called.
     */
    public TrackListAdapter(Context context) {
        this.context = context;
        songs = new ArrayList<>();
        recentSongs = new ArrayList<>();
    }

    /**
     * Sorts newest first by swapping the arguments: comparing rhs to lhs turns the ascending order
     * of getDate_added into descending. Any exception from the comparator is printed and
     * swallowed.
     */
    private void sortByDateAdded() {
        try {
            Collections.sort(recentSongs, new Comparator<SongsMusicStruct>() {
                @Override
                public int compare(SongsMusicStruct lhs, SongsMusicStruct rhs) {
                    return rhs.getDate_added().compareTo(lhs.getDate_added());
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sorts the caller's list in place and keeps a reference to it, so later changes to that list
     * show through this adapter; this method does not notify the RecyclerView itself.
     */
    public void setSongs(ArrayList<SongsMusicStruct> songs) {
        try {
            this.songs = songs;
            Collections.sort(this.songs, new Comparator<SongsMusicStruct>() {
                @Override
                public int compare(SongsMusicStruct lhs, SongsMusicStruct rhs) {
                    // String.compareTo orders by character code, so case matters: "Zebra" sorts
                    // before "apple" because 'Z' is 90 and 'a' is 97.
                    return lhs.getNameSong().compareTo(rhs.getNameSong());
                }
            });

            // Refilling instead of replacing keeps the same recentSongs object that header
            // listeners already bound still read.
            recentSongs.clear();
            recentSongs.addAll(this.songs);
            sortByDateAdded();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills up to three recent slots from recentSongs[0..2], showing again the slots that have a
     * song. Slots without a song are made INVISIBLE rather than GONE, so the remaining cards keep
     * their width and place.
     */
    private void bindHeader(HeaderViewHolder holder) {

        holder.recentAddedText.setText(context.getResources().getString(R.string.recently_added_tracks));
        holder.headerTitleText.setText(context.getResources().getString(R.string.tracks));
        // With an empty list only the two labels are set, and the cards keep whatever they showed
        // before.
        if (recentSongs != null && recentSongs.size() > 0) {

            holder.firstRecentView.setBigTextView(recentSongs.get(0).getNameSong());
            holder.firstRecentView.setSmallTextView(recentSongs.get(0).getNameArtist());
            // Glide shows img_header_album until the album art arrives and requests a thumbnail at
            // 30% of the target size first.
            Glide.with(context).load(recentSongs.get(0).getUriAvataAlbum()).placeholder(R.drawable.img_header_album).thumbnail(0.3f).into(holder.firstRecentView.getIconImg());

            holder.firstRecentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps that ClickThrottle rejects do nothing.
                    if (!ClickThrottle.allowClick()) return;

                    // The size and null checks run again at tap time because recentSongs may have
                    // been refilled since this card was bound.
                    if (listener != null && recentSongs != null && recentSongs.size() > 0 && recentSongs.get(0) != null) listener.onPlayClicked(recentSongs.get(0));
                }
            });

            // The card's play icon gets its own listener doing the same as a tap on the card.
            holder.firstRecentView.getIconPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickThrottle.allowClick()) return;

                    if (listener != null && recentSongs != null && recentSongs.size() > 0 && recentSongs.get(0) != null) listener.onPlayClicked(recentSongs.get(0));
                }
            });

            // Each later card is shown and bound only when its index exists: size 2 fills two
            // cards and hides the third, size 1 hides the second and third.
            if (recentSongs.size() > 1) {
                holder.secondRecentView.setVisibility(View.VISIBLE);
                holder.secondRecentView.setBigTextView(recentSongs.get(1).getNameSong());
                holder.secondRecentView.setSmallTextView(recentSongs.get(1).getNameArtist());
                Glide.with(context).load(recentSongs.get(1).getUriAvataAlbum()).placeholder(R.drawable.img_header_album).thumbnail(0.3f).into(holder.secondRecentView.getIconImg());

                holder.secondRecentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ClickThrottle.allowClick()) return;
                        if (listener != null && recentSongs != null && recentSongs.size() > 1 && recentSongs.get(1) != null) listener.onPlayClicked(recentSongs.get(1));
                    }
                });

                holder.secondRecentView.getIconPlay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ClickThrottle.allowClick()) return;
                        if (listener != null && recentSongs != null && recentSongs.size() > 1 && recentSongs.get(1) != null) listener.onPlayClicked(recentSongs.get(1));
                    }
                });

                if (recentSongs.size() > 2) {
                    holder.thirdRecentView.setVisibility(View.VISIBLE);
                    holder.thirdRecentView.setBigTextView(recentSongs.get(2).getNameSong());
                    holder.thirdRecentView.setSmallTextView(recentSongs.get(2).getNameArtist());
                    Glide.with(context).load(recentSongs.get(2).getUriAvataAlbum()).placeholder(R.drawable.img_header_album).thumbnail(0.3f).into(holder.thirdRecentView.getIconImg());

                    holder.thirdRecentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!ClickThrottle.allowClick()) return;
                            if (listener != null && recentSongs != null && recentSongs.size() > 2 && recentSongs.get(2) != null) listener.onPlayClicked(recentSongs.get(2));
                        }
                    });

                    holder.thirdRecentView.getIconPlay().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!ClickThrottle.allowClick()) return;
                            if (listener != null && recentSongs != null && recentSongs.size() > 2 && recentSongs.get(2) != null)  listener.onPlayClicked(recentSongs.get(2));
                        }
                    });
                }
                else {
                    holder.thirdRecentView.setVisibility(View.INVISIBLE);
                }
            }
            else {
                holder.secondRecentView.setVisibility(View.INVISIBLE);
                holder.thirdRecentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so three songs give four rows and an empty list gives one.
        return songs.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Shifts the position by one to the song index before deferring to RecyclerView's default.
        return super.getItemId(position -1);
    }

    @Override
    public int getItemViewType(int position) {
        // the first row is the header
        if (position == 0) {
            // Header type; onCreateViewHolder treats any other value as a track row.
            return 0;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof TrackViewHolder) {
            // Row position p shows songs[p-1], so position 1 is the first song in title order.
            if (songs.get(position - 1).isSelected()) {
                ((TrackViewHolder) holder).titleText.setTextColor(context.getResources().getColor(R.color.blue_68c3ff));
                ((TrackViewHolder) holder).artistText.setTextColor(context.getResources().getColor(R.color.blue_68c3ff));

                ((TrackViewHolder) holder).vuMeter.setColor(context.getResources().getColor(R.color.blue_68c3ff));
                ((TrackViewHolder) holder).vuMeter.setVisibility(View.VISIBLE);
                ((TrackViewHolder) holder).moreButton.setVisibility(View.GONE);
                ((TrackViewHolder) holder).titleText.setSelected(true);

                // A highlighted row shows the running meter only while MusicService exists and
                // reports playing; otherwise the meter is stopped and hidden and the more button
                // returns, but the highlight colors stay.
                if (MusicService.getInstance() != null && MusicService.getInstance().isPlaying()) {
                    ((TrackViewHolder) holder).vuMeter.resume(true);
                }
                else {
                    ((TrackViewHolder) holder).vuMeter.setVisibility(View.GONE);
                    ((TrackViewHolder) holder).moreButton.setVisibility(View.VISIBLE);
                    ((TrackViewHolder) holder).vuMeter.stop(true);
                }
            }
            else {
                ((TrackViewHolder) holder).titleText.setTextColor(context.getResources().getColor(R.color.white));
                ((TrackViewHolder) holder).artistText.setTextColor(context.getResources().getColor(R.color.white));

                ((TrackViewHolder) holder).titleText.setSelected(false);

                ((TrackViewHolder) holder).vuMeter.setVisibility(View.GONE);
                ((TrackViewHolder) holder).moreButton.setVisibility(View.VISIBLE);

            }

            ((TrackViewHolder) holder).titleText.setText(songs.get(position - 1).getNameSong());
            ((TrackViewHolder) holder).artistText.setText(songs.get(position - 1).getNameArtist());

            ((TrackViewHolder) holder).checkBox.setVisibility(View.GONE);
            // Restores the hidden checkbox from the song's isCheckrd flag so a recycled holder
            // does not carry over another row's state.
            if (!(songs == null | songs.size() <= 0)) {
                if (songs.get(position - 1).isCheckrd()) {
                    ((TrackViewHolder) holder).checkBox.setChecked(true);
                } else {
                    ((TrackViewHolder) holder).checkBox.setChecked(false);
                }
            }

            if (songs != null & songs.size() > 0) {
                // img_item_song shows until the album art loads, with a 30% thumbnail requested
                // first.
                Glide.with(context).load(songs.get(position - 1).getUriAvataAlbum()).placeholder(R.drawable.img_item_song).thumbnail(0.3f).into(((TrackViewHolder) holder).avatarImage);
            }

            ((TrackViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!ClickThrottle.allowClick()) return;
                    // The listener receives the song index, not the adapter position, and the
                    // value is the position captured when this row was bound.
                    if (listener != null) listener.onItemClicked(position - 1);
                }
            });

            ((TrackViewHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickThrottle.allowClick()) return;
                    // The popup is built for the song at the bound position and anchored to the
                    // more button with Gravity.BOTTOM.
                    if (songs != null && songs.size() > 0 && songs.get(position - 1) != null) {
                        SongMenuPopup menuPopup = new SongMenuPopup(context, songs.get(position - 1));
                        menuPopup.showAtLocation(((TrackViewHolder) holder).moreButton, Gravity.BOTTOM, 0, 0);
                    }
                }
            });
        }
        else {
            // three recent items share the screen width
            int itemWidth = (int) ((ScreenUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen._26sdp))/ 3.0f);
            // Cards are square, each a third of the screen width left after the _26sdp margin:
            // with a 1080 px screen and the dimension at 78 px, (1080 - 78) / 3 = 334 px after the
            // int cast. The one LayoutParams object taken from the first card is set on all three,
            // so they share that width and height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((HeaderViewHolder) holder).firstRecentView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;

            ((HeaderViewHolder) holder).firstRecentView.setLayoutParams(params);
            ((HeaderViewHolder) holder).secondRecentView.setLayoutParams(params);
            ((HeaderViewHolder) holder).thirdRecentView.setLayoutParams(params);

            ((HeaderViewHolder) holder).shufflePlayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickThrottle.allowClick()) return;
                    // Header actions only forward to the listener; this adapter starts no playback
                    // itself.
                    if (listener != null) listener.onShufflePlayClicked();
                }
            });

            ((HeaderViewHolder) holder).playAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickThrottle.allowClick()) return;
                    if (listener != null) listener.onPlayAllClicked();
                }
            });

            // Card contents are bound last, after the card sizes and the two action listeners are
            // set.
            bindHeader(((HeaderViewHolder) holder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;

        LayoutInflater inflater = LayoutInflater.from(context);

        // View type 0 gets the header layout and every other type gets the track row layout.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.header_rcv_frm_style1, viewGroup, false);
            return new HeaderViewHolder(view);
        }

        view = inflater.inflate(R.layout.item_tracks, viewGroup, false);
        return new TrackViewHolder(view);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans songs in title order and returns the first index into songs, not an adapter row,
        // whose upper-cased first character equals sectionIndex as a code; for example, 66 matches
        // the first title starting with 'B' or 'b'. Returns -1 when none match.
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getNameSong().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The char is returned widened to int: a song titled "apple" at row 1 gives 'A', which is 65.
     */
    @Override
    public int getSectionForPosition(int position) {
        // The uppercase first character of the song shown at that position.
        return this.songs.get(position - 1).getNameSong().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // Returns an empty array; the two methods above work with character codes directly and do
        // not read it.
        return new Object[0];
    }

    /**
     * Implemented by whoever calls setListener: onItemClicked gets an index into songs,
     * onPlayClicked gets the song object from a header card, and the other two come from the
     * header's shuffle and play-all actions.
     */
    public interface TrackActionListener {
        void onItemClicked(int position);
        void onPlayClicked(SongsMusicStruct song);
        void onShufflePlayClicked();
        void onPlayAllClicked();
    }
}
