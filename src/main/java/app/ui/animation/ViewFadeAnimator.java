/*
 * Fades a view out to transparent and then removes it from layout, or makes it visible and fades
 * it in from transparent, over a duration the caller gives. Each call builds its own AnimatorGroup
 * holding one alpha animator, sets the duration on the group and starts it at once. The group's
 * listener supplies the visibility change.
 */
package app.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import app.ui.anim.AnimationProperties;
import app.ui.anim.AnimatorGroup;

public class ViewFadeAnimator {

    /**
     * Visibility becomes GONE only in onAnimationEnd, so the view keeps its space while it fades;
     * alpha is left at 0.
     */
    public static void fadeOut(View view, long duration) {
        AnimatorGroup animatorGroup = new AnimatorGroup();

        ObjectAnimator fadeAlphaAnimator = ObjectAnimator.ofFloat(view, AnimationProperties.alphaProperty,
                1.0f, 0.0f);
        animatorGroup.addAnimator(fadeAlphaAnimator);

        animatorGroup.setDuration(duration);
        animatorGroup.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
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

    public static void fadeIn(View view, long duration) {
        AnimatorGroup animatorGroup = new AnimatorGroup();

        ObjectAnimator fadeAlphaAnimator = ObjectAnimator.ofFloat(view, AnimationProperties.alphaProperty,
                0.0f, 1.0f);
        animatorGroup.addAnimator(fadeAlphaAnimator);

        animatorGroup.setDuration(duration);
        animatorGroup.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set at the start, so a view left GONE by fadeOut reappears as its
                // alpha rises from 0.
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
}
