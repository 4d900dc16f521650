/*
 * Holds one folder's name, song count, path, uri string and added date, and implements Parcelable
 * so it can be passed between Android components. writeToParcel writes the five fields in a fixed
 * order, and the protected Parcel constructor reads them back in that same order. CREATOR lets the
 * framework call that constructor for single instances and arrays.
 */
package com.alrivan.appmusic.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderMusicStruct implements Parcelable {
    private String nameFolder;
    private int numberSongOfFolder;
    private String path;
    private String uri;
    /**
     * Boxed so it may be null; setDate_added takes a Long, so, unlike in the artist model, the
     * date can be set back to null.
     */
    private Long date_added;

    public FolderMusicStruct() {
    }

    protected FolderMusicStruct(Parcel in) {
        nameFolder = in.readString();
        numberSongOfFolder = in.readInt();
        path = in.readString();
        uri = in.readString();
        date_added = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<FolderMusicStruct> CREATOR = new Creator<FolderMusicStruct>() {
        @Override
        public FolderMusicStruct createFromParcel(Parcel in) {
            return new FolderMusicStruct(in);
        }

        @Override
        public FolderMusicStruct[] newArray(int size) {
            return new FolderMusicStruct[size];
        }
    };

    public String getNameFolder() {
        return nameFolder;
    }

    public void setNameFolder(String nameFolder) {
        this.nameFolder = nameFolder;
    }

    public int getNumberSongOfFolder() {
        return numberSongOfFolder;
    }

    public void setNumberSongOfFolder(int numberSongOfFolder) {
        this.numberSongOfFolder = numberSongOfFolder;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Long getDate_added() {
        return date_added;
    }

    public void setDate_added(Long date_added) {
        this.date_added = date_added;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings are allowed, since writeString and readString carry null through unchanged, and
     * writeValue does the same for a null date.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameFolder);
        dest.writeInt(numberSongOfFolder);
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeValue(date_added);
    }
}
