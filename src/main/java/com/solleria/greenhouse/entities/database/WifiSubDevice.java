/*
 * Describes one sub-device of a Device as a Sugar ORM record: a title, an integer type, a creation
 * type, a sync flag and an optional HomeApplianceInfo. It does not implement Jsonable and has no
 * JSON conversion of its own.
 */
package com.solleria.greenhouse.entities.database;

import com.orm.SugarRecord;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceInfo;

@SuppressWarnings("unused")
public class WifiSubDevice extends SugarRecord {
    private String subDeviceTitle;
    private int subDeviceType;
    /**
     * This is a reference to another Sugar record, and Sugar ORM keeps such references in the row
     * by id.
     */
    private Device device;
    private HomeApplianceInfo homeApplianceInfo;
    private int creationType;
    private boolean isSynced;

    public WifiSubDevice() {
    }

    public String getSubDeviceTitle() {
        return subDeviceTitle;
    }

    public void setSubDeviceTitle(String subDeviceTitle) {
        this.subDeviceTitle = subDeviceTitle;
    }

    public int getSubDeviceType() {
        return subDeviceType;
    }

    public void setSubDeviceType(int subDeviceType) {
        this.subDeviceType = subDeviceType;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public HomeApplianceInfo getHomeApplianceInfo() {
        return homeApplianceInfo;
    }

    public void setHomeApplianceInfo(HomeApplianceInfo homeApplianceInfo) {
        this.homeApplianceInfo = homeApplianceInfo;
    }

    public boolean isSynced() {
        return isSynced;
    }

    /**
     * The setter here is named setSynced, not setIsSynced as in the other records, so callers must
     * use this name.
     */
    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public int getCreationType() {
        return creationType;
    }

    public void setCreationType(int creationType) {
        this.creationType = creationType;
    }

    @Override
    public String toString() {
        // device and homeApplianceInfo are appended through their own toString, and either one
        // prints as "null" when it is unset.
        return "WifiSubDevice{" +
                "subDeviceTitle='" + subDeviceTitle + '\'' +
                ", subDeviceType=" + subDeviceType +
                ", device=" + device +
                ", homeApplianceInfo=" + homeApplianceInfo +
                ", creationType=" + creationType +
                ", isSynced=" + isSynced +
                '}';
    }
}
