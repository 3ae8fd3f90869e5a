/*
 * Constants shared by the OTA flow: the local folder that firmware files are saved to, and the
 * JSON keys used to build and read update entries in the managers and the restore observer.
 */
package com.solleria.greenhouse.ota;

import android.os.Environment;

public class OTAStrings {

    /**
     * The public Downloads directory followed by "/", computed once when the class loads; file
     * names are appended to it directly.
     */
    public static final String FIRMWARE_DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

    /**
     * deviceInfo and updateVersionInfo are the two top-level keys of each entry built in
     * HardwareVersionUpdateManager.
     */
    public static final String KEY_DEVICE_INFO = "deviceInfo";
    public static final String KEY_FIRMWARE_VERSION_INFO = "updateVersionInfo";

    public static final String KEY_DEVICE_NAME = "name";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_DEVICE_TYPE = "deviceType";
    public static final String KEY_DEVICE_MAC = "deviceMac";
    public static final String VERSION = "version";
    public static final String FILE_NAME = "file";
    public static final String KEY_FILE_PATH = "filePath";
    public static final String KEY_BLE_DEVICE = "device";

    public static final String KEY_OTA_UPDATE_LIST = "otaUpdateListJson";

}
