/*
 * Bridges loadAllSongs to folder filtering: when the full song list arrives, it starts a
 * FolderSongsTask that appends every song from the named folder to matches and then reports that
 * list to listener.
 */
package app.music.loader;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import java.util.ArrayList;

class FolderSongsCallback implements MediaStoreLoader.OnAllSongsListener {
    final String folderName;
    final ArrayList<SongsMusicStruct> matches;
    final MediaStoreLoader.OnFolderSongsListener listener;

    FolderSongsCallback(String name, ArrayList<SongsMusicStruct> list, MediaStoreLoader.OnFolderSongsListener folderListener){
        super();
        folderName = name;
        matches = list;
        listener = folderListener;
    }

    @Override
    public void onSongsLoaded(ArrayList<SongsMusicStruct> allSongs){
        new FolderSongsTask(this, allSongs).execute();
    }
}
