/*
 * Asks a firmware-update web service for the latest firmware and finds which of the user's stored
 * devices are out of date. After the user agrees, it downloads one file per device type. The
 * constructor loads undeleted devices sorted by name. initUpdateProcess sends a POST request, and
 * the success callback runs organizeUpdateData, stores the outdated entries in
 * updatableDeviceInfo, then calls processUpdateData to show a confirmation dialog. On "Yes", an
 * FTP downloader fetches each distinct file and reports to a download observer that receives the
 * same entry list. API failures and errors are only logged.
 */
package com.solleria.greenhouse.ota;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.DownloadFile;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.interfaces.UpdateManager;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.DeviceRepository;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HardwareVersionUpdateManager implements UpdateManager,VolleyResponseActions {

    /**
     * Loaded once in the constructor; devices added after that are not checked.
     */
    private List<Device> devices;
    /**
     * Empty until a successful API call; the dialog text and the download list both read it.
     */
    private JSONArray updatableDeviceInfo;
    private Context context;

    public HardwareVersionUpdateManager(Context context) {
        this.context = context;
        devices = new DeviceRepository().getUndeletedDevicesNameSortedAsc();
        updatableDeviceInfo = new JSONArray();
    }

    @Override
    public void initUpdateProcess() {
        // POST with a null body. Request id 1 comes back as reqId, which the callbacks ignore.
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequestNoResponseValidation(context, "http://smarthomeapi.example:20020/api/GetFirmwareUpdate/", Request.Method.POST, null, this, 1);
        volleyApiRequest.sendJsonRequest();
    }

    @Override
    public Object organizeUpdateData(Object firmwareUpdateVersions) {
        JSONArray updatableDevices = new JSONArray();
        for(Device d : devices){
            try {
                JSONObject firmwareJson = ((JSONObject) firmwareUpdateVersions).getJSONObject(DeviceType.getDeviceShortNameByTypeId(d.getDeviceType()));
                JSONObject deviceJson = new JSONObject();
                // Only strictly newer server versions count: a stored "3" against server version 5
                // is included, while 5 against 5 is skipped.
                if (Integer.valueOf(d.getFirmwareVersion())  < firmwareJson.getInt("version")) {
                    // Each entry holds deviceInfo (name, id, type, MAC) and updateVersionInfo,
                    // which is the server object for that device type.
                    deviceJson.put(OTAStrings.KEY_DEVICE_INFO, new JSONObject().put(OTAStrings.KEY_DEVICE_NAME, d.getDeviceTitle()).put(OTAStrings.KEY_DEVICE_ID, d.getDeviceId()).put(OTAStrings.KEY_DEVICE_TYPE, d.getDeviceType()).put(OTAStrings.KEY_DEVICE_MAC, d.getMacAddress())).put(OTAStrings.KEY_FIRMWARE_VERSION_INFO, firmwareJson);
                    updatableDevices.put(deviceJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CustomLog.print(updatableDevices.toString());
        return updatableDevices;
    }

    @Override
    public void processUpdateData(Object deviceFirmwareInfo) {
        // The argument is ignored. The dialog reads the field, which onApiCallSuccess assigns
        // before this call.
        showUpdateNotificationDialog();
    }

    private void showUpdateNotificationDialog() {
        String deviceUpdateRequired = "";
        int count = 0;
        // Builds the name list: devices "Lamp" and "Fan" give "Lamp, Fan. ". If a name cannot be
        // read, its separator is still appended.
        for (int i = 0;i < updatableDeviceInfo.length();i++){
            try {
                deviceUpdateRequired += updatableDeviceInfo.getJSONObject(i).getJSONObject(OTAStrings.KEY_DEVICE_INFO).getString(OTAStrings.KEY_DEVICE_NAME);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            count ++;
            if(updatableDeviceInfo.length() != count){
                deviceUpdateRequired += ", ";
            }
            else{
                deviceUpdateRequired += ". ";
            }
        }

        // The dialog is shown even when no device needs an update.
        List<Object> dialogProps = CommonDialogs.showDialog(this.context,"Update Required: ", deviceUpdateRequired + " Update now?", "Yes", "No");
        setDialogActions(dialogProps);
    }

    private void setDialogActions(List<Object> dialogProps) {
        final Dialog dialog = (Dialog) dialogProps.get(2);
        // Not cancellable, so the user must press Yes or No.
        dialog.setCancelable(false);
        TextView yes = (TextView) dialogProps.get(0);
        TextView no = (TextView) dialogProps.get(1);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Observer downloadObserver = GetNewObject.getNewFirmwareDownloadObserver(context, updatableDeviceInfo);
                DownloadFile fileDownloader = GetNewObject.getNewFileDownloaderFTP(context, downloadObserver);
                HashMap<Integer, String> deviceTypeFirmwareFileMap = getDownloadableFileHashMap();
                // One download per distinct device type, with a title and a description naming the
                // file and the type.
                for(int deviceType : deviceTypeFirmwareFileMap.keySet()){
                    fileDownloader.downloadFile(deviceTypeFirmwareFileMap.get(deviceType),"Firmware Download", "Downloading: " + deviceTypeFirmwareFileMap.get(deviceType) + " for " + DeviceType.getDeviceNameTextByTypeId(deviceType));
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * The first entry for each device type decides its file: two type-4 devices yield one entry
     * with the first device's file.
     */
    private HashMap<Integer, String> getDownloadableFileHashMap() {
        HashMap<Integer, String> deviceTyeFileNameMap = new HashMap<>();
        for (int i = 0;i < updatableDeviceInfo.length();i++){
            try {
                int deviceType = updatableDeviceInfo.getJSONObject(i).getJSONObject(OTAStrings.KEY_DEVICE_INFO).getInt(OTAStrings.KEY_DEVICE_TYPE);
                if(deviceTyeFileNameMap.get(deviceType) == null){
                    String fileName = updatableDeviceInfo.getJSONObject(i).getJSONObject(OTAStrings.KEY_FIRMWARE_VERSION_INFO).getString("file");
                    deviceTyeFileNameMap.put(deviceType, fileName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        CustomLog.print("deviceType file mapping" + deviceTyeFileNameMap.toString());
        return deviceTyeFileNameMap;
    }


    @Override
    public void onApiCallSuccess(int reqId, JSONObject updatableDevicesInfo) throws JSONException {
        // The field must be assigned before processUpdateData, because the dialog and the
        // downloads read the field rather than the argument.
        updatableDeviceInfo = (JSONArray) organizeUpdateData(updatableDevicesInfo);
        processUpdateData(updatableDeviceInfo);
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject updatableDevicesInfo) throws JSONException {
        CustomLog.print("api call failed");
    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        CustomLog.print("api call error");
    }
}
