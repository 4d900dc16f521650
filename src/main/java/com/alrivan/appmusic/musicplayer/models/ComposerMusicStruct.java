/*
 * Plain holder for a composer's name and song count; it implements neither Parcelable nor
 * Serializable, so it cannot go into an Intent extra directly.
 */
package com.alrivan.appmusic.musicplayer.models;

public class ComposerMusicStruct {

    private String nameComposer;
    private int numberSongOfComposer;


    public String getNameComposer() {
        return nameComposer;
    }

    public void setNameComposer(String nameComposer) {
        this.nameComposer = nameComposer;
    }

    public int getNumberSongOfComposer() {
        return numberSongOfComposer;
    }

    public void setNumberSongOfComposer(int numberSongOfComposer) {
        this.numberSongOfComposer = numberSongOfComposer;
    }

}
