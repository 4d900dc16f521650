/*
 * Backs a RecyclerView of artists that has one extra header row at position 0, so each list row at
 * position p shows artists.get(p - 1). setArtists keeps the given list for the rows and also makes
 * a separate copy, sorted newest date_added first, from which the header fills up to three
 * recently added slots. An optional banner view from the caller is moved into a banner container.
 * It goes into the header row when there are no artists, and otherwise into the first artist row
 * at headerPosition + 1. Taps pass through ClickThrottle and then go to an OnArtistActionListener,
 * if one is set. The SectionIndexer methods map first letters to artists indices.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.util.ClickThrottle;
import app.music.util.ScreenUtils;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.custom_view.RecentViewCustomType1;
import com.alrivan.appmusic.musicplayer.models.ArtistMusicStruct;
import com.alrivan.appmusic.musicplayer.models.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private List<SortModel> sortedArtistsByTitle = null;
    private Context context;
    /**
     * May stay null; every click handler in this class checks it, so a tap with no listener set
     * does nothing.
     */
    private OnArtistActionListener listener;
    /**
     * Date-sorted copy used only by the header slots. Being a separate list from artists, sorting
     * it leaves the row order untouched; it is created in the constructor and only cleared and
     * refilled afterwards.
     */
    private ArrayList<ArtistMusicStruct> sortedArtists;
    /**
     * Stays 0 in this class, so the banner row, headerPosition + 1, is position 1, the first
     * artist row.
     */
    private int headerPosition = 0;
    /**
     * The caller's list itself, not a copy; getItemCount and every artist row read it, with row p
     * showing index p - 1.
     */
    private ArrayList<ArtistMusicStruct> artists;
    /**
     * Banner view from the caller. A View can have only one parent, so onBindViewHolder detaches
     * it from wherever it sits before adding it to a container.
     */
    private View headerView;

    /**
     * Both lists start empty, so getItemCount is 1 (header only) until setArtists is called.
     */
    public ArtistAdapter(Context context) {
        this.context = context;
        this.artists = new ArrayList<>();
        this.sortedArtists = new ArrayList<>();
    }

    /**
     * Newest date_added first, because artist2 is compared against artist1. A null date counts as
     * 0, the oldest, so the order stays consistent when null and set dates are mixed.
     */
    private void sortByDate() {

        // Collections.sort is stable, so artists with equal dates keep the relative order they had
        // in artists.
        Collections.sort(sortedArtists, new Comparator<ArtistMusicStruct>() {
            public int compare(ArtistMusicStruct artist1, ArtistMusicStruct artist2) {
                long date1 = artist1.getDate_added() != null ? artist1.getDate_added() : 0L;
                long date2 = artist2.getDate_added() != null ? artist2.getDate_added() : 0L;
                return Long.compare(date2, date1);
            }
        });
    }

    /**
     * Rebinds the row that will host the banner: position 1 when at least one artist exists (item
     * count 2 or more), otherwise the header at 0.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemChanged(getItemCount() >= 2 ? headerPosition  + 1 : 0);
    }

    /**
     * No notify method is called here, so rows change on screen only after the adapter is
     * notified. E.g. dates 5, null and 9 leave sortedArtists in the order 9, 5, null.
     */
    public void setArtists(ArrayList<ArtistMusicStruct> artists) {
        this.artists = artists;
        sortedArtists.clear();
        sortedArtists.addAll(artists);
        sortByDate();
    }

    public void setListener(OnArtistActionListener listener) {
        this.listener = listener;
    }

    public long getItemId(int position) {
        return super.getItemId(position - 1);
    }

    /**
     * Type 0 is the header at position 0 and type 1 is every other row; onCreateViewHolder picks
     * the layout from this value.
     */
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0) {
            viewType = 0;
        } else {
            viewType = 1;
        }
        return viewType;
    }

    /**
     * Fills up to three recent slots from sortedArtists. A slot is filled, and shown again, only
     * when that many artists exist. Missing slots are set to View.INVISIBLE, so the row keeps
     * its spacing.
     */
    private void bindHeader(HeaderViewHolder headerViewHolder) {
        headerViewHolder.recentAddedText.setText(this.context.getResources().getString(R.string.recently_added_artists));
        headerViewHolder.headerNameText.setText(this.context.getResources().getString(R.string.artists));
        if (this.sortedArtists != null) {
            if (this.sortedArtists.size() > 0) {
                headerViewHolder.recentView1.setBigTextView(this.sortedArtists.get(0).getStrArtist());
                headerViewHolder.recentView1.getSmallTextView().setVisibility(View.GONE);
                // Glide shows img_item_artist until the image at getUriString loads, and first
                // shows a thumbnail at 0.3 of full size.
                com.bumptech.glide.Glide.with(this.context).load(this.sortedArtists.get(0).getUriString()).placeholder(R.drawable.img_item_artist).thumbnail(0.3f).into(headerViewHolder.recentView1.getIconImg());
                headerViewHolder.recentView1.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        // Both the throttle and a set listener are required. The artist is read
                        // from sortedArtists at click time, so a later setArtists changes what the
                        // slot opens, and a tap after the list emptied does nothing.
                        if (ClickThrottle.allowClick() && ArtistAdapter.this.listener != null && ArtistAdapter.this.sortedArtists.size() > 0) {
                            ArtistAdapter.this.listener.onArtistClick(ArtistAdapter.this.sortedArtists.get(0));
                        }
                    }
                });
                // The play icon uses the same checks but calls onPlayClick instead of
                // onArtistClick.
                headerViewHolder.recentView1.getIconPlay().setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        if (ClickThrottle.allowClick() && ArtistAdapter.this.listener != null && ArtistAdapter.this.sortedArtists.size() > 0) {
                            ArtistAdapter.this.listener.onPlayClick(ArtistAdapter.this.sortedArtists.get(0));
                        }
                    }
                });
                // Each nested check fills one more slot. E.g. with two artists, slot 2 is shown,
                // the size > 2 test fails and control falls through to hide slot 3.
                if (this.sortedArtists.size() > 1) {
                    headerViewHolder.recentView2.setVisibility(View.VISIBLE);
                    headerViewHolder.recentView2.setBigTextView(this.sortedArtists.get(1).getStrArtist());
                    headerViewHolder.recentView2.getSmallTextView().setVisibility(View.GONE);
                    com.bumptech.glide.Glide.with(this.context).load(this.sortedArtists.get(1).getUriString()).placeholder(R.drawable.img_item_artist).thumbnail(0.3f).into(headerViewHolder.recentView2.getIconImg());
                    headerViewHolder.recentView2.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View view) {
                            if (ClickThrottle.allowClick() && ArtistAdapter.this.listener != null) {
                                ArtistAdapter.this.listener.onArtistClick(ArtistAdapter.this.sortedArtists.get(1));
                            }
                        }
                    });
                    headerViewHolder.recentView2.getIconPlay().setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View view) {
                            if (ClickThrottle.allowClick() && ArtistAdapter.this.listener != null) {
                                ArtistAdapter.this.listener.onPlayClick(ArtistAdapter.this.sortedArtists.get(1));
                            }
                        }
                    });
                    if (this.sortedArtists.size() > 2) {
                        headerViewHolder.recentView3.setVisibility(View.VISIBLE);
                        headerViewHolder.recentView3.setBigTextView(this.sortedArtists.get(2).getStrArtist());
                        headerViewHolder.recentView3.getSmallTextView().setVisibility(View.GONE);
                        com.bumptech.glide.Glide.with(this.context).load(this.sortedArtists.get(2).getUriString()).placeholder(R.drawable.img_item_artist).thumbnail(0.3f).into(headerViewHolder.recentView3.getIconImg());
                        headerViewHolder.recentView3.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View view) {
                                if (ClickThrottle.allowClick() && ArtistAdapter.this.listener != null) {
                                    ArtistAdapter.this.listener.onArtistClick(ArtistAdapter.this.sortedArtists.get(2));
                                }
                            }
                        });
                        headerViewHolder.recentView3.getIconPlay().setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View view) {
                                if (ClickThrottle.allowClick() && ArtistAdapter.this.listener != null) {
                                    ArtistAdapter.this.listener.onPlayClick(ArtistAdapter.this.sortedArtists.get(2));
                                }
                            }
                        });
                        // With all three slots filled, this return skips the shared hiding of slot
                        // 3 below.
                        return;
                    }
                } else {
                    // One artist: slot 2 is hidden here and slot 3 just after.
                    headerViewHolder.recentView2.setVisibility(View.INVISIBLE);
                }
            } else {
                // No artists: slots 2 and 3 are hidden.
                headerViewHolder.recentView2.setVisibility(View.INVISIBLE);
            }
            // Reached for 0, 1 or 2 artists.
            headerViewHolder.recentView3.setVisibility(View.INVISIBLE);
        }
    }

    // one extra row at position 0 for the header
    public int getItemCount() {
        return this.artists.size() + 1;
    }

    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Set by the branch that places the banner and used by the single addView at the end;
        // every other path returns before reaching it.
        LinearLayout linearLayout;
        View bannerView;
        if (holder instanceof ArtistViewHolder) {
            ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
            // position - 1 converts the adapter position to an artists index.
            artistViewHolder.nameText.setText(this.artists.get(position - 1).getStrArtist());
            artistViewHolder.albumCountText.setText(this.artists.get(position - 1).getNumberAlbumOfArtist() + " " + this.context.getString(R.string.album1));
            artistViewHolder.songCountText.setText(this.artists.get(position - 1).getNumberSongOfArtist() + " " + this.context.getString(R.string.song1));
            com.bumptech.glide.Glide.with(this.context).load(this.artists.get(position - 1).getUriString()).placeholder(R.drawable.img_item_artist).thumbnail(0.3f).into(artistViewHolder.iconImage);
            // Because position is final, the row fixes at bind time the artists index, position -
            // 1, that onItemClick gets when the row is tapped.
            artistViewHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    if (ClickThrottle.allowClick() && ArtistAdapter.this.listener != null) {
                        ArtistAdapter.this.listener.onItemClick(position - 1);
                    }
                }
            });
            // Holds for any artist row, since such a row exists only when artists has at least one
            // entry.
            if (getItemCount() >= 2) {
                // Rows that are not the banner row, or any row when no banner is set, hide the
                // container (GONE). This stops a recycled holder from keeping banner space.
                if (position != this.headerPosition + 1 || this.headerView == null) {
                    artistViewHolder.bannerContainer.setVisibility(View.GONE);
                    return;
                }
                // Only the row at headerPosition + 1, position 1, gets here, and only when a
                // banner is set.
                artistViewHolder.bannerContainer.setVisibility(View.VISIBLE);
                // detach the banner from its previous row before adding it here
                if (this.headerView.getParent() != null) {
                    ((ViewGroup) this.headerView.getParent()).removeView(this.headerView);
                }
                // After the detach above the parent is null, so this branch runs; removeAllViews
                // clears whatever the recycled container still held.
                if (this.headerView.getParent() == null) {
                    artistViewHolder.bannerContainer.removeAllViews();
                    linearLayout = artistViewHolder.bannerContainer;
                    bannerView = this.headerView;
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (holder instanceof HeaderViewHolder) {
            // Each of the three slots is a square one third of the screen width after _26sdp is
            // subtracted. E.g. a 1080 px width with a 78 px margin gives (1080 - 78) / 3 = 334 px;
            // the int cast drops any fraction.
            float side = (int) ((ScreenUtils.getScreenWidth(this.context) - this.context.getResources().getDimension(R.dimen._26sdp)) / 3.0f);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerViewHolder.recentView1.getLayoutParams();
            layoutParams.width = (int) side;
            layoutParams.height = (int) side;
            // The same LayoutParams object is set on all three slots, so they share one size.
            headerViewHolder.recentView1.setLayoutParams(layoutParams);
            headerViewHolder.recentView2.setLayoutParams(layoutParams);
            headerViewHolder.recentView3.setLayoutParams(layoutParams);
            bindHeader(headerViewHolder);
            // The header hosts the banner only when there are no artists. Otherwise position 1
            // hosts it, and the header binding ends here.
            if (getItemCount() == 1) {
                headerViewHolder.bannerContainer.setVisibility(View.VISIBLE);
                if (this.headerView != null) {
                    if (this.headerView.getParent() != null) {
                        ((ViewGroup) this.headerView.getParent()).removeView(this.headerView);
                    }
                    if (this.headerView != null && this.headerView.getParent() == null) {
                        headerViewHolder.bannerContainer.removeAllViews();
                        linearLayout = headerViewHolder.bannerContainer;
                        bannerView = this.headerView;
                    } else {
                        return;
                    }
                } else {
                    // No banner set: the empty container is hidden.
                    headerViewHolder.bannerContainer.setVisibility(View.GONE);
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        // Shared tail for both holder types: adds the banner to the container chosen above.
        linearLayout.addView(bannerView);
    }

    /**
     * viewType comes from getItemViewType: 0 inflates the header layout, and any other value
     * inflates an artist row.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (viewType == 0) {
            view = inflater.inflate(R.layout.header_rcv_frm_style1, viewGroup, false);
            return new HeaderViewHolder(view);
        }
        view = inflater.inflate(R.layout.item_artist, viewGroup, false);
        return new ArtistViewHolder(view);
    }

    /**
     * Section sectionIndex matches a name whose uppercase first character has code sectionIndex.
     * The result is an index into artists, not an adapter position, and -1 means no match. Null or
     * empty names are skipped.
     */
    public int getPositionForSection(int sectionIndex) {
        for (int index = 0; index < this.artists.size(); index++) {
            String strArtist = this.artists.get(index).getStrArtist();
            // E.g. section 65, the code of 'A', matches a name such as "alpha" after uppercasing,
            // and the loop returns the lowest matching index.
            if (strArtist != null && !strArtist.equals("") && strArtist.toUpperCase().charAt(0) == sectionIndex) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the character code of the uppercase first letter of the artist at position - 1 in
     * artists, the row shown at that position.
     */
    public int getSectionForPosition(int position) {
        return this.artists.get(position - 1).getStrArtist().toUpperCase().charAt(0);
    }

    /**
     * No section objects are offered; section numbers are the raw character codes used by the two
     * methods above.
     */
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * Holds one artist row. Its bannerContainer stays GONE except in the row that hosts the
     * banner.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout bannerContainer;
        private TextView nameText;
        private TextView albumCountText;
        private TextView songCountText;
        private ImageView iconImage;

        ArtistViewHolder(View view) {
            super(view);
            this.bannerContainer = view.findViewById(R.id.banner_container1);
            this.iconImage = view.findViewById(R.id.img_item_artist__icon);
            this.nameText = view.findViewById(R.id.txv_item_artist__name);
            this.albumCountText = view.findViewById(R.id.txv_item_artist__count_album);
            this.songCountText = view.findViewById(R.id.txv_item_artist__count_song);
        }
    }

    /**
     * Holds the header row: three recent slots, two titles and its own banner container. The
     * shuffle and play-all texts are hidden once, when the holder is created.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout bannerContainer;
        private RecentViewCustomType1 recentView1;
        private RecentViewCustomType1 recentView2;
        private RecentViewCustomType1 recentView3;
        private TextView recentAddedText;
        private TextView headerNameText;
        private TextView playAllText;
        private TextView shufflePlayText;

        HeaderViewHolder(View view) {
            super(view);
            this.bannerContainer = view.findViewById(R.id.banner_container1);
            this.recentView1 = view.findViewById(R.id.recent_hearder_track_frm__recent_view1);
            this.recentView2 = view.findViewById(R.id.recent_hearder_track_frm__recent_view2);
            this.recentView3 = view.findViewById(R.id.recent_hearder_track_frm__recent_view3);
            this.shufflePlayText = view.findViewById(R.id.tv_hearder_track_frm__shuffle_play);
            this.playAllText = view.findViewById(R.id.tv_hearder_track_frm__play_all);
            this.recentAddedText = view.findViewById(R.id.tv_hearder_track_frm__recent_added_tracks);
            this.headerNameText = view.findViewById(R.id.tv_hearder_track_frm__name_header);
            this.shufflePlayText.setVisibility(View.GONE);
            this.playAllText.setVisibility(View.GONE);
        }
    }

    /**
     * onArtistClick and onPlayClick receive an artist from the date-sorted header slots, while
     * onItemClick receives an index into the list passed to setArtists.
     */
    public interface OnArtistActionListener {
        void onArtistClick(ArtistMusicStruct artist);

        void onItemClick(int position);

        void onPlayClick(ArtistMusicStruct artist);
    }
}
