/*
 * Runs a Bluetooth LE over-the-air firmware update for a queue of devices passed in by the
 * launching intent, one device at a time. onCreate reads a device array and a JSON list of update
 * entries (image file path, device MAC, target version). startOtaFromList takes the first element
 * of both and, after a delay, asks OtaUpdateManager to connect. The manager reports back through
 * the IOtaMessageListener callbacks: CS block reads fill in the BT address, crystal trim and key
 * roots, and a transfer-control state starts a background task that merges these values into the
 * image before chunks are sent. When a transfer completes, the stored firmware version is updated,
 * element 0 is removed from both lists, and the next device starts; an empty device array ends the
 * run through the back-press path.
 */
package com.solleria.greenhouse.ota;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.repositories.DeviceRepository;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Callbacks that must call back into the manager, such as starting the next CS block read or
 * beginning the transfer, post that work with runOnUiThread instead of calling it inline.
 */
public class OtaUpdateActivity extends Activity implements IOtaMessageListener {
    /**
     * Zero means no CS build id has been read for the current connection. onCsBlockData treats it
     * as unset, connection-state changes reset to it, and the bundled key database is parsed with
     * it.
     */
    private static final int DEFAULT_CS_VERSION = 0;
    private static final int MESSAGE_UNKNOWN = -1;
    /**
     * Exclusive upper bound for an accepted CS build id: LoadCskeysFromXmlFileTask rejects
     * anything outside 1..99 before touching the key list.
     */
    private static final int MAX_CS_KEY_NUMBER = 100;

    private TextView mDataField;
    private ProgressBar mProgressBar;
    private TextView mProgressingval;
    private BluetoothDevice mBleDevice = null;
    private ScrollView mScrollView;
    private String mFilePath = null;
    private String mBtAddress;
    /**
     * -1 marks the trim as not yet read; startDownloading refuses to merge until this and
     * mBtAddress are both set.
     */
    private int mCrystalTrim = -1;
    private String mIdentityRoot;
    private String mEncryptionRoot;
    /**
     * Counts lines appended to the log view since the last clear, compared against the view's max
     * line count in showMessageLog.
     */
    private int mMessageLine = 0;
    private DeviceRepository deviceRepository = new DeviceRepository();

    private final static int REQUEST_ENABLE_BT = 1;
    private UserKeyConfiguration mUserConfig;
    /**
     * Build id of the CS key layout read from the connected device, stored little-endian-decoded
     * by onCsBlockData.
     */
    private int mCSVersion = DEFAULT_CS_VERSION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ota_update_activity);
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (bluetoothManager.getAdapter() == null ||
                !bluetoothManager.getAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The request is asynchronous, so the rest of setup continues without waiting for the
            // user's answer.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        mProgressBar = findViewById(R.id.download_progress);
        mProgressingval = findViewById(R.id.progress_indicator);
        TextView otaActivityTitle = findViewById(R.id.ota_activity_title);
        otaActivityTitle.setText("Warning! Do not close!");
        mDataField = findViewById(R.id.data_value);
        mScrollView = findViewById(R.id.textview_scrollview);

        // Initialised before any getInstance() call made by this activity; onDestroy releases it
        // again with destroy(this).
        OtaUpdateManager.initialize(this);
        mMessageLine = 0;


        // The launching intent must supply EXTRA_DEVICE as a parcelable array; each element is
        // cast to BluetoothDevice and kept in the same order as the JSON update list.
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra(BluetoothDevice.EXTRA_DEVICE);
        this.bleDevices = new BluetoothDevice[parcelables.length];
        for (int k = 0; k < parcelables.length; k++) {
            this.bleDevices[k] = (BluetoothDevice) parcelables[k];
        }

        try {
            // Each JSON entry is read later for filePath, deviceMac and updateVersionInfo. A parse
            // failure is only printed, so no update starts and the activity stays open.
            this.updatableDevicesInfo = new JSONArray(getIntent().getStringExtra("otaUpdateListJson"));
            startOtaFromList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key configuration is rebuilt on every resume: a file at the configured storage path
     * wins, otherwise the bundled raw resource is used, and the host-validation flag is then
     * pushed to the manager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mUserConfig = new UserKeyConfiguration();
        File xmlConfigFile = new File(OtaUpdateManager.USER_KEYS_CONFIGURATION);
        if (xmlConfigFile.exists()) {
            mUserConfig.load(OtaUpdateManager.USER_KEYS_CONFIGURATION);
        } else {
            mUserConfig.load(getResources().openRawResource(R.raw.userkey));
        }

        loadUserKeyConfiguration();
    }

    @Override
    public void onBackPressed() {
        // Also reached from startOtaFromList when the device queue is empty, so the mesh state is
        // changed whether the user or the code ends the run.
        CommonTask.changeMeshState(this,"connecting");
        super.onBackPressed();
    }

    /**
     * Devices still to update; index 0 is the current target and is dropped after its transfer
     * completes.
     */
    BluetoothDevice[] bleDevices;
    /**
     * Update entries kept index-aligned with bleDevices; entry 0 describes the device at
     * bleDevices[0].
     */
    JSONArray updatableDevicesInfo;

    /**
     * Clears every value read from the previous device's CS blocks before the next connect, so the
     * merge for this device cannot pick up another device's BT address, trim or roots. The connect
     * is posted with a 1500 ms delay on a Handler bound to the calling thread's looper.
     */
    private void startOtaFromList() throws JSONException {

        if (this.bleDevices.length > 0) {
            this.mFilePath = this.updatableDevicesInfo.getJSONObject(0).getString("filePath");
            this.mBleDevice = this.bleDevices[0];
            this.mBtAddress = null;
            this.mCrystalTrim = -1;
            this.mIdentityRoot = null;
            this.mEncryptionRoot = null;

            // start the update after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                startOta();
                }
            },1500);
        } else {
            onBackPressed();
            finish();
        }
    }

    /**
     * Drops element 0 from both queues and starts the next one; for example with three devices the
     * array shrinks to two and the former bleDevices[1] becomes the target. Needs at least one
     * device in bleDevices, since the new array size is length minus one.
     */
    private void restartOtaIfDeviceAvailable() throws JSONException {
        BluetoothDevice[] newbleDevices = new BluetoothDevice[this.bleDevices.length - 1];
        for (int i = 1; i < this.bleDevices.length; i++) {
            newbleDevices[i - 1] = this.bleDevices[i];
        }
        this.bleDevices = newbleDevices;
        this.updatableDevicesInfo.remove(0);
        startOtaFromList();
    }

    @Override
    protected void onDestroy() {
        // Pairs with OtaUpdateManager.initialize(this) from onCreate.
        OtaUpdateManager.getInstance().destroy(this);
        super.onDestroy();
    }

    /**
     * Appends one timestamped line (UK medium time format) to the log view. The counter is
     * post-incremented, so with getMaxLines() of 5 the first five calls append and the sixth
     * clears the view, resets the counter and writes its line as the first one without scrolling.
     * Any exception is caught and printed so logging cannot interrupt a callback.
     */
    private void showMessageLog(String text) {
        String dateText;
        boolean scrolling;
        if (text == null) {
            return;
        }
        try {
            scrolling = true;

            if (mMessageLine++ >= mDataField.getMaxLines()) {
                mDataField.setText("");
                mMessageLine = 0;
                scrolling = false;
            }

            DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK);
            dateText = df.format(new Date());
            mDataField.append("<" + dateText + "> ");
            mDataField.append(text);
            mDataField.append("\n");
            if (scrolling) {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no device has been chosen; connection results arrive later through
     * onConnectionStateUpdate and the other listener callbacks.
     */
    public void startOta() {
        if (mBleDevice != null) {
            OtaUpdateManager.getInstance().connect(mBleDevice, this);
        }
    }

    /**
     * Takes a View so it matches the signature of a layout onClick handler; the manager call
     * itself runs on the UI thread.
     */
    public void cancelOta(View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OtaUpdateManager.getInstance().cancelDownload();
            }
        });
    }

    /**
     * Upgrade behaviours 1 and 4 both select on-chip application 1; any other value leaves the
     * on-chip application unchanged. Called from onOtauStarted just before transfer control is set
     * in progress.
     */
    private void setApplicaitonId() {
        if (mUserConfig.getUpgradeBehaviour() == 1) {
            OtaUpdateManager.getInstance().setApplicationOnChip(1);
        } else if (mUserConfig.getUpgradeBehaviour() == 4) {
            OtaUpdateManager.getInstance().setApplicationOnChip(1);
        }
    }

    /**
     * Progress is reset to 0 of a maximum of 100, so the values from onOtaProgressUpdate are read
     * as percentages.
     */
    private void showOtaProgressbar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressingval.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);
    }

    private void hideOtaProgressbar() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressingval.setVisibility(View.INVISIBLE);
    }

    /**
     * The merge starts only when both the BT address and crystal trim are known; the identity and
     * encryption roots are passed as they are, even when null. A null file path skips the download
     * without any log line.
     */
    private void startDownloading() {
        if (mFilePath != null) {
            // These two values come either from CS block reads in onCsBlockData or from
            // onBtAddressUpdate and onCrystalTrimUpdate.
            if (mBtAddress != null && mCrystalTrim != -1) {
                new MergeCsKeysToImage().execute(mFilePath);
            } else {
                showMessageLog(getResources().getString(R.string.null_btaddress_xlst));
            }
        }
    }

    @Override
    public void onBtAddressUpdate(String addres) {
        mBtAddress = addres;
        showMessageLog(getResources().getString(R.string.ble_read_btaddress) + getResources().getString(R.string.ble_ota_success));
    }

    @Override
    public void onCrystalTrimUpdate(int value) {
        mCrystalTrim = value;
        showMessageLog(getResources().getString(R.string.ble_read_xlst) + getResources().getString(R.string.ble_ota_success));
    }

    @Override
    public void onIdentityRootUpdate(String value) {
        mIdentityRoot = value;
        showMessageLog(getResources().getString(R.string.ble_identity_root_value) + value);
    }

    @Override
    public void onEncryptionRootUpdate(String value) {
        mEncryptionRoot = value;
        showMessageLog(getResources().getString(R.string.ble_encryption_root_value) + value);
    }

    @Override
    public void onBootloaderVersionUpdate(String version) {

    }

    /**
     * The version is parsed as a decimal integer, and only values above 4 start the CS block read
     * chain: "5" starts it, "4" does not, and a non-numeric string is printed and ignored.
     */
    @Override
    public void onCsrOtaVersionUpdate(String version) {
        showMessageLog(getResources().getString(R.string.ble_csr_ota_version_desc) + getResources().getString(R.string.ble_ota_success));
        try {
            if (Integer.parseInt(version) > 4) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OtaUpdateManager.getInstance().readNextCsBlock();
                    }
                });
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSoftwareVersionUpdate(String version) {
        showMessageLog(getResources().getString(R.string.btloader_software_version) + version);
    }

    @Override
    public void onApplicationVersionUpdate(String version) {
        showMessageLog(getResources().getString(R.string.ble_csr_ota_version_desc) + getResources().getString(R.string.ble_ota_success));
    }

    /**
     * Maps manager message ids to log strings; ids not listed produce no log line. Only id 7 also
     * hides the progress bar, posted to the UI thread.
     */
    @Override
    public void onOtaMessageUpdate(int errorMessageId) {
        String errorMessage = null;
        switch (errorMessageId) {
            case 10:
                errorMessage = getString(R.string.error_message_id_null_service);
                break;
            case 1:
                errorMessage = getString(R.string.error_message_id_readcskey_btaddress);
                break;
            case 2:
                errorMessage = getString(R.string.error_message_id_readcskey_xlst);
                break;
            case 3:
                errorMessage = getString(R.string.error_message_id_readcskey_idroot);
                break;
            case 4:
                errorMessage = getString(R.string.error_message_id_readcskey_encroot);
                break;
            case 5:
                errorMessage = getString(R.string.error_message_id_challenge_response);
                break;
            case 6:
                errorMessage = getString(R.string.error_message_id_enable_ota);
                break;
            case 7:
                errorMessage = getString(R.string.error_message_id_write_to_target);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideOtaProgressbar();
                    }
                });
                break;
            case 12:
                errorMessage = getString(R.string.error_message_id_set_application_id);
                break;
            case 8:
                errorMessage = getString(R.string.error_message_id_bl_transfercontrol_notification);
                break;
        }
        if (errorMessage != null) {
            showMessageLog(errorMessage);
        }
    }

    /**
     * Other states produce no log line. Every handled state resets mCSVersion, so the first build
     * id read after it is accepted without the version comparison in onCsBlockData.
     */
    @Override
    public void onConnectionStateUpdate(int connectionState) {
        if (connectionState == 2) {
            showMessageLog(getResources().getString(R.string.gatt_connected_desc));
            mCSVersion = DEFAULT_CS_VERSION;
        } else if (connectionState == 3) {
            hideOtaProgressbar();
            showMessageLog(getResources().getString(R.string.menu_disconnect));
            mCSVersion = DEFAULT_CS_VERSION;
        } else if (connectionState == -1) {
            showMessageLog(getResources().getString(R.string.ble_not_support_ota_feature));
            mCSVersion = DEFAULT_CS_VERSION;
        }
    }

    /**
     * Most states only log. Two states drive the flow: transfer control starts the image merge and
     * download, and transfer complete records the new version and moves on to the next device.
     */
    @Override
    public void onOtaStateUpdate(State.OtaState otaState) {
        switch (otaState) {
            case STATE_OTA_INIT_READ_BT_ADDRESS:
                showMessageLog(getResources().getString(R.string.ble_read_btaddress));
                break;
            case STATE_OTA_INIT_READ_XTAL_TRIM:
                showMessageLog(getResources().getString(R.string.ble_read_xlst));
                break;
            case STATE_OTA_SET_MODE:
                showMessageLog(getResources().getString(R.string.ble_boot_loader_mode));
                break;
            case STATE_OTA_INIT_READ_IDENTITY_ROOT:
                showMessageLog(getResources().getString(R.string.ble_read_identity_root));
                break;
            case STATE_OTA_INIT_READ_ENCRYPTION_ROOT:
                showMessageLog(getResources().getString(R.string.ble_read_encryption_root));
                showMessageLog(getResources().getString(R.string.ota_started));
                break;
            case STATE_OTA_SET_CURRENT_APP:
                showMessageLog(getResources().getString(R.string.ble_set_onchip_application_desc));
                break;
            case STATE_OTA_SET_TRANSFER_CTRL:
                showMessageLog(getResources().getString(R.string.ble_downloading_desc));
                startDownloading();
                break;
            case STATE_OTA_SET_TRANSFER_COMPLETE:
                hideOtaProgressbar();
                showMessageLog(getResources().getString(R.string.ble_download_complete_desc));
                try {
                    // Order matters: updateDeviceInDb reads entry 0 of the list before
                    // restartOtaIfDeviceAvailable removes it; swapping them would record the
                    // version against the next device. A JSONException from the update skips the
                    // restart.
                    updateDeviceInDb();
                    restartOtaIfDeviceAvailable();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case STATE_OTA_PAUSE_DATA_TRANSFER:
                showMessageLog(getResources().getString(R.string.ble_download_paused_desc));
                break;
            case STATE_OTA_ABORT_DATA_TRANSFER:
                hideOtaProgressbar();
                showMessageLog(getResources().getString(R.string.ble_download_cancelled_desc));
                break;
            case STATE_OTA_INIT_READ_CHALLENGE:
                showMessageLog(getResources().getString(R.string.ble_read_challenge_key));
                break;
            case STATE_OTA_WRITE_RESPONSE:
                showMessageLog(getResources().getString(R.string.ble_respond_challenge_key));
                break;
            case STATE_OTA_READ_CS_BLOCK:
                showMessageLog(getResources().getString(R.string.ble_read_cs_block));
                break;
            case STATE_OTA_RECONNECT_GATT:
                showMessageLog(getResources().getString(R.string.reconnect_gatt));
                break;
        }
    }

    /**
     * Looks the device up by the MAC in entry 0 (optString gives an empty string when the key is
     * absent) and stores updateVersionInfo as its firmware version. An unknown MAC leaves the
     * repository unchanged; a missing updateVersionInfo throws to the caller.
     */
    private void updateDeviceInDb() throws JSONException {

        Device d = this.deviceRepository.getDeviceByMac(this.updatableDevicesInfo.getJSONObject(0).optString("deviceMac"));
        if (d != null) {
            d.setFirmwareVersion(this.updatableDevicesInfo.getJSONObject(0).getString("updateVersionInfo"));
            this.deviceRepository.updateDevice(d);
        }
    }

    /**
     * Example: progress 42, total 1000, sent 420 shows "42%,total=1000,sent=420 bytes" and moves
     * the bar to 42 of 100.
     */
    @Override
    public void onOtaProgressUpdate(int progress, int total, int sentNumber) {
        mProgressBar.setProgress(progress);
        mProgressingval.setText(String.format("%d%%", progress) + "," +
                String.format("total=%d,sent=%d bytes", total, sentNumber));
    }

    /**
     * Only two bond-state values have their own messages; any other value logs the no-bond
     * message.
     */
    @Override
    public void onBondStateUpdate(int bondState) {
        if (bondState == 17) {
            showMessageLog(getResources().getString(R.string.ble_bonded_state_desc));
        } else if (bondState == 16) {
            showMessageLog(getResources().getString(R.string.ble_bonding_desc));
        } else {
            showMessageLog(getResources().getString(R.string.ble_nobond_desc));
        }
    }

    /**
     * Status 0 and 1 act only when the manager reports a supported bootloader software version.
     * Every other status is just logged, with unlisted values logged as unknown.
     */
    @Override
    public void onOtaTransferControlStatus(short status) {
        switch (status) {
            case 0:
                final OtaUpdateManager otaUpdateManager = OtaUpdateManager.getInstance();
                if (otaUpdateManager.getBootloaderSoftwareVersionSupported()) {
                    otaUpdateManager.readDataTransferCharacteristic();
                }
                break;
            case 1: {
                final OtaUpdateManager manager = OtaUpdateManager.getInstance();
                if (manager.getBootloaderSoftwareVersionSupported()) {
                    manager.registerBootloaderTransferControlNotifiocation();
                    manager.readBootloadVersion();
                    manager.readBootloaderSoftwareVersion();
                    if (manager.getReadCskeyFromBootloader()) {
                        // block id / block size pairs: BT address, crystal trim, identity root, encryption root
                        manager.readCSKeysFromBootloaderService(21, 1);
                        // Each CS key request is followed by a read of the data transfer
                        // characteristic, and the four keys are requested in id order 21 to 24.
                        manager.readDataTransferCharacteristic();
                        manager.readCSKeysFromBootloaderService(22, 2);
                        manager.readDataTransferCharacteristic();
                        manager.readCSKeysFromBootloaderService(23, 17);
                        manager.readDataTransferCharacteristic();
                        manager.readCSKeysFromBootloaderService(24, 18);
                        manager.readDataTransferCharacteristic();
                    }
                    // Called directly rather than waiting for a separate callback, so the transfer
                    // is prepared once the bootloader reads have been issued.
                    onOtauStarted();
                }
                break;
            }
            case 3:
                showMessageLog(getResources().getString(R.string.bl_contransfer_control_paused));
                break;
            case 4:
                showMessageLog(getResources().getString(R.string.bl_contransfer_control_completed));
                break;
            case 5:
                showMessageLog(getResources().getString(R.string.bl_contransfer_control_failed));
                break;
            case 6:
                showMessageLog(getResources().getString(R.string.bl_contransfer_control_aborted));
                break;
            case 15:
                showMessageLog(getResources().getString(R.string.bl_contransfer_control_inprogress));
                break;
            default:
                showMessageLog(getResources().getString(R.string.bl_contransfer_control_unknown));
                break;
        }
    }

    /**
     * Blocks with fewer than two bytes are dropped, because the two-byte values below read indexes
     * 0 and 1. The build id is little-endian: bytes {0x05, 0x00} give 5. If a build id is already
     * known and the new one is higher (known 5, read 7), the block is dropped and no next read is
     * requested from here.
     */
    @Override
    public void onCsBlockData(byte[] csDataBlock) {
        if ((csDataBlock == null) || (csDataBlock.length == 0) || (csDataBlock.length == 1)) {
            return;
        }
        final State.ReadCsBlockState readCsBlockState = State.getReadCsBlockState();
        if (readCsBlockState == null) {
            return;
        }
        if (readCsBlockState == State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID) {
            int versionId = (csDataBlock[1] & 0xFF) << 8 | (csDataBlock[0] & 0xFF);
            if (mCSVersion < versionId && mCSVersion != 0) {
                return;
            }
        }
        switch (readCsBlockState) {
            case READ_CS_BLOCK_BUILD_ID:
                /* Parse the Database according to the CS Build ID value */
                mCSVersion = ((csDataBlock[1] & 0xFF) << 8 | (csDataBlock[0] & 0xFF));
                // The next CS block read is triggered from the task's onPostExecute, and only if
                // the key database loads.
                new LoadCskeysFromXmlFileTask().execute(mCSVersion);
                return; //we will read next cs block after cskey db loading done
            case READ_CS_BLOCK_BT_ADDRESS:
                String btaddress = "";
                // Bytes are written in reverse order as upper-case hex with colons, and the
                // substring drops the trailing colon: {0x01, 0x02, 0xAB} becomes "AB:02:01".
                for (int i = csDataBlock.length - 1; i >= 0; i--) {
                    btaddress += String.format("%02X:", csDataBlock[i]);
                }
                btaddress = btaddress.substring(0, btaddress.length() - 1);
                mBtAddress = btaddress;
                setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_BT_ADDRESS.valueOf(), csDataBlock);
                break;
            case READ_CS_BLOCK_XLST:
                // Little-endian 16-bit value: bytes {0x20, 0x01} give 0x0120, i.e. 288.
                mCrystalTrim = ((csDataBlock[1] & 0xFF) << 8 | (csDataBlock[0] & 0xFF));
                setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_XLST.valueOf(), csDataBlock);
                break;
            case READ_CS_BLOCK_IDENTITY_ROOT:
                String idRoot = "";
                // Lower-case hex in array order with no separators: {0xAB, 0x01} becomes "ab01".
                for (byte bb : csDataBlock)
                    idRoot += String.format("%02x", bb);
                mIdentityRoot = idRoot;
                setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT.valueOf(), csDataBlock);
                break;
            case READ_CS_BLOCK_ENCRYPTION_ROOT:
                String encRoot = "";
                for (byte bb : csDataBlock)
                    encRoot += String.format("%02x", bb);
                mEncryptionRoot = encRoot;
                setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_ENCRYPTION_ROOT.valueOf(), csDataBlock);
                break;
            // An unexpected state is logged but still falls through to advancing the read chain.
            default:
                showMessageLog(getResources().getString(R.string.invalid_csblock_id));
                break;
        }
        /*
         * go on to read the next CS block
         */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OtaUpdateManager.getInstance().setNextReadCsBlockState();
                OtaUpdateManager.getInstance().readNextCsBlock();
            }
        });
    }

    /**
     * The isOtauPosible argument is not consulted; OTA mode is enabled on every call.
     */
    @Override
    public void onOtauEnabled(boolean isOtauPosible) {
        OtaUpdateManager.getInstance().enableOTAMode();
        showMessageLog(getResources().getString(R.string.ota_started));
    }

    /**
     * Reached from transfer-control status 1. On the UI thread it first selects the on-chip
     * application, then marks transfer control in progress.
     */
    @Override
    public void onOtauStarted() {
        // Initialise state to begin transfer
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setApplicaitonId();
                OtaUpdateManager.getInstance().setTransferControlInProgress();
            }
        });
    }

    /**
     * Host validation is turned on only for confirmation methods 2 and 4; every other value turns
     * it off. This runs on each resume, after the configuration has been reloaded.
     */
    private void loadUserKeyConfiguration() {
        if (mUserConfig.getConfirmationMethod() == 2
                || mUserConfig.getConfirmationMethod() == 4) {
            OtaUpdateManager.getInstance().setHostValidation(true);
        } else {
            OtaUpdateManager.getInstance().setHostValidation(false);
        }
    }

    /**
     * Finds the first key-list entry whose id equals the block id, copies its name, id, offset and
     * length into a new item, copies the raw block bytes into that item's value, and adds it to
     * the merged list. A null list or no match adds nothing. Any exception from the copy, such as
     * a block longer than the value array, is logged as a warning and the item is not added.
     */
    private void setMergedCskeyValue(int blockId, byte[] context) {
        ArrayList<CskeyItem> cskeyList = OtaUpdateManager.getInstance().getCskeyList();
        if (cskeyList != null) {
            try {
                for (CskeyItem entry : cskeyList) {
                    if (entry.id == blockId) {
                        CskeyItem cskeyItem = new CskeyItem(entry.name, entry.id, entry.offset, entry.length);

                        System.arraycopy(context, 0, cskeyItem.value, 0, context.length);
                        OtaUpdateManager.getInstance().addMergedCskeyItem(cskeyItem);

                        break;
                    }
                }
            } catch (Exception e) {
                Log.w("OtaUpdateActivity", "Reading CS Block throw exception!");
            }
        }
    }

    /**
     * Reads the whole image file into memory in one buffer sized by the file length (cast to int),
     * then passes it with the CS values read from the device to setImageData, whose boolean result
     * becomes the task result. File errors are printed and reported as false.
     */
    private class MergeCsKeysToImage extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... filePath) {
            boolean mergeStatus = false;
            File imgFile = new File(filePath[0]);

            int size = (int) imgFile.length();
            byte[] data = new byte[size];

            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(imgFile));
                buf.read(data, 0, data.length);
                mergeStatus = OtaUpdateManager.getInstance().setImageData(
                        data,
                        mBtAddress,
                        mCrystalTrim,
                        mIdentityRoot,
                        mEncryptionRoot);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mergeStatus = false;
            } catch (IOException e) {
                e.printStackTrace();
                mergeStatus = false;
            }

            return mergeStatus;
        }

        /**
         * Runs on the UI thread. On success the progress bar is reset and the first image chunk is
         * sent; on failure the bar is hidden and the merge error is logged.
         */
        @Override
        protected void onPostExecute(Boolean mergeStatus) {
            if (mergeStatus) {
                // Initialise state to begin transfer
                showOtaProgressbar();
                OtaUpdateManager.getInstance().sendNextImageChunk();
            } else {
                hideOtaProgressbar();
                showMessageLog(getResources().getString(R.string.merging_image_cs_key_exception));
            }
        }
    }

    /**
     * Loads the CS key layout for a build id off the UI thread and stores a non-empty result as
     * the manager's key list. A database file on storage is parsed for the actual build id;
     * otherwise the bundled raw database is parsed with DEFAULT_CS_VERSION.
     */
    private class LoadCskeysFromXmlFileTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Name shown in the log after loading: the default resource string, replaced by the file
         * path when the file on storage is used.
         */
        private String mXmlFilepath;

        @Override
        protected Boolean doInBackground(Integer... buildId) {
            InputStream is = null;
            Boolean returnValue = false;
            Log.w("OTAUpdateActivity", "Cskey build id is:" + buildId[0]);
            // For example, 0 and 100 are both rejected, and the key list is left as it was.
            if (buildId[0] <= 0 || buildId[0] >= MAX_CS_KEY_NUMBER) {
                CustomLog.logE("OTAUpdateActivity", "Cskey build id is not right," + buildId[0]);
                return false;
            }
            File xmlCsKeyDbFile = new File(CsKeyXmlParser.CSKEY_XML_FILE);
            try {
                CsKeyXmlParser cap_xml_parser = new CsKeyXmlParser();
                ArrayList<CskeyItem> cskeyXmlList;
                mXmlFilepath = getResources().getString(R.string.default_cskey_db_xml);
                if (xmlCsKeyDbFile.exists()) {
                    is = new FileInputStream(xmlCsKeyDbFile);
                    cskeyXmlList = (ArrayList<CskeyItem>) cap_xml_parser.parse(is, buildId[0]);
                    mXmlFilepath = xmlCsKeyDbFile.getPath();
                } else {
                    is = getResources().openRawResource(R.raw.cskey_db);
                    cskeyXmlList = (ArrayList<CskeyItem>) cap_xml_parser.parse(is, DEFAULT_CS_VERSION);
                }
                // Setting the stream to null after closing keeps the catch blocks below from
                // closing it a second time.
                is.close();
                is = null;

                if (cskeyXmlList != null && cskeyXmlList.size() > 0) {
                    OtaUpdateManager.getInstance().setCskeyList(cskeyXmlList);
                    returnValue = true;
                } else {
                    returnValue = false;
                }
            } catch (FileNotFoundException fileNotFoundException) {
                // In this branch, a failure while closing returns false at once, without printing
                // the original exception.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        return false;
                    }
                }
                returnValue = false;
                fileNotFoundException.printStackTrace();
            } catch (XmlPullParserException pullParserException) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                returnValue = false;
                pullParserException.printStackTrace();
            } catch (IOException ioe) {

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe1) {
                        ioe1.printStackTrace();
                    }
                }
                returnValue = false;
                ioe.printStackTrace();
            }
            return returnValue;
        }

        /**
         * On success the source is logged and the CS block chain resumes with the next block. On
         * failure only a warning is written, so no further CS block is requested from here.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                showMessageLog(getResources().getString(R.string.loading_cskey_db_xml) + ":" + mXmlFilepath);
                /* created the Database according to the CS Build ID value */
                OtaUpdateManager.getInstance().setNextReadCsBlockState();
                OtaUpdateManager.getInstance().readNextCsBlock();

            } else {
                Log.w("OtaUpdateActivity", getResources().getString(R.string.cskey_db_xml_io_error));
            }
        }
    }
}
