package com.alrivan.appmusic.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A playlist row: its MediaStore id and name, plus the songs a list screen attached to it. Only the
 * id and the name travel in a Parcel; the songs are loaded again by whoever opens the playlist.
 */
public class Playlist implements Parcelable {
    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in.readLong(), in.readString());
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
    private long id;
    private String name;
    private ArrayList<SongsMusicStruct> mMusicStructArrayList;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SongsMusicStruct> getmMusicStructArrayList() {
        return mMusicStructArrayList;
    }

    public void setmMusicStructArrayList(ArrayList<SongsMusicStruct> mMusicStructArrayList) {
        this.mMusicStructArrayList = mMusicStructArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }
}
