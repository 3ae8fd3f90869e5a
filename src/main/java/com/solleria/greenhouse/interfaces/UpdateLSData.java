/*
 * Updates indoor, outdoor and battery data, each given as an int progress percent.
 */
package com.solleria.greenhouse.interfaces;

public interface UpdateLSData {

    void updateIndoorData(int progressPercent);

    void updateOutdoorData(int progressPercent);

    void updateBatteryData(int progressPercent);
}
