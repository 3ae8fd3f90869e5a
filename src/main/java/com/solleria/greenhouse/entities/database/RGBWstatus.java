/*
 * Holds one persisted colour-light state record through Sugar ORM's SugarRecord, tied to a Device,
 * and turns it into a JSON object for export. toJson builds the full JSON form, and
 * getWithProperty and getWithoutProperty both build that full object first and then pass it with a
 * key list to CommonTask. Booleans are kept as Java booleans but exported as State ON/OFF values,
 * and the device must be set before any JSON method is called.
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

public class RGBWstatus extends SugarRecord implements Jsonable {
    private Device device;
    /**
     * Plain int fields. toJson exports R, G and B under ColorR, ColorG and ColorB, and exports
     * mode under IsWhiteEnabled. Renaming a field therefore leaves the JSON keys unchanged, but
     * editing those key strings changes them.
     */
    private int statusType,R,G,B,mode,dimmingValue;
    private boolean isPowerOn,isSynced;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public int getR() {
        return R;
    }

    public void setR(int r) {
        R = r;
    }

    public int getG() {
        return G;
    }

    public void setG(int g) {
        G = g;
    }

    public int getB() {
        return B;
    }

    public void setB(int b) {
        B = b;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDimmingValue() {
        return dimmingValue;
    }

    public void setDimmingValue(int dimmingValue) {
        this.dimmingValue = dimmingValue;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public boolean isPowerOn() {
        return isPowerOn;
    }

    public void setIsPowerOn(boolean powerOn) {
        isPowerOn = powerOn;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }

    @Override
    public String toString() {
        return "RGBWstatus{" +
                "device=" + device +
                ", statusType=" + statusType +
                ", isPowerOn=" + isPowerOn +
                ", R=" + R +
                ", G=" + G +
                ", B=" + B +
                ", getMode=" + mode +
                ", dimmingValue=" + dimmingValue +
                ", isSynced=" + isSynced +
                '}';
    }

    /**
     * Builds the export object one key at a time. getDevice() must be non-null, or the
     * DeviceTableId line throws NullPointerException. Only the device's id is written, not the
     * whole Device.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject rgbwJson = new CustomJsonObject();
        rgbwJson.put("Id",getId());
        rgbwJson.put("DeviceTableId",getDevice().getId());
        rgbwJson.put("StatusType",getStatusType());
        // IsPowerOn and IsSynced are written as the ON or OFF value of State, not as JSON
        // true/false, so readers must compare against those values.
        rgbwJson.put("IsPowerOn",isPowerOn() ? State.ON.getState() : State.OFF.getState());
        rgbwJson.put("ColorR",getR());
        rgbwJson.put("ColorG",getG());
        rgbwJson.put("ColorB",getB());
        rgbwJson.put("IsWhiteEnabled",getMode());
        rgbwJson.put("DimmingValue",getDimmingValue());
        rgbwJson.put("IsSynced",isSynced() ? State.ON.getState() : State.OFF.getState());
        return rgbwJson;
    }

    @Override
    public RGBWstatus fromJson(JSONObject objectToConvert) throws JSONException {
        return null;
    }

    /**
     * Serialises the whole record first, so any exception from toJson, such as one caused by a
     * missing device, also surfaces here.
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
