/*
 * Four swipe handlers, one for each direction, each returning a boolean.
 */
package com.solleria.greenhouse.interfaces;

public interface SwipeGestureListener {

    boolean onSwipeRight();
    boolean onSwipeLeft();
    boolean onSwipeTop();
    boolean onSwipeBottom();
}
