/*
 * Slides a view vertically while fading it, in or out, by adding a translation-Y animator and an
 * alpha animator to one AnimatorGroup that has a single duration. slideInAndFade moves the view
 * from an offset of height pixels back to its layout position while alpha rises from 0 to 1, and
 * makes it visible at start. slideOutAndFade runs the reverse and leaves what happens at the end
 * to the caller's listener.
 */
package app.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.ui.anim.AnimationProperties;
import app.ui.anim.AnimatorGroup;

public class ViewSlideAnimator {

    /**
     * height is the starting Y offset: 200 starts the view 200 px below its layout position and
     * brings it to 0. Ease-in-out is set on the movement only; the alpha animator gets no
     * interpolator here.
     */
    public static void slideInAndFade(View view, int height, int duration) {
        AnimatorGroup animatorGroup = new AnimatorGroup();

        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view,
                AnimationProperties.translationYProperty, height, 0);
        translationYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorGroup.addAnimator(translationYAnimator);

        ObjectAnimator fadeAlphaAnimator = ObjectAnimator.ofFloat(view, AnimationProperties.alphaProperty,
                0.0f, 1.0f);
        animatorGroup.addAnimator(fadeAlphaAnimator);

        animatorGroup.setDuration(duration);
        animatorGroup.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorGroup.start();
    }

    /**
     * Ends with the view still VISIBLE at translation height and alpha 0; hiding or resetting it
     * is up to listener, which gets the group's callbacks.
     */
    public static void slideOutAndFade(View view, int height, int duration,
                                       Animator.AnimatorListener listener) {
        AnimatorGroup animatorGroup = new AnimatorGroup();

        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view,
                AnimationProperties.translationYProperty, 0, height);
        translationYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorGroup.addAnimator(translationYAnimator);

        ObjectAnimator fadeAlphaAnimator = ObjectAnimator.ofFloat(view, AnimationProperties.alphaProperty,
                1.0f, 0.0f);
        animatorGroup.addAnimator(fadeAlphaAnimator);

        animatorGroup.setDuration(duration);
        animatorGroup.addListener(listener);
        animatorGroup.start();
    }
}
