package com.alrivan.appmusic.musicplayer.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Line chart whose points act as vertical seek bars: the first line's point nearest the touch
 * (by x) is set to the touched level, then dragged up and down, all reported through
 * BandEditListener. The listener moves the points itself. The view size used to map touches is
 * given by the host once the chart is laid out.
 */
public class LineChartView extends lecho.lib.hellocharts.view.LineChartView {

    /**
     * Band edits on the chart, in the order a touch reports them: onBandEditStarted, onBandSet,
     * onBandDragged (repeated), onBandEditEnded.
     */
    public interface BandEditListener {
        /** A drag step: the finger moved dragDistance pixels up (negative: down). */
        void onBandDragged(int lineIndex, int pointIndex, PointValue value, float dragDistance);

        /** The drag on pointIndex ended. */
        void onBandEditEnded(int pointIndex);

        /** The touch set pointIndex to newValue, the chart level under the finger. */
        void onBandSet(int lineIndex, int pointIndex, PointValue value, float newValue);

        /** An edit of pointIndex begins. */
        void onBandEditStarted(int pointIndex);
    }

    private BandEditListener listener;
    private boolean enabledQualizer = true;
    private int widthView;
    private float heightView;
    private int touchedPoint;
    private float lastY;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListenerSeekbar(BandEditListener listener) {
        this.listener = listener;
    }

    /**
     * While false, touches go to the plain chart and the points can't be edited.
     */
    public void setEnabledQualizer(boolean enabled) {
        this.enabledQualizer = enabled;
    }

    public void setWithView(int width) {
        this.widthView = width;
    }

    public void setHeghtView(float height) {
        this.heightView = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || !enabledQualizer || widthView <= 0 || heightView <= 0) {
            return super.onTouchEvent(event);
        }
        List<PointValue> values = getLineChartData().getLines().get(0).getValues();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedPoint = Math.max(0, Math.min(values.size() - 1,
                        Math.round(event.getX() * (values.size() - 1) / widthView)));
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                listener.onBandEditStarted(touchedPoint);
                Viewport viewport = getCurrentViewport();
                listener.onBandSet(0, touchedPoint, values.get(touchedPoint),
                        viewport.top - event.getY() * viewport.height() / heightView);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onBandDragged(0, touchedPoint, values.get(touchedPoint), lastY - event.getY());
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onBandEditEnded(touchedPoint);
                break;
        }
        return true;
    }
}
