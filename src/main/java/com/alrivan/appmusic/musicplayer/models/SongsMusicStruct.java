/*
 * Holds one song's metadata (ids, names, file path, a display string, an album-art string, two
 * dates and two UI flags) and lets Android pass it between components as a Parcelable. Objects
 * come from the empty constructor plus setters, from the full constructor, or from CREATOR, which
 * rebuilds them from a Parcel. writeToParcel and the Parcel constructor must list the fields in
 * exactly the same order with matching write and read calls, since a Parcel carries no field
 * names.
 */
package com.alrivan.appmusic.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SongsMusicStruct implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name to unparcel the class; newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<SongsMusicStruct> CREATOR = new Creator<SongsMusicStruct>() {
        @Override
        public SongsMusicStruct createFromParcel(Parcel parcel) {
            return new SongsMusicStruct(parcel);
        }

        @Override
        public SongsMusicStruct[] newArray(int size) {
            return new SongsMusicStruct[size];
        }
    };
    /**
     * Boxed Long fields stay null after the no-arg constructor until their setters run; the full
     * constructor boxes all five from primitives, so none is null there.
     */
    private Long date_added;
    private Long date_modified;
    private String mDisplay;
    private Long durationSong;
    private Long idSong;
    private Long idAbum;
    private boolean isCheckrd;
    private boolean isSelected;
    private String mAlbum;
    private String nameArtist;
    private String nameSong;
    private String songpath;
    /**
     * A primitive, so it starts at 0 and is parceled with writeLong and readLong rather than as a
     * value.
     */
    private long idPlaylist;
    private String uriAvataAlbum;

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Leaves every String and Long field null and idPlaylist at 0, so getters such as getIdSong
     * return null until a setter runs.
     */
    public SongsMusicStruct() {
        this.isSelected = false;
    }

    /**
     * Note the argument order: name comes before nameArtist, url is stored as the display string
     * and urlAbumArt as the album-art string. Each primitive is boxed with Long.valueOf, so none
     * of the Long getters return null for an object built here.
     */
    public SongsMusicStruct(long id, long idAlbum, String name, String nameArtist, String album, long duration, String path, String url, long id_playlist, String urlAbumArt, long dateAdded, long date_modify) {
        this.idSong = Long.valueOf(id);
        this.idAbum = Long.valueOf(idAlbum);
        this.nameArtist = nameArtist;
        this.nameSong = name;
        this.mAlbum = album;
        this.durationSong = Long.valueOf(duration);
        this.songpath = path;
        this.mDisplay = url;
        this.idPlaylist = id_playlist;
        this.uriAvataAlbum = urlAbumArt;
        this.date_added = Long.valueOf(dateAdded);
        this.date_modified = Long.valueOf(date_modify);
        this.isSelected = false;
        this.isCheckrd = false;
    }

    protected SongsMusicStruct(Parcel in) {
        // Same order as writeToParcel: five strings, idAbum, idPlaylist, two flag bytes, the
        // album-art string, the two dates, then idSong and durationSong. The boxed Longs travel
        // as values, so an unset one comes back null.
        this.nameArtist = in.readString();
        this.nameSong = in.readString();
        this.songpath = in.readString();
        this.mDisplay = in.readString();
        this.mAlbum = in.readString();
        this.idAbum = (Long) in.readValue(Long.class.getClassLoader());
        // idPlaylist was written with writeLong, so it must be read with readLong; a readValue
        // here would misread every field after it.
        this.idPlaylist = in.readLong();
        // Each flag is one byte, 1 for true and 0 for false, and any nonzero byte reads back as
        // true.
        this.isSelected = in.readByte() != 0;
        this.isCheckrd = in.readByte() != 0;
        this.uriAvataAlbum = in.readString();
        this.date_added = (Long) in.readValue(Long.class.getClassLoader());
        this.date_modified = (Long) in.readValue(Long.class.getClassLoader());
        this.idSong = (Long) in.readValue(Long.class.getClassLoader());
        this.durationSong = (Long) in.readValue(Long.class.getClassLoader());
    }

    public String getNameArtist() {
        return this.nameArtist;
    }

    public String getNameSong() {
        return this.nameSong;
    }

    public String getSongpath() {
        return this.songpath;
    }

    public String getAlbum() {
        return this.mAlbum;
    }

    public Long getIdSong() {
        return this.idSong;
    }

    public void setNameArtist(String nameArtist) {
        this.nameArtist = nameArtist;
    }

    public void setNameSong(String nameSong) {
        this.nameSong = nameSong;
    }

    public void setSongpath(String songpath) {
        this.songpath = songpath;
    }

    public void setAlbum(String album) {
        this.mAlbum = album;
    }

    public void setIdSong(Long idSong) {
        this.idSong = idSong;
    }

    /**
     * Takes an int, which is widened to the long field; getIdPlaylist returns the long.
     */
    public void setIdPlaylist(int id_playlist) {
        this.idPlaylist = id_playlist;
    }

    public long getIdPlaylist() {
        return this.idPlaylist;
    }

    public Long getIdAbum() {
        return this.idAbum;
    }

    public void setIdAbum(Long idAbum) {
        this.idAbum = idAbum;
    }

    public String getDisplay() {
        return this.mDisplay;
    }

    public void setDisplay(String display) {
        this.mDisplay = display;
    }

    public Long getDurationSong() {
        return this.durationSong;
    }

    public void setDurationSong(Long duration) {
        this.durationSong = duration;
    }

    public String getUriAvataAlbum() {
        return this.uriAvataAlbum;
    }

    public void setUriAvataAlbum(String uriAvataAlbum) {
        this.uriAvataAlbum = uriAvataAlbum;
    }

    public Long getDate_added() {
        return this.date_added;
    }

    public void setDate_added(Long date_added) {
        this.date_added = date_added;
    }

    public Long getDate_modified() {
        return this.date_modified;
    }

    public void setDate_modified(Long date_modified) {
        this.date_modified = date_modified;
    }

    public boolean isCheckrd() {
        return this.isCheckrd;
    }

    public void setCheckrd(boolean checkrd) {
        this.isCheckrd = checkrd;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    /**
     * Any exception thrown while writing is caught and printed, so the caller sees a normal return
     * with the parcel holding only the fields written so far.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(this.nameArtist);
            dest.writeString(this.nameSong);
            dest.writeString(this.songpath);
            dest.writeString(this.mDisplay);
            dest.writeString(this.mAlbum);
            // writeValue records a type marker with the value, which lets a null Long be written
            // and read back as null; writeLong would have to unbox it.
            dest.writeValue(this.idAbum);
            dest.writeLong(this.idPlaylist);
            dest.writeByte(this.isSelected ? (byte) 1 : 0);
            dest.writeByte(this.isCheckrd ? (byte) 1 : 0);
            dest.writeString(this.uriAvataAlbum);
            dest.writeValue(this.date_added);
            dest.writeValue(this.date_modified);
            dest.writeValue(this.idSong);
            dest.writeValue(this.durationSong);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
