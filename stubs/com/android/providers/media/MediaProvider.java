// Stand-in for Android's MediaStore provider (authority "media"), which Robolectric does not have.
// Like the media scanner, it indexes the audio files under the music folder (title, artist, album and
// length from the files' tags, else the file name) into SQLite, and answers the MediaStore.Audio
// queries, inserts, updates and deletes the app makes: media, albums, artists, playlists and their
// members. Register it with Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.SupportedFileFormat;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaProvider extends ContentProvider {

    private static final int MEDIA = 0, MEDIA_ID = 1, ALBUMS = 2, ARTISTS = 3, PLAYLISTS = 4, PLAYLIST_ID = 5, MEMBERS = 6;
    // What each kind of URI reads from and writes to; albums and artists are views over the songs.
    private static final String[] READ = {"audio", "audio", "albums", "artists", "playlists", "playlists", "members"};
    private static final String[] WRITE = {"audio", "audio", null, null, "playlists", "playlists", "playlist_members"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"*/audio/media", "*/audio/media/#", "*/audio/albums", "*/audio/artists",
                "*/audio/playlists", "*/audio/playlists/#", "*/audio/playlists/#/members"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, paths[i], i);
        }
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                    + " _size INTEGER, mtime_ms INTEGER, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                    + " album_id INTEGER, track INTEGER, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " is_music INTEGER DEFAULT 1, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                    + " is_ringtone INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)",
            "CREATE TABLE album_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "CREATE TABLE artist_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER,"
                    + " play_order INTEGER)",
            "CREATE VIEW albums AS SELECT album_id AS _id, album, MAX(artist) AS artist, NULL AS album_art,"
                    + " COUNT(*) AS numsongs FROM audio WHERE is_music = 1 GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums FROM audio WHERE is_music = 1 GROUP BY artist_id",
            "CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order, title, artist, artist_id,"
                    + " album, album_id, track, duration, _data, _display_name, date_added, date_modified, is_music"
                    + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id",
            "CREATE TRIGGER audio_deleted AFTER DELETE ON audio BEGIN"
                    + " DELETE FROM playlist_members WHERE audio_id = old._id; END",
            "CREATE TRIGGER playlist_deleted AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM playlist_members WHERE playlist_id = old._id; END"};

    private SQLiteDatabase db;
    private File musicFolder;

    @Override
    public boolean onCreate() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.WARNING);
        db = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                for (String sql : SCHEMA) {
                    database.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        musicFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        return true;
    }

    /**
     * Indexes this folder instead of the device's music folder, from the next query on.
     */
    public void setMusicFolder(File folder) {
        musicFolder = folder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // In this stub every query first rescans the music folder, whereas Android's media
        // provider answers from its database as the media scanner last filled it.
        scan();
        int match = match(uri);
        return db.query(READ[match], projection, where(uri, match, selection), args(uri, match, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        ContentValues row = new ContentValues(values);
        if (match == PLAYLISTS) {
            long now = System.currentTimeMillis() / 1000;
            row.put("date_added", now);
            row.put("date_modified", now);
        } else if (match == MEMBERS) {
            row.put("playlist_id", uri.getPathSegments().get(3));
        } else {
            // This stub accepts inserts only for playlists and playlist members; Android's media
            // provider also accepts new media rows, which throw UnsupportedOperationException
            // here.
            throw new UnsupportedOperationException("insert " + uri);
        }
        long id = db.insert(WRITE[match], null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        return db.update(WRITE[match], withKeys(new ContentValues(values)), where(uri, match, selection),
                args(uri, match, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        return db.delete(WRITE[match], where(uri, match, selection), args(uri, match, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, unlike Android's media provider, which returns MIME
        // types for its audio URIs.
        return null;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String where(Uri uri, int match, String selection) {
        if (match == MEDIA_ID || match == PLAYLIST_ID) {
            return DatabaseUtils.concatenateWhere(selection, "_id = ?");
        }
        return match == MEMBERS ? DatabaseUtils.concatenateWhere(selection, "playlist_id = ?") : selection;
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        if (match == MEDIA_ID || match == PLAYLIST_ID) {
            return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return match == MEMBERS
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getPathSegments().get(3)})
                : selectionArgs;
    }

    /**
     * Brings the songs in line with the music folder: new or changed files (by last-modified time
     * and size) are read again, rows of files that are gone are dropped, with their playlist entries.
     */
    public synchronized void scan() {
        Set<String> seen = new HashSet<>();
        index(musicFolder, seen);
        Cursor cursor = db.query("audio", new String[]{"_id", "_data"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            if (!seen.contains(cursor.getString(1))) {
                db.delete("audio", "_id = ?", new String[]{cursor.getString(0)});
            }
        }
        cursor.close();
    }

    private void index(File folder, Set<String> seen) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                index(file, seen);
                continue;
            }
            if (!isAudio(file.getName())) {
                continue;
            }
            String path = file.getPath();
            seen.add(path);
            String[] pathArg = {path};
            Cursor cursor = db.query("audio", new String[]{"mtime_ms", "_size"}, "_data = ?", pathArg, null, null, null);
            boolean known = cursor.moveToFirst();
            boolean unchanged = known && cursor.getLong(0) == file.lastModified() && cursor.getLong(1) == file.length();
            cursor.close();
            if (unchanged) {
                continue;
            }
            ContentValues row = withKeys(read(file));
            if (known) {
                db.update("audio", row, "_data = ?", pathArg);
            } else {
                row.put("date_added", System.currentTimeMillis() / 1000);
                db.insert("audio", null, row);
            }
        }
    }

    private static ContentValues read(File file) {
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("_size", file.length());
        row.put("mtime_ms", file.lastModified());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("title", name.substring(0, name.lastIndexOf('.')));
        row.put("artist", MediaStore.UNKNOWN_STRING);
        row.put("album", file.getParentFile().getName());
        row.put("duration", 0L);
        try {
            AudioFile audio = AudioFileIO.read(file);
            row.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            Tag tag = audio.getTag();
            if (tag != null) {
                putTag(row, "title", tag.getFirst(FieldKey.TITLE));
                putTag(row, "artist", tag.getFirst(FieldKey.ARTIST));
                putTag(row, "album", tag.getFirst(FieldKey.ALBUM));
                if (!tag.getFirst(FieldKey.TRACK).isEmpty()) {
                    row.put("track", Integer.parseInt(tag.getFirst(FieldKey.TRACK).trim()));
                }
            }
        } catch (Exception e) {
            // an unreadable file or tag keeps what the file name gives
            e.printStackTrace();
        }
        return row;
    }

    /**
     * The audio formats whose tags and length the tag library reads.
     */
    private static boolean isAudio(String name) {
        String suffix = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (SupportedFileFormat format : SupportedFileFormat.values()) {
            if (format.getFilesuffix().equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    private static void putTag(ContentValues row, String column, String value) {
        if (value != null && !value.trim().isEmpty()) {
            row.put(column, value.trim());
        }
    }

    /**
     * A song's album_id and artist_id follow its album and artist names.
     */
    private ContentValues withKeys(ContentValues row) {
        if (row.containsKey("album")) {
            row.put("album_id", key("album_keys", row.getAsString("album")));
        }
        if (row.containsKey("artist")) {
            row.put("artist_id", key("artist_keys", row.getAsString("artist")));
        }
        return row;
    }

    private long key(String table, String name) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE name = ?", new String[]{name});
    }
}
