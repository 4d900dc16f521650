/*
 * Plain holder for a genre's id, name, song count and uri string, accessed only through getters
 * and setters; it is not Parcelable, and each field stays null or 0 until its setter runs.
 */
package com.alrivan.appmusic.musicplayer.models;

public class GenresMusicStruct {

    private long idGrenres;
    private String nameGenres;
    private int numberSongInGenres;
    private String uriRenres;

    public long getIdGrenres() {
        return idGrenres;
    }

    public String getNameGenres() {
        return nameGenres;
    }

    public int getNumberSongInGenres() {
        return numberSongInGenres;
    }

    public String getUriRenres() {
        return uriRenres;
    }

    public void setIdGrenres(long idGrenres) {
        this.idGrenres = idGrenres;
    }

    public void setNameGenres(String nameGenres) {
        this.nameGenres = nameGenres;
    }

    public void setNumberSongInGenres(int numberSongInGenres) {
        this.numberSongInGenres = numberSongInGenres;
    }

    public void setUriRenres(String uriRenres) {
        this.uriRenres = uriRenres;
    }
}
