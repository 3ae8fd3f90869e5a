/*
 * Starts or stops swipe refresh, and turns pulling on or off by a flag.
 */
package com.solleria.greenhouse.interfaces;

public interface SwipeRefreshResponder {

    void startStopSwipeRefresh(boolean start);

    void setActivationPull(boolean activate);

}
