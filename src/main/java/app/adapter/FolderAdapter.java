/*
 * Shows a folder list as a header row at position 0, followed by one row per folder in the list
 * passed to setFolders. setFolders keeps that list for the rows and copies it into a second list
 * sorted newest first, whose first three entries fill the header tiles. Rows and tiles both get
 * their artwork through MediaStoreLoader.loadFolderSongs, whose callback loads a song's album
 * image with Glide. Taps pass through ClickThrottle to the FolderActionListener given to
 * setListener. Section lookups compare the uppercase first character of folder names.
 */
package app.adapter;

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
import app.music.loader.MediaStoreLoader;
import com.bumptech.glide.Glide;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.custom_view.RecentViewCustomType1;
import com.alrivan.appmusic.musicplayer.models.FolderMusicStruct;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.models.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    /**
     * Rows read this list in the order setFolders received it, and the row at adapter position p
     * shows element p - 1. setFolders stores the caller's list itself, not a copy.
     */
    private ArrayList<FolderMusicStruct> folderList;   //danh sach thu muc
    private FolderActionListener     listener;
    private List<SortModel>       sortModels = null;
    private Context               context;
    /**
     * Only the first three entries of this sorted copy are read, and only by the header tiles.
     */
    private ArrayList<FolderMusicStruct> folders;       //sort lai 3 thumuc dau tien de show len o header views

    public FolderAdapter(Context context) {
        this.context = context;
        folderList = new ArrayList<>();
        folders = new ArrayList<>();
    }

    /**
     *sort theo 3 folder mau nham de show len 3 views header
     */
    private void sortByDateAdded() {
        // Comparing s2 to s1 gives descending order, so dates 5 and 9 come out as 9 then 5,
        // putting the newest folder at index 0.
        Collections.sort(folders, new Comparator<FolderMusicStruct>() {
            @Override
            public int compare(FolderMusicStruct s1, FolderMusicStruct s2) {
                return s2.getDate_added().compareTo(s1.getDate_added());
            }
        });
    }


    /**
     * Fills the tiles as a chain: tile two is set up only inside tile one's song callback, and
     * tile three only inside tile two's. Each later tile therefore waits until the previous
     * folder's songs have been loaded.
     */
    private void bindHeader(final FolderHeaderHolder holder) {
        holder.recentAddedText.setText(context.getResources().getString(R.string.recently_added_folder));
        holder.headerNameText.setText(context.getResources().getString(R.string.folders));

        // With an empty list, tiles two and three are hidden and tile one keeps whatever it showed
        // before.
        if (folders != null) {
            if (folders.size() > 0) {
                holder.recentView1.setBigTextView(folders.get(0).getNameFolder());
                holder.recentView1.getSmallTextView().setVisibility(View.GONE);
                // The newest folder's songs are loaded by name, and everything after this point
                // runs in the callback.
                MediaStoreLoader.loadFolderSongs(context, folders.get(0).getNameFolder(), new MediaStoreLoader.OnFolderSongsListener() {
                    @Override
                    public void onSongsFiltered(ArrayList<SongsMusicStruct> songList) {
                        try{
                            if (songList != null && songList.size() > 0) {
                                // The tile image is the album image of the folder's first song.
                                // Glide shows the folder placeholder while loading and, through
                                // thumbnail(0.3f), first shows a 30%-size version.
                                Glide.with(context).load(songList.get(0).getUriAvataAlbum()).placeholder(R.drawable.img_item_folder).thumbnail(0.3f).into(holder.recentView1.getIconImg());
                            }
                        }catch (Exception e){
                            // A failed image request is only printed, so the click handlers below
                            // are still attached.
                            e.printStackTrace();
                        }
                        // Tap handlers are attached only once the songs have come back, so before
                        // then a tap on the tile does nothing.
                        holder.recentView1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // A tap after the list emptied does nothing.
                                if (ClickThrottle.allowClick() && listener != null && folders.size() > 0) {
                                    listener.onFolderClick(folders.get(0));
                                }
                            }
                        });
                        holder.recentView1.getIconPlay().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (ClickThrottle.allowClick()) {
                                    // The size is checked again at tap time because setFolders may
                                    // have cleared the list after this tile was bound.
                                    if (listener != null && folders.size() > 0){
                                        listener.onPlayIconClick(folders.get(0));
                                    }
                                }
                            }
                        });

                        // Tile two is shown only when there are at least two folders. For example,
                        // one folder leaves tile one alone, with tiles two and three hidden.
                        if (folders.size() > 1) {
                            holder.recentView2.setVisibility(View.VISIBLE);
                            holder.recentView2.setBigTextView(folders.get(1).getNameFolder());
                            holder.recentView2.getSmallTextView().setVisibility(View.GONE);
                            // The same pattern is repeated for the second-newest folder.
                            MediaStoreLoader.loadFolderSongs(context, folders.get(1).getNameFolder(), new MediaStoreLoader.OnFolderSongsListener() {
                                @Override
                                public void onSongsFiltered(ArrayList<SongsMusicStruct> songList) {
                                    try{
                                        if (songList != null && songList.size() > 0) {
                                            Glide.with(context).load(songList.get(0).getUriAvataAlbum()).placeholder(R.drawable.img_item_folder).thumbnail(0.3f).into(holder.recentView2.getIconImg());
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    holder.recentView2.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            if (ClickThrottle.allowClick() && listener != null) {
                                                listener.onFolderClick(folders.get(1));
                                            }
                                        }
                                    });
                                    holder.recentView2.getIconPlay().setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            if (ClickThrottle.allowClick()) {
                                                if (listener != null){
                                                    listener.onPlayIconClick(folders.get(1));
                                                }
                                            }
                                        }
                                    });
                                    // Tile three needs at least three folders; with exactly two it
                                    // is hidden.
                                    if (folders.size() > 2) {
                                        holder.recentView3.setVisibility(View.VISIBLE);
                                        holder.recentView3.setBigTextView(folders.get(2).getNameFolder());
                                        holder.recentView3.getSmallTextView().setVisibility(View.GONE);
                                        MediaStoreLoader.loadFolderSongs(context, folders.get(2).getNameFolder(), new MediaStoreLoader.OnFolderSongsListener() {
                                            @Override
                                            public void onSongsFiltered(ArrayList<SongsMusicStruct> songList) {
                                                try{
                                                    if (listener != null && songList != null && songList.size() > 0) {
                                                        Glide.with(context).load(songList.get(0).getUriAvataAlbum()).placeholder(R.drawable.img_item_folder).thumbnail(0.3f).into(holder.recentView3.getIconImg());
                                                    }
                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                holder.recentView3.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        if (ClickThrottle.allowClick() && listener != null) {
                                                            listener.onFolderClick(folders.get(2));
                                                        }
                                                    }
                                                });
                                                holder.recentView3.getIconPlay().setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        if (ClickThrottle.allowClick()) {
                                                            if (listener != null){
                                                                listener.onPlayIconClick(folders.get(2));
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        holder.recentView3.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        } else {
                            holder.recentView2.setVisibility(View.INVISIBLE);
                            holder.recentView3.setVisibility(View.INVISIBLE);
                        }
                    }
                });

            } else {
                holder.recentView2.setVisibility(View.INVISIBLE);
                holder.recentView3.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does not notify the RecyclerView, so the caller must do that for the new rows and tiles to
     * be drawn.
     */
    public void setFolders(ArrayList<FolderMusicStruct> list) {
        this.folderList = list;
        // Clearing and refilling keeps the same list object, which the tile tap handlers read when
        // tapped, and drops the entries of any earlier call.
        folders.clear();
        folders.addAll(folderList);
        sortByDateAdded();
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header, so an empty folder list still gives one item: the header
        // alone.
        return folderList.size() + 1;
    }

    @Override
    public long getItemId(int i) {
        // Passes the position without the header to the base implementation.
        return super.getItemId(i - 1);
    }

    // position 0 is the header
    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder relies on these values: 0 inflates the header layout and 1 inflates a
        // folder row.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the index in folderList, not the adapter position, of the first folder whose
        // uppercase first character has the char code sectionIndex. For example, a section of 66
        // ('B') matches "beats". It returns -1 when no folder matches. Folder names must be
        // non-empty, since charAt(0) throws on an empty string.
        for (int i = 0; i < folderList.size(); i++) {
            String sortStr = folderList.get(i).getNameFolder().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The uppercase first character of the folder shown at that position.
        return folderList.get(position - 1).getNameFolder().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section labels are provided.
        return new Object[0];
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, final int position) {
        // The holder type, not the position, decides how a row is bound.
        if (rawHolder instanceof FolderViewHolder) {
            final FolderViewHolder folderHolder = ((FolderViewHolder) rawHolder);
            // Position - 1 skips the header, so adapter position 1 shows folderList element 0.
            folderHolder.nameText.setText(folderList.get(position - 1).getNameFolder());
            folderHolder.pathText.setText(folderList.get(position - 1).getPath());
            // The listener gets the index into folderList captured at bind time, not the adapter
            // position.
            folderHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                	if (ClickThrottle.allowClick() && listener != null) {
                		listener.onItemClick(position - 1);
                	}
                }
            });
            // A recycled row drops the artwork of the folder it showed before.
            Glide.clear(folderHolder.iconView);
            // The folder icon stays in place until a song's artwork arrives, and it remains when
            // none is found.
            folderHolder.iconView.setImageResource(R.drawable.img_item_folder);
            // Songs are loaded by folder name only to find artwork for this row.
            MediaStoreLoader.loadFolderSongs(context, folderList.get(position - 1).getNameFolder(), new MediaStoreLoader.OnFolderSongsListener() {
                @Override
                public void onSongsFiltered(ArrayList<SongsMusicStruct> songList) {
                    // Skipped when the row was recycled for another folder before the songs came.
                    if (songList != null && songList.size() > 0 && folderHolder.getLayoutPosition() == position) {
                        // Uses the first song whose album image URI is neither null nor empty. For
                        // example, if songs 0 and 1 have none and song 2 has one, song 2's image
                        // is loaded. The break stops after the first request that does not throw,
                        // while a request that throws lets the loop try the next song.
                        for (int i = 0; i < songList.size(); i++){
                            if (songList.get(i).getUriAvataAlbum() != null && !songList.get(i).getUriAvataAlbum().equals("")){
                                try{
                                    Glide.with(context).load(songList.get(i).getUriAvataAlbum()).placeholder(R.drawable.img_item_folder).thumbnail(0.3f).into(folderHolder.iconView);
                                    break;
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        } else if (rawHolder instanceof FolderHeaderHolder) {
            final FolderHeaderHolder holder = (FolderHeaderHolder) rawHolder;
            // Each tile gets a third of the screen width after subtracting the _26sdp dimension.
            // For example, a 1080 px screen and a 78 px dimension give 334 px. Height is set equal
            // to width, so the tiles are square.
            float width = (ScreenUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen._26sdp)) / 3;
            // The cast needs recentView1 to sit in a LinearLayout. The same params object is then
            // applied to all three tiles, so they share one size.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.recentView1.getLayoutParams();
            params.width = (int) width;
            params.height = (int) width;
            holder.recentView1.setLayoutParams(params);
            holder.recentView2.setLayoutParams(params);
            holder.recentView3.setLayoutParams(params);
            bindHeader(holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any view type other than 0 is inflated as a folder row.
        if (viewType == 0) {
            View header = inflater.inflate(R.layout.header_rcv_frm_style1, parent, false);
            return new FolderHeaderHolder(header);
        }
        View nonHeader = inflater.inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(nonHeader);
    }


    /**
     * The folder header reuses a shared header layout. Its shuffle and play-all labels are hidden
     * in the constructor, leaving the two titles and the three tiles.
     */
    private class FolderHeaderHolder extends RecyclerView.ViewHolder {

         private TextView                   shufflePlayText;
         private TextView                   playAllText;
         private TextView                   recentAddedText;
         private TextView                   headerNameText;
         private RecentViewCustomType1      recentView1;
         private RecentViewCustomType1      recentView2;
         private RecentViewCustomType1      recentView3;

        private FolderHeaderHolder(View header) {
            super(header);
            this.recentView1 = header.findViewById(R.id.recent_hearder_track_frm__recent_view1);
            this.recentView2 = header.findViewById(R.id.recent_hearder_track_frm__recent_view2);
            this.recentView3 = header.findViewById(R.id.recent_hearder_track_frm__recent_view3);
            this.shufflePlayText = header.findViewById(R.id.tv_hearder_track_frm__shuffle_play);
            this.playAllText = header.findViewById(R.id.tv_hearder_track_frm__play_all);
            this.recentAddedText = header.findViewById(R.id.tv_hearder_track_frm__recent_added_tracks);
            this.headerNameText = header.findViewById(R.id.tv_hearder_track_frm__name_header);
            this.shufflePlayText.setVisibility(View.GONE);
            this.playAllText.setVisibility(View.GONE);
        }
    }


    /**
     * Caches the icon, name and path views of one folder row so onBindViewHolder can refill them
     * on recycling.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder {

        private ImageView   iconView;
        private TextView    nameText;
        private TextView    pathText;

        private FolderViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.txv_item_folder__name);
            this.pathText = itemView.findViewById(R.id.txv_item_folder__path);
            this.iconView = itemView.findViewById(R.id.img_item_folder__icon);
        }
    }

    /**
     * onItemClick receives an index into the folder list from a row tap. onFolderClick and
     * onPlayIconClick receive the folder object from a header tile or its play icon.
     */
    public interface FolderActionListener {
        void onItemClick(int position);
        void onFolderClick(FolderMusicStruct folder);
        void onPlayIconClick(FolderMusicStruct folder);
    }
}
