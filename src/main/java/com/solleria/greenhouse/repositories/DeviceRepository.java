/*
 * Reads and writes Device rows and their DeviceStatus rows through Sugar ORM's static find,
 * findWithQuery, deleteAll and save calls, and holds no state of its own beyond a shared sort
 * clause. A device can have many status rows, each keyed by the device's table row id and a status
 * type. getDeviceStatus feeds both isDeviceActive and insertOrUpdateDeviceStatus. The default-home
 * queries read the logged-in user's rooms or home from LoggedInUser, so that state must be set
 * before they run. Deletion is mostly a flag, is_device_deleted, stored as 0 or 1, which many list
 * queries filter on.
 */
package com.solleria.greenhouse.repositories;

import com.orm.query.Select;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;

import java.util.List;

public class DeviceRepository {

    /**
     * The leading space lets this be appended straight after a where clause. The room column holds
     * a room id, so rows group by room id, then device type, then title, and only the title
     * compares case-insensitively.
     */
    private final String dashboardSortClause =" order by room, device_type, device_title collate nocase asc";

    /**
     * Matches the device_id column, not the table row id that getDeviceById uses. Returns the
     * first match or null, and deleted devices are included.
     */
    public Device getDevice(int deviceId) {
        List<Device> devices = Device.find(Device.class, "device_id = ?",
                String.valueOf(deviceId));
        return devices.size() > 0 ? devices.get(0) : null;
    }

    public Device getDeviceByMac(String mac) {
        List<Device> devices = Device.find(Device.class, "mac_address = ?",
                mac);
        return devices.size() > 0 ? devices.get(0) : null;
    }

    public boolean isDeviceInDb(int deviceId) {

        // Counts soft-deleted rows too, so a device flagged deleted still reports true.
        List<Device> devices = Device.find(Device.class, "device_id = ?",
                String.valueOf(deviceId));

        return devices.size() > 0 ? true : false;
    }

    /**
     * A null MAC returns false without querying. Otherwise the MAC is lower-cased before matching,
     * the case in which MACs are stored; getDeviceByMac does not lower-case its argument.
     */
    public boolean isDeviceInDb(String macAddress) {

        boolean isDeviceInDB = false;

        if (macAddress != null) {
            List<Device> devices = Device.find(Device.class, "mac_address = ?",
                    String.valueOf(macAddress).toLowerCase());

            isDeviceInDB = devices.size() > 0 ? true : false;
        }

        return isDeviceInDB;
    }

    public List<Device> getUndeletedDevicesNameSortedAsc() {


        // Excludes router and smart gateway types and spans every room of every home, not just the
        // default home's rooms.
        List<Device> devices = Device.find(Device.class,
                "is_device_deleted = ? and device_type != ? and device_type != ? order by room, device_type, device_title collate nocase asc",
                "0", String.valueOf(DeviceType.ROUTER.getDeviceType()),String.valueOf(DeviceType.SMART_GATEWAY.getDeviceType()));

        return devices;
    }

    public List<Device> getUndeletedDevicesIdSortedDesc() {


        // Uses Sugar's Select builder instead of find, and returns rows with the highest row id
        // first.
        List<Device> devices = Select.from(Device.class)
                .where("is_device_deleted = 0").orderBy("id desc").list();

        return devices;
    }

    public List<Device> getUndeletedDevicesOfDefaultHome() {

        // The logged-in user's room ids are joined into the SQL text as an IN list, and only the
        // deleted flag is bound as a parameter.
        List<Device> devices = Device.find(Device.class,
                "room in (" + CommonTask.getCommaSeparatedStringFromSugarList(LoggedInUser.rooms)
                        + ") and is_device_deleted = ? "+dashboardSortClause, "0");

        return devices;
    }

    public List<Device> getActiveDevicesbyDeviceTypeOfDefaultHome(int deviceType) {

        // Filters by home through a join on the room table rather than the in-memory room list.
        // Here "active" only means not deleted; status rows are not consulted.
        List<Device> devices = Device.findWithQuery(Device.class, "SELECT t1.* FROM device t1 inner join room t2 on t1.room = t2.id " +
                        "where t1.is_device_deleted = ? and t1.device_type = ? and t2.home = ?","0",String.valueOf(deviceType), String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));

        return devices;
    }

    public List<Device> getUndeletedDevicesOfDefaultHomeNoRouter() {

        List<Device> devices = Device.find(Device.class,
                "room in (" + CommonTask.getCommaSeparatedStringFromSugarList(LoggedInUser.rooms)
                        + ") and is_device_deleted = ? and device_type != ? and device_type != ?"+dashboardSortClause, "0",String.valueOf(DeviceType.ROUTER.getDeviceType()),String.valueOf(DeviceType.SMART_GATEWAY.getDeviceType()));

        return devices;
    }

    public Device getDeviceByUUIDhash(int UUID) {
        List<Device> devices = Device.find(Device.class, "device_uuid = ?",
                String.valueOf(UUID));

        return devices.size() > 0 ? devices.get(0) : null;
    }

    /**
     * Finds other non-deleted devices already using this title. The caller's own device is left
     * out by excluding its uuid hash, so an empty list means the name is free.
     */
    public List<Device> getOtherActiveDeviceByName(String oldName, int uuidHash) {

        List<Device> devices;

        devices = Device.find(Device.class, "device_title = ? and device_uuid != ? and is_device_deleted = ?",
                oldName, String.valueOf(uuidHash), String.valueOf(0));

        return devices;
    }


    public List<Device> getAllDevice() {
        return Device.listAll(Device.class);
    }

    public List<DeviceStatus> getAllStatus() {
        return DeviceStatus.listAll(DeviceStatus.class);
    }


    public void deleteAllStatusByStatusType(Device device, int statusType, String statusName ) {

        DeviceStatus.deleteAll(DeviceStatus.class,"device = ? and status_type = ? and status_value = ?",
                String.valueOf(device),String.valueOf(statusType),statusName);
    }


    public void deleteAllStatusValues(Device device, int statusType) {

        DeviceStatus.deleteAll(DeviceStatus.class,"device = ? and status_type = ?",
                String.valueOf(device),String.valueOf(statusType));
    }


    /**
     * When no DEVICE_ACTIVE row exists, getDeviceStatus returns a fresh unsaved DeviceStatus, so
     * the result then rests on that object's default value compared with ON.
     */
    public boolean isDeviceActive(Device device) {

        DeviceStatus deviceStatus = getDeviceStatus(device,StatusType.DEVICE_ACTIVE.getStatusId());

        if(deviceStatus.getStatusValue() == State.ON.getState())
            return true;
        else return false;

    }

    public void updateIsDeviceDeleted(Device device) {
        device.setIsDeviceDeleted(true);
        device.save();
    }

    /**
     * Each DEVICE_ACTIVE status row is set to OFF and saved one at a time. Rows of deleted devices
     * are included.
     */
    public void updateAllDeviceInactive() {

        List<DeviceStatus> deviceStatuses = DeviceStatus.find(DeviceStatus.class, "status_type = ?",
                String.valueOf(StatusType.DEVICE_ACTIVE.getStatusId()));

        for (DeviceStatus deviceStatus : deviceStatuses) {
            deviceStatus.setStatusValue(State.OFF.getState());
            deviceStatus.save();
        }
    }
    public void setHardwareVersionZero() {
        // Only rows whose firmware version is the empty string get "00"; all other values are left
        // as they are.
        Device.executeQuery("Update device set firmware_version = ? where firmware_version = ?","00","");
    }

    public void updateAllDeviceRooms(Room room) {
        List<Device> devices = Device.listAll(Device.class);

        // Only devices without a room are given this room and marked unsynced. Devices that
        // already have a room are neither changed nor saved.
        for (Device device:devices) {
            if (device.getRoom() == null) {
                device.setIsSynced(false);
                device.setRoom(room);
                device.save();
            }
        }
    }

    public List<Device> getActiveDevicesOfRoom(Room room) {

        List<Device> devices = Device.find(Device.class, "room = ? and is_device_deleted = ? and device_type !=?  and device_type !=?"+dashboardSortClause,
                String.valueOf(room.getId()), String.valueOf(0),String.valueOf(DeviceType.ROUTER.getDeviceType()),String.valueOf(DeviceType.SMART_GATEWAY.getDeviceType()));
        return devices;
    }

    /**
     * Same as getActiveDevicesOfRoom but without the type exclusion, so routers and smart gateways
     * are returned too.
     */
    public List<Device> getActiveDevicesOfRoomIncludingRouter(Room room) {

        List<Device> devices = Device.find(Device.class, "room = ? and is_device_deleted = ?  "+dashboardSortClause,
                String.valueOf(room.getId()), String.valueOf(0));
        return devices;
    }

    public List<Device> getDevicesOfDeviceType(int deviceType) {

        // No deleted-flag filter here, unlike getActiveDevicesOfDeviceType.
        List<Device> devices = Device.find(Device.class, "device_type = ?",
                String.valueOf(deviceType));
        return devices;
    }

    public List<Device> getActiveDevicesOfDeviceType(int deviceType) {

        List<Device> devices = Device.find(Device.class, "device_type = ? and is_device_deleted = ?",
                String.valueOf(deviceType),String.valueOf(0));
        return devices;
    }

    public DeviceStatus getDeviceStatus(Device device, int statusType) {

        List<DeviceStatus> deviceStatuses = DeviceStatus.find(DeviceStatus.class, "device = ? and status_type = ?",
                String.valueOf(device.getId()), String.valueOf(statusType));

        // A missing row yields a new unsaved DeviceStatus instead of null. Callers can therefore
        // set its fields and save it to insert a row. If several rows match, the first is used.
        return deviceStatuses.size() > 0 ? deviceStatuses.get(0) : new DeviceStatus();

    }

    public List<DeviceStatus> getAllDeviceStatusOfADevice(Device device) {

        List<DeviceStatus> deviceStatuses = DeviceStatus.find(DeviceStatus.class, "device = ?",
                String.valueOf(device.getId()));

        return deviceStatuses;
    }

    public List<DeviceStatus> getDeviceStatusesOfActiveDevices() {

        // Joins on the device's row id to keep statuses of non-deleted devices, across all homes.
        List<DeviceStatus> deviceStatuses = DeviceStatus.findWithQuery(DeviceStatus.class, "SELECT t1.* FROM device_status t1 inner join device t2 on t1.device = t2.id " +
                "where t2.is_device_deleted = ?", "0");

        return deviceStatuses;
    }

    public List<DeviceStatus> getDeviceStatusesOfActiveDevicesOfDefaultHome() {

        // Adds a room join so that only statuses of devices in the logged-in user's home remain.
        List<DeviceStatus> deviceStatuses = DeviceStatus.findWithQuery(DeviceStatus.class, "SELECT t1.* FROM device_status t1 inner join device t2 on t1.device = t2.id " +
                "inner join room t3 on t2.room = t3.id where t2.is_device_deleted = ? and t3.home = ?", "0",String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));

        return deviceStatuses;
    }

    public void deleteAllDeviceStatus(Device device) {
        // Removes only the status rows; the device row itself stays.
        DeviceStatus.deleteAll(DeviceStatus.class, "device = ?", String.valueOf(device.getId()));
    }

    public void deleteAllDevice( ) {
        Device.deleteAll(Device.class);
    }

    public void deleteAllDeviceStatus() {
        DeviceStatus.deleteAll(DeviceStatus.class);
    }

    /**
     * hardwareVersion is stored in the firmware version field. The device is saved before it is
     * returned, so the returned object carries the row id that Sugar assigns.
     */
    public Device insertDevice(int deviceID, int uuidHash, int deviceType, String deviceTitle, String hardwareVersion,boolean isDeleted,
                               int deviceWatt, Room room) {
        Device device = new Device();
        device.setDeviceId(deviceID);
        device.setDeviceUuid(uuidHash);
        device.setDeviceType(deviceType);
        device.setDeviceTitle(deviceTitle);
        device.setFirmwareVersion(hardwareVersion);
        device.setIsDeviceDeleted(isDeleted);
        device.setDeviceWatt(deviceWatt);
        device.setRoom(room);
        device.save();
        return device;
    }

    public void insertOrUpdateDeviceStatus(Device device, int statusType, int statusValue) {
        if (device!=null) {
            // Acts as an upsert: an existing row for this device and type is overwritten, and
            // otherwise the blank DeviceStatus becomes a new row. A null device is skipped without
            // error.
            DeviceStatus deviceStatus = getDeviceStatus(device, statusType);

            deviceStatus.setDevice(device);
            deviceStatus.setStatusType(statusType);
            deviceStatus.setStatusValue(statusValue);

            deviceStatus.save();
        }
    }

    public void updateDevice(Device device, String title) {
        device.setDeviceTitle(title);
        device.save();
    }

    public void updateDeviceStatus(DeviceStatus deviceStatus) {
        deviceStatus.save();
    }

    public void updateDevice(Device device) {
        device.save();
    }

    public void updateDevice(Device device, Device restoredDevice) {

        // Gives the restored object the stored device's row id, so the save is keyed to that row
        // rather than getting a new id.
        restoredDevice.setId(device.getId());
        restoredDevice.save();
    }

    public void deleteDevice(Device device) {
        Device.delete(device);
    }

    /**
     * Looks up by table row id, unlike getDevice, which uses the device_id column.
     */
    public Device getDeviceById(long deviceTableId) {
        List<Device> devices = Device.find(Device.class, "id = ?",
                String.valueOf(deviceTableId));
        return devices.size() > 0 ? devices.get(0) : null;
    }

    public Device getRouterOfDefaultHome() {
        // Returns the first router or smart gateway in the user's rooms. The query has no ORDER
        // BY, so which one comes first when there are several is not fixed.
        List<Device> devices = Device.find(Device.class, "(device_type = ? or device_type = ? ) and room in ("
                        + CommonTask.getCommaSeparatedStringFromSugarList(LoggedInUser.rooms) + ") and is_device_deleted = ? ",
                String.valueOf(DeviceType.ROUTER.getDeviceType()), String.valueOf(DeviceType.SMART_GATEWAY.getDeviceType()),"0");
        return devices.size() > 0 ? devices.get(0) : null;
    }

    public List<Device> getDeletedDevices() {
        // Returns only soft-deleted devices, the reverse of the usual filter.
        List<Device> devices = Device.find(Device.class, "is_device_deleted = ? ",
                "1");
        return devices;
    }
}
