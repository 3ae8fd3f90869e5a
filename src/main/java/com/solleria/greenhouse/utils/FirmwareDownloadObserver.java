package com.solleria.greenhouse.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.ota.OTAStrings;
import com.solleria.greenhouse.ota.OtaLeScanUtils;
import com.solleria.greenhouse.ota.OtaUpdateActivity;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firmware update path: told of each downloaded firmware file (one per device type). When all
 * files of updatableDeviceInfo are in, it scans for BLE devices, lists those found, matches them
 * to the updatable devices by MAC address and starts OtaUpdateActivity for the matches.
 */
public class FirmwareDownloadObserver extends OtaLeScanUtils implements Observer {

    protected JSONArray updatableDeviceInfo;
    /**
     * Scan length in milliseconds, 5 s.
     */
    protected long mScanPeriodMillis = 5000;
    private HashSet<String> downloadedFilePaths = new HashSet<>();

    public FirmwareDownloadObserver(Context context, JSONArray updatableDeviceInfo) {
        super(context);
        this.updatableDeviceInfo = updatableDeviceInfo;
    }

    @Override
    public void onUpdate(boolean isDownloadComplete, Object... args) {
        // A failed file is never added, so the scan cannot start until a later call reports that
        // file as downloaded.
        if (!isDownloadComplete) {
            CustomLog.print("firmware download failed: " + args[0]);
            Toast.makeText(context, "Firmware download failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // A set, so a file reported twice counts once. args[0] is FileDownloader's local path and
        // must equal a path from getFirmwareFilePaths.
        downloadedFilePaths.add((String) args[0]);
        // When Bluetooth is off at this point, nothing starts. Only a later call re-checks.
        if (downloadedFilePaths.containsAll(getFirmwareFilePaths()) && CommonTask.isBluetoothTurnedOn(context)) {
            // the mesh gives up the BLE link while the devices are updated
            CommonTask.changeMeshState(context, "disconnected");
            startLeScan(scanTimeout, mScanPeriodMillis);
        }
    }

    private HashSet<String> getFirmwareFilePaths() {
        HashSet<String> filePaths = new HashSet<>();
        for (int i = 0; i < updatableDeviceInfo.length(); i++) {
            // Devices sharing one image give a single path. Every entry must have the version info
            // object, or optJSONObject's null leads to a NullPointerException.
            filePaths.add(OTAStrings.FIRMWARE_DOWNLOAD_PATH + updatableDeviceInfo.optJSONObject(i)
                    .optJSONObject(OTAStrings.KEY_FIRMWARE_VERSION_INFO).optString(OTAStrings.FILE_NAME));
        }
        return filePaths;
    }

    private Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            // The scan is stopped before its results are read.
            stopLeScan(this);
            try {
                JSONArray otaList = getOtaListFromScanResult();
                if (otaList.length() > 0) {
                    startOta(otaList);
                } else {
                    CommonTask.changeMeshState(context, "connecting");
                    Toast.makeText(context, "No device to update was found", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A malformed entry drops the whole list. No update starts, and the mesh state is
                // left as set before the scan.
                e.printStackTrace();
            }
        }
    };

    /**
     * One flat entry per scanned device that is in updatableDeviceInfo: image path, the MAC as
     * stored, the new version (the string OtaUpdateActivity writes to the device record) and the
     * BluetoothDevice.
     */
    private JSONArray getOtaListFromScanResult() throws JSONException {
        JSONArray otaList = new JSONArray();
        for (BluetoothDevice scannedDevice : mScanBluetoothDevices) {
            CustomLog.print("name: " + scannedDevice.getName() + " mac: " + scannedDevice.getAddress());
            for (int i = 0; i < updatableDeviceInfo.length(); i++) {
                JSONObject deviceInfo = updatableDeviceInfo.getJSONObject(i).getJSONObject(OTAStrings.KEY_DEVICE_INFO);
                JSONObject versionInfo = updatableDeviceInfo.getJSONObject(i).getJSONObject(OTAStrings.KEY_FIRMWARE_VERSION_INFO);
                // MACs are compared without case. A device that matches two entries gets two list
                // entries.
                if (scannedDevice.getAddress().equalsIgnoreCase(deviceInfo.optString(OTAStrings.KEY_DEVICE_MAC))) {
                    otaList.put(new JSONObject()
                            .put(OTAStrings.KEY_FILE_PATH, OTAStrings.FIRMWARE_DOWNLOAD_PATH + versionInfo.getString(OTAStrings.FILE_NAME))
                            .put(OTAStrings.KEY_DEVICE_MAC, deviceInfo.getString(OTAStrings.KEY_DEVICE_MAC))
                            .put(OTAStrings.KEY_FIRMWARE_VERSION_INFO, String.format(Locale.US, "%02d", versionInfo.getInt(OTAStrings.VERSION)))
                            .put(OTAStrings.KEY_BLE_DEVICE, scannedDevice));
                }
            }
        }
        return otaList;
    }

    /**
     * Starts OtaUpdateActivity with the devices of otaList (its "device" objects, in list order)
     * and the list itself as JSON.
     */
    protected void startOta(JSONArray otaList) {
        Parcelable[] bleDevices = new Parcelable[otaList.length()];
        for (int i = 0; i < otaList.length(); i++) {
            // Same index as otaList, so the activity can pair each device with its entry.
            bleDevices[i] = (BluetoothDevice) otaList.optJSONObject(i).opt(OTAStrings.KEY_BLE_DEVICE);
        }
        Intent intent = new Intent(context, OtaUpdateActivity.class);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, bleDevices);
        // In this JSON text the device object is only its toString text, which is why the devices
        // go separately as the Parcelable array.
        intent.putExtra(OTAStrings.KEY_OTA_UPDATE_LIST, otaList.toString());
        context.startActivity(intent);
    }
}
