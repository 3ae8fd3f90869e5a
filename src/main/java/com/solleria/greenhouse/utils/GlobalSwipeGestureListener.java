/*
 * Classifies a fling by its dominant axis and its distance and speed, then calls one of four swipe
 * hooks. The hook's boolean result becomes the fling's result. Every hook returns false by
 * default.
 */
package com.solleria.greenhouse.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solleria.greenhouse.interfaces.SwipeGestureListener;

/**
 * Turns a fling into one of four swipes; subclasses override the swipes they handle, the others
 * are not consumed.
 */
public class GlobalSwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements SwipeGestureListener {
    /**
     * Distance is in pixels; the velocity threshold is in pixels per second, the unit
     * GestureDetector reports.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    public GlobalSwipeGestureListener() {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event keeps GestureDetector delivering the rest of the gesture;
        // returning false would mean onFling is never reported.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The start event can be null if the detector never saw the down, so no direction can be
        // computed.
        if (e1 == null || e2 == null) {
            return false;
        }
        float diffX = e2.getX() - e1.getX();
        float diffY = e2.getY() - e1.getY();
        // The larger displacement wins, and a tie goes to the vertical branch. For example, diffX
        // = 150 and diffY = -40 is horizontal, and it becomes a right swipe if |velocityX| > 100.
        if (Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                return diffX > 0 ? onSwipeRight() : onSwipeLeft();
            }
        } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
            return diffY > 0 ? onSwipeBottom() : onSwipeTop();
        }
        return false;
    }

    @Override
    public boolean onSwipeRight() {
        // Returning false leaves the fling unconsumed for other handlers.
        return false;
    }

    @Override
    public boolean onSwipeLeft() {
        return false;
    }

    @Override
    public boolean onSwipeTop() {
        return false;
    }

    @Override
    public boolean onSwipeBottom() {
        return false;
    }
}
