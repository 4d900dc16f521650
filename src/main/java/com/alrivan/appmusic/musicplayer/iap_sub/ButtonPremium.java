/*
 * A text view that starts an endlessly repeating animation from the anim_trans_x resource as soon
 * as it is built, so the effect runs without any call from the screen that holds it.
 */
package com.alrivan.appmusic.musicplayer.iap_sub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.musicplayer.mp3music.s10music.R;

public class ButtonPremium extends AppCompatTextView {
    private Context context;

    /**
     * Only this (Context, AttributeSet) constructor exists, the one a layout inflater calls.
     */
    public ButtonPremium(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        runTransAnimation();
    }

    private void runTransAnimation() {
        Animation trans_anim = AnimationUtils.loadAnimation(context, R.anim.anim_trans_x);
        trans_anim.setRepeatCount(Animation.INFINITE);
        startAnimation(trans_anim);
    }
}
