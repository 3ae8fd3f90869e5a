/*
 * Stores a link between a parent device, a device and a channel as raw table ids in a Sugar ORM
 * row, and serialises it to JSON. It keeps plain long ids rather than object references, so no
 * related row is loaded and toJson reads no other record.
 */
package com.solleria.greenhouse.entities.database;

import com.orm.SugarRecord;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.interfaces.Jsonable;
import com.solleria.greenhouse.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesInLC extends SugarRecord implements Jsonable {
    /**
     * All three ids default to 0 and are written as 0 until they are set.
     */
    private long parentDeviceTableId = 0;
    private long deviceTableId = 0;
    private long channelTableId = 0;
    /**
     * isSynced is an int here, not a boolean, and toJson writes it unchanged instead of mapping it
     * through State.
     */
    private int isSynced = 0;

    public void setParentDeviceTableId(long parentDeviceTableId) {
        this.parentDeviceTableId = parentDeviceTableId;
    }
    public void setDeviceTableId(long deviceTableId) {
        this.deviceTableId = deviceTableId;
    }
    public void setChannelTableId(long channelTableId) {
        this.channelTableId = channelTableId;
    }
    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }


    public long getParentDeviceTableId() {
        return this.parentDeviceTableId;
    }
    public long getDeviceTableId() {
        return this.deviceTableId;
    }
    public long getChannelTableId() {
        return this.channelTableId;
    }
    public int getIsSynced() {
        return this.isSynced;
    }



    @Override
    public String toString() {
        // The labels for the three ids are capitalised like the JSON keys, while isSynced keeps
        // its field name.
        return "DevicesInLC{" +
                "id=" + getId() +
                ", ParentDeviceTableId=" + parentDeviceTableId +
                ", DeviceTableId=" + deviceTableId +
                ", ChannelTableId=" + channelTableId +
                ", isSynced=" + isSynced +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject deviceJson = new CustomJsonObject();
        deviceJson.put("Id", getId());
        deviceJson.put("ParentDeviceTableId", parentDeviceTableId);
        deviceJson.put("DeviceTableId", deviceTableId);
        deviceJson.put("ChannelTableId", channelTableId);
        deviceJson.put("IsSynced", isSynced);
        return deviceJson;
    }

    @Override
    public DevicesInLC fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> requiredFieldProperty) throws JSONException {
        // Both helpers pass a fresh toJson result on, so key lists must use names such as
        // ChannelTableId.
        return CommonTask.keepProperty(toJson(),requiredFieldProperty);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> unnecessaryFieldProperty) throws JSONException {
        return CommonTask.removeProperty(toJson(),unnecessaryFieldProperty);
    }
}
