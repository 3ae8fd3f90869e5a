/*
 * Stores one status reading for a WifiSubDevice as a Sugar ORM record: an integer status type, an
 * integer status value and a sync flag. It implements Jsonable, and both property filters work on
 * whatever toJson returns.
 */
package com.solleria.greenhouse.entities.database;

import com.orm.SugarRecord;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.interfaces.Jsonable;
import com.solleria.greenhouse.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class WifiSubDeviceStatus extends SugarRecord implements Jsonable {

    private WifiSubDevice wifiSubDevice;
    /**
     * statusType and statusValue are plain ints with no range check; both default to 0 until they
     * are set.
     */
    private int statusType;
    private int statusValue;
    private boolean isSynced;

    public WifiSubDeviceStatus() {
    }

    public WifiSubDevice getWifiSubDevice() {
        return wifiSubDevice;
    }

    public void setWifiSubDevice(WifiSubDevice wifiSubDevice) {
        this.wifiSubDevice = wifiSubDevice;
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
        // The linked WifiSubDevice is printed through its own toString, which in turn nests its
        // Device, so this text can grow long. An unset link prints "null".
        return "WifiSubDeviceStatus{" +
                "wifiSubDevice=" + wifiSubDevice +
                ", statusType=" + statusType +
                ", statusValue=" + statusValue +
                ", isSynced=" + isSynced +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new CustomJsonObject();

        return json;
    }

    @Override
    public WifiSubDeviceStatus fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> property) throws JSONException {
        // Builds toJson first and passes it, with the key list, to CommonTask.keepProperty;
        // getWithoutProperty does the same with CommonTask.removeProperty.
        return CommonTask.keepProperty(toJson(), property);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> property) throws JSONException {
        return CommonTask.removeProperty(toJson(), property);
    }

}
