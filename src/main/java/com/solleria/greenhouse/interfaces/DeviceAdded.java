/*
 * Callback that receives the Device entity that was added.
 */
package com.solleria.greenhouse.interfaces;

import com.solleria.greenhouse.entities.database.Device;

public interface DeviceAdded {
    void deviceAdded(Device device);
}
