/*
 * Holds one album's id, name, uri string, song-count string, art and artist strings and first
 * year, and implements Parcelable so it can travel between Android components. writeToParcel and
 * the Parcel constructor must handle the seven fields in the same order, because a Parcel stores
 * no field names. CREATOR is what the framework calls to rebuild single instances and arrays.
 */
package com.alrivan.appmusic.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumMusicMusicStruct implements Parcelable {
    private long idAlbum;
    private String nameAlbum;
    private String uriAlbum;
    private String numberSonginAlbum;
    private String albArt;
    private String albArtist;
    /**
     * Boxed so an unknown year can stay null; writeValue and readValue carry that null across a
     * parcel, which writeInt could not.
     */
    private Integer firstYear;

    public AlbumMusicMusicStruct() {
    }

    /**
     * Public, unlike the protected Parcel constructors of the other models; it reads in exactly
     * the order writeToParcel writes, and any mismatch would shift every later field.
     */
    public AlbumMusicMusicStruct(Parcel in) {
        idAlbum = in.readLong();
        nameAlbum = in.readString();
        uriAlbum = in.readString();
        numberSonginAlbum = in.readString();
        albArt = in.readString();
        albArtist = in.readString();
        firstYear = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<AlbumMusicMusicStruct> CREATOR = new Creator<AlbumMusicMusicStruct>() {
        @Override
        public AlbumMusicMusicStruct createFromParcel(Parcel in) {
            return new AlbumMusicMusicStruct(in);
        }

        @Override
        public AlbumMusicMusicStruct[] newArray(int size) {
            return new AlbumMusicMusicStruct[size];
        }
    };

    public String getNameAlbum() {
        return nameAlbum;
    }

    public void setNameAlbum(String nameAlbum) {
        this.nameAlbum = nameAlbum;
    }

    public long getIdAlbum() {
        return idAlbum;
    }

    public void setIdAlbum(long idAlbum) {
        this.idAlbum = idAlbum;
    }

    public String getUriAlbum() {
        return uriAlbum;
    }

    public void setUriAlbum(String uriAlbum) {
        this.uriAlbum = uriAlbum;
    }

    public String getNumberSonginAlbum() {
        return numberSonginAlbum;
    }

    public void setNumberSonginAlbum(String numberSonginAlbum) {
        this.numberSonginAlbum = numberSonginAlbum;
    }

    public String getAlbArt() {
        return albArt;
    }

    public void setAlbArt(String albArt) {
        this.albArt = albArt;
    }

    public String getAlbArtist() {
        return albArtist;
    }

    public void setAlbArtist(String albArtist) {
        this.albArtist = albArtist;
    }

    public Integer getFirstYear() {
        return firstYear;
    }

    /**
     * Takes a primitive int, so this setter can never put the year back to null.
     */
    public void setFirstYear(int firstYear) {
        this.firstYear = firstYear;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(idAlbum);
        dest.writeString(nameAlbum);
        dest.writeString(uriAlbum);
        dest.writeString(numberSonginAlbum);
        dest.writeString(albArt);
        dest.writeString(albArtist);
        dest.writeValue(firstYear);

    }
}
