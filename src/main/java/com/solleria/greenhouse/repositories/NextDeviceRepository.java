/*
 * Keeps a single NextDevice row with id 1. insertNextDevice seeds it, getNextDevice reads it, and
 * updateNextDeviceId saves changes back.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.NextDevice;

public class NextDeviceRepository
{
    public void insertNextDevice()
    {
        NextDevice nextDeviceHolderBefore = NextDevice.findById(NextDevice.class, 1);
        CustomLog.print("sugar 1st before "+nextDeviceHolderBefore);
        // Only a missing row is seeded, so repeated calls keep the stored counter.
        if (nextDeviceHolderBefore == null)
        {
            NextDevice nextDeviceHolderObj = new NextDevice();
            nextDeviceHolderObj.setNextDeviceId(32769);
            nextDeviceHolderObj.save();
        }
    }

    public NextDevice getNextDevice()
    {
        // Null until insertNextDevice has run.
        NextDevice nextDeviceHolderObj = NextDevice.findById(NextDevice.class, 1);
        return nextDeviceHolderObj;
    }

    public void updateNextDeviceId(NextDevice nextDeviceIdObj)
    {
        nextDeviceIdObj.save();
    }

    public void deleteAllNextDeviceId()
    {
        NextDevice.deleteAll(NextDevice.class);
    }
}
