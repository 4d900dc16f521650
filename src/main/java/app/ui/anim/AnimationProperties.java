/*
 * Holds the property names passed to ObjectAnimator for vertical translation and opacity.
 */
package app.ui.anim;

public class AnimationProperties {
    public static String translationYProperty = "translationY";
    public static String alphaProperty = "alpha";
}
