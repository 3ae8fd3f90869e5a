/*
 * Callback with a removal flag, an integer progress value and the affected Device.
 */
package com.solleria.greenhouse.interfaces;

import com.solleria.greenhouse.entities.database.Device;

public interface DeviceRemoved {

    void deviceRemoved(boolean deviceRemoved, int progressValue, Device device);
}
