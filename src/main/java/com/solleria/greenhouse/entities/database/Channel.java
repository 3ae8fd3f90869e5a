/*
 * Persists one channel of a Device (its number, load type, load name and wattage) as a Sugar ORM
 * record and serialises it to JSON. Its status rows live in ChannelStatus and are found by
 * matching that table's channel column against this record's id. The property helpers hand a fresh
 * toJson result to CommonTask, so their key lists use toJson's key names.
 */
package com.solleria.greenhouse.entities.database;

import com.orm.SugarRecord;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.interfaces.Jsonable;
import com.solleria.greenhouse.utils.CustomJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends SugarRecord implements Jsonable {

    private Device device;
    /**
     * Channel number and load type start at -1, and toJson writes -1 for them until they are set.
     */
    private int channelNo = -1;
    private int loadType = -1;
    private String loadName = "";
    private int watt = 0;
    private boolean isSynced;

    public List<ChannelStatus> getChannelStatuses() {
        // ChannelStatus stores its channel reference as this record's id in the channel column, so
        // this query returns every status pointing here, or an empty list if there are none. The
        // record must be saved first so that getId() has a value.
        return ChannelStatus.find(ChannelStatus.class,"channel = ?", String.valueOf(getId()));
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public String getLoadName() {
        return loadName;
    }

    public void setLoadName(String loadName) {
        this.loadName = loadName;
    }

    public int getWatt() {
        return watt;
    }

    public void setWatt(int watt) {
        this.watt = watt;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }


    @Override
    public String toString() {
        // device is printed through its own toString, so the output nests the full Device text,
        // including its room.
        return "Channel{" +
                "device=" + device +
                ", channelNo=" + channelNo +
                ", loadType=" + loadType +
                ", loadName='" + loadName + '\'' +
                ", watt=" + watt +
                ", isSynced=" + isSynced +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject deviceJson = new CustomJsonObject();
        deviceJson.put("Id", getId());
        // device must be set before serialising, and only its id goes out, under DeviceTableId.
        // The watt field is written under the key LoadWatt.
        deviceJson.put("DeviceTableId", device.getId());
        deviceJson.put("ChannelNo", channelNo);
        deviceJson.put("LoadType", loadType);
        deviceJson.put("LoadName", loadName);
        deviceJson.put("LoadWatt", watt);
        deviceJson.put("IsSynced", isSynced ? State.ON.getState() : State.OFF.getState());
        return deviceJson;
    }

    @Override
    public Channel fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> requiredFieldProperty) throws JSONException {
        return CommonTask.keepProperty(toJson(),requiredFieldProperty);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> unnecessaryFieldProperty) throws JSONException {
        return CommonTask.removeProperty(toJson(),unnecessaryFieldProperty);
    }
}
