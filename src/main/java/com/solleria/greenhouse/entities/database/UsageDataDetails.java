/*
 * Persists a detailed usage entry for a device channel through Sugar ORM and exports it as JSON.
 * An entry holds the load type, name and wattage, the previous and post times, the duration, the
 * energy and the cost. The property methods filter the full toJson output through CommonTask, and
 * toJson, toString and both filters all need device to be set.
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

public class UsageDataDetails extends SugarRecord implements Jsonable{
    private Device device = null;
    /**
     * Every numeric field and both times start at -1, and device starts at null, so a field that
     * was never set is exported as -1 rather than 0.
     */
    private int channelNo = -1, loadType = -1,watt=-1,duration = -1;
    private String loadName = "";
    private double kWh = -1, cost = -1;
    /**
     * previousTime and postTime are exported as given. duration is a separate field and is not
     * computed from them here.
     */
    private long previousTime = -1,postTime = -1;
    private boolean isSynced = false;

    public UsageDataDetails() {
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

    public long getPreviousTime() {
        return previousTime;
    }

    public void setPreviousTime(long previousTime) {
        this.previousTime = previousTime;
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

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }

    /**
     * Reads device.getDeviceId(), so device must be non-null here as well. The id printed first is
     * the SugarRecord id.
     */
    @Override
    public String toString() {
        return "Bill{" +
                "id=" + getId() +
                " device=" + device.getDeviceId() +
                ", channelNo=" + channelNo +
                ", loadType=" + loadType +
                ", loadName='" + loadName + '\'' +
                ", watt=" + watt +
                ", previousTime=" + previousTime +
                ", postTime=" + postTime +
                ", duration=" + duration +
                ", kWh=" + kWh +
                ", cost=" + cost +
                ", isSynced=" + isSynced +
                '}';
    }

    /**
     * Writes twelve keys. watt goes out as LoadWatt, kWh as KWT (the same energy key UsageData
     * uses), and device as its table id under DeviceTableId.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject usageJsonJson = new CustomJsonObject();
        usageJsonJson.put("Id",getId());
        usageJsonJson.put("DeviceTableId",device.getId());
        usageJsonJson.put("ChannelNo",channelNo);
        usageJsonJson.put("LoadType",loadType);
        usageJsonJson.put("LoadName",loadName);
        usageJsonJson.put("LoadWatt",watt);
        usageJsonJson.put("PreviousTime",previousTime);
        usageJsonJson.put("PostTime",postTime);
        usageJsonJson.put("Duration",duration);
        usageJsonJson.put("KWT",kWh);
        usageJsonJson.put("Cost",cost);
        // isSynced is written as State's ON or OFF value, not as a JSON boolean.
        usageJsonJson.put("IsSynced",isSynced?State.ON.getState():State.OFF.getState());
        return usageJsonJson;
    }

    @Override
    public Object fromJson(JSONObject objectToConvert) throws JSONException {
        return null;
    }

    /**
     * Serialises the whole record before filtering, so a missing device also makes this method
     * fail.
     */
    @Override
    public JSONObject getWithProperty(ArrayList<String> properties) throws JSONException {
        return CommonTask.keepProperty(toJson(),properties);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> properties) throws JSONException {
        return CommonTask.removeProperty(toJson(),properties);
    }
}
