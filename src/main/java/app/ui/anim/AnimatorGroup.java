/*
 * Collects object animators and runs them together in one AnimatorSet, which applies the set
 * duration and listeners to the whole group. The list is handed to playTogether only inside start,
 * so animators added after a start run only when start is called again.
 */
package app.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import java.util.ArrayList;

public class AnimatorGroup {
    private AnimatorSet animatorSet = new AnimatorSet();
    private ArrayList<Animator> animators = new ArrayList<>();

    public AnimatorGroup() {
        this.animatorSet = new AnimatorSet();
        this.animators = new ArrayList<>();
    }

    public void addAnimator(ObjectAnimator animator) {
        this.animators.add(animator);
    }

    public void addListener(Animator.AnimatorListener listener) {
        this.animatorSet.addListener(listener);
    }

    public void setDuration(long duration) {
        this.animatorSet.setDuration(duration);
    }

    public void start() {
        this.animatorSet.playTogether(this.animators);
        this.animatorSet.start();
    }
}
