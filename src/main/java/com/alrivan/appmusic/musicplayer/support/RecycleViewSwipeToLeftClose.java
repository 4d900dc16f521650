/*
 * A RecyclerView that reports a leftward horizontal swipe to a CloseListener. dispatchTouchEvent
 * records where the touch went down. On each move and on lift it checks whether the finger is more
 * than 60 px to the left while staying within 70 px vertically. A vertical drift over 70 px during
 * a move disables the swipe for the rest of that gesture, and the flag resets when the gesture
 * ends.
 */
package com.alrivan.appmusic.musicplayer.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewSwipeToLeftClose extends RecyclerView {

    private CloseListener closeListener;
    /**
     * Cleared once close fires or the gesture drifts vertically, and set back to true at the end
     * of each gesture.
     */
    private boolean allowSwipe = true;
    private float lastX, lastY, downX ,downY;
    private int touchState = MotionEvent.ACTION_CANCEL;

    public RecycleViewSwipeToLeftClose(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        super.addOnScrollListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchState = MotionEvent.ACTION_DOWN;
                downX = e.getX();
                downY = e.getY();
                lastX = downX;
                lastY = downY;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchState = MotionEvent.ACTION_MOVE;
                lastX = e.getX();
                lastY = e.getY();
                // Example: down at x=300, then a move to x=230 with y off by 20. That gives 70 >
                // 60 and 20 < 70, so close fires.
                if (Math.abs(lastY - downY) < 70 && downX - lastX > 60) {
                    if (allowSwipe) {
                        allowSwipe = false;
                        if (closeListener != null) {
                            closeListener.onSwipedToClose();
                            // The gesture reports close once. The list takes it as cancelled, so
                            // no row is tapped when the finger lifts.
                            MotionEvent cancel = MotionEvent.obtain(e);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            // Returning false ends this move without passing the original event to
                            // the list.
                            return false;
                        }
                    }

                }
                // After this, a later leftward drift in the same gesture can no longer fire close.
                if (Math.abs(lastY - downY) > 70) {
                    allowSwipe = false;
                }

                break;

            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = MotionEvent.ACTION_UP;
                // A swipe that meets the thresholds only at the final position fires here. If a
                // move already fired it, allowSwipe is false and it does not fire twice.
                if (Math.abs(lastY - downY) < 70 && downX - lastX > 60) {
                    if (allowSwipe) {
                        allowSwipe = true;
                        if (closeListener != null) {
                            closeListener.onSwipedToClose();
                            // The lift is not passed to the list when close fires here.
                            return false;
                        }
                    }

                }
                // Every gesture end, whatever its result, resets the flag for the next gesture.
                allowSwipe = true;
        }
        return super.dispatchTouchEvent(e);
    }

    public void setmListenerClose(CloseListener mListenerClose) {
        this.closeListener = mListenerClose;
    }

    public interface CloseListener{
        void onSwipedToClose();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }
}
