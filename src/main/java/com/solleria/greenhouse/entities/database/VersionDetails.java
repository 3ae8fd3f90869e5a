/*
 * Ties a hardware version string and an integer device type to an optional Version record, stored
 * by Sugar ORM and serialized to JSON with the Version reduced to its id. Of the three
 * constructors, only the three-argument one sets version, so records built any other way need
 * setVersion before toJson can run. toJson also writes the built JSON to CustomLog on every call,
 * including the calls made through the property filters.
 */
package com.solleria.greenhouse.entities.database;

import com.orm.SugarRecord;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.interfaces.Jsonable;
import com.solleria.greenhouse.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class VersionDetails extends SugarRecord implements Jsonable {
    private String hardwareVersion;
    private int deviceType;
    private Version version;
    private boolean isSynced;

    /**
     * Leaves version null and isSynced false.
     */
    public VersionDetails(String mHardwareVersion, int mDeviceType) {
        hardwareVersion = mHardwareVersion;
        deviceType = mDeviceType;
    }

    public VersionDetails(String mHardwareVersion, int mDeviceType, Version mVersion) {
        hardwareVersion = mHardwareVersion;
        deviceType = mDeviceType;
        version = mVersion;
    }

    /**
     * Sets fixed defaults of "0" for hardwareVersion and -1 for deviceType, and sets version to
     * null explicitly.
     */
    public VersionDetails() {
        hardwareVersion = "0";
        deviceType = -1;
        version = null;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String mHardwareVersion) {
        hardwareVersion = mHardwareVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int mDeviceType) {
        deviceType = mDeviceType;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version mVersion) {
        version = mVersion;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public String toString() {
        // version is appended through its own toString, so this text nests the Version fields. It
        // prints "null" when no Version is set.
        return "VersionDetails{" +
                " hardwareVersion='" + hardwareVersion + '\'' +
                ", deviceType=" + deviceType +
                ", version=" + version +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject versionDetailsJson = new CustomJsonObject();
        versionDetailsJson.put("Id", getId());
        // getVersion() is used without a null check, so a null version throws a
        // NullPointerException here, before any later key is added.
        versionDetailsJson.put("VersionId", getVersion().getId());
        versionDetailsJson.put("HardwareVersion", getHardwareVersion());
        versionDetailsJson.put("DeviceType", getDeviceType());
        versionDetailsJson.put("IsSynced", isSynced() ? State.ON.getState() : State.OFF.getState());
        // The log call comes after all keys are added, so the printed text matches the object that
        // is returned.
        CustomLog.print("backup versionDetails " + versionDetailsJson.toString());
        return versionDetailsJson;
    }

    @Override
    public VersionDetails fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> property) throws JSONException {
        return CommonTask.keepProperty(toJson(), property);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> property) throws JSONException {
        return CommonTask.removeProperty(toJson(), property);
    }
}
