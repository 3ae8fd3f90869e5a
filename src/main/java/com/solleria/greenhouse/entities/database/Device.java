/*
 * Persists one device (identifiers, type, title, firmware version, wattage, MAC address and a
 * deleted flag) as a Sugar ORM record placed in a Room, and serialises it to JSON. Related rows
 * are not held in fields: RGBWstatus, DeviceStatus and Channel records are fetched on demand by
 * matching their device column against this record's id. isAllChannelsSynced uses the same Channel
 * query to report whether every child channel is synced. The property helpers hand a fresh toJson
 * result to CommonTask.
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

public class Device extends SugarRecord implements Jsonable {

    private int deviceId = 0;
    private int deviceUuid = 0;
    private int deviceType = 0;
    private String deviceTitle = "";
    private String firmwareVersion = "";
    private boolean isDeviceDeleted = false;
    private int deviceWatt = 0;
    private Room room;
    private boolean isSynced;
    private String macAddress = "";

    public List<RGBWstatus> getAllRgbwStatuses() {
        // Each finder passes getId() as text, so the record should be saved first. A query with no
        // matches returns an empty list.
        return RGBWstatus.find(RGBWstatus.class,"device = ?",String.valueOf(getId()));
    }

    public List<DeviceStatus> getDeviceStatuses() {
        return DeviceStatus.find(DeviceStatus.class,"device = ?",String.valueOf(getId()));
    }

    public List<DeviceStatus> getActiveDeviceStatus(int requiredStatusType) {
        // Sugar ORM maps the statusType field to the status_type column. For example, id 5 and
        // type 2 return every DeviceStatus with device 5 and status type 2, which may be more than
        // one row.
        return DeviceStatus.find(DeviceStatus.class,"device = ? and status_type = ?",String.valueOf(getId()),String.valueOf(requiredStatusType));
    }

    public List<Channel> getAllChannels() {
        return find(Channel.class,"device = ?",String.valueOf(getId()));
    }

    public boolean isAllChannelsSynced() {
        // Starts as true, so a device with no channels counts as synced.
        boolean synced = true;
        List<Channel> channels = find(Channel.class,"device = ?",String.valueOf(getId()));
        // When channels exist, the result turns false as soon as one unsynced channel is found.
        // For example, with three channels and the second unsynced, the loop stops at the second
        // and the method returns false.
        if(channels.size()!=0){
            boolean isAllChannelSynced = true;
            for (Channel channel:channels) {
                if(!channel.isSynced()){
                    isAllChannelSynced = false;
                    break;
                }
            }
            if(!isAllChannelSynced){
                synced = false;
            }else {
                synced = true;
            }
        }
        return synced;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(int deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isDeviceDeleted() {
        return isDeviceDeleted;
    }

    public void setIsDeviceDeleted(boolean deviceDeleted) {
        isDeviceDeleted = deviceDeleted;
    }

    public int getDeviceWatt() {
        return deviceWatt;
    }

    public void setDeviceWatt(int deviceWatt) {
        this.deviceWatt = deviceWatt;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }


    @Override
    public String toString() {
        // Prints the room through its own toString, unlike toJson, which writes only the room's
        // id.
        return "Device{" +
                "id=" + getId() +
                ", deviceId=" + deviceId +
                ", deviceUuid=" + deviceUuid +
                ", deviceType=" + deviceType +
                ", deviceTitle='" + deviceTitle + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", isDeviceDeleted=" + isDeviceDeleted +
                ", deviceWatt=" + deviceWatt +
                ", isSynced=" + isSynced +
                ", room=" + room +
                ", macAddress=" + macAddress +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject deviceJson = new CustomJsonObject();
        deviceJson.put("Id", getId());
        deviceJson.put("DeviceId", deviceId);
        // Several keys differ from the field names: deviceUuid goes out as DeviceHash, deviceTitle
        // as DeviceName, firmwareVersion as Version and deviceWatt as Watt. Key lists for the
        // helpers must use these JSON names.
        deviceJson.put("DeviceHash", deviceUuid);
        deviceJson.put("DeviceType", deviceType);
        deviceJson.put("DeviceName", deviceTitle);
        deviceJson.put("Version", firmwareVersion);
        // Both flags are written as State's ON or OFF number rather than as booleans.
        deviceJson.put("IsDeleted", isDeviceDeleted ? State.ON.getState() : State.OFF.getState());
        deviceJson.put("Watt", deviceWatt);
        deviceJson.put("IsSynced", isSynced ? State.ON.getState() : State.OFF.getState());
        // room must be set before serialising, because its id is read here.
        deviceJson.put("Room", room.getId());
        deviceJson.put("MacAddress", macAddress);
        return deviceJson;
    }

    @Override
    public Device fromJson(JSONObject object) throws JSONException {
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
