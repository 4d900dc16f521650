/*
 * Reads the Android MediaStore audio tables and turns the rows into album, artist, folder and song
 * model lists for the UI. Each public load method fills a list captured by an AsyncTask:
 * doInBackground queries the ContentResolver and populates it, then onPostExecute hands that same
 * list to the listener on the main thread. The call is skipped when the list is empty and, in
 * every loader except loadArtists, also when MainActivity exists and is finishing. Caught
 * exceptions are printed and whatever was gathered so far is kept, so a listener either gets a
 * non-empty list or is never called. loadFolderSongs chains onto loadAllSongs through
 * FolderSongsCallback and FolderSongsTask, which filter the full song list by the name
 * getFolderName produces.
 */
package app.music.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.alrivan.appmusic.musicplayer.models.AlbumMusicMusicStruct;
import com.alrivan.appmusic.musicplayer.models.ArtistMusicStruct;
import com.alrivan.appmusic.musicplayer.models.FolderMusicStruct;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and no state; each load call creates its own result list and task.
 */
public class MediaStoreLoader {

    /**
     * Each listener below is called at most once per load, on the main thread, with the list that
     * load filled, and only when that list is non-empty.
     */
    public interface OnAlbumSongsListener {
        void onAlbumSongsLoaded(ArrayList<SongsMusicStruct> albumSongs);
    }

    public interface OnAlbumsListener {
        void onAlbumsLoaded(ArrayList<AlbumMusicMusicStruct> albums);
    }

    public interface OnArtistSongsListener {
        void onArtistSongsLoaded(ArrayList<SongsMusicStruct> artistSongs);
    }

    public interface OnArtistsListener {
        void onArtistsLoaded(ArrayList<ArtistMusicStruct> artists);
    }

    /**
     * Invoked from FolderSongsTask rather than from a task in this class.
     */
    public interface OnFolderSongsListener {
        void onSongsFiltered(ArrayList<SongsMusicStruct> folderSongs);
    }

    public interface OnFoldersListener {
        void onFoldersLoaded(ArrayList<FolderMusicStruct> folders);
    }

    /**
     * Also implemented by FolderSongsCallback, so loadFolderSongs can reuse the full song scan.
     */
    public interface OnAllSongsListener {
        void onSongsLoaded(ArrayList<SongsMusicStruct> allSongs);
    }

    /**
     * Loads albums sorted by name on a background thread. An album is kept only when the first
     * music row for it, in title order, lasts more than 1000 ms. Albums with no music rows are
     * dropped, because their duration stays 0. The callback is skipped when the list is empty or
     * MainActivity is finishing.
     */
    public static void loadAlbums(final Context context, final OnAlbumsListener callback) {
        // Filled on the background thread and read in onPostExecute; AsyncTask runs those two
        // steps in order, so no locking is used.
        final ArrayList<AlbumMusicMusicStruct> albumList = new ArrayList<>();

        AsyncTask<Object, Object, Object> asyncLoadAlbums = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                Cursor albumCursor = null;
                Cursor songCursor = null;
                try {
                    final String albumSortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
                    final Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                    final String[] albumColumns = { MediaStore.Audio.Albums._ID,
                            MediaStore.Audio.Albums.ALBUM,
                            MediaStore.Audio.Albums.ARTIST,
                            MediaStore.Audio.Albums.ALBUM_ART,
                            MediaStore.Audio.Albums.NUMBER_OF_SONGS };
                    // Albums are listed by name. Each album row then triggers its own full scan of
                    // music rows below, so the work grows with albums times songs.
                    albumCursor = context.getContentResolver().query(uri,
                            albumColumns, null, null, albumSortOrder);
                    // Returning here leaves albumList empty, so the callback is skipped.
                    if (albumCursor == null) {
                        return null;
                    }
                    if (albumCursor.moveToFirst()) {
                        do {
                            try {
                                AlbumMusicMusicStruct album = new AlbumMusicMusicStruct();
                                // The id is stored on the model and also used below to match song
                                // rows by ALBUM_ID.
                                long albumid = albumCursor.getLong(albumCursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                                album.setIdAlbum(albumid);
                                // Starts empty, so the album still gets a string if building the
                                // art URI fails.
                                String uriAlbum = "";
                                try {
                                    // albumArtUri returns null only when building the URI throws;
                                    // calling toString on null raises the NullPointerException
                                    // caught here.
                                    uriAlbum = albumArtUri(albumid).toString();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                album.setNameAlbum(albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
                                album.setAlbArtist(albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)));
                                album.setAlbArt(albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)));
                                album.setNumberSonginAlbum(albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)));
                                album.setUriAlbum(uriAlbum);
                                final String songSortOrder = MediaStore.Audio.Media.TITLE + " ASC";
                                // Only rows flagged as music are scanned, so ringtones and other
                                // non-music audio never set an album's duration.
                                final String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
                                final String[] songProjection = {
                                        MediaStore.Audio.Media.ALBUM_ID,
                                        MediaStore.Audio.Media.DATE_ADDED,
                                        MediaStore.Audio.Media.DURATION,
                                };
                                // Not filtered by album: the loop below walks all music rows in
                                // title order until it meets one with this album's id.
                                songCursor = context.getContentResolver().query(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        songProjection, selection, null, songSortOrder);
                                // Only the first song of the album decides its duration and date
                                long countDuration = 0;
                                // When the query returns nothing, the date is set to 0 and the
                                // duration stays 0, so the album is dropped at the 1000 ms test.
                                if (songCursor != null && songCursor.moveToFirst()) {
                                    do {
                                        long songAlbumId = songCursor.getLong(songCursor
                                                .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                                        long dateupdated = songCursor.getLong(songCursor
                                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
                                        // The first title-ordered row wins. Example: rows 'A Song'
                                        // (album 5, 900 ms) and 'B Song' (album 5, 200000 ms) give
                                        // album 5 a duration of 900, so album 5 is not kept.
                                        if (songAlbumId == albumid) {
                                            countDuration = songCursor.getLong(songCursor
                                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                                            // Negative durations become 0, which the later > 1000
                                            // test rejects.
                                            if (countDuration <= 0) {
                                                countDuration = 0;
                                            }
                                            // DATE_ADDED, seconds since the epoch in MediaStore,
                                            // is narrowed to int and stored as is; no year is
                                            // computed from it.
                                            album.setFirstYear((int) dateupdated);
                                            break;
                                        }

                                    } while (songCursor.moveToNext());
                                } else {
                                    // Reached only when the song cursor is null or empty. If rows
                                    // exist but none match this album, setFirstYear is never
                                    // called.
                                    album.setFirstYear(0);
                                }
                                // Strictly greater: an album whose first song lasts 1000 ms is
                                // dropped, and one at 1001 ms is kept.
                                if (countDuration > 1000) {
                                    albumList.add(album);
                                }
                                // Closed on each album because a new song cursor is opened for
                                // every album row.
                                if (songCursor != null) {
                                    songCursor.close();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // break leaves the album loop, so albums after a failing one are
                                // not read; albums already added stay in the list and are still
                                // delivered.
                                break;
                            }
                        } while (albumCursor.moveToNext());
                    }
                    if (albumCursor != null) {
                        albumCursor.close();
                    }
                    if (songCursor != null) {
                        songCursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null && (MainActivity.getInstance() == null
                        || !MainActivity.getInstance().isFinishing()) && albumList != null
                        && albumList.size() > 0) {
                    callback.onAlbumsLoaded(albumList);
                }
                super.onPostExecute(result);
            }
        };
        asyncLoadAlbums.execute();
    }

    private static Uri albumArtUri(Long albumId) {
        Uri uri = null;
        try {
            uri = ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/albumart"), albumId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Groups music rows longer than 1000 ms by the last segment of their parent directory. It
     * reports one FolderMusicStruct per distinct name, in order of first appearance in the
     * title-sorted scan. Two directories with the same last segment, such as /a/Music and
     * /b/Music, become one entry that counts songs from both and keeps the first one's path.
     */
    public static void loadFolders(final Context context, final OnFoldersListener callback) {
        final ArrayList<FolderMusicStruct> folders = new ArrayList<FolderMusicStruct>();
        AsyncTask<Object, Object, Object> asyncLoadFolder = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // nameListOriginal and pathListOriginal stay index-aligned, one entry per kept
                    // song. nameListTemp starts as a copy of the names and is later deduplicated.
                    ArrayList<String> nameListTemp = new ArrayList<>();
                    ArrayList<String> nameListOriginal = new ArrayList<>();
                    List<String> pathList;
                    List<String> pathListOriginal = new ArrayList<>();
                    String[] proj = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ALBUM_ID };
                    final String orderBy = MediaStore.Audio.Media.TITLE + " ASC";
                    final String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
                    // Title order decides which song's folder is seen first, and so the order of
                    // the folders reported and the path each one keeps.
                    Cursor songCursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            proj, selection, null, orderBy);
                    if (songCursor != null) {
                        if (songCursor.moveToFirst()) {
                            do {
                                final long countDuration = songCursor.getLong(songCursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                                // Songs of 1000 ms or less are left out of the names, paths and
                                // counts alike.
                                if (countDuration > 1000) {
                                    String path = songCursor.getString(songCursor
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                    final String folderName = getFolderName(path);
                                    nameListTemp.add(folderName);
                                    nameListOriginal.add(folderName);
                                    pathListOriginal.add(getFolderPath(path));
                                }
                            } while (songCursor.moveToNext());
                        }
                        // pathList holds, for each distinct name, the folder it was first seen in.
                        nameListTemp = removeDuplicates(nameListTemp);
                        pathList = new ArrayList<>();
                        for (String name : nameListTemp) {
                            // Example: names [Music, Podcasts, Music] with paths [/a/Music,
                            // /p/Podcasts, /b/Music] give nameListTemp [Music, Podcasts] and
                            // pathList [/a/Music, /p/Podcasts].
                            pathList.add(pathListOriginal.get(nameListOriginal.indexOf(name)));
                        }
                        for (int i = 0; i < nameListTemp.size(); i++) {
                            FolderMusicStruct folder = new FolderMusicStruct();
                            // File.lastModified returns 0 when the directory does not exist or
                            // cannot be read, so such a folder gets date 0.
                            File file = new File(pathList.get(i));
                            long date = file.lastModified();
                            folder.setDate_added(date);
                            folder.setNameFolder(nameListTemp.get(i));
                            folder.setPath(pathList.get(i));
                            // Counts the kept songs with this name across all directories; in the
                            // example above, Music gets 2.
                            folder.setNumberSongOfFolder(countOccurrences(nameListOriginal,
                                    nameListTemp.get(i)));
                            folders.add(folder);
                        }
                        songCursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (callback != null && (MainActivity.getInstance() == null
                        || !MainActivity.getInstance().isFinishing()) && folders != null
                        && folders.size() > 0) {
                    callback.onFoldersLoaded(folders);
                }
            }
        };
        asyncLoadFolder.execute();
    }

    /**
     * Linear count of exact matches. It is called once per distinct name, so loadFolders makes
     * names-times-songs comparisons. s must not be null, since equals is called on it;
     * getFolderName never returns null.
     */
    private static int countOccurrences(ArrayList<String> nameFolder, String s) {
        int count = 0;
        for (int i = 0; i < nameFolder.size(); i++) {
            if (s.equals(nameFolder.get(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Loads every audio row that is not an alarm, notification, ringtone or podcast and lasts at
     * least 10000 ms, sorted by title. Each row becomes a SongsMusicStruct that carries its art
     * URI and date fields. Unlike loadAlbumSongs and loadArtistSongs, the selection does not test
     * IS_MUSIC.
     */
    public static void loadAllSongs(final Context context, final OnAllSongsListener callback) {
        final ArrayList<SongsMusicStruct> songListtemp = new ArrayList<>();
        AsyncTask<Object, Object, Object> asyncLoadAllSong = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    final String[] projectionStringsTemp = new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.AlbumColumns.ALBUM_ID,
                            MediaStore.Audio.Media.DATE_ADDED,
                            MediaStore.Audio.Media.DATE_MODIFIED
                    };
                    // Example: a 9000 ms track is excluded here by the DURATION >= 10000 clause,
                    // even though it would pass the 1000 ms check further down.
                    String selection = MediaStore.Audio.Media.IS_ALARM + " == 0" + " AND "
                            + MediaStore.Audio.Media.IS_NOTIFICATION + " == 0" + " AND "
                            + MediaStore.Audio.Media.IS_RINGTONE + " == 0" + " AND "
                            + MediaStore.Audio.Media.IS_PODCAST + " == 0"
                            + " AND " + MediaStore.Audio.Media.DURATION + ">= 10000";
                    String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
                    Cursor songCursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projectionStringsTemp, selection, null, sortOrder);
                    if (songCursor != null) {
                        if (songCursor.moveToFirst()) {
                            do {
                                SongsMusicStruct song = new SongsMusicStruct();
                                final long id = songCursor.getLong(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media._ID)));
                                final String artist = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.ARTIST)));
                                final long duration = songCursor.getLong(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.DURATION)));
                                final String songpath = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.DATA)));
                                final String songTitle = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.TITLE)));
                                final String albumname = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.ALBUM)));
                                long albumid = songCursor
                                        .getLong(songCursor
                                                .getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ID));
                                final long date_added = songCursor.getLong(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.DATE_ADDED)));
                                final long date_modified = songCursor.getLong(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.DATE_MODIFIED)));
                                // Stays empty when the art URI cannot be built; here the
                                // NullPointerException is dropped without printing.
                                String uriAlbum = "";
                                try {
                                    uriAlbum = albumArtUri(albumid).toString();
                                } catch (NullPointerException e) {
                                }
                                song.setDurationSong(duration);
                                song.setDisplay("");
                                song.setNameArtist(artist);
                                song.setSongpath(songpath);
                                song.setNameSong(songTitle);
                                song.setIdSong(id);
                                song.setAlbum(albumname);
                                song.setIdAbum(albumid);
                                song.setDate_added(date_added);
                                song.setDate_modified(date_modified);
                                song.setUriAvataAlbum(uriAlbum);
                                // Rows reaching this point already passed DURATION >= 10000 in the
                                // query, so they also pass this 1000 ms check.
                                if (song.getDurationSong() >= 1000)
                                    songListtemp.add(song);
                            } while (songCursor.moveToNext());
                        }
                        songCursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (callback != null && (MainActivity.getInstance() == null
                        || !MainActivity.getInstance().isFinishing())
                        && songListtemp != null && songListtemp.size() > 0) {
                    callback.onSongsLoaded(songListtemp);
                }
            }
        };
        asyncLoadAllSong.execute();
    }

    /**
     * Returns the last directory name in a file path: /storage/emulated/0/Music/a.mp3 gives Music,
     * and a/b.mp3 gives a. A null path gives an empty string. A path with no slash makes
     * lastIndexOf return -1, and substring(0, -1) throws StringIndexOutOfBoundsException, which
     * the final catch turns into <unknown>.
     */
    static String getFolderName(String path) {
        String name = "";
        if (path != null) {
            try {
                String temp = path.substring(0, path.lastIndexOf("/"));
                name = temp.substring(temp.lastIndexOf("/") + 1, temp.length());
                // The storage root folder is shown under a readable name
                if (name.equals("0")) {
                    // Any directory whose last segment is 0 gets this label, so FolderSongsTask
                    // must be given External Storage to match songs in such a directory.
                    name = "External Storage";
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                name = "<unknown>";
            }
        }
        return name;
    }

    /**
     * Lists artists from the Artists table sorted by name, with track and album counts. For each
     * artist it scans all music rows in title order and takes the album art URI and DATE_ADDED of
     * the first row by that exact artist name. The callback is not gated on MainActivity
     * finishing.
     */
    public static void loadArtists(final Context context, final OnArtistsListener callback) {
        final ArrayList<ArtistMusicStruct> artistListTemp = new ArrayList<>();
        AsyncTask<Object, Object, Object> asyncLoadArtists = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    final String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";
                    final String[] projectionStrings = new String[] {
                            MediaStore.Audio.Artists._ID,
                            MediaStore.Audio.Artists.ARTIST,
                            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
                    };
                    final ContentResolver resolver = context.getContentResolver();
                    if (resolver != null) {
                        Cursor artistCursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projectionStrings,
                                null, null, sortOrder);
                        if (artistCursor != null) {
                            // The MergeCursor wraps a single cursor, so it reads the same rows as
                            // artistCursor.
                            Cursor[] cursor = new Cursor[] { artistCursor };
                            MergeCursor mergedcursor = new MergeCursor(cursor);
                            if (mergedcursor.moveToFirst()) {
                                do {
                                    ArtistMusicStruct artist = new ArtistMusicStruct();
                                    final long id = mergedcursor.getLong(mergedcursor
                                            .getColumnIndexOrThrow((MediaStore.Audio.Artists._ID)));
                                    final String artistName = mergedcursor
                                            .getString(mergedcursor
                                                    .getColumnIndexOrThrow((MediaStore.Audio.Artists.ARTIST)));
                                    final long noofalbum = mergedcursor
                                            .getLong(mergedcursor
                                                    .getColumnIndexOrThrow((MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)));
                                    final long nooftracks = mergedcursor
                                            .getLong(mergedcursor
                                                    .getColumnIndexOrThrow((MediaStore.Audio.Artists.NUMBER_OF_TRACKS)));
                                    artist.setIdArtists(id);
                                    artist.setStrArtist(artistName);
                                    artist.setNumberAlbumOfArtist(noofalbum);
                                    artist.setNumberSongOfArtist(nooftracks);
                                    // Queried again for every artist, so the work grows with
                                    // artists times music rows.
                                    final String sortOrder2 = MediaStore.Audio.Media.TITLE + " ASC";
                                    final String selection = MediaStore.Audio.Media.IS_MUSIC
                                            + " != 0";
                                    final String[] songProjection = {
                                            MediaStore.Audio.Media.ARTIST,
                                            MediaStore.Audio.Media.ALBUM_ID,
                                            MediaStore.Audio.Media.DATE_ADDED
                                    };
                                    Cursor songData = context.getContentResolver().query(
                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                            songProjection, selection, null, sortOrder2);
                                    // With no music rows at all, every artist gets an empty URI
                                    // and date 0. When rows exist but none match this name,
                                    // neither setter is called.
                                    if (songData == null || !songData.moveToFirst()) {
                                        artist.setUriString("");
                                        artist.setDate_added(0L);
                                    } else {
                                        if (songData != null && songData.moveToFirst()) {
                                            do {
                                                String songArtist = songData.getString(songData
                                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                                                long songAlbumId = songData.getLong(songData
                                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                                                long dateupdated = songData.getLong(songData
                                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
                                                // Exact, case-sensitive comparison: an artist row
                                                // named abc does not match song rows tagged ABC, and
                                                // a null artist name never matches.
                                                if (artistName != null
                                                        && artistName.equals(songArtist)) {
                                                    artist.setUriString(albumArtUri(songAlbumId).toString());
                                                    artist.setDate_added(dateupdated);
                                                    break;
                                                }
                                            } while (songData.moveToNext());
                                        }
                                        if (songData != null) {
                                            songData.close();
                                        }
                                    }
                                    // Added whether or not a matching song was found, so artists
                                    // without music rows still appear.
                                    artistListTemp.add(artist);
                                } while (mergedcursor.moveToNext());
                            }
                            if (mergedcursor != null){
                                mergedcursor.close();
                            }
                            if (artistCursor !=null){
                                artistCursor.close();
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Only a null callback and an empty list are checked, so the listener runs even
                // while MainActivity is finishing.
                if (callback != null && artistListTemp != null && artistListTemp.size() > 0) {
                    callback.onArtistsLoaded(artistListTemp);
                }
            }
        };
        asyncLoadArtists.execute();
    }

    /**
     * Removes later copies in place and returns the same list, keeping each value at its first
     * position. The snapshot holds one entry per occurrence, so a value seen n times is checked n
     * times and loses one trailing copy on each of the first n-1 checks: [x, y, x, x] becomes [x,
     * y]. Each check scans the list, so cost grows with the square of its size.
     */
    private static ArrayList<String> removeDuplicates(ArrayList<String> list) {
        Object[] objs = list.toArray();
        for (Object obj : objs) {
            if (list.indexOf(obj) != list.lastIndexOf(obj)) {
                list.remove(list.lastIndexOf(obj));
            }
        }
        return list;
    }

    /**
     * Loads all music rows of one album in the provider's default order, with no duration filter.
     * The callback runs only when at least one song was found and MainActivity is not finishing.
     */
    public static void loadAlbumSongs(final Context context, final long mAlbumId,
            final OnAlbumSongsListener callback) {
        final ArrayList<SongsMusicStruct> albumSongs = new ArrayList<SongsMusicStruct>();
        AsyncTask<Object, Object, Object> asyncGetAllSong = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // mAlbumId is a long, so it is inserted as a plain number; album 7 gives
                    // is_music != 0 AND album_id == 7.
                    final String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND "
                            + MediaStore.Audio.Media.ALBUM_ID + " == " + mAlbumId;
                    final String[] projectionStringsTemp = new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.AlbumColumns.ALBUM_ID
                    };
                    Cursor songCursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projectionStringsTemp, selection, null, null);
                    if (songCursor != null) {
                        if (songCursor.moveToFirst()) {
                            do {
                                SongsMusicStruct song = new SongsMusicStruct();
                                final long id = songCursor.getLong(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media._ID)));
                                final String artist = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.ARTIST)));
                                final long duration = songCursor.getLong(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.DURATION)));
                                final String songpath = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.DATA)));
                                final String songTitle = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.TITLE)));
                                final String albumname = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.ALBUM)));
                                long albumid = songCursor
                                        .getLong(songCursor
                                                .getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ID));
                                String uriAlbum = "";
                                try {
                                    uriAlbum = albumArtUri(albumid).toString();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                // Unlike loadAllSongs, no date fields are read or set for these
                                // songs.
                                song.setDurationSong(duration);
                                song.setDisplay("");
                                song.setNameArtist(artist);
                                song.setSongpath(songpath);
                                song.setNameSong(songTitle);
                                song.setIdSong(id);
                                song.setAlbum(albumname);
                                song.setIdAbum(albumid);
                                song.setUriAvataAlbum(uriAlbum);
                                albumSongs.add(song);
                            } while (songCursor.moveToNext());
                        }
                        songCursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (callback != null && (MainActivity.getInstance() == null
                        || !MainActivity.getInstance().isFinishing())
                        && albumSongs != null && albumSongs.size() > 0) {
                    callback.onAlbumSongsLoaded(albumSongs);
                }
            }
        };
        asyncGetAllSong.execute();
    }

    /**
     * Loads music rows longer than 1000 ms whose ARTIST exactly equals strArtist. sqlEscapeString
     * wraps the name in single quotes and doubles any quotes inside it, so Rock 'n' Roll Band
     * becomes 'Rock ''n'' Roll Band' and stays one string literal. A null listener or an empty
     * result means no callback.
     */
    public static void loadArtistSongs(final Context context, final String strArtist,
            final OnArtistSongsListener mArtistSongsListener) {
        final ArrayList<SongsMusicStruct> artistSongs = new ArrayList<SongsMusicStruct>();
        AsyncTask<Object, Object, Object> asyncGetAllSong = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    final String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND "
                            + MediaStore.Audio.Media.DURATION + " > 1000" + " AND "
                            + MediaStore.Audio.Media.ARTIST + " == "
                            + DatabaseUtils.sqlEscapeString(strArtist);
                    final String[] projectionStringsTemp = new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.AlbumColumns.ALBUM_ID
                    };
                    Cursor songCursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projectionStringsTemp, selection, null,
                            MediaStore.Audio.Media.ARTIST + " ASC");
                    if (songCursor != null) {
                        if (songCursor.moveToFirst()) {
                            do {
                                SongsMusicStruct song = new SongsMusicStruct();
                                final long id = songCursor.getLong(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media._ID)));
                                final String artist = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.ARTIST)));
                                final long duration = songCursor.getLong(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.DURATION)));
                                final String songpath = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.DATA)));
                                final String songTitle = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.TITLE)));
                                final String albumname = songCursor.getString(songCursor
                                        .getColumnIndexOrThrow((MediaStore.Audio.Media.ALBUM)));
                                Long albumid = songCursor
                                        .getLong(songCursor
                                                .getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ID));
                                String uriAlbum = "";
                                try {
                                    uriAlbum = albumArtUri(albumid).toString();
                                } catch (NullPointerException e) {
                                }
                                song.setDurationSong(duration);
                                song.setDisplay("");
                                song.setNameArtist(artist);
                                song.setSongpath(songpath);
                                song.setNameSong(songTitle);
                                song.setIdSong(id);
                                song.setAlbum(albumname);
                                song.setIdAbum(albumid);
                                song.setUriAvataAlbum(uriAlbum);
                                artistSongs.add(song);
                            } while (songCursor.moveToNext());
                        }
                        songCursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (mArtistSongsListener != null && (MainActivity.getInstance() == null
                        || !MainActivity.getInstance().isFinishing()) && artistSongs.size() > 0) {
                    mArtistSongsListener.onArtistSongsLoaded(artistSongs);
                }
            }
        };
        asyncGetAllSong.execute();
    }

    /**
     * Cuts the file name off a path: /storage/emulated/0/Music/a.mp3 gives
     * /storage/emulated/0/Music. Null or empty input gives an empty string. A non-empty path
     * without a slash makes substring throw StringIndexOutOfBoundsException to the caller.
     */
    private static String getFolderPath(String path) {
        if (path == null || path.equals("")) {
            return "";
        } else {
            return path.substring(0, path.lastIndexOf("/"));

        }
    }

    /**
     * Runs the full loadAllSongs scan; FolderSongsCallback then starts FolderSongsTask, which
     * keeps the songs whose getFolderName equals folderName. The filter therefore inherits
     * loadAllSongs' rules (no alarms, notifications, ringtones or podcasts, at least 10000 ms) and
     * matches by name only, so songs in /a/Music and /b/Music both match Music. If loadAllSongs
     * finds nothing, listener is never called.
     */
    public static void loadFolderSongs(final Context context, final String folderName,
            final OnFolderSongsListener listener) {
        // FolderSongsTask appends matches to this list and passes the same list to the listener.
        final ArrayList<SongsMusicStruct> folderSong = new ArrayList<SongsMusicStruct>();

        loadAllSongs(context, new FolderSongsCallback(folderName, folderSong, listener));
    }
}
