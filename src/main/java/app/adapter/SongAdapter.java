/*
 * Lists songs as numbered rows that show the name, the artist and the formatted duration. The row
 * whose id matches the song MusicService reports as current is highlighted. A tap passes the row
 * position to the listener once ClickThrottle allows it; with no listener set, taps are ignored.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.util.ClickThrottle;
import app.music.util.TimeFormat;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.service.MusicService;

import java.util.ArrayList;
import java.util.HashMap;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    private ArrayList<SongsMusicStruct> songs;
    private Context context;
    private OnSongClickListener listener;
    private HashMap<Long, Integer> idToPosition = new HashMap<>();

    /**
     * Maps each song id to its index once, at construction. With duplicate ids the later index
     * replaces the earlier one, and later changes to songs do not update the map.
     */
    public SongAdapter(Context context, ArrayList<SongsMusicStruct> songs) {
        this.context = context;
        // Keeps the caller's list by reference, so getItemCount follows changes made to it.
        this.songs = songs;
        for (int i = 0; i < songs.size(); i++) {
            idToPosition.put(songs.get(i).getIdSong(), i);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(SongViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.nameText.setText(songs.get(position).getNameSong());
        holder.artistText.setText(songs.get(position).getNameArtist());
        holder.durationText.setText(" " + TimeFormat.formatDuration(songs.get(position).getDurationSong()));
        // Row numbers are 1-based: position 4 shows "5".
        holder.numberText.setText(String.valueOf(position + 1));
        int colorRes;
        // The highlight needs a running service instance, a current song and equal ids; in every
        // other case the row gets the default white colors.
        if (MusicService.getInstance() != null &&
                MusicService.getInstance().getCurrentSong() != null &&
                MusicService.getInstance().getCurrentSong().getIdSong().equals(songs.get(position).getIdSong())) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.blue_68c3ff));
            holder.artistText.setTextColor(context.getResources().getColor(R.color.blue_68c3ff));
            // colorRes carries the chosen color to the duration and number texts, which match the
            // artist text in both cases.
            colorRes = R.color.blue_68c3ff;
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            holder.artistText.setTextColor(context.getResources().getColor(R.color.white_90));
            colorRes = R.color.white_90;
        }
        holder.durationText.setTextColor(context.getResources().getColor(colorRes));
        holder.numberText.setTextColor(context.getResources().getColor(colorRes));
        // position is captured at bind time, so the index sent is the one this row was bound with.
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
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_song_detail_album, parent, false);
        return new SongViewHolder(view);
    }

    public void setListener(OnSongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public interface OnSongClickListener {
        void onItemClick(int position);
    }

    class SongViewHolder extends RecyclerView.ViewHolder {

        TextView numberText;

        TextView nameText;

        TextView durationText;

        TextView artistText;

        SongViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_detail_album__name);
            numberText = itemView.findViewById(R.id.tv_item_detail_album__number);
            durationText = itemView.findViewById(R.id.tv_item_detail_album__duration);
            artistText = itemView.findViewById(R.id.tv_item_detail_album__artist);
        }
    }
}
