/*
 * One bar's position, moved toward a target by a fixed speed per step and clamped there, where the
 * bar is marked arrived. setTarget clears arrived so step moves the bar again. snapTo jumps to a
 * position and marks the bar arrived.
 */
package com.alrivan.appmusic.musicplayer.support.vumeter;

public class VuMeterBar {
    // Parameters
    private int speed;

    // Bar's status
    private float target;
    private float position;
    private boolean arrived;

    public VuMeterBar(int speed0, float position0) {
        speed = speed0;
        position = position0;

        arrived = false;
    }

    // Getters
    public float getPosition() {
        return position;
    }

    public boolean isArrived() {
        return arrived;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }


    public void snapTo(float pos) {
        position = pos;

        // Snapped into place, so it is arrived
        arrived = true;
    }

    public void setTarget(float val) {
        target = val;

        // Not arrived yet
        arrived = false;
    }

    public void step() {
        // Already arrived - nothing to do
        if (arrived)
            return;

        // Example: position 0, target 25 and speed 10 give 10, then 20, then 30, which is clamped
        // to 25 and marked arrived.
        if (target > position) {
            position += speed;

            if (position >= target) {
                position = target;
                arrived = true;
            }
        } else {
            position -= speed;

            if (position <= target) {
                position = target;
                arrived = true;
            }
        }
    }
}
