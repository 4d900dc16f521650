package app.music.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import java.io.IOException;

/**
 * What the song menu and the tag editor do with a song of the device's MediaStore.
 */
public class MusicLibrary {

    /**
     * Makes the song the phone's ringtone. Without the "modify system settings" permission it
     * opens that permission's screen instead.
     */
    public static void setRingtone(Context context, SongsMusicStruct song) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName())));
            return;
        }
        Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getIdSong());
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, songUri);
    }

    /**
     * Offers the file to other apps through a chooser. The file goes out as its MediaStore
     * content URI (a file:// URI is refused from Android 7 on); a path MediaStore does not know
     * is not shared.
     */
    public static void shareSongFile(Context context, String path) {
        Uri songUri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }
        if (songUri == null) return;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("audio/*");
        send.putExtra(Intent.EXTRA_STREAM, songUri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(send, null));
    }

    /**
     * After a tag edit: writes the title, album and artist read from the song's file into its
     * MediaStore row. Tags the file does not hold leave their column as it is.
     */
    public static void updateSongInfo(Context context, SongsMusicStruct song) {
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ALBUM,
                MediaMetadataRetriever.METADATA_KEY_ARTIST};
        ContentValues values = new ContentValues();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(song.getSongpath());
            for (int i = 0; i < keys.length; i++) {
                String tag = retriever.extractMetadata(keys[i]);
                if (tag != null) {
                    values.put(columns[i], tag);
                }
            }
        } catch (RuntimeException e) {
            // a file the retriever cannot read leaves the row as it is
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (values.size() > 0) {
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(song.getIdSong())});
        }
    }

    /**
     * Keeps the view from taking another tap for ms milliseconds.
     */
    public static void disableViewTemporarily(Handler handler, final View view, int ms) {
        view.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, ms);
    }
}
