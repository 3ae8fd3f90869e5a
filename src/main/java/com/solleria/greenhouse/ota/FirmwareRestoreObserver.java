/*
 * After a firmware file has downloaded, this observer scans for nearby BLE devices and lets the
 * user pick one to send the file to. onUpdate keeps the file path and starts a timed scan. When
 * the timer fires, scanTimeout stops the scan and either scans again or shows a list of devices
 * whose names match known prefixes. Picking a row builds a one-entry JSON array that pairs the
 * path with the chosen BluetoothDevice and passes it to startOta. The shared progress dialog is
 * shown while a scan runs and hidden when results are listed.
 */
package com.solleria.greenhouse.ota;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.CustomSpinnerAdapterLayoutCenter;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.interfaces.ProgressDialogManager;
import com.solleria.greenhouse.utils.FirmwareDownloadObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareRestoreObserver extends FirmwareDownloadObserver{

    private String filePath = "";
    /**
     * Created when the field is initialised; the constructor then attaches the "Scanning" dialog
     * to it.
     */
    private ProgressDialogManager progressDialogManager = GetNewObject.getNewProgressDialogManager();

    public FirmwareRestoreObserver(Context context, JSONArray updatableDeviceInfo) {
        super(context, updatableDeviceInfo);
        progressDialogManager.setProgressDialog(CommonDialogs.getAssociationProgress("Scanning","Please Wait..", context));
    }

    @Override
    public void onUpdate(boolean isDownloadComplete, Object... args) {
        // If Bluetooth is off, nothing happens: the path is not kept and no scan starts.
        if(CommonTask.isBluetoothTurnedOn(context)){
            // args[0] must be a String holding the downloaded file's path; it is kept until the
            // user picks a device.
            this.filePath = (String)args[0];
            progressDialogManager.showProgress();
            startLeScan(scanTimeout, mScanPeriodMillis);
        }
    }
    
    /**
     * Posted with a delay of mScanPeriodMillis by startLeScan, so it runs once per scan period.
     */
    private Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            CustomLog.print("scan Results: handler executed");
            // Removes any pending post of this runnable and stops the adapter scan before the
            // results are read or a new scan is started.
            stopLeScan(this);
            // With no devices found, the same runnable is scheduled again, so scanning repeats
            // until at least one named device appears. The list is filtered later, so the dialog
            // can open with no rows.
            if(mScanBluetoothDevices.size() == 0){
                startLeScan(this, mScanPeriodMillis);
            }
            else{
                progressDialogManager.hideProgress();
                // The returned list is read by position: 0 is the list view, 1 the retry button
                // and 3 the dialog.
                List<Object> otaDialogObjects = CommonDialogs.showOtaScanResultDialog(context, "Available Devices");
                ListView otaListView = (ListView) otaDialogObjects.get(0);
                Button retryBtn = (Button) otaDialogObjects.get(1); 
                Dialog dialog = (Dialog) otaDialogObjects.get(3);
                List<CustomSpinnerObject> spinnerObjects = getSpinnerObjectsFromScan();
                setupListviewListeners(otaListView, dialog, spinnerObjects);
                setRetryButtonListener(retryBtn, dialog);
            }
        }
    };

    private void setRetryButtonListener(Button retryBtn, final Dialog dialog) {
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialogManager.showProgress();
                // Retry restarts the same timed scan and closes the result dialog; the next
                // timeout opens a new dialog.
                startLeScan(scanTimeout, mScanPeriodMillis);
                dialog.dismiss();
            }
        });
    }


    private void setupListviewListeners(ListView otaListView, final Dialog dialog, List<CustomSpinnerObject> spinnerObjects) {

        otaListView.setAdapter(new CustomSpinnerAdapterLayoutCenter(context, R.layout.spinner_item, spinnerObjects));
        otaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The row's object is the BluetoothDevice stored in getSpinnerObjectsFromScan.
                    JSONArray scanInfoForOta = getDeviceIdsForOtaFromScanResult((CustomSpinnerObject) adapterView.getItemAtPosition(i));
                    dialog.dismiss();
                    startOta(scanInfoForOta);
                    CustomLog.print(scanInfoForOta.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @NonNull
    private List<CustomSpinnerObject> getSpinnerObjectsFromScan() {
        List<CustomSpinnerObject> spinnerObjects = new ArrayList<>();
        for(BluetoothDevice scanInfo : mScanBluetoothDevices){
            // Keeps only devices whose trimmed name starts with SMR, CSR or SRG.
            if(scanInfo.getName().trim().startsWith("SMR") || scanInfo.getName().trim().startsWith("CSR") || scanInfo.getName().trim().startsWith("SRG")){
                // Every row gets id 1 and type "ble"; the BluetoothDevice is carried as the row
                // object for the OTA step.
                CustomSpinnerObject customSpinnerObject = new CustomSpinnerObject(1, scanInfo.getName().trim(), "ble", scanInfo);
                spinnerObjects.add(customSpinnerObject);
                CustomLog.print("name: " + scanInfo.getName() + " mac: " + scanInfo.getAddress());
            }
        }
        return spinnerObjects;
    }


    private JSONArray getDeviceIdsForOtaFromScanResult(CustomSpinnerObject selectedBlDevice) throws JSONException {
        JSONArray scanInfoForOta = new JSONArray();
        // The device is stored as the BluetoothDevice object itself, next to the path that
        // onUpdate saved.
        JSONObject fileNameBleDeviceJson = new JSONObject().put(OTAStrings.KEY_FILE_PATH, this.filePath).put(OTAStrings.KEY_BLE_DEVICE, selectedBlDevice.getObject());
        scanInfoForOta.put(fileNameBleDeviceJson);
        return scanInfoForOta;
    }
}
