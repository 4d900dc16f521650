package app.callback;

import com.alrivan.appmusic.musicplayer.models.AlbumMusicMusicStruct;

/**
 * Told by the list pages just before they open a detail page.
 */
public interface ContentHost {
    void onAlbumSelected(AlbumMusicMusicStruct album);

    void prepareDetail();
}
