/*
 * Filters the full song list on a background thread. It appends to the callback's matches list
 * each song whose getFolderName result equals folderName, then hands that list to the folder
 * listener on the main thread.
 */
package app.music.loader;

import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;

import java.util.ArrayList;

class FolderSongsTask extends AsyncTask<Object, Object, Object> {
    final FolderSongsCallback owner;
    final ArrayList<SongsMusicStruct> songs;

    FolderSongsTask(FolderSongsCallback callback, ArrayList<SongsMusicStruct> list){
        super();
        owner = callback;
        songs = list;
    }

    @Override
    protected Object doInBackground(Object... objs){
        try{
            for (int i = 0; i < songs.size(); i++) {
                // Exact name match, so songs in any directory with the same last segment are kept.
                // An exception stops the scan but keeps earlier matches.
                if (MediaStoreLoader.getFolderName(songs.get(i).getSongpath()).equals(owner.folderName)){
                    owner.matches.add(songs.get(i));
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result){
        super.onPostExecute(result);
        try{
            // Skipped when there are no matches, so an empty folder never reaches the listener.
            if (owner.listener != null && (MainActivity.getInstance() == null || !MainActivity.getInstance().isFinishing()) && owner.matches != null && owner.matches.size() > 0){
                owner.listener.onSongsFiltered(owner.matches);
            }
        }
        catch(IllegalArgumentException e){
            e.printStackTrace();
        }
        catch(SQLiteException e){
            e.printStackTrace();
        }
        catch(SQLException e){
            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
