/*
 * Stores per-device colour state in RGBWstatus rows keyed by device id and status type. Each
 * insertOrUpdate and update method fetches the row for the pair, or a new unsaved one, then sets
 * the key fields and the changed values and saves. Repeated calls therefore update the same row.
 * The active-device queries join to the device table and keep devices not marked deleted; the
 * default-home variant also joins rooms and reads LoggedInUser.userHomeLink.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.RGBWstatus;
import com.solleria.greenhouse.enums.RGBWstatusType;

import java.util.List;

public class RGBWrepository
{
    public List<RGBWstatus> getAllRgbwStatuses()
    {
        List<RGBWstatus> rgbWstatusesList = RGBWstatus.listAll(RGBWstatus.class);
        return rgbWstatusesList;
    }

    public RGBWstatus getRgbwStatus(Device deviceObj, int statusType)
    {
        // Returns the first row for this device and status type, or an unsaved RGBWstatus with no
        // fields set, which is why callers set device and type before saving.
        List<RGBWstatus> rgbWstatusList = RGBWstatus.find(RGBWstatus.class, "device = ? and status_type = ?", String.valueOf(deviceObj.getId()), String.valueOf(statusType));
        return rgbWstatusList.size() > 0 ? rgbWstatusList.get(0) : new RGBWstatus();
    }

    public List<RGBWstatus> getActiveDeviceRGBWStatuses()
    {
        // is_device_deleted is compared with "0", the stored false value, so only statuses of
        // devices still present are returned.
        return RGBWstatus.findWithQuery(RGBWstatus.class, "SELECT t1.* FROM rgb_wstatus t1 "+
                "inner join device t2 on t1.device = t2.id "+
                "where t2.is_device_deleted = ?", "0");
    }

    public List<RGBWstatus> getActiveDeviceRGBWStatusesOfDefaultHome()
    {
        // Keeps only devices whose room belongs to the current home; devices with no matching room
        // row are dropped by the inner join.
        return RGBWstatus.findWithQuery(RGBWstatus.class, "SELECT t1.* FROM rgb_wstatus t1 "+
                        "inner join device t2 on t1.device = t2.id "+
                        "inner join room t3 on t2.room = t3.id "+
                        "where t2.is_device_deleted = ? and t3.home = ? ",
                        "0", String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));
    }

    /**
     * Sets device and status type so a newly created row is linked before saving.
     */
    public void insertOrUpdateRgbwPowerStatus(Device deviceObj, boolean value)
    {
        RGBWstatus rgbWstatus = getRgbwStatus(deviceObj, RGBWstatusType.RGBW_STATUS.getStatusId());
        rgbWstatus.setStatusType(RGBWstatusType.RGBW_STATUS.getStatusId());
        rgbWstatus.setDevice(deviceObj);
        rgbWstatus.setIsPowerOn(value);
        rgbWstatus.save();
    }

    /**
     * Only the colour values are written; power, mode and dimming already on an existing row stay
     * as they were.
     */
    public void insertOrUpdateRgbwStatus(Device deviceObj, int statusType, int R, int G, int B)
    {
        RGBWstatus rgbWstatus = getRgbwStatus(deviceObj, statusType);
        rgbWstatus.setStatusType(statusType);
        rgbWstatus.setDevice(deviceObj);
        rgbWstatus.setR(R);
        rgbWstatus.setG(G);
        rgbWstatus.setB(B);
        rgbWstatus.save();
    }

    /**
     * Same steps as insertOrUpdateRgbwStatus, but returns the saved row so the caller gets its id.
     */
    public RGBWstatus insertOrUpdateCustomColor(Device deviceObj, int statusType, int R, int G, int B)
    {
        RGBWstatus rgbWstatus = getRgbwStatus(deviceObj, statusType);
        rgbWstatus.setStatusType(statusType);
        rgbWstatus.setDevice(deviceObj);
        rgbWstatus.setR(R);
        rgbWstatus.setG(G);
        rgbWstatus.setB(B);
        rgbWstatus.save();
        return rgbWstatus;
    }

    public void deleteRgbwStatus(Device deviceObj, int statusType)
    {
        RGBWstatus.deleteAll(RGBWstatus.class, "device = ? and status_type = ?", String.valueOf(deviceObj.getId()), String.valueOf(statusType));
    }

    public void deleteRgbwStatus(Device deviceObj)
    {
        // Removes every status type for the device.
        RGBWstatus.deleteAll(RGBWstatus.class, "device = ?", String.valueOf(deviceObj.getId()));
    }

    public void deleteAllRgbwStatus()
    {
        RGBWstatus.deleteAll(RGBWstatus.class);
    }

    public void updateRgbwStatus(RGBWstatus rgbWstatus)
    {
        rgbWstatus.save();
    }

    /**
     * When no row matches, a new row linked to the device and type is saved with the mode.
     */
    public void updateRgbwMode(Device deviceObj, int statusType, int mode)
    {
        RGBWstatus rgbWstatus = getRgbwStatus(deviceObj, statusType);
        rgbWstatus.setStatusType(statusType);
        rgbWstatus.setDevice(deviceObj);
        rgbWstatus.setMode(mode);
        rgbWstatus.save();
    }

    /**
     * Same as updateRgbwMode: a missing row is created, linked, holding the dimming value.
     */
    public void updateRgbwDimming(Device deviceObj, int statusType, int value)
    {
        RGBWstatus rgbWstatus = getRgbwStatus(deviceObj, statusType);
        rgbWstatus.setStatusType(statusType);
        rgbWstatus.setDevice(deviceObj);
        rgbWstatus.setDimmingValue(value);
        rgbWstatus.save();
    }
}
