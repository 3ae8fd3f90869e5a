/*
 * Downloads the firmware image for one device type over FTP so that a device can be restored, then
 * hands the download to a restore observer. initUpdateProcess looks up the file name for the
 * configured type in a static map. It builds the local target path under the shared download
 * folder and passes both to an FTP downloader that reports to that observer. organizeUpdateData
 * returns null and processUpdateData has an empty body.
 */
package com.solleria.greenhouse.ota;

import android.content.Context;

import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.DownloadFile;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.interfaces.UpdateManager;

import java.util.HashMap;

import org.json.JSONArray;

public class FirmwareRestoreManager implements UpdateManager{

    /**
     * Keyed by device type. The same value is used as the remote file name and as the local file
     * name.
     */
    public static final HashMap<DeviceType, String> deviceTypeFilenameMap = new HashMap<DeviceType, String>(){{
        put(DeviceType.SMART_SWITCH_6G, "switch.img");
        put(DeviceType.SMART_RAINBOW_12, "RGBW_Version_Upgrade_bug_fixed.img");
        put(DeviceType.SMART_RAINBOW_RGB, "SRGB12-xxxx.img");
    }};

    private DeviceType deviceType;
    private Context context;

    public FirmwareRestoreManager(Context context, DeviceType deviceType) {
        this.context = context;
        this.deviceType = deviceType;
    }

    @Override
    public void initUpdateProcess() {
        String filePath = OTAStrings.FIRMWARE_DOWNLOAD_PATH + deviceTypeFilenameMap.get(deviceType);
        // The observer gets an empty device list here; in FirmwareRestoreObserver the target
        // device is chosen later from a Bluetooth scan.
        Observer downloadObserver = GetNewObject.getNewFirmwareRestoreObserver(context, new JSONArray());
        DownloadFile fileDownloader = GetNewObject.getNewFileDownloaderFTP(context, downloadObserver);
        fileDownloader.downloadFile(deviceTypeFilenameMap.get(deviceType), filePath);
    }

    @Override
    public Object organizeUpdateData(Object updatableDeviceInfo) {
        return null;
    }

    @Override
    public void processUpdateData(Object updatableDeviceInfo) {

    }
}
