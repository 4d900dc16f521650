/*
 * Carries an event string, optionally with a Playlist; the one-argument constructor leaves the
 * playlist null, so code reading it must allow for null.
 */
package com.alrivan.appmusic.musicplayer.models;

public class EvenChangeTab {

    public Playlist getPlayListStruct() {
        return playListStruct;
    }

    public void setPlayListStruct(Playlist playListStruct) {
        this.playListStruct = playListStruct;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    private Playlist playListStruct;

    private String event;

    public EvenChangeTab(Playlist playListStruct, String event) {
        this.playListStruct = playListStruct;
        this.event = event;
    }

    public EvenChangeTab(String event) {

        this.event = event;
    }
}
