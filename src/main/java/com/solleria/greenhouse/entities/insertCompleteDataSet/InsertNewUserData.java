/*
 * Parses a full backup JSON object into one entity list per table, can wipe the existing local
 * tables, and writes the parsed lists back to the database on a background thread. The constructor
 * runs constructData at once, so the lists are filled before any getter or insertData call.
 * clearData or the static clearAllPreviousData empties the tables through the repositories.
 * insertData then shows progress, passes each list to RestoreToDb in a fixed order, hides progress
 * and reports the result to the observer. The lists, the progress manager and the observer are
 * fields shared by the setup calls and the task callbacks.
 */
package com.solleria.greenhouse.entities.insertCompleteDataSet;

import android.os.AsyncTask;

import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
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
import com.solleria.greenhouse.entities.database.WebBrokerInfo;
import com.solleria.greenhouse.interfaces.InsertDataFromJson;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.interfaces.ProgressDialogManager;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.CameraRepository;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.HomeApplianceRepository;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.RGBWrepository;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.RestoreOperation;
import com.solleria.greenhouse.utils.RestoreOperation.RestoreToDb;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertNewUserData implements InsertDataFromJson {
    /**
     * Counter record read from the same JSON object and written last by insertData through
     * restoreNextDeviceId.
     */
    private NextDevice nextDevice;
    /**
     * Each list holds one table's rows as parsed by RestoreOperation. The getters return these
     * same list objects, so any change a caller makes is what insertData later writes.
     */
    private ArrayList<User> userJson;
    private ArrayList<Home> homeJson;
    private ArrayList<Room> roomJson;
    private ArrayList<UserHomeLink> userHomeLink;
    private ArrayList<UserRoomLink> userRoomLink;
    private ArrayList<Device> deviceJson;
    private ArrayList<DeviceStatus> deviceStatusJson;
    private ArrayList<Channel> channelJson;
    private ArrayList<ChannelStatus> channelStatusJson;
    private ArrayList<RGBWstatus> rgbWstatuses;
    private ArrayList<RouterInfo> routerInfos;
    private ArrayList<WebBrokerInfo> webBrokerInfos;
    private ArrayList<CameraConfig> cameraConfigs;
    private ArrayList<UsageData> usageDatas;
    private Observer observer;
    /**
     * Starts as a factory-made manager and is replaced by setProgressDialog. showProgress reads
     * whichever manager is set at the moment of each call.
     */
    private ProgressDialogManager progressManager = GetNewObject.getNewProgressDialogManager();

    public NextDevice getNextDevice() {
        return nextDevice;
    }

    /**
     * Parsing happens here, so a malformed object throws JSONException and no instance is made.
     */
    public InsertNewUserData (JSONObject jDataObj) throws JSONException {
        constructData(jDataObj);
    }

    public ArrayList<User> getUserJson() {
        return userJson;
    }

    public ArrayList<Home> getHomeJson() {
        return homeJson;
    }

    public ArrayList<Room> getRoomJson() {
        return roomJson;
    }

    public ArrayList<UserHomeLink> getUserHomeLink() {
        return userHomeLink;
    }

    public ArrayList<UserRoomLink> getUserRoomLink() {
        return userRoomLink;
    }

    public ArrayList<Device> getDeviceJson() {
        return deviceJson;
    }

    public ArrayList<DeviceStatus> getDeviceStatusJson() {
        return deviceStatusJson;
    }

    public ArrayList<Channel> getChannelJson() {
        return channelJson;
    }

    public ArrayList<ChannelStatus> getChannelStatusJson() {
        return channelStatusJson;
    }

    public ArrayList<RGBWstatus> getRgbWstatuses() {
        return rgbWstatuses;
    }

    public ArrayList<RouterInfo> getRouterInfos() {
        return routerInfos;
    }

    public ArrayList<CameraConfig> getCameraConfigs() {
        return cameraConfigs;
    }

    public void setCameraConfigs(ArrayList<CameraConfig> cameraConfigs) {
        this.cameraConfigs = cameraConfigs;
    }

    public ArrayList<WebBrokerInfo> getWebBrokerInfos() {
        return webBrokerInfos;
    }

    public ArrayList<UsageData> getUsageDataDetailses() {
        return usageDatas;
    }

    @Override
    public void constructData(JSONObject jDataObj) throws JSONException {
        userJson = RestoreOperation.getJUserArray(jDataObj);
        homeJson = RestoreOperation.getJHomeArray(jDataObj);
        roomJson = RestoreOperation.getJRoomArray(jDataObj);
        userHomeLink = RestoreOperation.getJUserHomeLinkArray(jDataObj);
        userRoomLink = RestoreOperation.getJUserRoomLinkArray(jDataObj);
        deviceJson = RestoreOperation.getJDeviceArray(jDataObj);
        channelJson = RestoreOperation.getJChannelArray(jDataObj);
        rgbWstatuses = RestoreOperation.getJRgbwStatusArray(jDataObj);
        routerInfos = RestoreOperation.getJRouterInfoArray(jDataObj);
        webBrokerInfos = RestoreOperation.getJWebBrokerInfoArray(jDataObj);
        cameraConfigs = RestoreOperation.getJCameraConfigArray(jDataObj);
        nextDevice = RestoreOperation.getNextDeviceIdFromJson(jDataObj);
    }

    @Override
    public void clearData() {
        // Delegates to the static wipe, so instance callers and static callers clear the same
        // tables.
        clearAllPreviousData();
    }

    /**
     * Static, so the tables can be wiped without a parsed backup. Link and status records are
     * deleted before the rooms, homes, channels and devices they go with, and users are deleted
     * last; new deletions should follow the same shape. Each call builds fresh repository objects.
     */
    public static void clearAllPreviousData () {
        HomeRepository homeRepository = new HomeRepository();
        ChannelRepository channelRepository = new ChannelRepository();
        DeviceRepository deviceRepository = new DeviceRepository();
        homeRepository.deleteAllUserRoomLink();
        homeRepository.deleteAllUserHomeLink();
        homeRepository.deleteAllRooms();
        homeRepository.deleteAllHomes();
        channelRepository.deleteAllChannelStatus();
        channelRepository.deleteAllChannel();
        deviceRepository.deleteAllDeviceStatus();
        new RGBWrepository().deleteAllRgbwStatus();
        new HomeApplianceRepository().deleteAllHomeApplianceRelatedData();
        deviceRepository.deleteAllDevice();
        new BrokerRepository().deleteAllRouterInfo();
        new BrokerRepository().deleteAllWebBrokerInfo();
        new CameraRepository().deleteAllCameraConfig();
        new UserRepository().deleteAllUsers();
    }

    @Override
    public void insertData() {
        // The anonymous AsyncTask runs onPreExecute and onPostExecute on the UI thread and
        // doInBackground on a worker thread. setObserver must be called before the task ends,
        // because onPostExecute calls observer.onUpdate.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                // Users, homes and rooms are written before the user-home and user-room links, and
                // devices before channels, which is the reverse of the order in
                // clearAllPreviousData.
                RestoreToDb.restoreUserTable(userJson);
                RestoreToDb.restoreHomeTable(homeJson);
                RestoreToDb.restoreRoomTable(roomJson);
                RestoreToDb.restoreUserHomeTable(userHomeLink);
                RestoreToDb.restoreUserRoomTable(userRoomLink);
                RestoreToDb.restoreDeviceTable(deviceJson);
                RestoreToDb.restoreChannelTable(channelJson);
                RestoreToDb.restoreRGBWStatusTable(rgbWstatuses);
                RestoreToDb.restoreRouterInfo(routerInfos);
                RestoreToDb.restoreWebBrokerInfo(webBrokerInfos);
                RestoreToDb.restoreCameraConfigInfo(cameraConfigs);
                RestoreToDb.restoreNextDeviceId(nextDevice);
                // Once every restore call returns, the result is true, and that true is what the
                // observer receives.
                return true;
            }
            @Override
            protected void onPostExecute(final Boolean success) {
                super.onPostExecute(success);
                showProgress(false);
                // The progress indicator is hidden first, and then the observer gets the flag
                // returned by doInBackground.
                observer.onUpdate(success);
            }
        }.execute();
    }

    @Override
    public void setProgressDialog(ProgressDialogManager progressDialog) {
        this.progressManager = progressDialog;
    }

    @Override
    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    /**
     * Shows or hides the progress dialog.
     */
    private void showProgress(final boolean show) {
        if (show) {
            progressManager.showProgress();
        } else {
            progressManager.hideProgress();
        }
    }
}
