/*
 * Shows songs in a RecyclerView with an optional native ad row, lets rows be opened or checked for
 * selection, and filters them by title or artist. allSongs holds the full set and displaySongs the
 * rows shown; filtering builds a new displaySongs from allSongs, and binds, taps and check changes
 * all read displaySongs. When ads are allowed and the user is not subscribed, adapter position
 * viewTypeAd holds the ad and songIndex shifts later positions back one to find their song. Check
 * changes set a song's flag and keep selectedSongs in step.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.ads.AdBannerHelper;
import app.music.util.ClickThrottle;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.models.SortModel;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.alrivan.appmusic.musicplayer.support.vumeter.VuMeterView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class SongsAdapter extends RecyclerView.Adapter implements SectionIndexer, Filterable {
    private static final int SONG_TYPE = 0;
    private List<SortModel> sortedModels = null;
    /**
     * Serves both as the ad row's adapter position and as its view type, so it must differ from
     * SONG_TYPE.
     */
    private static int viewTypeAd = 3;
    private Context context;
    /**
     * Full song set the filter searches; in playlist mode it is the caller's own list.
     */
    private ArrayList<SongsMusicStruct> allSongs;
    /**
     * Rows now shown, in order; replaced by each filter result and indexed by song index, not
     * adapter position.
     */
    private ArrayList<SongsMusicStruct> displaySongs;
    private SongClickListener songClickListener;
    /**
     * True when a tap opens the song; false shows checkboxes and a tap toggles the check instead.
     */
    private boolean openOnClick;
    /**
     * In playlist mode the caller's list is shared rather than copied, updateSongs does nothing,
     * and the current song is highlighted.
     */
    private boolean playlistMode;
    private ArrayList<SongsMusicStruct> selectedSongs;

    public class SongViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        TextView artistText;
        private ImageView moreButton;
        private CheckBox checkBox;
        TextView titleText;
        private VuMeterView vuMeter;

        SongViewHolder(View view) {
            super(view);
            this.titleText = view.findViewById(R.id.txv_item_song__name);
            this.artistText = view.findViewById(R.id.txv_item_song__artist);
            this.avatar = view.findViewById(R.id.iv_item_song__avata_song);
            this.checkBox = view.findViewById(R.id.cb_tem_song);
            vuMeter = view.findViewById(R.id.avloadingIndicatorView);
            moreButton = view.findViewById(R.id.img_allsong_item__more);

            // Set up once per holder here; binds only change the meter's color, visibility and run
            // state.
            vuMeter.setColor(context.getResources().getColor(R.color.blue_33aaff));
            vuMeter.setBlockNumber(5);
            vuMeter.setBlockSpacing(context.getResources().getDimension(R.dimen._2sdp));
            vuMeter.setSpeed(3);
            vuMeter.resume(false);

            if (checkBox != null) {
                this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Runs on taps and also on the setChecked calls made while binding; songIndex
                    // turns the holder's adapter position into an index into displaySongs, so rows
                    // after the ad row map one song lower.
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (checkBox != null) {
                            if (checkBox.isChecked()) {
                                // A bind that checks the box of a song already selected adds it
                                // no second time.
                                if (!selectedSongs.contains(displaySongs.get(songIndex(getAdapterPosition())))) {
                                    selectedSongs.add(displaySongs.get(songIndex(getAdapterPosition())));
                                }
                                displaySongs.get(songIndex(getAdapterPosition())).setCheckrd(true);
                            } else {
                                // Unchecking a song that was never selected, as a bind of an
                                // unchecked row does, leaves selectedSongs as it was.
                                selectedSongs.remove(displaySongs.get(songIndex(getAdapterPosition())));
                                displaySongs.get(songIndex(getAdapterPosition())).setCheckrd(false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the ad row's container and the shimmer view that AdBannerHelper receives with it.
     */
    static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        ShimmerFrameLayout shimmerView;

        NativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.fl_native_banner);
            shimmerView = itemView.findViewById(R.id.shimmer_native);
        }
    }

    public Filter getFilter() {
        return new Filter() {
            // Matches without regard to case or accents against title or artist over allSongs,
            // keeping its order; a null constraint gives an empty result, while an empty one
            // matches every song with a non-null title or artist.
            protected android.widget.Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<SongsMusicStruct> filterList = new ArrayList();
                if (constraint != null) {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allSongs.size(); i++) {
                        String songName = allSongs.get(i).getNameSong();
                        if (containsIgnoreAccents(songName, constraint.toString()) || containsIgnoreAccents(allSongs.get(i).getNameArtist(), constraint.toString())) {
                            filterList.add(allSongs.get(i));
                        }
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
                return results;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result list becomes displaySongs itself, so later binds and check changes
                // act on it while allSongs keeps every song.
                displaySongs = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public int getItemCount() {
        // Example: with the ad row and 5 songs the count is 6; with 2 songs there is no ad row and
        // the count is 2.
        return this.displaySongs != null ? this.displaySongs.size() + (hasAdRow() ? 1 : 0) : 0;
    }

    /**
     * The ad row hides no song: it comes in at position viewTypeAd once the songs reach it, and
     * the songs from there on sit one row lower.
     */
    private boolean hasAdRow() {
        return displaySongs.size() >= viewTypeAd && getItemViewType(viewTypeAd) == viewTypeAd;
    }

    private int songIndex(int position) {
        // Example with the ad row at 3: positions 0 to 2 are songs 0 to 2, 4 is song 3 and 5 is
        // song 4; position 3 maps to 3 but is never bound as a song.
        return position > viewTypeAd && hasAdRow() ? position - 1 : position;
    }

    public long getItemId(int position) {

        // RecyclerView.Adapter's own getItemId returns NO_ID for any position, so the shift by one
        // changes nothing.
        return super.getItemId(position - 1);
    }

    public int getPositionForSection(int sectionIndex) {
        // Returns the first index in displaySongs whose title's upper-cased first character equals
        // sectionIndex as a char code, or -1; for example 66 finds the first title starting with b
        // or B.
        for (int i = 0; i < this.displaySongs.size(); i++) {
            String name = this.displaySongs.get(i).getNameSong();
            if (name.length() > 0 && name.toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // Section is the char code of the first sort letter of sortedModels at position, or 0 when
        // the list is null or empty or the letters are empty.
        return (this.sortedModels == null || this.sortedModels.size() <= 0 || this.sortedModels.get(position).getSortLetters().length() <= 0) ? 0 : this.sortedModels.get(position).getSortLetters().charAt(0);
    }

    public Object[] getSections() {
        return new Object[0];
    }

    public ArrayList<SongsMusicStruct> getSelectedSongs() {
        return this.selectedSongs;
    }

    public ArrayList<SongsMusicStruct> getDisplaySongs() {
        return this.displaySongs;
    }

    public void setSongClickListener(SongClickListener songClickListener) {
        this.songClickListener = songClickListener;
    }

    public void updateSongs(ArrayList<SongsMusicStruct> songsMusicStructs) {
        // Playlist mode ignores new songs, since its lists belong to the caller.
        if (!this.playlistMode) {
            if (this.allSongs != null && this.allSongs.size() > 0) {
                this.allSongs.clear();
            }
            if (this.displaySongs != null && this.displaySongs.size() > 0) {
                this.displaySongs.clear();
            }
            if (songsMusicStructs != null) {
                // Both lists get the same songs, which drops any filter in effect; there is no
                // change notice, so the caller must refresh the view.
                this.allSongs.addAll(songsMusicStructs);
                this.displaySongs.addAll(songsMusicStructs);
            }
        }
    }

    /**
     * Returns whether query occurs within input. Both are lower-cased and stripped of accents
     * first, so "Café" contains "cafe". A null on either side gives false.
     */
    public boolean containsIgnoreAccents(String input, String query) {
        if (input == null || query == null)
            return false;

        input = input.toLowerCase();
        query = query.toLowerCase();
        input = Normalizer.normalize(input, Normalizer.Form.NFD);
        // NFD splits an accented letter into base letter plus combining mark, and this pattern
        // removes the marks.
        input = input.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        query = Normalizer.normalize(query, Normalizer.Form.NFD);
        query = query.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return input.contains(query);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        // Only position viewTypeAd can be an ad; every other position is turned into a song index
        // first.
        if (itemType == viewTypeAd) {
            bindAdBanner(holder);
        } else {
            // bind song
            bindSongViewHolder(holder, songIndex(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SONG_TYPE) {
            return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tracks, parent, false));
        } else {
            return new NativeAdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_native_banner_fb, parent, false));
        }
    }

    public SongsAdapter(Context context, boolean openOnClick, boolean playlistMode, ArrayList<SongsMusicStruct> musicStructs) {
        this.context = context;
        this.openOnClick = openOnClick;
        this.playlistMode = playlistMode;
        this.selectedSongs = new ArrayList();
        // Playlist mode shares the caller's list as both allSongs and displaySongs, so updates and
        // checks write through to it; otherwise both are copies and musicStructs must not be null,
        // as addAll of null throws.
        if (playlistMode) {
            this.allSongs = musicStructs;
            this.displaySongs = musicStructs;
        } else {
            this.allSongs = new ArrayList();
            allSongs.addAll(musicStructs);
            this.displaySongs = new ArrayList();
            displaySongs.addAll(musicStructs);
        }
        if (displaySongs == null) {
            displaySongs = new ArrayList();
        }


    }

    private void bindAdBanner(RecyclerView.ViewHolder holder) {
        NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;

        // Loading needs the adapter's context to be a MainActivity, or the cast throws
        // ClassCastException; without ads the container is hidden.
        if (SubscriptionChecker.isAdsAllowed(context) &&
                !SubscriptionChecker.isSubscribed(context)) {
            AdBannerHelper.loadNativeAd((MainActivity) context, adHolder.adContainer, adHolder.shimmerView);
        } else {
            adHolder.adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Same ads-allowed and not-subscribed test as bindAdBanner; when it fails no row is an ad
        // and getItemCount drops the extra row.
        if (SubscriptionChecker.isAdsAllowed(context) &&
                !SubscriptionChecker.isSubscribed(context)) {
            if (position == viewTypeAd) {
                return viewTypeAd;
            }
        }
        return SONG_TYPE;
    }

    /**
     * Here position is already a song index into displaySongs, not an adapter position.
     */
    private void bindSongViewHolder(RecyclerView.ViewHolder holder, int position) {

        SongViewHolder songViewHolder = (SongViewHolder) holder;
        if (songViewHolder instanceof SongViewHolder) {

            // Highlighting happens only in playlist mode, for the song whose id matches the one
            // MusicService reports as current.
            if (playlistMode && MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null && MusicService.getInstance().getCurrentSong().getIdSong().equals(displaySongs.get(position).getIdSong())) {
                songViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.blue_68c3ff));
                songViewHolder.artistText.setTextColor(context.getResources().getColor(R.color.blue_68c3ff));
                songViewHolder.vuMeter.setColor(context.getResources().getColor(R.color.blue_68c3ff));

                songViewHolder.vuMeter.setVisibility(View.VISIBLE);
                songViewHolder.moreButton.setVisibility(View.GONE);
                songViewHolder.titleText.setSelected(true);
                // A current song that is paused keeps the highlight colors but shows the more
                // button instead of the meter.
                if (MusicService.getInstance() != null && MusicService.getInstance().isPlaying()) {
                    songViewHolder.vuMeter.resume(true);
                } else {
                    songViewHolder.vuMeter.setVisibility(View.GONE);
                    songViewHolder.moreButton.setVisibility(View.VISIBLE);
                    songViewHolder.vuMeter.stop(true);
                }

            } else {
                // Rows are recycled, so plain colors and a hidden meter must be set here or a
                // former highlight would stay.
                songViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.white));
                songViewHolder.artistText.setTextColor(context.getResources().getColor(R.color.white));
                songViewHolder.titleText.setSelected(false);

                songViewHolder.vuMeter.setVisibility(View.GONE);
                songViewHolder.moreButton.setVisibility(View.VISIBLE);
            }

            songViewHolder.titleText.setText(displaySongs.get(position).getNameSong());
            songViewHolder.artistText.setText(displaySongs.get(position).getNameArtist());

            if (!openOnClick) {

                songViewHolder.checkBox.setVisibility(View.VISIBLE);

            } else {
                songViewHolder.checkBox.setVisibility(View.GONE);
            }
            // setChecked fires the holder's check listener, which adds or removes this song in
            // selectedSongs to match its flag.
            if (displaySongs.get(position).isCheckrd()) {
                songViewHolder.checkBox.setChecked(true);
            } else {
                songViewHolder.checkBox.setChecked(false);
            }

            Glide.with(context).load(displaySongs.get(position).getUriAvataAlbum()).error(R.drawable.img_item_song).thumbnail(0.3f).into(songViewHolder.avatar);
            songViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Nothing happens without a songClickListener, even in selection mode where
                    // the listener itself is never called.
                    if (!ClickThrottle.allowClick()) {
                        return;
                    }
                    if (songClickListener != null) {
                        if (openOnClick) {
                            // Reports the song index, which for rows after the ad row is one less
                            // than the adapter position.
                            songClickListener.onSongClick(position);
                        } else if (!displaySongs.get(position).isCheckrd()) {
                            displaySongs.get(position).setCheckrd(true);
                            songViewHolder.checkBox.setChecked(true);
                        } else {
                            displaySongs.get(position).setCheckrd(false);
                            songViewHolder.checkBox.setChecked(false);
                        }
                    }
                }
            });
        }
    }

    public interface SongClickListener {
        void onSongClick(int position);
    }


}
