/*
 * Holds an integer progress from 0 to MAX and draws it. onSizeChanged works out the centre, radius
 * and track rectangle from the view size. onDraw turns the progress into an arc sweep and an
 * indicator angle. Touches go the other way, turning the finger's angle into a progress value in
 * turnTo. The listener hears start, change and stop for touch gestures only; setProgress changes
 * the value without notifying it.
 */
package com.alrivan.appmusic.musicplayer.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.music.player.core.listener.CrollerChangeListener;

/**
 * Rotary knob: a 270 degree track open at the bottom, filled up to the progress, around a disc
 * whose indicator points at the progress. Turning a finger around the centre sets the progress;
 * the android:text attribute is drawn as a label under the knob.
 */
public class CrollerView extends View {
    /**
     * The equalizer's strength scale: the service multiplies it by 25 to reach the effects' 0..1000.
     */
    private static final int MAX = 40;
    /** Degrees clockwise from 3 o'clock, so the track runs from bottom left to bottom right. */
    private static final float START_ANGLE = 135f;
    /**
     * The 90 degrees left over are centred on 90 degrees, which points straight down because
     * canvas y grows downward; the track ends at 135 + 270 = 405, that is 45 degrees, bottom
     * right.
     */
    private static final float SWEEP_ANGLE = 270f;

    /**
     * One Paint serves the track, disc, indicator and label, so each drawing step in onDraw sets
     * style and colour before it draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final String label;
    private float centerX;
    private float centerY;
    private float radius;
    private float labelSize;
    /**
     * Always within 0..MAX: turnTo rounds into that range and setProgress clamps to it.
     */
    private int progress;
    private boolean canChange = true;
    private int backCircleColor = Color.LTGRAY;
    private int progressPrimaryColor = Color.BLUE;
    private int progressSecondaryColor = Color.WHITE;
    private int indicatorColor = Color.BLUE;
    private int labelColor = Color.WHITE;
    private CrollerChangeListener listener;

    public CrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label = a.getString(0);
        a.recycle();
        // 12sp in pixels via scaledDensity, so it follows the user's font scale; onSizeChanged
        // also uses it to reserve room for the label.
        labelSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(labelSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps 1.5 label heights at the bottom for the label when there is one; for example h 200
        // with labelSize 36 leaves a knob height of 146.
        float knobHeight = h - (label != null ? labelSize * 1.5f : 0);
        centerX = w / 2f;
        centerY = knobHeight / 2f;
        // Leaves room for the track's stroke (radius / 8, half of it outside the radius).
        radius = Math.min(w, knobHeight) / 2f * 0.9f;
        // For example w 200 and knob height 146 give centre (100, 73) and radius 65.7, so the
        // rectangle spans x 34.3..165.7.
        trackRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // radius stays 0 until onSizeChanged has run with a non-zero size, so nothing is drawn
        // before layout.
        if (radius <= 0) {
            return;
        }
        // For example progress 20 of 40 gives a sweep of 135, and the indicator sits at 135 + 135
        // = 270 degrees, straight up.
        float sweep = SWEEP_ANGLE * progress / MAX;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8);
        paint.setColor(progressSecondaryColor);
        // The full track goes down first in the secondary colour, so the progress arc drawn next
        // covers it.
        canvas.drawArc(trackRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(progressPrimaryColor);
        canvas.drawArc(trackRect, START_ANGLE, sweep, false, paint);

        // At 0.7 of the radius the disc stays clear of the track stroke, whose inner edge is at
        // radius minus radius / 16.
        float disc = radius * 0.7f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backCircleColor);
        canvas.drawCircle(centerX, centerY, disc, paint);

        double angle = Math.toRadians(START_ANGLE + sweep);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(indicatorColor);
        // Runs from 40% to 85% of the disc radius along the progress angle, with the radius / 8
        // stroke and the round caps set in the constructor.
        canvas.drawLine(centerX + cos * disc * 0.4f, centerY + sin * disc * 0.4f,
                centerX + cos * disc * 0.85f, centerY + sin * disc * 0.85f, paint);

        if (label != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(labelColor);
            // The baseline sits 0.3 label sizes above the bottom, inside the 1.5 label sizes kept
            // free in onSizeChanged.
            canvas.drawText(label, centerX, getHeight() - labelSize * 0.3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture, so no later events of it reach this view.
        if (!canChange) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag while the knob is turned.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                turnTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming here.
        return true;
    }

    /**
     * Sets the progress from the angle of the touch around the centre. A touch in the gap at the
     * bottom goes to the nearer end of the track.
     */
    private void turnTo(float x, float y) {
        // atan2 in canvas coordinates gives -180..180 degrees clockwise from 3 o'clock.
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        // Measures from the track start; adding 720 keeps the value positive before the modulo.
        // For example straight up is -90, giving (-90 - 135 + 720) % 360 = 135, which becomes
        // progress round(135 / 270 * 40) = 20.
        float fromStart = (angle - START_ANGLE + 720f) % 360f;
        if (fromStart > SWEEP_ANGLE) {
            // The gap spans fromStart 270..360 and splits at 315. For example angle 80 gives
            // fromStart 305, which is 35 past 270 and under 45, so it snaps to the end (progress
            // 40); angle 100 gives 325, which snaps to 0.
            fromStart = fromStart - SWEEP_ANGLE < (360f - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0f;
        }
        int newProgress = Math.round(fromStart / SWEEP_ANGLE * MAX);
        // Only a changed step redraws and notifies, so small moves inside one step cause no
        // callbacks.
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress);
            }
        }
    }

    /**
     * While false the knob ignores touches.
     */
    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }

    public void setProgress(int progress) {
        // Clamps out-of-range values, for example 50 becomes 40 and -3 becomes 0; the listener is
        // not called.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setOnCrollerChangeListener(CrollerChangeListener listener) {
        this.listener = listener;
    }

    public void setBackCircleColor(int color) {
        backCircleColor = color;
        invalidate();
    }

    public void setProgressPrimaryColor(int color) {
        progressPrimaryColor = color;
        invalidate();
    }

    public void setProgressSecondaryColor(int color) {
        progressSecondaryColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setLabelColor(int color) {
        labelColor = color;
        invalidate();
    }
}
