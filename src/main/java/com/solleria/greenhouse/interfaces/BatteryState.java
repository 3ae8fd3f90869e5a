/*
 * Single method that receives a battery state as a string.
 */
package com.solleria.greenhouse.interfaces;

public interface BatteryState {

    void setBatteryState (String batteryState);

}
