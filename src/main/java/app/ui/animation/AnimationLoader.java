package app.ui.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationLoader {

    /**
     * Inflates an anim resource; callers cast the result to AnimationSet, so those resources have
     * a set root.
     */
    public static Animation loadAnimation(Context context, int animRes) {
        return AnimationUtils.loadAnimation(context, animRes);
    }
}
