/*
 * Takes a snapshot of the default home's configuration as a JSON document, encrypts it and writes
 * it to a timestamped .smh file. getBackupFile drives the flow. backUpDatabaseAsJson passes one
 * shared JSONObject through each create method in turn. Each create method reads its rows from a
 * repository or from LoggedInUser, converts every row it keeps with toJson and stores the results
 * as an array under its own key. Most sections drop rows whose required references or fields are
 * null. isFileExtensionOk lets callers check a chosen file against the same extension the writer
 * uses.
 */
package com.solleria.greenhouse.utils;

import android.annotation.SuppressLint;

import com.solleria.greenhouse.commonvalues.AppInfo;
import com.solleria.greenhouse.commonvalues.CommonTask;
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
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.CameraRepository;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.NextDeviceRepository;
import com.solleria.greenhouse.repositories.RGBWrepository;
import com.solleria.greenhouse.repositories.UsageDataRepository;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.repositories.VersionRepository;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupOperation {
    /**
     * Used both when naming a new backup and when checking a chosen file, so changing it also
     * changes which files isFileExtensionOk accepts.
     */
    private static final String FILE_EXTENSION = ".smh";



    /**
     * Takes the text from the last dot onward and compares it ignoring case. "home.SMH" passes,
     * "home.smh.txt" yields ".txt" and fails, and a name with no dot fails at once.
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isFileExtensionOk(File file)
    {
        String fileName=file.getName();
        int dotIndex=fileName.lastIndexOf(".");
        if (dotIndex<0) {
            return false;
        }
        // substring keeps the dot, so the comparison is against ".smh" including the dot; a name
        // ending in "." yields just "." and fails.
        String extension=fileName.substring(dotIndex);
        return extension.equalsIgnoreCase(FILE_EXTENSION);
    }
    /**
     * Returns null when building, encrypting or writing the backup throws, because the exception
     * is only printed and file keeps its initial null. Callers must check for null before using
     * the result.
     */
    @SuppressLint("SimpleDateFormat")
    public static File getBackupFile()
    {
        String String_Date;
        String mFileName;
        File file=null;
        // The "HH" pattern is the 24-hour clock, so a morning and an evening backup get different
        // names, e.g. 20240101093000 for 09:30 and 20240101213000 for 21:30.
        SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmss");
        Date date= new Date();
        String_Date=formatter.format(date);
        // Because the timestamp includes seconds, backups taken in different seconds get different
        // names, e.g. SmartHome_20240101093000.smh.
        mFileName="SmartHome_"+String_Date+FILE_EXTENSION ;
        try {
            String text= backUpDatabaseAsJson();

            // Only the encrypted text reaches the file, so restoring it needs the matching
            // decryption in EncryptionDecryption with the same key argument.
            String encryptedText= EncryptionDecryption.encryptString(text,"<BACKUP_ENCRYPTION_KEY>");
            // The File returned by CommonTask.writeToFile becomes the result as it is.
            file=CommonTask.writeToFile(mFileName,encryptedText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Assembles the backup as a single JSON object: one keyed array per table, plus the
     * Configuration and DatabaseVersion scalars.
     */
    public static String backUpDatabaseAsJson()
    {
        JSONObject jsonObject=new JSONObject();
        // One try block covers every section, so an exception skips all the calls after it. For
        // example, if createNextDeviceJson throws, ChannelStatus and every later key are absent,
        // while Configuration, Version, VersionDetails, Device, DeviceStatus and Channel remain,
        // and that partial text is still returned.
        try {
            // Writes the fixed value "All" under Configuration in every backup.
            setConfigurationType(jsonObject);
            createVersionJson(jsonObject);
            createVersionDetailsJson(jsonObject);
            createDeviceJson(jsonObject);
            createDeviceStatusJson(jsonObject);
            createChannelJson(jsonObject);
            createNextDeviceJson(jsonObject);
            createChannelStatusJson(jsonObject);
            createRgbwStatusJson(jsonObject);

            createRoomJson(jsonObject);
            createHomeJson(jsonObject);
            createUserHomeLinkJson(jsonObject);
            createUserRoomLinkJson(jsonObject);
            createUserJson(jsonObject);
            createRouterInfoJson(jsonObject);
            createWebBrokerInfoJson(jsonObject);
            createUsageDataJson(jsonObject);
            // Records AppInfo.DATABASE_VERSION so that the schema version the rows came from is
            // stored alongside them.
            addDatabaseVersionToJson(jsonObject);
            createCameraConfigJson(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private static void addDatabaseVersionToJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("DatabaseVersion", AppInfo.DATABASE_VERSION);
    }

    /**
     * Every version row is exported with no filtering. An empty table still writes an empty
     * "Version" array; each section here writes its key even when it keeps no rows.
     */
    public static void createVersionJson(JSONObject jsonObject) throws JSONException {
        JSONObject versionJson;
        JSONArray jsonVersion=new JSONArray();
        Version version;
        VersionRepository repository=new VersionRepository();
        List<Version> MasterList=repository.getAllVersions();
        for (int i = 0; i < MasterList.size(); i++) {
            version=MasterList.get(i);
            versionJson=version.toJson();
            jsonVersion.put(versionJson);
        }
        jsonObject.put("Version",jsonVersion);
    }

    /**
     * Same pattern as createVersionJson, applied to the version detail rows under
     * "VersionDetails".
     */
    public static void createVersionDetailsJson(JSONObject jsonObject) throws JSONException {
        JSONObject versionDetailsJson;
        JSONArray jsonVersionDetails=new JSONArray();
        VersionDetails versionDetails;
        VersionRepository repository=new VersionRepository();
        List<VersionDetails> MasterList=repository.getAllVersionDetails();
        for (int i = 0; i < MasterList.size(); i++) {
            versionDetails=MasterList.get(i);
            versionDetailsJson=versionDetails.toJson();
            jsonVersionDetails.put(versionDetailsJson);
        }
        jsonObject.put("VersionDetails",jsonVersionDetails);
    }

    /**
     * Exports the single NextDevice record as a one-element array under "NextAssociatedDeviceId".
     * If getNextDevice returns null, toJson throws a NullPointerException, which
     * backUpDatabaseAsJson catches, so the backup ends at this section.
     */
    private static void createNextDeviceJson(JSONObject jsonObject) throws JSONException {
        JSONObject nextDeviceIdJson;
        NextDeviceRepository nextDeviceRepository=new NextDeviceRepository();
        JSONArray jsonNextDeviceId=new JSONArray();

        NextDevice nd=nextDeviceRepository.getNextDevice();
        nextDeviceIdJson=nd.toJson();
        jsonNextDeviceId.put(nextDeviceIdJson);
        jsonObject.put("NextAssociatedDeviceId", jsonNextDeviceId);
        CustomLog.print("dd nextDeviceId after back up "+nd.getNextDeviceId());
    }

    /**
     * Only undeleted devices of the default home are written, so deleted devices never appear in
     * the backup.
     */
    public static void createDeviceJson(JSONObject jsonObject) throws JSONException {
        JSONObject deviceJson;
        JSONArray jsonAssociatedDevice=new JSONArray();
        Device deviceInfo;
        DeviceRepository repository=new DeviceRepository();
        List<Device> MasterList=repository.getUndeletedDevicesOfDefaultHome();
        for (int i = 0; i < MasterList.size(); i++) {
            deviceInfo=MasterList.get(i);
            deviceJson=deviceInfo.toJson();
            jsonAssociatedDevice.put(deviceJson);
        }
        jsonObject.put("Device",jsonAssociatedDevice);
    }

    /**
     * Statuses are taken only from the active devices of the default home.
     */
    public static void createDeviceStatusJson(JSONObject jsonObject) throws JSONException {
        JSONObject deviceStatusJson;
        JSONArray jsonDeviceStatus=new JSONArray();
        DeviceStatus statusInfo;
        DeviceRepository repository=new DeviceRepository();
        List<DeviceStatus> MasterList=repository.getDeviceStatusesOfActiveDevicesOfDefaultHome();
        for (int i = 0; i < MasterList.size(); i++) {
            statusInfo=MasterList.get(i);
            // A status whose device reference is null is skipped, so every exported status refers
            // to a device.
            if (statusInfo.getDevice()!= null) {
                deviceStatusJson=statusInfo.toJson();
                jsonDeviceStatus.put(deviceStatusJson);
            }
        }
        jsonObject.put("DeviceStatus",jsonDeviceStatus);
    }
    /**
     * Channels are taken only from the active devices of the default home.
     */
    public static void createChannelJson(JSONObject jsonObject) throws JSONException {
        JSONObject channelJson;
        JSONArray jsonChannel=new JSONArray();
        Channel channelInfo;
        ChannelRepository repository=new ChannelRepository();
        List<Channel> channelInfos =repository.getActiveDeviceChannelsOfDefaultHome();
        for (int i = 0; i < channelInfos.size(); i++) {
            channelInfo= channelInfos.get(i);
            // A channel with no device reference is left out of the "Channel" array.
            if (channelInfo.getDevice()!=null)
            {
                channelJson= channelInfo.toJson();
                jsonChannel.put(channelJson);
            }

        }
        jsonObject.put("Channel",jsonChannel);
    }

    public static void createChannelStatusJson(JSONObject jsonObject) throws JSONException {
        JSONObject channelStatusJson;
        JSONArray jsonChannelStatus=new JSONArray();
        ChannelStatus channelStatus;
        ChannelRepository repository=new ChannelRepository();
        List<ChannelStatus> channelStatuses =repository.getAllChannelStatusesOfActiveDevicesOfDefaultHome();
        for (int i = 0; i < channelStatuses.size(); i++) {
            channelStatus= channelStatuses.get(i);
            // The channel is checked before the channel's device, because calling getDevice on a
            // null channel would throw. A status is kept only when both the channel and its device
            // are present.
            if (channelStatus.getChannel()!=null)
            {
                if (channelStatus.getChannel().getDevice()!=null)
                {
                    channelStatusJson= channelStatus.toJson();
                    jsonChannelStatus.put(channelStatusJson);
                }
            }

        }
        jsonObject.put("ChannelStatus",jsonChannelStatus);
    }

    /**
     * RGBW statuses of active default-home devices go under "RgbwStatus"; any status whose device
     * is null is skipped.
     */
    private static void createRgbwStatusJson(JSONObject jsonObject) throws JSONException {
        JSONObject rgbwJson;
        JSONArray jsonRgbwStatus=new JSONArray();
        RGBWstatus st;
        RGBWrepository repository=new RGBWrepository();
        List<RGBWstatus> statuses =repository.getActiveDeviceRGBWStatusesOfDefaultHome();
        for (RGBWstatus channelStatus : statuses) {
            st = channelStatus;
            if (st.getDevice()!=null) {
                rgbwJson = st.toJson();
                jsonRgbwStatus.put(rgbwJson);
            }
        }
        jsonObject.put("RgbwStatus",jsonRgbwStatus);
    }

    /**
     * Users of the default home are written under "UserInfo" rather than "User", and none are
     * filtered out.
     */
    public static void createUserJson(JSONObject jsonObject) throws JSONException {
        JSONObject userJson;
        JSONArray jsonUser=new JSONArray();
        User user;
        UserRepository repository=new UserRepository();
        List<User> MasterList=repository.getUsersOfDefaultHome();
        for (int i = 0; i < MasterList.size(); i++) {
            user=MasterList.get(i);
            userJson=user.toJson();
            jsonUser.put(userJson);
        }
        jsonObject.put("UserInfo",jsonUser);
    }

    /**
     * Exports the logged-in user's current home, taken from LoggedInUser.userHomeLink and wrapped
     * by Arrays.asList for the loop; the database is not queried here.
     */
    public static void createHomeJson(JSONObject jsonObject) throws JSONException {
        JSONObject homeJson;
        JSONArray jsonHome=new JSONArray();
        Home home;
        List<Home> MasterList= Arrays.asList(LoggedInUser.userHomeLink.getHome());
        for (int i = 0; i < MasterList.size(); i++) {
            home=MasterList.get(i);
            homeJson=home.toJson();
            jsonHome.put(homeJson);
            // Logs only whether a passphrase is present, never its value.
            CustomLog.print("dd passphrase present after backup "+(home.getPassPhrase()!=null));
        }
        jsonObject.put("Home",jsonHome);
    }

    /**
     * Rooms come from the in-memory LoggedInUser.rooms list rather than from a repository, so they
     * reflect what the current session has loaded. Rooms with a null home are skipped.
     */
    public static void createRoomJson(JSONObject jsonObject) throws JSONException {
        JSONObject roomJson;
        JSONArray jsonRoom=new JSONArray();
        Room room;
        List<Room> MasterList= LoggedInUser.rooms;
        for (int i = 0; i < MasterList.size(); i++) {
            room=MasterList.get(i);
            if (room.getHome()!=null) {
                roomJson = room.toJson();
                jsonRoom.put(roomJson);
            }
        }
        jsonObject.put("Room",jsonRoom);
    }

    /**
     * A link is kept only when both its home and its user are set, so no exported link points at
     * nothing.
     */
    public static void createUserHomeLinkJson(JSONObject jsonObject) throws JSONException {
        JSONObject userHomeLinkJson;
        JSONArray jsonUserHomeLink=new JSONArray();
        UserHomeLink userHomeLink;
        HomeRepository repository=new HomeRepository();
        List<UserHomeLink> userHomeLinks=repository.getUserHomeLinkOfDefaultHome();
        for (int i = 0; i < userHomeLinks.size(); i++) {
            userHomeLink=userHomeLinks.get(i);


            if (userHomeLink.getHome()!=null&&userHomeLink.getUser()!=null) {
                userHomeLinkJson = userHomeLink.toJson();
                jsonUserHomeLink.put(userHomeLinkJson);
            }
        }
        jsonObject.put("UserHomeLink",jsonUserHomeLink);
    }

    /**
     * The same rule applies to user room links: both the user and the room must be set.
     */
    public static void createUserRoomLinkJson(JSONObject jsonObject) throws JSONException {
        JSONObject userRoomLinkJson;
        JSONArray jsonUserRoomLink=new JSONArray();
        UserRoomLink userRoomLink;
        HomeRepository repository=new HomeRepository();
        List<UserRoomLink> userRoomLinks=repository.getAllUserRoomLinkOfDefaultHome();
        for (int i = 0; i < userRoomLinks.size(); i++) {
            userRoomLink=userRoomLinks.get(i);

            if (userRoomLink.getUser()!=null&&userRoomLink.getRoom()!=null) {
                userRoomLinkJson = userRoomLink.toJson();
                jsonUserRoomLink.put(userRoomLinkJson);
            }
        }
        jsonObject.put("UserRoomLink",jsonUserRoomLink);
    }

    /**
     * Router info of the default home is kept only when it has an SSID; otherwise "RouterInfo" is
     * written as an empty array.
     */
    public static void createRouterInfoJson(JSONObject jsonObject) throws JSONException {
        JSONObject routerInfoJsonObject;
        JSONArray jsonRouterInfo=new JSONArray();
        RouterInfo routerInfo;
        BrokerRepository repository=new BrokerRepository();
        List<RouterInfo> routerInfos= Arrays.asList(repository.getRouterInfoOfDefaultHome());
        for (int i = 0; i < routerInfos.size(); i++) {
            routerInfo= routerInfos.get(i);
            if (routerInfo.getRouterSsid() !=null) {
                routerInfoJsonObject = routerInfo.toJson();
                jsonRouterInfo.put(routerInfoJsonObject);
            }
        }
        jsonObject.put("RouterInfo",jsonRouterInfo);
    }
    /**
     * Broker info entries without a broker IP are dropped, which leaves "WebBrokerInfo" empty in
     * that case.
     */
    public static void createWebBrokerInfoJson(JSONObject jsonObject) throws JSONException {
        JSONObject brokerInfoJsonObject;
        JSONArray jsonWebBrokerInfo=new JSONArray();
        WebBrokerInfo brokerInfo;
        BrokerRepository repository=new BrokerRepository();
        List<WebBrokerInfo> webBrokerInfos= Arrays.asList(repository.getWebBrokerInfo());
        for (int i = 0; i < webBrokerInfos.size(); i++) {
            brokerInfo= webBrokerInfos.get(i);
            if (brokerInfo.getBrokerIp() !=null) {
                brokerInfoJsonObject = brokerInfo.toJson();
                jsonWebBrokerInfo.put(brokerInfoJsonObject);
            }
        }
        jsonObject.put("WebBrokerInfo",jsonWebBrokerInfo);
    }
    /**
     * Camera configs come from getAllCameraConfigs rather than a default-home query, and entries
     * with a null IP are dropped.
     */
    public static void createCameraConfigJson(JSONObject jsonObject) throws JSONException {
        JSONObject cameraConfigJsonObject;
        JSONArray cameraConfigJsonArray=new JSONArray();
        CameraConfig cameraConfig;
        CameraRepository repository=new CameraRepository();
        List<CameraConfig> cameraConfigs = repository.getAllCameraConfigs();
        for (int i = 0; i < cameraConfigs.size(); i++) {
            cameraConfig = cameraConfigs.get(i);
            if (cameraConfig.getIp() !=null) {
                cameraConfigJsonObject = cameraConfig.toJson();
                cameraConfigJsonArray.put(cameraConfigJsonObject);
            }
        }
        jsonObject.put("CameraConfig",cameraConfigJsonArray);
    }
    /**
     * The default home's usage data is exported in full, with no filtering.
     */
    public static void createUsageDataJson(JSONObject jsonObject) throws JSONException {
        JSONObject usageDataJsonObject;
        JSONArray jsonUsageDataInfo=new JSONArray();
        UsageDataRepository usageDataRepository=new UsageDataRepository();
        List<UsageData> usageDataList = usageDataRepository.getAllUsageDataOfDefaultHome();

        UsageData usageData;
        for (int i = 0; i < usageDataList.size(); i++) {
            usageData=usageDataList.get(i);
            usageDataJsonObject=usageData.toJson();
            jsonUsageDataInfo.put(usageDataJsonObject);
        }
        jsonObject.put("UsageData",jsonUsageDataInfo);
    }
        public static void setConfigurationType(JSONObject jsonObject) throws JSONException {
        jsonObject.put("Configuration","All");
    }
}
