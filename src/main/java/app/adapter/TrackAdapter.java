/*
 * Shows each song as a row with album art, name and artist, plus a VU meter for the song
 * MusicService reports as current. The current row is blue. While the service is playing, the
 * meter runs in place of the more button; otherwise the meter stops and the button returns. Each
 * row also has a hidden checkbox whose state is stored on the song through isCheckrd and
 * setCheckrd, so it survives holder reuse. Taps go through ClickThrottle to an optional listener
 * with the row position, and the SectionIndexer methods work on the first letter of each song
 * name.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.util.ClickThrottle;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.models.SortModel;
import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.alrivan.appmusic.musicplayer.support.vumeter.VuMeterView;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private Context context;
    /**
     * The caller's list itself; rows, section lookups and checkbox writes all act on it.
     */
    private ArrayList<SongsMusicStruct> songs;
    private OnTrackClickListener listener;
    private List<SortModel> sortList = null;


    public TrackAdapter(Context context, ArrayList<SongsMusicStruct> songs) {
        this.context = context;
        this.songs = songs;
    }

    public void setListener(OnTrackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first song whose uppercased name starts with the character whose
        // code is section, or -1 when none does. E.g. section 66, 'B', finds the first name
        // starting with b or B.
        for (int j = 0; j < songs.size(); j++) {
            if (songs.get(j).getNameSong().toUpperCase().charAt(0) == section) {
                return j;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the uppercase first letter of the song at position.
        return songs.get(position).getNameSong().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section objects are offered; section numbers are raw character codes.
        return new Object[0];
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Both branches set the colors, the meter and the more-button visibility, because a
        // recycled holder may still show the state of the song it held before. The checkbox is
        // reset from isCheckrd below for the same reason.
        if (MusicService.getInstance() != null &&
                MusicService.getInstance().getCurrentSong() != null &&
                MusicService.getInstance().getCurrentSong().getIdSong().equals(songs.get(position).getIdSong())) {
            ((TrackViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.blue_68c3ff));
            ((TrackViewHolder) holder).artistText.setTextColor(context.getResources().getColor(R.color.blue_68c3ff));
            ((TrackViewHolder) holder).vuMeter.setColor(context.getResources().getColor(R.color.blue_68c3ff));
            ((TrackViewHolder) holder).vuMeter.setVisibility(View.VISIBLE);
            ((TrackViewHolder) holder).moreButton.setVisibility(View.GONE);
            ((TrackViewHolder) holder).nameText.setSelected(true);

            // Current but not playing: the text stays blue, but the meter is stopped and hidden
            // and the more button comes back.
            if (MusicService.getInstance() != null &&
                    MusicService.getInstance().isPlaying()) {
                ((TrackViewHolder) holder).vuMeter.resume(true);
            } else {
                ((TrackViewHolder) holder).vuMeter.setVisibility(View.GONE);
                ((TrackViewHolder) holder).moreButton.setVisibility(View.VISIBLE);
                ((TrackViewHolder) holder).vuMeter.stop(true);
            }


        } else {
            ((TrackViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.white));
            ((TrackViewHolder) holder).artistText.setTextColor(context.getResources().getColor(R.color.white));
            ((TrackViewHolder) holder).nameText.setSelected(false);
            ((TrackViewHolder) holder).vuMeter.setVisibility(View.GONE);
            ((TrackViewHolder) holder).moreButton.setVisibility(View.VISIBLE);
        }
        ((TrackViewHolder) holder).nameText.setText(songs.get(position).getNameSong());
        ((TrackViewHolder) holder).artistText.setText(songs.get(position).getNameArtist());
        ((TrackViewHolder) holder).checkBox.setVisibility(View.GONE);
        //  Chỉnh check
        if (songs.get(position).isCheckrd()) {
            ((TrackViewHolder) holder).checkBox.setChecked(true);
        } else {
            ((TrackViewHolder) holder).checkBox.setChecked(false);
        }
        // Album art falls back to img_item_song if loading fails, and a thumbnail at 0.3 of full
        // size is shown first.
        com.bumptech.glide.Glide.with(context).load(songs.get(position).getUriAvataAlbum())
                .error(R.drawable.img_item_song)
                .thumbnail(0.3f)
                .into(((TrackViewHolder) holder).albumImage);
        // position is fixed when the row is bound, so onItemClick receives the index this row was
        // bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.allowClick() && listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_tracks, parent, false);
        return new TrackViewHolder(view);
    }

    public interface OnTrackClickListener {
        void onItemClick(int position);
    }

    /**
     * An inner, non-static class, so it reaches the adapter's context and songs directly.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder {

        private ImageView albumImage;
        private CheckBox checkBox;
        private VuMeterView vuMeter;
        /**
         * Visible whenever the VU meter is hidden, and hidden while the meter is shown.
         */
        private ImageView moreButton;
        private TextView nameText;
        private TextView artistText;

        TrackViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txv_item_song__name);
            artistText = itemView.findViewById(R.id.txv_item_song__artist);
            albumImage = itemView.findViewById(R.id.iv_item_song__avata_song);
            checkBox = itemView.findViewById(R.id.cb_tem_song);
            vuMeter = itemView.findViewById(R.id.avloadingIndicatorView);
            moreButton = itemView.findViewById(R.id.img_allsong_item__more);
            // Meter setup runs once per holder: five blocks, _2sdp spacing, speed 3 and
            // blue_33aaff, a color that onBindViewHolder replaces with blue_68c3ff for the current
            // song.
            vuMeter.setColor(context.getResources().getColor(R.color.blue_33aaff));
            vuMeter.setBlockNumber(5);
            vuMeter.setBlockSpacing(context.getResources().getDimension(R.dimen._2sdp));
            vuMeter.setSpeed(3);
            vuMeter.resume(true);
            //  button select
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The new state is written to the song at getAdapterPosition(), the row this
                    // holder shows when the box changes, so songs keeps the state that
                    // onBindViewHolder restores.
                    if (checkBox.isChecked()) {
                        // neu checkbox duoc duyet checkrd = true
                        songs.get(getAdapterPosition()).setCheckrd(true);
                    } else {
                        // neu checkbox khong duoc duyet checkrd = false
                        songs.get(getAdapterPosition()).setCheckrd(false);
                    }
                }
            });
        }
    }
}
