/*
 * Feeds album rows to an AdapterView from a list of album records, recycling each row through a
 * holder kept in the view's tag. getView inflates and sizes a row only when no recycled view is
 * given, then on every call binds the cover, name and artist-plus-count text and rebinds the tap
 * handler for the current position. Taps pass a click throttle before reaching the registered
 * AlbumClickListener as a row position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.music.util.ClickThrottle;
import app.music.util.ScreenUtils;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.AlbumMusicMusicStruct;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    private ArrayList<AlbumMusicMusicStruct> albums;
    private Context context;
    /**
     * Optional; while it is null, taps on a row are throttled and then ignored.
     */
    private AlbumClickListener albumClickListener;

    public AlbumAdapter(Context context) {
        this.context = context;
        this.albums = new ArrayList<>();
    }

    public void setClickListener(AlbumClickListener albumClickListener) {
        this.albumClickListener = albumClickListener;
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView parentTwo;
        private TextView nameText;
        private TextView artistText;
        private RelativeLayout parentLayout;

        AlbumViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.lnl_item_album__parent);
            parentTwo = view.findViewById(R.id.lnl_item_album__parent2);
            cover = view.findViewById(R.id.imv_item_album__avatar);
            nameText = view.findViewById(R.id.txv_item_album__name);
            artistText = view.findViewById(R.id.txv_item_album__artist);
        }
    }

    /**
     * Takes the caller's list by reference, with no copy and no change notice, so later edits to
     * it show on the next getView.
     */
    public void setAlbums(ArrayList<AlbumMusicMusicStruct> albums) {
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }


    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they do not follow an album when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        if (convertView != null) {
            holder = (AlbumViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
            holder = new AlbumViewHolder(convertView);
            // Cover height: a third of the screen width minus the spacing; the same params go to the overlay
            RelativeLayout.LayoutParams parentTwoParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
            // For example, a 1080-pixel screen and 84 pixels of spacing give (1080 - 84) / 3 = 332
            // pixels, truncated by the int cast.
            parentTwoParams.height = (int) ((ScreenUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen._28sdp)) / 3f);
            holder.cover.setLayoutParams(parentTwoParams);
            holder.parentTwo.setLayoutParams(parentTwoParams);
            convertView.setTag(holder);
        }
        // Rebound on every call so a recycled row reports its current position, not the one it was
        // first bound to.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.allowClick()) {
                    return;
                }
                if (albumClickListener != null) {
                    albumClickListener.onAlbumClick(position);
                }
            }
        });


        // Glide shows the placeholder until the art loads and first draws a thumbnail at 30% size.
        Glide.with(context).load(albums.get(position).getUriAlbum()).placeholder(R.drawable.img_header_album).thumbnail(0.3f).into(holder.cover);
        holder.nameText.setText(albums.get(position).getNameAlbum());
        try {
            // Any exception while building this text is printed and leaves the row's previous
            // artist text in place.
            holder.artistText.setText(albums.get(position).getAlbArtist() + " (" + albums.get(position).getNumberSonginAlbum() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    public interface AlbumClickListener {
        void onAlbumClick(int position);
    }

}
