/*
 * Inflates its card layout into itself and keeps references to the four child views. Callers set
 * the two texts through setters and get the image views and the small text view through getters
 * for anything beyond text.
 */
package com.alrivan.appmusic.musicplayer.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.musicplayer.mp3music.s10music.R;

/**
 * Card of a "recently added" header: cover image, play icon, a title and a subtitle.
 */
public class RecentViewCustomType1 extends RelativeLayout {

    private ImageView iconImg;
    private ImageView iconPlay;
    private TextView bigTextView;
    private TextView smallTextView;

    public RecentViewCustomType1(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated views as children of this layout. That has to happen
        // before the findViewById lookups below, which would otherwise return null.
        LayoutInflater.from(context).inflate(R.layout.view_recent_custom_type1, this, true);
        iconImg = findViewById(R.id.img_recent_view__icon);
        iconPlay = findViewById(R.id.img_recent_view__play);
        bigTextView = findViewById(R.id.tv_recent_view__big);
        smallTextView = findViewById(R.id.tv_recent_view__small);
    }

    public void setBigTextView(String text) {
        bigTextView.setText(text);
    }

    public void setSmallTextView(String text) {
        smallTextView.setText(text);
    }

    public TextView getSmallTextView() {
        return smallTextView;
    }

    public ImageView getIconImg() {
        return iconImg;
    }

    public ImageView getIconPlay() {
        return iconPlay;
    }
}
