/*
 * Holds one artist's name, id, song and album counts, a uri string and an added date, and
 * implements Parcelable so it can travel between Android components. The protected Parcel
 * constructor reads the six fields in the order writeToParcel writes them, and CREATOR exposes
 * that constructor to the framework. Unlike the album model, writing is wrapped so that a null
 * destination is skipped and any exception is logged instead of thrown.
 */
package com.alrivan.appmusic.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ArtistMusicStruct implements Parcelable {
    /**
     * Starts as an empty string, so a new instance returns "" rather than null until setStrArtist
     * runs; the setter itself accepts null.
     */
    private String strArtist = "";
    private long idArtists;
    private long numberSongOfArtist;
    private long numberAlbumOfArtist;
    private String uriString;
    /**
     * Boxed Long, null until set and carried as null through writeValue and readValue.
     */
    private Long date_added;

    public ArtistMusicStruct() {
    }

    protected ArtistMusicStruct(Parcel in) {
        strArtist = in.readString();
        idArtists = in.readLong();
        numberSongOfArtist = in.readLong();
        numberAlbumOfArtist = in.readLong();
        uriString = in.readString();
        date_added = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<ArtistMusicStruct> CREATOR = new Creator<ArtistMusicStruct>() {
        @Override
        public ArtistMusicStruct createFromParcel(Parcel in) {
            return new ArtistMusicStruct(in);
        }

        @Override
        public ArtistMusicStruct[] newArray(int size) {
            return new ArtistMusicStruct[size];
        }
    };

    public long getIdArtists() {
        return this.idArtists;
    }

    public void setIdArtists(long idArtists) {
        this.idArtists = idArtists;
    }

    public String getStrArtist() {
        return this.strArtist;
    }

    public void setStrArtist(String strArtist) {
        this.strArtist = strArtist;
    }

    public long getNumberSongOfArtist() {
        return this.numberSongOfArtist;
    }

    public void setNumberSongOfArtist(long numberSongOfArtist) {
        this.numberSongOfArtist = numberSongOfArtist;
    }

    public long getNumberAlbumOfArtist() {
        return this.numberAlbumOfArtist;
    }

    public void setNumberAlbumOfArtist(long numberAlbumOfArtist) {
        this.numberAlbumOfArtist = numberAlbumOfArtist;
    }

    public String getUriString() {
        return this.uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public Long getDate_added() {
        return date_added;
    }

    /**
     * Takes a primitive long, so it cannot reset the date to null.
     */
    public void setDate_added(long date_added) {
        this.date_added = date_added;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            if (dest != null) {
                dest.writeString(this.strArtist);
                dest.writeLong(this.idArtists);
                dest.writeLong(this.numberSongOfArtist);
                dest.writeLong(this.numberAlbumOfArtist);
                dest.writeString(this.uriString);
                dest.writeValue(this.date_added);
            }
        } catch (Exception e) {
            // Logged under the tag ArtistMusicStruct and not rethrown, so the caller sees no
            // exception.
            Log.e("ArtistMusicStruct", "writeToParcel: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
