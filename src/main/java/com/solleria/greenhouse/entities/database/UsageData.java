/*
 * Persists one energy-usage entry for a device channel through Sugar ORM and converts it both to
 * and from JSON. toJson writes the fields under fixed keys with the device reduced to its id.
 * fromJson reads the same keys back into a new UsageData whose Device holds only that id, so the
 * exported fields survive a round trip. The property methods filter the full toJson output through
 * CommonTask.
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

public class UsageData extends SugarRecord implements Jsonable {
    private Device device = null;
    /**
     * channelNo, postTime, kWh and cost start at -1, while duration, watt and loadType start at 0.
     * A record built by the no-argument constructor carries -1 in the first group until those
     * fields are set.
     */
    private int channelNo = -1,duration,watt,loadType;
    private long postTime = -1;
    private String identifier;
    private double kWh = -1,cost = -1;
    private boolean isSynced = false;

    public UsageData() {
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

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getkWh() {
        return kWh;
    }

    public void setkWh(double kWh) {
        this.kWh = kWh;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public int getWatt() {
        return watt;
    }

    public void setWatt(int watt) {
        this.watt = watt;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    @Override
    public String toString() {
        return "UsageData{" +
                "device=" + device +
                ", channelNo=" + channelNo +
                ", postTime=" + postTime +
                ", duration=" + duration +
                ", identifier='" + identifier + '\'' +
                ", kWh=" + kWh +
                ", cost=" + cost +
                ", watt=" + watt +
                ", loadType=" + loadType +
                ", isSynced=" + isSynced +
                '}';
    }

    /**
     * device must be set, or the DeviceTableId line throws NullPointerException. watt and loadType
     * are not written, so after a toJson then fromJson round trip they come back as 0.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject usageJsonJson = new CustomJsonObject();
        usageJsonJson.put("Id",getId());
        usageJsonJson.put("DeviceTableId",device.getId());
        usageJsonJson.put("ChannelNo",channelNo);
        usageJsonJson.put("PostTime",postTime);
        usageJsonJson.put("Duration",duration);
        usageJsonJson.put("Identifier",identifier);
        // kWh is exported under the key KWT, which is the key fromJson reads back.
        usageJsonJson.put("KWT",kWh);
        usageJsonJson.put("Cost",cost);
        usageJsonJson.put("IsSynced",isSynced?State.ON.getState():State.OFF.getState());
        return usageJsonJson;
    }

    /**
     * Ignores this instance's state and returns a new UsageData. getLong, getInt, getString and
     * getDouble throw JSONException when a key is missing or not convertible. Id, ChannelNo,
     * PostTime, Duration, Identifier, KWT, Cost and DeviceTableId are therefore all required.
     */
    @Override
    public Object fromJson(JSONObject objectToConvert) throws JSONException {
        long id = objectToConvert.getLong("Id");
        int channelNo = objectToConvert.getInt("ChannelNo");
        long postTime = objectToConvert.getLong("PostTime");
        int duration = objectToConvert.getInt("Duration");
        String identifier = objectToConvert.getString("Identifier");
        double kwt = objectToConvert.getDouble("KWT");
        double cost = objectToConvert.getDouble("Cost");
        // IsSynced is optional, because optInt yields 0 when the key is absent or not numeric. The
        // flag is true only if the value equals State.ON's value. Output written by toJson, which
        // holds the ON or OFF value, therefore maps back to the original boolean.
        boolean isSynced = objectToConvert.optInt("IsSynced") == State.ON.getState();

        // The relation is rebuilt as a new Device that carries only the DeviceTableId. No lookup
        // is done, so all other Device fields keep their defaults.
        Device device = new Device();
        device.setId(objectToConvert.getLong("DeviceTableId"));

        UsageData usageData = new UsageData();
        usageData.setId(id);
        usageData.setDevice(device);
        usageData.setChannelNo(channelNo);
        usageData.setPostTime(postTime);
        usageData.setDuration(duration);
        usageData.setIdentifier(identifier);
        usageData.setkWh(kwt);
        usageData.setCost(cost);
        usageData.setSynced(isSynced);

        return usageData;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> properties) throws JSONException {
        return CommonTask.keepProperty(toJson(),properties);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> properties) throws JSONException {
        return CommonTask.removeProperty(toJson(),properties);
    }
}
