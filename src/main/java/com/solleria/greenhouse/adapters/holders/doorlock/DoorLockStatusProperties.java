/*
 * Turns a door lock's stored statuses into display values: a lock button image, a combined
 * lock-and-door image, and lock and door texts. initProperties rebuilds the status map and then
 * assigns these values in a fixed order. Defaults come first, and then each status that is present
 * overrides its part. The nested DoorLockHashmaps holds the fixed lookups from state values and
 * lock-door keys to texts and resource ids. Each getter returns what the last initProperties call
 * computed.
 */
package com.solleria.greenhouse.adapters.holders.doorlock;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;

import java.util.HashMap;
import java.util.List;

public class DoorLockStatusProperties {
    private int lockImage;
    private int doorLockStatusTypeImage;
    private String lockText;
    private String doorText;
    /**
     * Keyed by status type and replaced wholesale on each initProperties call, so statuses missing
     * from the new list are dropped.
     */
    private HashMap<Integer, DeviceStatus> deviceStatuses = new HashMap<>();
    private DoorLockHashmaps doorLockHashmaps = new DoorLockHashmaps();

    public DoorLockStatusProperties(List<DeviceStatus> deviceStatusList) {
        initProperties(deviceStatusList);
    }

    /**
     * The order matters: the map must be built before the setters read it, and the defaults must
     * run first so the later setters override only values whose statuses exist. For example, a
     * list holding only a lock status of ON gives the locked image and text, the door text Open
     * and the unlocked_open image.
     */
    public void initProperties(List<DeviceStatus> deviceStatusList) {
        deviceStatuses = getDeviceStatusHashmapOfDevice(deviceStatusList);
        setDoorLockDefaultProperties();
        setMiddleDoorLockProperties();
        setLockProperties();
        setDoorProperties();
    }

    /**
     * The defaults describe an unlocked, open door: State.OFF for both lock and door, and the "00"
     * image key.
     */
    private void setDoorLockDefaultProperties(){
        lockImage = doorLockHashmaps.getLockStatusImage(State.OFF.getState());
        doorLockStatusTypeImage = doorLockHashmaps.getDoorLockStatusImage("00");
        lockText = doorLockHashmaps.getDoorLockUnlockText(State.OFF.getState());
        doorText = doorLockHashmaps.getDoorOpenCloseText(State.OFF.getState());
    }
    private void setMiddleDoorLockProperties(){
        String doorLockAllStatusArray = getDoorLockOpenStatusArray();
        // A key with no entry in the image map (empty or single digit) keeps the "00" default image.
        if(doorLockHashmaps.doorLockStatusTypeImage.containsKey(doorLockAllStatusArray)){
            doorLockStatusTypeImage = doorLockHashmaps.getDoorLockStatusImage(doorLockAllStatusArray);
        }
    }
    private void setLockProperties() {
        if (deviceStatuses.containsKey(StatusType.SMART_DOOR_LOCK_LOCK_ON_OFF.getStatusId())) {
            lockImage = doorLockHashmaps.getLockStatusImage(deviceStatuses.get(StatusType.SMART_DOOR_LOCK_LOCK_ON_OFF.getStatusId()).getStatusValue());
            lockText = doorLockHashmaps.getDoorLockUnlockText(deviceStatuses.get(StatusType.SMART_DOOR_LOCK_LOCK_ON_OFF.getStatusId()).getStatusValue());
        }
    }
    private void setDoorProperties() {
        if (deviceStatuses.containsKey(StatusType.SMART_DOOR_LOCK_STATUS_OPEN_CLOSE.getStatusId())) {
            doorText = doorLockHashmaps.getDoorOpenCloseText(deviceStatuses.get(StatusType.SMART_DOOR_LOCK_STATUS_OPEN_CLOSE.getStatusId()).getStatusValue());
        }
    }

    public int getLockImage() {
        return lockImage;
    }

    public int getDoorLockStatusTypeImage() {
        return doorLockStatusTypeImage;
    }

    public String getLockText(){
        return lockText;
    }
    public String getDoorText(){
        return doorText;
    }
    /**
     * Returns the raw value of the given status type; that type must be present in the map.
     */
    public int getDeviceStatuses(int statusType) {
        return deviceStatuses.get(statusType).getStatusValue();
    }
    /**
     * Maps a state value, such as State.INTERMEDIATE, to its lock image.
     */
    public int getLockImageByStatus(int statusType){
        return doorLockHashmaps.getLockStatusImage(statusType);
    }

    public DoorLockHashmaps getDoorLockHashmaps() {
        return doorLockHashmaps;
    }

    /**
     * Builds the key as lock digit followed by door digit, e.g. lock 1 and door 0 gives "10"
     * (locked, open). Other statuses of the device (such as DEVICE_ACTIVE) are not part of the key.
     */
    private String getDoorLockOpenStatusArray(){
        String[] doorOpenLockArray = new String[2] ;
        doorOpenLockArray[0] = "";
        doorOpenLockArray[1] = "";

        for (DeviceStatus deviceStatus: deviceStatuses.values()){
            if (deviceStatus.getStatusType() == StatusType.SMART_DOOR_LOCK_LOCK_ON_OFF.getStatusId()){
                doorOpenLockArray[0] = String.valueOf(deviceStatus.getStatusValue());
            }
            else if (deviceStatus.getStatusType() == StatusType.SMART_DOOR_LOCK_STATUS_OPEN_CLOSE.getStatusId()){   // door open close status
                doorOpenLockArray[1] = String.valueOf(deviceStatus.getStatusValue());
            }
        }
        // With only one status present, the key is a single digit with no entry in the image map,
        // so the default image is kept by the caller.
        return doorOpenLockArray[0] + doorOpenLockArray[1];
    }

    /**
     * A later entry with the same status type replaces an earlier one.
     */
    private HashMap<Integer, DeviceStatus> getDeviceStatusHashmapOfDevice(List<DeviceStatus> deviceStatusList){
        HashMap<Integer, DeviceStatus> deviceStatusHashMap = new HashMap<>();
        for (DeviceStatus deviceStatus: deviceStatusList){
            deviceStatusHashMap.put(deviceStatus.getStatusType(), deviceStatus);
        }
        return deviceStatusHashMap;
    }

    /**
     * Each instance builds its own four maps through anonymous HashMap subclasses with initializer
     * blocks.
     */
    protected final class DoorLockHashmaps{
        /**
         * Only these four keys exist, which is why setMiddleDoorLockProperties checks containsKey
         * before the lookup.
         */
        private final HashMap<String, Integer> doorLockStatusTypeImage = new HashMap<String, Integer>(){{
            put("11", R.drawable.locked_closed);
            put("00", R.drawable.unlocked_open);
            put("01", R.drawable.unlocked_closed);
            put("10", R.drawable.locked_open);
        }};
        private final HashMap<Integer, String> lockUnlockText = new HashMap<Integer, String>(){{
            put(State.ON.getState(), "Locked");
            put(State.OFF.getState(), "Unlocked");
        }};
        private final HashMap<Integer, String> doorOpenCloseText = new HashMap<Integer, String>(){{
            put(State.ON.getState(), "Closed");
            put(State.OFF.getState(), "Open");
        }};
        private final HashMap<Integer, Integer> lockStatusImage = new HashMap<Integer, Integer>(){{
            put(State.ON.getState(), R.mipmap.lock_on);
            put(State.OFF.getState(), R.mipmap.lock_off);
            put(State.INTERMEDIATE.getState(), R.mipmap.lock_sync);
        }};

        /**
         * Unboxes the stored Integer, so the key must be one of the four; callers pass "00" or a
         * key already checked with containsKey.
         */
        public int getDoorLockStatusImage(String doorLockOpenStatusString) {
            return doorLockStatusTypeImage.get(doorLockOpenStatusString);
        }

        public String getDoorOpenCloseText(int statusValue) {
            return doorOpenCloseText.get(statusValue);
        }
        public String getDoorLockUnlockText(int statusValue) {
            return lockUnlockText.get(statusValue);
        }
        public int getLockStatusImage(int statusId) {
            return lockStatusImage.get(statusId);
        }
    }
}
