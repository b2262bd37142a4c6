/*
 * Turns raw touches on a RecyclerView into item clicks and long clicks. Every intercepted event
 * goes through a GestureDetector, and the touch point is mapped to the child view under it.
 */
package com.peltario.mobilesecurity.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.view.KBInternalFragment;

/*
 * Touch listener that forwards item taps and long presses of a recycler view to a click listener
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;

    private KBInternalFragment.ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final KBInternalFragment.ClickListener clickListener) {
        this.clickListener = clickListener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap when the finger lifts, and that
                // is what triggers onClick in the intercept method.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    // Long presses are delivered from the detector's own callback, not from the
                    // intercept method.
                    clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildPosition(child));
        }
        // Returning false never claims the gesture, so scrolling and the children's own touch
        // handling go on as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
