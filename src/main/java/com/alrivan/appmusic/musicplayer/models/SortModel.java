package com.alrivan.appmusic.musicplayer.models;

/**
 * A list row's section letters, read by the adapters' SectionIndexer methods.
 */
public class SortModel {
    private String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }
}
