/*
 * Turns a backup JSON object into database entity objects and then writes them back through the
 * repositories. The outer class has one static parser per backup section. Each parser reads a
 * named array, walks it by index, turns integer flags into booleans by comparing them with
 * State.ON's value, and returns a fresh ArrayList; getJVersionDetailsArray instead appends to a
 * list the caller passes in. Related rows are linked through placeholder entities that carry only
 * an id, such as a Device built just from DeviceTableId. The nested RestoreToDb class takes those
 * lists and saves each element, resetting device and channel status rows as it goes, so a caller
 * parses a section first and then hands its list to the matching restore method.
 */
package com.solleria.greenhouse.utils;

import com.google.gson.Gson;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.CameraConfig;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.ChannelStatus;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.NextDevice;
import com.solleria.greenhouse.entities.database.RGBWstatus;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.entities.database.UsageData;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.database.UserHomeLink;
import com.solleria.greenhouse.entities.database.UserRoomLink;
import com.solleria.greenhouse.entities.database.Version;
import com.solleria.greenhouse.entities.database.VersionDetails;
import com.solleria.greenhouse.entities.database.WebBrokerInfo;
import com.solleria.greenhouse.enums.ChannelStatusType;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.CameraRepository;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.RGBWrepository;
import com.solleria.greenhouse.repositories.UsageDataRepository;
import com.solleria.greenhouse.repositories.UserRepository;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no instance state, so the parsers can run in any order. The one
 * exception is getJDeviceArray, which reads LoggedInUser.rooms.
 */
public class RestoreOperation {

    /**
     * Reads only the first entry of the Version array and returns it wrapped in a one-element
     * list. getJSONArray and getJSONObject(0) throw JSONException when the section is missing or
     * empty, and each of the four string fields is required. isSynced is true only when IsSynced
     * equals State.ON's state; optInt gives 0 instead of throwing when the key is absent.
     */
    public static ArrayList<Version> getJVersionArray(JSONObject jsonObj) throws JSONException {
        boolean isSynced = false;

        JSONArray jVersionArray = jsonObj.getJSONArray("Version");

        ArrayList<Version> versions = new ArrayList<>();
        int versionIndex = 0;
        String appName = jVersionArray.getJSONObject(versionIndex).getString("AppName");
        String appVersion = jVersionArray.getJSONObject(versionIndex).getString("AppVersion");
        String authCode = jVersionArray.getJSONObject(versionIndex).getString("AuthCode");
        String passPhrase = jVersionArray.getJSONObject(versionIndex).getString("PassPhrase");

        if (jVersionArray.getJSONObject(0).optInt("IsSynced") == State.ON.getState()) {
            isSynced = true;
        }

        Version version = new Version();
        version.setAppName(appName);
        version.setAppVersion(appVersion);
        version.setAuthCode(authCode);
        version.setPassPhrase(passPhrase);
        version.setIsSynced(isSynced);

        versions.add(version);

        return versions;
    }

    /**
     * Appends one VersionDetails per entry to the caller's list rather than returning a new one,
     * so anything already in versionDetailsList is kept, and calling twice adds the entries twice.
     * A missing HardwareVersion, DeviceType or VersionId throws JSONException partway through,
     * leaving the entries added so far in the list.
     */
    public static void getJVersionDetailsArray(ArrayList<VersionDetails> versionDetailsList, JSONObject jsonObj) throws JSONException {

        JSONArray jVersionDetailsArray = jsonObj.getJSONArray("VersionDetails");

        for (int versionDetailsIndex = 0; versionDetailsIndex < jVersionDetailsArray.length(); versionDetailsIndex++) {
            Gson gson = new Gson();
            // VersionId holds JSON text inside a string, which Gson parses into a Version object.
            // Malformed text makes Gson throw its unchecked JsonSyntaxException rather than
            // JSONException, so callers catching only JSONException will not see it.
            Version version = gson.fromJson(
                    jVersionDetailsArray.getJSONObject(versionDetailsIndex).getString("VersionId"),
                    Version.class
            );

            String hardwareId = jVersionDetailsArray.getJSONObject(versionDetailsIndex).getString("HardwareVersion");
            int deviceType = jVersionDetailsArray.getJSONObject(versionDetailsIndex).getInt("DeviceType");
            boolean isSynced = jVersionDetailsArray.getJSONObject(0).optInt("IsSynced") == State.ON.getState();

            VersionDetails versionDetails = new VersionDetails();
            versionDetails.setHardwareVersion(hardwareId);
            versionDetails.setDeviceType(deviceType);
            versionDetails.setVersion(version);
            versionDetails.setIsSynced(isSynced);

            versionDetailsList.add(versionDetails);
        }
    }

    /**
     * Builds the single NextDevice record from the first NextAssociatedDeviceId entry. A missing
     * NextAssociatedDeviceId key still throws JSONException, because that lookup sits outside the
     * try block.
     */
    public static NextDevice getNextDeviceIdFromJson(JSONObject jsonObject) throws JSONException {
        JSONArray jVersionArray = jsonObject.getJSONArray("NextAssociatedDeviceId");
        // Fallback value, kept when the first entry cannot be read.
        int nextDeviceId = 0x8084;
        boolean isSynced = false;
        // An empty array, or a first entry without an integer NextDeviceId, is caught here. The
        // stack trace is printed and the method goes on with 0x8084 and isSynced false, so a
        // NextDevice is still returned.
        try {
            nextDeviceId = jVersionArray.getJSONObject(0).getInt("NextDeviceId");
            if (jVersionArray.getJSONObject(0).optInt("IsSynced") == State.ON.getState()) {
                isSynced = true;
            } else {
                isSynced = false;
            }

        } catch (JSONException j) {
            j.printStackTrace();
        }
        NextDevice nd = new NextDevice();
        // The id is always 1, whatever the backup holds.
        nd.setId((long) 1);
        nd.setNextDeviceId(nextDeviceId);
        nd.setIsSynced(isSynced);
        nd.setIsSynced(true);
        return nd;
    }

    /**
     * Converts each Device entry. Id, DeviceId, DeviceHash, DeviceType, DeviceName, Version, Watt
     * and IsDeleted are required, so one incomplete entry throws JSONException and no list is
     * returned at all. Room and MacAddress are read with opt calls and tolerate being absent.
     */
    public static ArrayList<Device> getJDeviceArray(JSONObject jsonObj) throws JSONException {
        JSONArray jDeviceArray = jsonObj.getJSONArray("Device");
        ArrayList<Device> device = new ArrayList<>();

        for (int devicesIndex = 0; devicesIndex < jDeviceArray.length(); devicesIndex++) {
            long id = jDeviceArray.getJSONObject(devicesIndex).getLong("Id");
            int deviceId = jDeviceArray.getJSONObject(devicesIndex).getInt("DeviceId");
            // DeviceHash from the backup becomes the device's uuid, held as an int.
            int deviceUuid = jDeviceArray.getJSONObject(devicesIndex).getInt("DeviceHash");
            int deviceType = jDeviceArray.getJSONObject(devicesIndex).getInt("DeviceType");
            String deviceTitle = jDeviceArray.getJSONObject(devicesIndex).getString("DeviceName");
            String deviceVersion = jDeviceArray.getJSONObject(devicesIndex).getString("Version");
            int deviceWatt = jDeviceArray.getJSONObject(devicesIndex).getInt("Watt");

            Room room = new Room();
            // The Room is a placeholder holding only the id. optLong returns 0 when Room is absent
            // or not numeric, which triggers the fallback below.
            room.setId(jDeviceArray.getJSONObject(devicesIndex).optLong("Room"));

            // devices without a room go to the first room of the logged in user
            if (room.getId() == 0) {
                // LoggedInUser.rooms must already hold at least one room before this runs; with an
                // empty list get(0) throws IndexOutOfBoundsException. For example, a device entry
                // with no Room key, while the user's rooms have ids 12 then 15, is assigned room
                // 12.
                room.setId(LoggedInUser.rooms.get(0).getId());
            }

            boolean deviceIsDeleted;
            // Unlike IsSynced, IsDeleted is read with getInt, so an entry lacking it aborts the
            // whole parse; any value other than State.ON's counts as not deleted.
            if (jDeviceArray.getJSONObject(devicesIndex).getInt("IsDeleted") == State.ON.getState()) {
                deviceIsDeleted = true;
            } else {
                deviceIsDeleted = false;
            }
            boolean isSynced = jDeviceArray.getJSONObject(devicesIndex).optInt("IsSynced") == State.ON.getState();


            //-- set value to device
            Device associatedDevice = new Device();
            associatedDevice.setId(id);
            associatedDevice.setDeviceTitle(deviceTitle);
            associatedDevice.setDeviceType(deviceType);
            associatedDevice.setDeviceWatt(deviceWatt);
            associatedDevice.setDeviceId(deviceId);
            associatedDevice.setDeviceUuid(deviceUuid);
            associatedDevice.setFirmwareVersion(deviceVersion);
            // A missing MacAddress does not throw, because optString supplies its default instead.
            associatedDevice.setMacAddress(jDeviceArray.getJSONObject(devicesIndex).optString("MacAddress"));
            associatedDevice.setRoom(room);
            associatedDevice.setIsDeviceDeleted(deviceIsDeleted);
            associatedDevice.setIsSynced(isSynced);
            associatedDevice.setIsSynced(true);

            device.add(associatedDevice);
        }
        return device;
    }

    /**
     * Produces DeviceStatus rows that point to their device through a placeholder Device carrying
     * only DeviceTableId. DeviceTableId, StatusType and StatusValue are required in each entry.
     */
    public static ArrayList<DeviceStatus> getJDeviceStatusArray(JSONObject jsonObj) throws JSONException {
        JSONArray jDeviceStatusArray = jsonObj.getJSONArray("DeviceStatus");
        ArrayList<DeviceStatus> deviceStatus = new ArrayList<>();

        for (int deviceStatusIndex = 0; deviceStatusIndex < jDeviceStatusArray.length(); deviceStatusIndex++) {
            jDeviceStatusArray.getJSONObject(deviceStatusIndex).getLong("Id");

            Device d = new Device();
            CustomLog.print("device column id " + jDeviceStatusArray.getJSONObject(deviceStatusIndex).getLong("DeviceTableId"));
            d.setId(jDeviceStatusArray.getJSONObject(deviceStatusIndex).getLong("DeviceTableId"));
            int statusType = jDeviceStatusArray.getJSONObject(deviceStatusIndex).getInt("StatusType");
            int value = jDeviceStatusArray.getJSONObject(deviceStatusIndex).getInt("StatusValue");
            boolean isSynced = jDeviceStatusArray.getJSONObject(deviceStatusIndex).optInt("IsSynced") == State.ON.getState();


            //-- set value to device status
            DeviceStatus deviceStatusInfo = new DeviceStatus();
            deviceStatusInfo.setStatusType(statusType);
            deviceStatusInfo.setStatusValue(value);
            deviceStatusInfo.setDevice(d);
            deviceStatusInfo.setIsSynced(isSynced);
            deviceStatusInfo.setIsSynced(true);


            deviceStatus.add(deviceStatusInfo);
        }
        return deviceStatus;
    }


    /**
     * Builds Channel rows. LoadType, LoadName and LoadWatt from the backup become the channel's
     * load type, name and watt. DeviceTableId becomes a placeholder Device, so the channel is tied
     * to its device by id only.
     */
    public static ArrayList<Channel> getJChannelArray(JSONObject jsonObj) throws JSONException {
        JSONArray jChannelArray = jsonObj.getJSONArray("Channel");

        ArrayList<Channel> chanelConfig = new ArrayList<>();
        for (int channelIndex = 0; channelIndex < jChannelArray.length(); channelIndex++) {
            Device device = new Device();
            device.setId(jChannelArray.getJSONObject(channelIndex).getLong("DeviceTableId"));
            jChannelArray.getJSONObject(channelIndex).getLong("Id");
            int channelNo = jChannelArray.getJSONObject(channelIndex).getInt("ChannelNo");
            int deviceType = jChannelArray.getJSONObject(channelIndex).getInt("LoadType");
            String deviceName = jChannelArray.getJSONObject(channelIndex).getString("LoadName");
            int watt = jChannelArray.getJSONObject(channelIndex).getInt("LoadWatt");
            boolean isSynced = jChannelArray.getJSONObject(channelIndex).optInt("IsSynced") == State.ON.getState();


            //-- set value to channel
            Channel chanelInfo = new Channel();
            chanelInfo.setLoadName(deviceName);
            chanelInfo.setLoadType(deviceType);
            chanelInfo.setChannelNo(channelNo);
            chanelInfo.setDevice(device);
            chanelInfo.setWatt(watt);
            chanelInfo.setIsSynced(isSynced);
            chanelInfo.setIsSynced(true);

            chanelConfig.add(chanelInfo);
        }
        return chanelConfig;
    }


    /**
     * Each ChannelStatus references its channel through a placeholder Channel built from
     * ChannelTableId. StatusType and StatusValue are copied as plain integers, without checking
     * them against ChannelStatusType.
     */
    public static ArrayList<ChannelStatus> getJChannelStatusArray(JSONObject jsonObj) throws JSONException {
        JSONArray jChannelStatusArray = jsonObj.getJSONArray("ChannelStatus");
        ArrayList<ChannelStatus> channelStatuses = new ArrayList<>();

        for (int channelStatusIndex = 0; channelStatusIndex < jChannelStatusArray.length(); channelStatusIndex++) {
            Channel ch = new Channel();
            ch.setId(jChannelStatusArray.getJSONObject(channelStatusIndex).getLong("ChannelTableId"));
            jChannelStatusArray.getJSONObject(channelStatusIndex).getLong("Id");
            int statusType = jChannelStatusArray.getJSONObject(channelStatusIndex).getInt("StatusType");
            int value = jChannelStatusArray.getJSONObject(channelStatusIndex).getInt("StatusValue");
            boolean isSynced = jChannelStatusArray.getJSONObject(channelStatusIndex).optInt("IsSynced") == State.ON.getState();


            ChannelStatus channelStatus = new ChannelStatus();
            channelStatus.setChannel(ch);
            channelStatus.setStatusType(statusType);
            channelStatus.setStatusValue(value);
            channelStatus.setIsSynced(isSynced);

            channelStatuses.add(channelStatus);
        }
        return channelStatuses;
    }

    /**
     * Parses RGBW light state per device, keyed by DeviceTableId like the other status parsers.
     * All colour, power, mode and dimming fields are required integers. No range check is made on
     * ColorR, ColorG, ColorB or DimmingValue, so values are stored exactly as backed up.
     */
    public static ArrayList<RGBWstatus> getJRgbwStatusArray(JSONObject jsonObj) throws JSONException {
        JSONArray jRgbwStatusArray = jsonObj.getJSONArray("RgbwStatus");
        ArrayList<RGBWstatus> rgbwStatuses = new ArrayList<>();

        for (int channelStatusIndex = 0; channelStatusIndex < jRgbwStatusArray.length(); channelStatusIndex++) {
            Device dv = new Device();
            dv.setId(jRgbwStatusArray.getJSONObject(channelStatusIndex).getLong("DeviceTableId"));
            jRgbwStatusArray.getJSONObject(channelStatusIndex).getLong("Id");
            int statusType = jRgbwStatusArray.getJSONObject(channelStatusIndex).getInt("StatusType");
            boolean isPowerOn;
            // IsPowerOn becomes true only when it equals State.ON's value; any other integer
            // counts as off.
            if (jRgbwStatusArray.getJSONObject(channelStatusIndex).getInt("IsPowerOn") == State.ON.getState()) {
                isPowerOn = true;
            } else {
                isPowerOn = false;
            }
            int R = jRgbwStatusArray.getJSONObject(channelStatusIndex).getInt("ColorR");
            int G = jRgbwStatusArray.getJSONObject(channelStatusIndex).getInt("ColorG");
            int B = jRgbwStatusArray.getJSONObject(channelStatusIndex).getInt("ColorB");
            // The IsWhiteEnabled integer is kept as-is in mode, not turned into a boolean like the
            // other flags.
            int mode = jRgbwStatusArray.getJSONObject(channelStatusIndex).getInt("IsWhiteEnabled");
            int dimmingValue = jRgbwStatusArray.getJSONObject(channelStatusIndex).getInt("DimmingValue");
            boolean isSynced = jRgbwStatusArray.getJSONObject(channelStatusIndex).optInt("IsSynced") == State.ON.getState();


            RGBWstatus rgbWstatus = new RGBWstatus();
            rgbWstatus.setDevice(dv);
            rgbWstatus.setIsPowerOn(isPowerOn);
            rgbWstatus.setMode(mode);
            rgbWstatus.setR(R);
            rgbWstatus.setG(G);
            rgbWstatus.setB(B);
            rgbWstatus.setDimmingValue(dimmingValue);
            rgbWstatus.setStatusType(statusType);
            rgbWstatus.setIsSynced(isSynced);

            rgbwStatuses.add(rgbWstatus);
        }
        return rgbwStatuses;
    }

    /**
     * Home is an optional section: optJSONArray returns null when the key is absent, and the
     * method then returns an empty list instead of throwing. Within an entry, every field except
     * IsSynced is required.
     */
    public static ArrayList<Home> getJHomeArray(JSONObject jsonObj) throws JSONException {
        JSONArray jHomeArray = jsonObj.optJSONArray("Home");
        ArrayList<Home> homes = new ArrayList<>();

        if (jHomeArray != null) {
            for (int homeIndex = 0; homeIndex < jHomeArray.length(); homeIndex++) {

                long id = jHomeArray.getJSONObject(homeIndex).getLong("Id");
                String name = jHomeArray.getJSONObject(homeIndex).getString("Name");
                // TimeZone is read as a double and narrowed to float when set on the home, so an
                // offset such as 5.5 survives exactly, but precision beyond a float's is lost.
                double timeZone = jHomeArray.getJSONObject(homeIndex).getDouble("TimeZone");
                int meshMode = jHomeArray.getJSONObject(homeIndex).getInt("MeshMode");
                String phone = jHomeArray.getJSONObject(homeIndex).getString("Phone");
                String passPhrase = jHomeArray.getJSONObject(homeIndex).getString("PassPhrase");
                String address1 = jHomeArray.getJSONObject(homeIndex).getString("Address1");
                String address2 = jHomeArray.getJSONObject(homeIndex).getString("Address2");
                String Zone = jHomeArray.getJSONObject(homeIndex).getString("Zone");
                String Block = jHomeArray.getJSONObject(homeIndex).getString("Block");
                String City = jHomeArray.getJSONObject(homeIndex).getString("City");
                int ZipCode;
                // When ZipCode's string value is the text null, the zip is stored as 0. Otherwise
                // getInt parses it: either "1207" or 1207 gives 1207, while a non-numeric value
                // throws JSONException.
                if (jHomeArray.getJSONObject(homeIndex).getString("ZipCode").equals("null")) {
                    ZipCode = 0;
                } else {
                    ZipCode = jHomeArray.getJSONObject(homeIndex).getInt("ZipCode");
                }

                String Country = jHomeArray.getJSONObject(homeIndex).getString("Country");
                boolean isDefault;
                if (jHomeArray.getJSONObject(homeIndex).getInt("IsDefault") == State.ON.getState()) {
                    isDefault = true;
                } else {
                    isDefault = false;
                }
                boolean isInternet;
                if (jHomeArray.getJSONObject(homeIndex).getInt("IsInternet") == State.ON.getState()) {
                    isInternet = true;
                } else {
                    isInternet = false;
                }
                boolean ISactive;
                if (jHomeArray.getJSONObject(homeIndex).getInt("IsActive") == State.ON.getState()) {
                    ISactive = true;
                } else {
                    ISactive = false;
                }
                boolean isSynced = jHomeArray.getJSONObject(homeIndex).optInt("IsSynced") == State.ON.getState();

                //-- set value to home
                Home home = new Home();
                home.setId(id);
                home.setName(name);
                home.setTimeZone((float) timeZone);
                home.setMeshMode(meshMode);
                home.setPhone(phone);
                home.setPassPhrase(passPhrase);
                home.setAddress1(address1);
                home.setAddress2(address2);
                home.setZone(Zone);
                home.setBlock(Block);
                home.setCity(City);
                home.setZipCode(ZipCode);
                home.setCountry(Country);
                home.setIsInternet(isInternet);
                home.setIsDefault(isDefault);
                home.setIsActive(ISactive);
                home.setIsSynced(isSynced);
                home.setIsSynced(true);

                CustomLog.print("dd passphrase after restore set");

                homes.add(home);
            }
        }
        return homes;
    }

    /**
     * Optional Room section, handled like Home: an absent key gives an empty list. Each room links
     * to its home through a placeholder Home holding only that entry's Home id.
     */
    public static ArrayList<Room> getJRoomArray(JSONObject jsonObj) throws JSONException {
        JSONArray jRoomArray = jsonObj.optJSONArray("Room");
        ArrayList<Room> rooms = new ArrayList<>();

        if (jRoomArray != null) {
            for (int roomIndex = 0; roomIndex < jRoomArray.length(); roomIndex++) {

                Home home = new Home();
                home.setId(jRoomArray.getJSONObject(roomIndex).getLong("Home"));
                long id = jRoomArray.getJSONObject(roomIndex).getLong("Id");
                String name = jRoomArray.getJSONObject(roomIndex).getString("Name");
                int roomNumber = jRoomArray.getJSONObject(roomIndex).getInt("RoomNumber");
                boolean isActive;
                if (jRoomArray.getJSONObject(roomIndex).getInt("IsActive") == State.ON.getState()) {
                    isActive = true;
                } else {
                    isActive = false;
                }

                boolean isSynced = jRoomArray.getJSONObject(roomIndex).optInt("IsSynced") == State.ON.getState();

                //-- set value to room
                Room room = new Room();
                room.setId(id);
                room.setHome(home);
                room.setName(name);
                room.setRoomNumber(roomNumber);
                room.setIsActive(isActive);
                room.setIsSynced(isSynced);
                room.setIsSynced(true);

                rooms.add(room);
            }
        }
        return rooms;
    }

    /**
     * Optional section of user-to-home memberships. Both ends are placeholders carrying only ids.
     * IsAdmin is required and becomes true only when it equals State.ON's value.
     */
    public static ArrayList<UserHomeLink> getJUserHomeLinkArray(JSONObject jsonObj) throws JSONException {
        JSONArray UserHomeLinkArray = jsonObj.optJSONArray("UserHomeLink");
        ArrayList<UserHomeLink> userHomeLinks = new ArrayList<>();

        if (UserHomeLinkArray != null) {
            for (int userHomeLinkIndex = 0; userHomeLinkIndex < UserHomeLinkArray.length(); userHomeLinkIndex++) {

                Home home = new Home();
                home.setId(UserHomeLinkArray.getJSONObject(userHomeLinkIndex).getLong("Home"));
                User user = new User();
                user.setId(UserHomeLinkArray.getJSONObject(userHomeLinkIndex).getLong("User"));
                UserHomeLinkArray.getJSONObject(userHomeLinkIndex).getLong("Id");
                boolean isAdmin;
                if (UserHomeLinkArray.getJSONObject(userHomeLinkIndex).getInt("IsAdmin") == State.ON.getState()) {
                    isAdmin = true;
                } else {
                    isAdmin = false;
                }
                boolean isSynced = UserHomeLinkArray.getJSONObject(userHomeLinkIndex).optInt("IsSynced") == State.ON.getState();

                //-- set value to user home link
                UserHomeLink userHomeLink = new UserHomeLink();
                userHomeLink.setUser(user);
                userHomeLink.setHome(home);
                userHomeLink.setIsAdmin(isAdmin);
                userHomeLink.setIsSynced(isSynced);
                userHomeLink.setIsSynced(true);
                userHomeLinks.add(userHomeLink);
            }

        }
        return userHomeLinks;
    }

    /**
     * Optional section of user-to-room memberships, built the same way as the home links but
     * without an admin flag.
     */
    public static ArrayList<UserRoomLink> getJUserRoomLinkArray(JSONObject jsonObj) throws JSONException {
        JSONArray UserRoomLinkArray = jsonObj.optJSONArray("UserRoomLink");
        ArrayList<UserRoomLink> userRoomLinks = new ArrayList<>();

        if (UserRoomLinkArray != null) {
            for (int userRoomLinkIndex = 0; userRoomLinkIndex < UserRoomLinkArray.length(); userRoomLinkIndex++) {

                Room room = new Room();
                room.setId(UserRoomLinkArray.getJSONObject(userRoomLinkIndex).getLong("Room"));
                User user = new User();
                user.setId(UserRoomLinkArray.getJSONObject(userRoomLinkIndex).getLong("User"));
                UserRoomLinkArray.getJSONObject(userRoomLinkIndex).getLong("Id");
                boolean isSynced = UserRoomLinkArray.getJSONObject(userRoomLinkIndex).optInt("IsSynced") == State.ON.getState();

                //-- set values
                UserRoomLink userRoomLink = new UserRoomLink();
                userRoomLink.setUser(user);
                userRoomLink.setRoom(room);
                userRoomLink.setIsSynced(isSynced);
                userRoomLink.setIsSynced(true);
                userRoomLinks.add(userRoomLink);
            }
        }
        return userRoomLinks;
    }

    /**
     * UserInfo is read with getJSONArray, so unlike Home or Room, a backup without it throws
     * JSONException. Each entry is written onto the User returned by getLoggedInUser, so any User
     * field not set below keeps the logged-in user's value. The id, credentials, profile and
     * status flags all come from the backup.
     */
    public static ArrayList<User> getJUserArray(JSONObject jsonObj) throws JSONException {
        JSONArray userJsonArray = jsonObj.getJSONArray("UserInfo");
        ArrayList<User> userList = new ArrayList<>();

        for (int userIndex = 0; userIndex < userJsonArray.length(); userIndex++) {
            // A new UserRepository is created for every entry. The returned object must be
            // non-null, because the setters below are called on it directly.
            User user = new UserRepository().getLoggedInUser();

            long id = userJsonArray.getJSONObject(userIndex).getLong("Id");
            String userName = userJsonArray.getJSONObject(userIndex).getString("UserName");
            String email = userJsonArray.getJSONObject(userIndex).getString("Email");
            String pass = userJsonArray.getJSONObject(userIndex).getString("Password");
            String mobile = userJsonArray.getJSONObject(userIndex).getString("MobileNumber");
            String gender = userJsonArray.getJSONObject(userIndex).getString("Sex");
            String country = userJsonArray.getJSONObject(userIndex).getString("Country");
            boolean loginStatus;
            if (userJsonArray.getJSONObject(userIndex).getInt("LoginStatus") == State.ON.getState()) {
                loginStatus = true;
            } else {
                loginStatus = false;
            }
            boolean regStatus;
            if (userJsonArray.getJSONObject(userIndex).getInt("RegStatus") == State.ON.getState()) {
                regStatus = true;
            } else {
                regStatus = false;
            }
            boolean isSynced = userJsonArray.getJSONObject(userIndex).optInt("IsSynced") == State.ON.getState();

            //-- set values of user
            user.setId(id);
            user.setUserName(userName);
            user.setEmail(email);
            user.setPassword(pass);
            user.setMobileNumber(mobile);
            user.setSex(gender);
            user.setCountry(country);
            user.setLoginStatus(loginStatus);
            user.setRegStatus(regStatus);
            user.setIsSynced(isSynced);
            user.setIsSynced(true);

            userList.add(user);
        }
        return userList;
    }

    /**
     * Optional RouterInfo section. Each entry carries the local broker address, port and
     * credentials, the network SSID, password and MAC, and the external address and port. It is
     * tied to a home through a placeholder Home built from the Home id.
     */
    public static ArrayList<RouterInfo> getJRouterInfoArray(JSONObject jsonObj) throws JSONException {
        JSONArray routerInfoJsonArray = jsonObj.optJSONArray("RouterInfo");
        ArrayList<RouterInfo> routerInfoList = new ArrayList<>();

        if (routerInfoJsonArray != null) {
            for (int routerInfoIndex = 0; routerInfoIndex < routerInfoJsonArray.length(); routerInfoIndex++) {
                RouterInfo routerInfo = new RouterInfo();

                routerInfoJsonArray.getJSONObject(routerInfoIndex).getLong("Id");
                String localBrokerIp = routerInfoJsonArray.getJSONObject(routerInfoIndex).getString("LocalBrokerIp");
                int localBrokerPort = routerInfoJsonArray.getJSONObject(routerInfoIndex).getInt("LocalBrokerPort");
                int deviceId = routerInfoJsonArray.getJSONObject(routerInfoIndex).getInt("DeviceId");
                String localBroker = routerInfoJsonArray.getJSONObject(routerInfoIndex).getString("LocalBrokerUsername");
                String localBrokerPass = routerInfoJsonArray.getJSONObject(routerInfoIndex).getString("LocalBrokerPassword");
                String ssid = routerInfoJsonArray.getJSONObject(routerInfoIndex).getString("Ssid");
                String password = routerInfoJsonArray.getJSONObject(routerInfoIndex).getString("SsidPassword");
                String mac = routerInfoJsonArray.getJSONObject(routerInfoIndex).getString("MacAddress");
                String localBrokerExternalIp = routerInfoJsonArray.getJSONObject(routerInfoIndex).getString("LocalBrokerExternalIp");
                int localBrokerExternalPort = routerInfoJsonArray.getJSONObject(routerInfoIndex).getInt("LocalBrokerExternalPort");
                boolean isExternal;
                // IsExternal is compared with the literal 1 rather than State.ON, so only exactly
                // 1 marks the broker as external; 0, 2 or any other value counts as internal.
                if (routerInfoJsonArray.getJSONObject(routerInfoIndex).getInt("IsExternal") == 1) {
                    isExternal = true;
                } else {
                    isExternal = false;
                }

                Home home = new Home();
                home.setId(routerInfoJsonArray.getJSONObject(routerInfoIndex).getLong("Home"));
                boolean isSynced = routerInfoJsonArray.getJSONObject(routerInfoIndex).optInt("IsSynced") == State.ON.getState();

                //-- set value to router info
                routerInfo.setDeviceId(deviceId);
                routerInfo.setLocalBrokerIp(localBrokerIp);
                routerInfo.setLocalBrokerPort(localBrokerPort);
                routerInfo.setLocalBrokerUserName(localBroker);
                routerInfo.setLocalBrokerPassword(localBrokerPass);
                routerInfo.setRouterSsid(ssid);
                routerInfo.setRouterPassword(password);
                routerInfo.setRouterMacAddress(mac);
                routerInfo.setHome(home);
                routerInfo.setIsSynced(isSynced);
                routerInfo.setIsSynced(true);
                routerInfo.setLocalBrokerExternalIp(localBrokerExternalIp);
                routerInfo.setLocalBrokerExternalPort(localBrokerExternalPort);
                routerInfo.setIsExternal(isExternal);

                routerInfoList.add(routerInfo);
            }
        }
        return routerInfoList;
    }

    /**
     * Optional WebBrokerInfo section; an absent key yields an empty list. BrokerIp, BrokerPort,
     * both credential fields and SslCertificatePassword are required in each entry.
     */
    public static ArrayList<WebBrokerInfo> getJWebBrokerInfoArray(JSONObject jsonObj) throws JSONException {
        JSONArray webBrokerInfoJsonArray = jsonObj.optJSONArray("WebBrokerInfo");
        ArrayList<WebBrokerInfo> webBrokerInfoList = new ArrayList<>();

        if (webBrokerInfoJsonArray != null) {
            for (int webBrokerInfoIndex = 0; webBrokerInfoIndex < webBrokerInfoJsonArray.length(); webBrokerInfoIndex++) {
                WebBrokerInfo webBrokerInfo = new WebBrokerInfo();

                webBrokerInfoJsonArray.getJSONObject(webBrokerInfoIndex).getLong("Id");
                String webBrokerIp = webBrokerInfoJsonArray.getJSONObject(webBrokerInfoIndex).getString("BrokerIp");
                int webBrokerPort = webBrokerInfoJsonArray.getJSONObject(webBrokerInfoIndex).getInt("BrokerPort");

                String webBrokerUser = webBrokerInfoJsonArray.getJSONObject(webBrokerInfoIndex).getString("BrokerPassword");
                String webBrokerPass = webBrokerInfoJsonArray.getJSONObject(webBrokerInfoIndex).getString("BrokerUsername");
                String certificatePass = webBrokerInfoJsonArray.getJSONObject(webBrokerInfoIndex).getString("SslCertificatePassword");

                boolean isSynced = webBrokerInfoJsonArray.getJSONObject(webBrokerInfoIndex).optInt("IsSynced") == State.ON.getState();

                //-- set value to web broker info
                webBrokerInfo.setBrokerIp(webBrokerIp);
                webBrokerInfo.setBrokerPort(webBrokerPort);
                webBrokerInfo.setBrokerUsername(webBrokerUser);
                webBrokerInfo.setBrokerPassword(webBrokerPass);
                webBrokerInfo.setSslCertificatePassword(certificatePass);
                webBrokerInfo.setIsSynced(isSynced);

                webBrokerInfoList.add(webBrokerInfo);
            }
        }
        return webBrokerInfoList;
    }


    /**
     * Reads DatabaseVersion as text and expands the one-character form into a three-part version
     * string.
     */
    public static String getDatabaseVersionFromRestoreJson(JSONObject jsonObj) throws JSONException {
        String dbVersion = jsonObj.optString("DatabaseVersion");

        // old backups store a single digit version number
        if (dbVersion.length() == 1) {
            // For example, DatabaseVersion 4 gives the one-character text "4", so the result is
            // "0.4.0". A value like "1.2.0" is longer and is returned unchanged, and so is a
            // two-digit number such as 12. getInt here throws if that single character is not a
            // digit.
            dbVersion = "0." + jsonObj.getInt("DatabaseVersion") + ".0";
        }

        CustomLog.print("restore dbVersion " + dbVersion);
        return dbVersion;
    }


    /**
     * Optional CameraConfig section. Each entry fills a fresh object through
     * CameraConfig.fromJson, so the field mapping lives in that class.
     */
    public static ArrayList<CameraConfig> getJCameraConfigArray(JSONObject jsonObj) throws JSONException {
        JSONArray cameraConfigJsonArray = jsonObj.optJSONArray("CameraConfig");
        ArrayList<CameraConfig> cameraConfigList = new ArrayList<>();
        CameraConfig cameraConfig;

        if (cameraConfigJsonArray != null) {
            for (int cameraConfigIndex = 0; cameraConfigIndex < cameraConfigJsonArray.length(); cameraConfigIndex++) {
                cameraConfig = new CameraConfig();
                cameraConfig.fromJson(cameraConfigJsonArray.getJSONObject(cameraConfigIndex));

                cameraConfigList.add(cameraConfig);
            }
        }
        return cameraConfigList;
    }

    public static ArrayList<UsageData> getJUsageDataArray(JSONObject jsonObj) throws JSONException {
        JSONArray jUsageDataArray = jsonObj.optJSONArray("UsageData");
        ArrayList<UsageData> usageDataList = new ArrayList<>();
        UsageData usageData;

        if (jUsageDataArray != null) {
            for (int usageDataIndex = 0; usageDataIndex < jUsageDataArray.length(); usageDataIndex++) {
                usageData = new UsageData();
                // fromJson's return value, cast to UsageData, replaces the fresh object, so the
                // list holds whatever fromJson returns for each entry.
                usageData = (UsageData) usageData.fromJson(jUsageDataArray.getJSONObject(usageDataIndex));

                usageDataList.add(usageData);
            }
        }
        return usageDataList;
    }

    /**
     * Writes lists produced by the parsers to the database, making one repository call per
     * element. Each method creates its own repository. The parent links on rooms, links, channels
     * and statuses are the id-only placeholders set during parsing.
     */
    public static class RestoreToDb {

        /**
         * Saves every parsed home; an empty list writes nothing.
         */
        public static void restoreHomeTable(ArrayList<Home> homes) {
            HomeRepository homeRepository = new HomeRepository();

            for (Home home : homes) {
                homeRepository.saveHome(home);
            }
        }

        /**
         * Inserts each user through insertUser, rather than a save or update call.
         */
        public static void restoreUserTable(ArrayList<User> users) {
            UserRepository userRepository = new UserRepository();

            for (User user : users) {
                userRepository.insertUser(user);
            }
        }

        /**
         * Rooms are saved through HomeRepository, the same repository that stores homes and both
         * kinds of membership link.
         */
        public static void restoreRoomTable(ArrayList<Room> rooms) {
            HomeRepository homeRepository = new HomeRepository();

            for (Room room : rooms) {
                homeRepository.saveRoom(room);
            }
        }

        /**
         * Saves each user-home link, whose User and Home are the id-only placeholders from
         * getJUserHomeLinkArray.
         */
        public static void restoreUserHomeTable(ArrayList<UserHomeLink> userHomeLinks) {
            HomeRepository homeRepository = new HomeRepository();

            for (UserHomeLink userHomeLink : userHomeLinks) {
                homeRepository.saveUserHomeLink(userHomeLink);
            }
        }

        /**
         * Saves each user-room link through saveUserRoomLink.
         */
        public static void restoreUserRoomTable(ArrayList<UserRoomLink> userRoomLinks) {
            HomeRepository homeRepository = new HomeRepository();

            for (UserRoomLink userRoomLink : userRoomLinks) {
                userRoomLink.setUser(userRoomLink.getUser());
                homeRepository.saveUserRoomLink(userRoomLink);
            }
        }

        /**
         * Updates each device, then resets its status rows right away, so the status writes follow
         * the device that was just restored.
         */
        public static void restoreDeviceTable(ArrayList<Device> devices) {
            DeviceRepository dr = new DeviceRepository();
            for (Device d : devices) {
                dr.updateDevice(d);
                restoreDeviceStatusTable(d);
            }
        }

        /**
         * Writes the device's DEVICE_ACTIVE status as State.OFF through
         * insertOrUpdateDeviceStatus. Only a SMART_SWITCH_6G device also gets its
         * SMART_SWITCH_INDICATOR status set to State.OFF; other types get just the active status.
         */
        public static void restoreDeviceStatusTable(Device d) {
            DeviceRepository dr = new DeviceRepository();

            dr.insertOrUpdateDeviceStatus(d, StatusType.DEVICE_ACTIVE.getStatusId(), State.OFF.getState());

            if (d.getDeviceType() == DeviceType.SMART_SWITCH_6G.getDeviceType()) {
                dr.insertOrUpdateDeviceStatus(d, StatusType.SMART_SWITCH_INDICATOR.getStatusId(), State.OFF.getState());
            }
        }

        /**
         * Works like restoreDeviceTable: each channel is updated, then restoreChannelStatusTable
         * resets its status rows.
         */
        public static void restoreChannelTable(ArrayList<Channel> channels) {
            ChannelRepository cr = new ChannelRepository();

            for (Channel ch : channels) {
                cr.updateChannel(ch);
                restoreChannelStatusTable(ch);
            }
        }

        /**
         * Every channel gets CHANNEL_SWITCHABLE and CHANNEL_HARDWARE_DIM_SWITCHABLE set to
         * State.OFF. Only when isChannelDimmable reports true is CHANNEL_DIMMABLE also written,
         * with the value 100.
         */
        public static void restoreChannelStatusTable(Channel ch) {
            ChannelRepository cr = new ChannelRepository();
            cr.insertOrUpdateChannelStatus(ch, ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType(), State.OFF.getState());
            cr.insertOrUpdateChannelStatus(ch, ChannelStatusType.CHANNEL_HARDWARE_DIM_SWITCHABLE.getStatusType(), State.OFF.getState());

            if (cr.isChannelDimmable(ch)) {
                cr.insertOrUpdateChannelStatus(ch, ChannelStatusType.CHANNEL_DIMMABLE.getStatusType(), 100);
            }
        }

        /**
         * Updates each RGBW status through updateRgbwStatus, one call per parsed entry.
         */
        public static void restoreRGBWStatusTable(ArrayList<RGBWstatus> rgbWstatuses) {
            RGBWrepository rgbRepo = new RGBWrepository();

            for (RGBWstatus rgbwStatus : rgbWstatuses) {
                rgbRepo.updateRgbwStatus(rgbwStatus);
            }
        }

        /**
         * Stores each router entry through setRouterInfo and logs it.
         */
        public static void restoreRouterInfo(ArrayList<RouterInfo> routerInfos) {
            BrokerRepository brokerRepository = new BrokerRepository();

            for (RouterInfo routerInfo : routerInfos) {
                brokerRepository.setRouterInfo(routerInfo);
                CustomLog.print("asdf router " + routerInfo);
            }

        }

        public static void restoreWebBrokerInfo(ArrayList<WebBrokerInfo> webBrokerInfos) {
            BrokerRepository brokerRepository = new BrokerRepository();

            brokerRepository.insertWebBrokerInfo();
        }

        /**
         * Saves each camera configuration parsed by getJCameraConfigArray.
         */
        public static void restoreCameraConfigInfo(ArrayList<CameraConfig> cameraConfigInfos) {
            CameraRepository cameraRepository = new CameraRepository();

            for (CameraConfig cameraConfig : cameraConfigInfos) {
                cameraRepository.saveCameraConfig(cameraConfig);
            }
        }

        /**
         * Persists the single NextDevice from getNextDeviceIdFromJson through the static
         * NextDevice.save.
         */
        public static void restoreNextDeviceId(NextDevice nd) {
            new NextDevice();
            NextDevice.save(nd);
        }

        /**
         * Saves each usage record parsed by getJUsageDataArray; an empty list writes nothing.
         */
        public static void restoreUsageData(ArrayList<UsageData> usageDataList) {
            UsageDataRepository usageDataRepository = new UsageDataRepository();

            for (UsageData usageData : usageDataList) {
                usageDataRepository.saveUsageData(usageData);
            }
        }
    }
}
