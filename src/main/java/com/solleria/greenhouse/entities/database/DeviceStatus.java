/*
 * Records one status entry (a type and a value) for a Device as a Sugar ORM row and serialises it
 * to JSON. Device.getDeviceStatuses and getActiveDeviceStatus find these rows through the device
 * column.
 */
package com.solleria.greenhouse.entities.database;

import com.orm.SugarRecord;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.interfaces.Jsonable;
import com.solleria.greenhouse.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatus extends SugarRecord implements Jsonable {

    private Device device;
    /**
     * Unlike ChannelStatus, type and value start at 0, so an unset status is written as 0 rather
     * than -1.
     */
    private int statusType;
    private int statusValue;
    private boolean isSynced;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public int getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(int statusValue) {
        this.statusValue = statusValue;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }

    @Override
    public String toString() {
        // Nests the Device's full toString, room included.
        return "DeviceStatus{" +
                "device=" + device +
                ", statusType=" + statusType +
                ", statusValue=" + statusValue +
                ", isSynced=" + isSynced +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject deviceJson = new CustomJsonObject();
        deviceJson.put("Id", getId());
        // device must be set here. Its id goes out under DeviceTableId, the same key Channel uses
        // for its device.
        deviceJson.put("DeviceTableId", device.getId());
        deviceJson.put("StatusType", statusType);
        deviceJson.put("StatusValue", statusValue);
        // IsSynced is written as State's ON or OFF number.
        deviceJson.put("IsSynced", isSynced ? State.ON.getState() : State.OFF.getState());
        return deviceJson;
    }

    @Override
    public DeviceStatus fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> requiredFieldProperty) throws JSONException {
        // The helpers rebuild the object through toJson on each call, so key lists must name its
        // keys, such as StatusType.
        return CommonTask.keepProperty(toJson(),requiredFieldProperty);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> unnecessaryFieldProperty) throws JSONException {
        return CommonTask.removeProperty(toJson(),unnecessaryFieldProperty);
    }
}
