/*
 * Mesh callbacks: how many devices appeared, whether a Device was associated along with a progress
 * value, and a Device that was removed manually.
 */
package com.solleria.greenhouse.interfaces;

import com.solleria.greenhouse.entities.database.Device;

public interface ResponseFromMesh {

    void numberOfDeviceAppeared(int numberOfDevice);
    void deviceAssociated(boolean deviceAssociated, int progressValue, Device device);
    void deviceRemovedManually(Device device);

}
