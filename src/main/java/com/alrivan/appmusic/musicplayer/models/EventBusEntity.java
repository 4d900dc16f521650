/*
 * Pairs a command string with either a SongsMusicStruct or a song id, and the three constants give
 * fixed command values. Each constructor sets only one payload, so the other stays null or 0
 * unless a setter fills it.
 */
package com.alrivan.appmusic.musicplayer.models;

public class EventBusEntity {

    public static final  String ON_MUSIC_TAG_CHANGED                = "com.tubemusic.musicplayer.mp3player.freemusic.on_music_tag_changed";
    public static final  String ON_OPEN_EDIT_TAG                    = "com.tubemusic.musicplayer.mp3player.freemusic.on_open_edit_tag";
    public static final  String ON_DELETE_SONG_FROM_DEVICE          = "com.tubemusic.musicplayer.mp3player.freemusic.on_delete_song_from_device";


    private String command;
    private SongsMusicStruct mSongEntity;
    private long songId;


    public EventBusEntity(String command, SongsMusicStruct mSongsMusicStruct) {
        this.command = command;
        this.mSongEntity = mSongsMusicStruct;
    }

    public EventBusEntity(String command, long songId) {
        this.command = command;
        this.songId = songId;
    }

    /**
     * Static getter returning the same string as ON_DELETE_SONG_FROM_DEVICE.
     */
    public static  String getOnDeleteSongFromDevice() {
        return ON_DELETE_SONG_FROM_DEVICE;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public SongsMusicStruct getSongEntity() {
        return mSongEntity;
    }

    /**
     * Reads the same field as getSongEntity, so the two getters are interchangeable.
     */
    public SongsMusicStruct getmSongEntity() {
        return mSongEntity;
    }

    public void setmSongEntity(SongsMusicStruct mSongEntity) {
        this.mSongEntity = mSongEntity;
    }
}
