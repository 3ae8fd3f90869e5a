/*
 * Stores and looks up DevicesInLC rows, each of which links a parent device table id, a device
 * table id and a channel table id, along with an integer sync flag.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.entities.database.DevicesInLC;

import java.util.List;

public class DevicesInLCRepository {

    /**
     * Saves a new row every time it is called; it does not check whether the same triple already
     * exists.
     */
    public DevicesInLC insertDeviceInLC(long parentDeviceTableId,long deviceTableId, long channelTableId, int isSynced) {
        DevicesInLC devicesInLC = new DevicesInLC();
        devicesInLC.setParentDeviceTableId(parentDeviceTableId);
        devicesInLC.setDeviceTableId(deviceTableId);
        devicesInLC.setChannelTableId(channelTableId);
        devicesInLC.setIsSynced(isSynced);
        devicesInLC.save();
        return devicesInLC;
    }

    public DevicesInLC getDevicesInLCById(long parentDeviceTableId, long deviceTableId, long channelTableId) {
        // All three ids must match. Returns the first such row, or null.
        List<DevicesInLC> devicesInLCs = DevicesInLC.find(DevicesInLC.class, "parent_device_table_id = ? and device_table_id = ? and channel_table_id = ?",
                String.valueOf(parentDeviceTableId),String.valueOf(deviceTableId),String.valueOf(channelTableId));
        return devicesInLCs.size() > 0 ? devicesInLCs.get(0) : null;
    }

    public List<DevicesInLC> getDevicesInLCByParentId(long parentDeviceTableId) {
        List<DevicesInLC> devicesInLCs = DevicesInLC.find(DevicesInLC.class, "parent_device_table_id = ?",
                String.valueOf(parentDeviceTableId));
        return devicesInLCs;
    }
}
