/*
 * Plain holder for equalizer settings. Each value is set through its own setter, but only the
 * preset name and the band level array can be read back; the preset position, strengths and
 * enabled flag are stored with no getter.
 */
package com.alrivan.appmusic.musicplayer.models;

/**
 * The effect settings MusicService last applied: preset name and position, band levels, bass
 * strength, virtualizer strength and the on/off state.
 */
public class EqualizerModel {
    private String nameEqualizerModel;
    private int presetPos;
    /**
     * Stored and returned as the same array reference, so a caller's later changes to the array
     * show through this model.
     */
    private int[] seekbarpos;
    private short bassStrength;
    private short virtualizerStrength;
    private boolean equalizerEnabled;

    public String getNameEqualizerModel() {
        return nameEqualizerModel;
    }

    public void setNameEqualizerModel(String nameEqualizerModel) {
        this.nameEqualizerModel = nameEqualizerModel;
    }

    public void setPresetPos(int presetPos) {
        this.presetPos = presetPos;
    }

    public int[] getSeekbarpos() {
        return seekbarpos;
    }

    public void setSeekbarpos(int[] seekbarpos) {
        this.seekbarpos = seekbarpos;
    }

    public void setBassStrength(short bassStrength) {
        this.bassStrength = bassStrength;
    }

    public void setVirtualizerStrength(short virtualizerStrength) {
        this.virtualizerStrength = virtualizerStrength;
    }

    public void setEqualizerEnabled(boolean equalizerEnabled) {
        this.equalizerEnabled = equalizerEnabled;
    }
}
