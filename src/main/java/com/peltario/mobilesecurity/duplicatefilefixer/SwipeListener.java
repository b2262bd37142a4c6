/*
 * Stores where a touch goes down and, on release, reports a swipe to a SwipeListenerInterface when
 * the finger moved more than MIN_DISTANCE along the dominant axis; horizontal wins a tie.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import android.view.MotionEvent;
import android.view.View;

/** Tells a swipe of at least MIN_DISTANCE px in one of four directions. */
public class SwipeListener implements View.OnTouchListener {
    /**
     * Exclusive limit in px: a move of exactly 100 is not a swipe.
     */
    static final int MIN_DISTANCE = 100;
    private final SwipeListenerInterface mListener;
    private float downX, downY;

    public SwipeListener(SwipeListenerInterface listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down is what makes the view deliver the later UP event here.
                return true;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // dx=150 with dy=-80 reports a left-to-right swipe; dx=-150 reports right-to-left.
                if (Math.abs(deltaX) >= Math.abs(deltaY) && Math.abs(deltaX) > MIN_DISTANCE) {
                    if (deltaX > 0) mListener.onLeftToRightSwipe(v);
                    else mListener.onRightToLeftSwipe(v);
                    return true;
                }
                // Succeeds only when the vertical move is the larger one, e.g. dx=20 with dy=-130
                // reports bottom-to-top; a short horizontal move fails here too, since its |dy| is
                // even smaller.
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    if (deltaY > 0) mListener.onTopToBottomSwipe(v);
                    else mListener.onBottomToTopSwipe(v);
                    return true;
                }
                // A move within the limit on both axes leaves the touch unconsumed.
                return false;
            default:
                return false;
        }
    }
}
