/*
 * Holds one equalizer preset entry: an icon resource id, a name, an int array of values and two
 * flags, active and select, both false unless set. The array is stored and returned as the same
 * reference, so a caller that changes its elements changes what this object holds.
 */
package com.alrivan.appmusic.musicplayer.models;

public class EqualizerSelect {
    private int[] value;
    private int img_icon;
    private String name;
    private boolean active = false;
    private boolean select = false;

    public int getImg_icon() {
        return img_icon;
    }

    public String getName() {
        return name;
    }

    public int[] getValue() {
        return value;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSelect() {
        return select;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setImg_icon(int img_icon) {
        this.img_icon = img_icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setValue(int[] value) {
        this.value = value;
    }

    public EqualizerSelect() {
    }

    public EqualizerSelect(int img_icon, String name, boolean active, boolean select, int[] value) {
        this.img_icon = img_icon;
        this.name = name;
        this.active = active;
        this.select = select;
        this.value = value;
    }

}
