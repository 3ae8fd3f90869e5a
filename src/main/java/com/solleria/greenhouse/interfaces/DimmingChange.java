/*
 * Two notifications without data: dimming state changed, and on/off state changed.
 */
package com.solleria.greenhouse.interfaces;

public interface DimmingChange {

    void dimmingStateChange();
    void onOffStateChange();

}
