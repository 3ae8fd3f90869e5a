/*
 * Describes a device found during discovery by its title, type, UUID hash, icon id, hardware
 * version and assigned room. Equality depends only on the exact class and the UUID hash. Two
 * entries for the same hash therefore compare equal even when their titles or rooms differ, so
 * list lookups such as contains or indexOf match on the hash alone.
 */
package com.solleria.greenhouse.entities;

import com.solleria.greenhouse.entities.database.Room;

/**
 * Discovered Device Info Entity
 *
 */
public class DiscoveredDeviceInfo {

    /** Device title/name */
    private String mTitle;

    /** Device type */
    private String mType;

    /** Device's UUID hash */
    private int mUuidHash;

    /** Id of image representing the device */
    private int mIconId;

    /** Hardware version */
    private String mHardwareVersion;

    /**
     * No constructor sets it, so it stays null until setRoom is called. It is also left out of
     * toString.
     */
    private Room room;

    /**
     * Creates new DiscoveredDeviceInfo
     */
    public DiscoveredDeviceInfo() {
        mIconId = -1;
        mTitle = "";
        mUuidHash = -1;
    }

    /**
     * All three text fields start as empty strings rather than null.
     */
    public DiscoveredDeviceInfo(int iconId, int uuidHash) {
        mIconId = iconId;
        mUuidHash = uuidHash;
        mTitle = "";
        mType = "";
        mHardwareVersion = "";
    }

    public DiscoveredDeviceInfo(int iconId, String type, String deviceTitle, int uuidHash, String hardware) {
        mIconId = iconId;
        mType = type;
        mTitle = deviceTitle;
        mUuidHash = uuidHash;
        mHardwareVersion = hardware;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int id) {
        mIconId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getUuidHash() {
        return mUuidHash;
    }

    public void setUuidHash(int mUuidHash) {
        this.mUuidHash = mUuidHash;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getHardwareVersion() {
        return mHardwareVersion;
    }

    public void setHardwareVersion(String hardware) {
        this.mHardwareVersion = hardware;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if(o != null && o.getClass() == getClass()){
            DiscoveredDeviceInfo d = (DiscoveredDeviceInfo) o;
            ret = this.mUuidHash == d.getUuidHash();
        }
        return ret;
    }

    @Override
    public String toString() {
        // Leaves out the icon id and the room.
        return "DiscoveredDeviceInfo{" +
                "mTitle='" + mTitle + '\'' +
                ", mType='" + mType + '\'' +
                ", mUuidHash=" + mUuidHash +
                ", mHardwareVersion='" + mHardwareVersion + '\'' +
                '}';
    }

}
