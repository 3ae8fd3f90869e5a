package com.solleria.greenhouse.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.solleria.greenhouse.entities.CustomLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * OTA update of one BLE device over GATT, driven by OtaUpdateActivity through IOtaMessageListener.
 * <p>
 * Application mode (OTA_SERVICE): the OTA version is read, then the CS blocks (build id, BT
 * address, crystal trim, identity and encryption roots) one by one: a write of
 * [key id LE16, length LE16] to CS_BLOCK, then a read of CS_BLOCK gives the bytes. With host
 * validation the 16-byte challenge is read from CHALLENGE and answered with it AES-encrypted under
 * the identity root. Writing 0 to CURRENT_APP restarts the device in its bootloader; the device
 * drops the link and is connected again.
 * <p>
 * Bootloader mode (BOOTLOADER_SERVICE): TRANSFER_CONTROL (one status byte: 1 ready, 2 in progress,
 * 3 paused, 4 complete, 6 aborted) is read and notified; the host writes 2 before the image, then
 * the image (CS keys merged in at their offsets from the key database) in CHUNK_SIZE writes to
 * DATA_TRANSFER, then 4. CS keys can also be read from the bootloader: a write of the block id
 * (LE16) to CS_KEY, then a read of DATA_TRANSFER.
 * <p>
 * Versions (OTA_VERSION, BL_VERSION, BL_SOFTWARE_VERSION) are ASCII numbers.
 * GATT requests run one at a time from a queue; every GATT callback is handled on the main thread.
 */
public class OtaUpdateManager {
    private static final String TAG = "OtaUpdateManager";

    public static final String USER_KEYS_CONFIGURATION = Environment.getExternalStorageDirectory().getPath() + "/userkey.xml";

    public static final UUID OTA_SERVICE_UUID = UUID.fromString("7b1f0001-6c2e-4d3a-9a5e-3f1c2b4d5e60");
    public static final UUID OTA_VERSION_UUID = UUID.fromString("7b1f0002-6c2e-4d3a-9a5e-3f1c2b4d5e60");
    public static final UUID CS_BLOCK_UUID = UUID.fromString("7b1f0003-6c2e-4d3a-9a5e-3f1c2b4d5e60");
    public static final UUID CURRENT_APP_UUID = UUID.fromString("7b1f0004-6c2e-4d3a-9a5e-3f1c2b4d5e60");
    public static final UUID CHALLENGE_UUID = UUID.fromString("7b1f0005-6c2e-4d3a-9a5e-3f1c2b4d5e60");

    public static final UUID BOOTLOADER_SERVICE_UUID = UUID.fromString("7b1f0010-6c2e-4d3a-9a5e-3f1c2b4d5e60");
    public static final UUID BL_VERSION_UUID = UUID.fromString("7b1f0011-6c2e-4d3a-9a5e-3f1c2b4d5e60");
    public static final UUID BL_SOFTWARE_VERSION_UUID = UUID.fromString("7b1f0012-6c2e-4d3a-9a5e-3f1c2b4d5e60");
    public static final UUID BL_CURRENT_APP_UUID = UUID.fromString("7b1f0013-6c2e-4d3a-9a5e-3f1c2b4d5e60");
    public static final UUID TRANSFER_CONTROL_UUID = UUID.fromString("7b1f0014-6c2e-4d3a-9a5e-3f1c2b4d5e60");
    public static final UUID DATA_TRANSFER_UUID = UUID.fromString("7b1f0015-6c2e-4d3a-9a5e-3f1c2b4d5e60");
    public static final UUID CS_KEY_UUID = UUID.fromString("7b1f0016-6c2e-4d3a-9a5e-3f1c2b4d5e60");

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The image is split into writes of at most this many bytes. For example, 45 bytes go as 20,
     * 20 and 5.
     */
    public static final int CHUNK_SIZE = 20;
    private static final byte TRANSFER_IN_PROGRESS = 2;
    private static final byte TRANSFER_COMPLETE = 4;
    private static final byte TRANSFER_ABORT = 6;

    // message ids understood by OtaUpdateActivity.onOtaMessageUpdate
    private static final int MESSAGE_CHALLENGE_RESPONSE = 5;
    private static final int MESSAGE_ENABLE_OTA = 6;
    private static final int MESSAGE_WRITE_TO_TARGET = 7;
    private static final int MESSAGE_TRANSFER_CONTROL_NOTIFICATION = 8;
    private static final int MESSAGE_NULL_SERVICE = 10;
    private static final int MESSAGE_SET_APPLICATION_ID = 12;
    // connection state OtaUpdateActivity shows as "disconnected"
    private static final int CONNECTION_STATE_DISCONNECTED = 3;

    /**
     * getInstance() returns null until initialize() has been called.
     */
    private static OtaUpdateManager instance;

    private Context context;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IOtaMessageListener mListener;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private final LinkedList<Runnable> mGattOperations = new LinkedList<>();
    private boolean mGattBusy;

    private boolean mBootloaderMode;
    private boolean mRestartingInBootloader;
    private boolean mHostValidation;
    private boolean mBootloaderSoftwareVersionSupported;
    private ArrayList<CskeyItem> mCskeyList;
    private ArrayList<CskeyItem> mMergedCskeyList = new ArrayList<>();
    private byte[] mImage;
    private int mImageOffset;

    private OtaUpdateManager() {
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new OtaUpdateManager();
        }
        // The application context is kept, so the singleton holds no activity.
        instance.context = context.getApplicationContext();
    }

    public static OtaUpdateManager getInstance() {
        return instance;
    }

    public void connect(BluetoothDevice device, IOtaMessageListener listener) {
        // The previous link is closed first. Its late callbacks are then dropped, because their
        // gatt is no longer mGatt.
        closeGatt();
        mListener = listener;
        mDevice = device;
        mBootloaderMode = false;
        mRestartingInBootloader = false;
        mCskeyList = null;
        mMergedCskeyList = new ArrayList<>();
        mImage = null;
        // The CS block state lives in State, not in this object, so it is reset for each
        // connection.
        State.setReadCsBlockState(null);
        mGatt = device.connectGatt(context, false, mGattCallback);
    }

    public void destroy(Context context) {
        closeGatt();
        mListener = null;
        mImage = null;
        State.setReadCsBlockState(null);
    }

    /**
     * Stops the update: in bootloader mode the device is told to abort the transfer first. The
     * link is closed and ABORT reported.
     */
    public void cancelDownload() {
        mImage = null;
        // Queued requests are dropped. A request already in flight still gets its callback.
        mGattOperations.clear();
        if (mGatt != null && mBootloaderMode) {
            // The write's callback closes the link and reports ABORT. It waits behind any request
            // in flight.
            writeCharacteristic(TRANSFER_CONTROL_UUID, new byte[]{TRANSFER_ABORT});
        } else if (mListener != null) {
            closeGatt();
            mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_ABORT_DATA_TRANSFER);
        }
    }

    public void setHostValidation(boolean hostValidation) {
        mHostValidation = hostValidation;
    }

    public void setCskeyList(ArrayList<CskeyItem> cskeyList) {
        mCskeyList = cskeyList;
    }

    public ArrayList<CskeyItem> getCskeyList() {
        return mCskeyList;
    }

    public void addMergedCskeyItem(CskeyItem cskeyItem) {
        mMergedCskeyList.add(cskeyItem);
    }

    public void setNextReadCsBlockState() {
        if (mBootloaderMode) {
            return;
        }
        State.ReadCsBlockState current = State.getReadCsBlockState();
        State.ReadCsBlockState[] blocks = State.ReadCsBlockState.values();
        // After the last block, or when no block is set, the state becomes null, which means all
        // blocks are read.
        if (current == null || current.ordinal() + 1 >= blocks.length) {
            State.setReadCsBlockState(null);
        } else {
            State.setReadCsBlockState(blocks[current.ordinal() + 1]);
        }
    }

    /**
     * Reads the CS block of the current state; once all are read (state null) the device is
     * switched to its bootloader, after the challenge when host validation is on.
     */
    public void readNextCsBlock() {
        if (mBootloaderMode || mGatt == null) {
            return;
        }
        State.ReadCsBlockState block = State.getReadCsBlockState();
        if (block == null) {
            // A null state means every block has been read.
            if (mHostValidation) {
                mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_INIT_READ_CHALLENGE);
                readCharacteristic(CHALLENGE_UUID);
            } else {
                setBootloaderMode();
            }
            return;
        }
        int length = 2; // the build id
        if (block != State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID) {
            // block.valueOf() is the key id. The read length comes from the key database.
            CskeyItem item = findCskey(mCskeyList, block.valueOf());
            if (item == null) {
                // the key database has no such key: it is not read and not merged
                mListener.onOtaMessageUpdate(csBlockMessage(block));
                setNextReadCsBlockState();
                readNextCsBlock();
                return;
            }
            length = item.length;
        }
        mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_READ_CS_BLOCK);
        // Key id and length, both little-endian 16-bit. For example, key 1 of length 6 is {01, 00,
        // 06, 00}.
        writeCharacteristic(CS_BLOCK_UUID, new byte[]{(byte) block.valueOf(), (byte) (block.valueOf() >> 8),
                (byte) length, (byte) (length >> 8)});
        // The read is queued right behind the write, so it starts only after the write's callback.
        readCharacteristic(CS_BLOCK_UUID);
    }

    private void setBootloaderMode() {
        mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_SET_MODE);
        // Set before the write, so the link drop that follows is taken as the restart.
        // onRequestFailed clears it if the write fails.
        mRestartingInBootloader = true;
        writeCharacteristic(CURRENT_APP_UUID, new byte[]{0});
    }

    /**
     * Called by the activity once the bootloader is found: reads the transfer control status when
     * the bootloader reports its software version, else the transfer can start right away.
     */
    public void enableOTAMode() {
        if (mBootloaderSoftwareVersionSupported) {
            readCharacteristic(TRANSFER_CONTROL_UUID);
        } else {
            mListener.onOtauStarted();
        }
    }

    public boolean getBootloaderSoftwareVersionSupported() {
        return mBootloaderSoftwareVersionSupported;
    }

    /**
     * True when the keys must come from the bootloader: it offers them and none were read in
     * application mode.
     */
    public boolean getReadCskeyFromBootloader() {
        // False without a link, because the characteristic is looked up on the current connection.
        return getCharacteristic(CS_KEY_UUID) != null && mMergedCskeyList.isEmpty();
    }

    public void registerBootloaderTransferControlNotifiocation() {
        queue(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic characteristic = getCharacteristic(TRANSFER_CONTROL_UUID);
                BluetoothGattDescriptor descriptor = characteristic == null ? null
                        : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
                // No descriptor write will be made, so no callback will come. The failure is
                // reported and the queue moves on here.
                if (descriptor == null || !mGatt.setCharacteristicNotification(characteristic, true)) {
                    mListener.onOtaMessageUpdate(MESSAGE_TRANSFER_CONTROL_NOTIFICATION);
                    nextOperation();
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // On success the queue advances from onDescriptorWrite.
                if (!mGatt.writeDescriptor(descriptor)) {
                    mListener.onOtaMessageUpdate(MESSAGE_TRANSFER_CONTROL_NOTIFICATION);
                    nextOperation();
                }
            }
        });
    }

    public void readBootloadVersion() {
        readCharacteristic(BL_VERSION_UUID);
    }

    public void readBootloaderSoftwareVersion() {
        readCharacteristic(BL_SOFTWARE_VERSION_UUID);
    }

    public void readDataTransferCharacteristic() {
        readCharacteristic(DATA_TRANSFER_UUID);
    }

    /**
     * Asks the bootloader for CS block blockId; the following readDataTransferCharacteristic
     * delivers it to onCsBlockData as the block of key csKeyId.
     */
    public void readCSKeysFromBootloaderService(final int blockId, final int csKeyId) {
        queue(new Runnable() {
            @Override
            public void run() {
                // If several blocks have key id csKeyId, the last one wins. If none has it, the
                // state is left as it was.
                for (State.ReadCsBlockState block : State.ReadCsBlockState.values()) {
                    if (block.valueOf() == csKeyId) {
                        State.setReadCsBlockState(block);
                    }
                }
                // Block id little-endian. For example, 0x0102 is {02, 01}. This runs inside a
                // queued operation, so it writes directly instead of queuing again.
                startWrite(CS_KEY_UUID, new byte[]{(byte) blockId, (byte) (blockId >> 8)});
            }
        });
    }

    public void setApplicationOnChip(int applicationId) {
        mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_SET_CURRENT_APP);
        // Only the low byte of applicationId is sent.
        writeCharacteristic(BL_CURRENT_APP_UUID, new byte[]{(byte) applicationId});
    }

    public void setTransferControlInProgress() {
        writeCharacteristic(TRANSFER_CONTROL_UUID, new byte[]{TRANSFER_IN_PROGRESS});
    }

    /**
     * Keeps the image with the CS keys read from the device written in at their offsets. Called
     * off the main thread.
     */
    public boolean setImageData(byte[] image, String btAddress, int crystalTrim, String identityRoot, String encryptionRoot) {
        try {
            if (image.length == 0) {
                throw new IncorrectImageException("empty image");
            }
            // The caller's array is left unchanged. The loop runs over a copy of the merged key
            // list.
            byte[] merged = image.clone();
            for (CskeyItem item : new ArrayList<>(mMergedCskeyList)) {
                // A key must fit inside the image. For example, offset 16 with length 6 needs at
                // least 22 bytes.
                if (item.offset < 0 || item.offset + item.length > merged.length) {
                    throw new IncorrectImageException("no room for " + item.name + " in the image");
                }
                System.arraycopy(item.value, 0, merged, item.offset, item.length);
            }
            CustomLog.logD(TAG, "image of " + merged.length + " bytes for " + btAddress + ", crystal trim " + crystalTrim);
            // Nothing is sent here. sendNextImageChunk() starts from offset 0.
            mImageOffset = 0;
            mImage = merged;
            return true;
        } catch (IncorrectImageException e) {
            CustomLog.logE(TAG, "image not merged", e);
            return false;
        }
    }

    /**
     * Writes the next part of the image; after the last one the transfer is marked complete.
     */
    public void sendNextImageChunk() {
        if (mImage == null || mGatt == null) {
            return;
        }
        // Reached after the last chunk's write callback, so the completion write follows the final
        // data write.
        if (mImageOffset >= mImage.length) {
            writeCharacteristic(TRANSFER_CONTROL_UUID, new byte[]{TRANSFER_COMPLETE});
            return;
        }
        int length = Math.min(CHUNK_SIZE, mImage.length - mImageOffset);
        byte[] chunk = new byte[length];
        System.arraycopy(mImage, mImageOffset, chunk, 0, length);
        writeCharacteristic(DATA_TRANSFER_UUID, chunk);
    }

    /**
     * The activity's message ids 1 to 4 (BT address, crystal trim, identity root, encryption
     * root) follow the order of the CS blocks after the build id.
     */
    private static int csBlockMessage(State.ReadCsBlockState block) {
        // Relies on the declaration order of ReadCsBlockState. The build id has ordinal 0, so the
        // BT address is 1.
        return block.ordinal();
    }

    private static CskeyItem findCskey(ArrayList<CskeyItem> cskeyItems, int id) {
        if (cskeyItems != null) {
            for (CskeyItem item : cskeyItems) {
                // The first item with the id wins.
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    private void closeGatt() {
        mGattOperations.clear();
        // Cleared so the next link starts with an empty, idle queue.
        mGattBusy = false;
        if (mGatt != null) {
            BluetoothGatt gatt = mGatt;
            // mGatt is cleared before disconnecting, so this link's callbacks fail the gatt ==
            // mGatt check and are dropped.
            mGatt = null;
            gatt.disconnect();
            gatt.close();
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID characteristicUuid) {
        if (mGatt == null) {
            return null;
        }
        // The OTA service is searched before the bootloader service.
        for (UUID serviceUuid : new UUID[]{OTA_SERVICE_UUID, BOOTLOADER_SERVICE_UUID}) {
            BluetoothGattService service = mGatt.getService(serviceUuid);
            if (service != null && service.getCharacteristic(characteristicUuid) != null) {
                return service.getCharacteristic(characteristicUuid);
            }
        }
        return null;
    }

    // ---- GATT request queue: one request in flight, the next starts from the callback ----

    private void queue(Runnable operation) {
        mGattOperations.add(operation);
        // With a request in flight, this one starts from that request's callback.
        if (!mGattBusy) {
            nextOperation();
        }
    }

    private void nextOperation() {
        Runnable operation = mGattOperations.poll();
        mGattBusy = operation != null;
        // Without a link the polled request is dropped and the queue idles. The rest wait for the
        // next queue() call.
        if (operation != null && mGatt != null) {
            operation.run();
        } else {
            mGattBusy = false;
        }
    }

    private void readCharacteristic(final UUID characteristicUuid) {
        queue(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic characteristic = getCharacteristic(characteristicUuid);
                // A read that cannot be started gets no callback, so onRequestFailed advances the
                // queue.
                if (characteristic == null || !mGatt.readCharacteristic(characteristic)) {
                    onRequestFailed(characteristicUuid);
                }
            }
        });
    }

    private void writeCharacteristic(final UUID characteristicUuid, final byte[] value) {
        queue(new Runnable() {
            @Override
            public void run() {
                startWrite(characteristicUuid, value);
            }
        });
    }

    private void startWrite(UUID characteristicUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            onRequestFailed(characteristicUuid);
            return;
        }
        characteristic.setValue(value);
        // A write with response, so every write gets onCharacteristicWrite, which drives the next
        // request and the next chunk.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!mGatt.writeCharacteristic(characteristic)) {
            onRequestFailed(characteristicUuid);
        }
    }

    /**
     * A request that could not be made or that the device refused: reported, and the update goes
     * no further along that path.
     */
    private void onRequestFailed(UUID characteristicUuid) {
        CustomLog.logE(TAG, "GATT request failed: " + characteristicUuid);
        if (characteristicUuid.equals(CS_BLOCK_UUID)) {
            State.ReadCsBlockState block = State.getReadCsBlockState();
            // A failed block read stops the remaining reads.
            mGattOperations.clear();
            mListener.onOtaMessageUpdate(block == null ? MESSAGE_NULL_SERVICE : csBlockMessage(block));
        } else if (characteristicUuid.equals(CHALLENGE_UUID)) {
            mGattOperations.clear();
            mListener.onOtaMessageUpdate(MESSAGE_CHALLENGE_RESPONSE);
        } else if (characteristicUuid.equals(CURRENT_APP_UUID)) {
            // No restart is under way, so a later link drop is reported as a plain disconnect.
            mRestartingInBootloader = false;
            mListener.onOtaMessageUpdate(MESSAGE_ENABLE_OTA);
        } else if (characteristicUuid.equals(BL_CURRENT_APP_UUID)) {
            mListener.onOtaMessageUpdate(MESSAGE_SET_APPLICATION_ID);
        } else if (characteristicUuid.equals(DATA_TRANSFER_UUID) && mImage != null
                || characteristicUuid.equals(TRANSFER_CONTROL_UUID)) {
            mImage = null;
            mGattOperations.clear();
            mListener.onOtaMessageUpdate(MESSAGE_WRITE_TO_TARGET);
        } else {
            mListener.onOtaMessageUpdate(MESSAGE_NULL_SERVICE);
        }
        // Runs after every failure. The queue may already be empty.
        nextOperation();
    }

    private void onConnectionStateChange(BluetoothGatt gatt, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            mListener.onConnectionStateUpdate(BluetoothProfile.STATE_CONNECTED);
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The link is closed on every disconnect. A reconnect always uses a new one.
            closeGatt();
            if (mRestartingInBootloader) {
                // the device restarts in its bootloader: connect to it again
                mRestartingInBootloader = false;
                mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_RECONNECT_GATT);
                mGatt = mDevice.connectGatt(context, false, mGattCallback);
            } else {
                mListener.onConnectionStateUpdate(CONNECTION_STATE_DISCONNECTED);
            }
        }
    }

    private void onServicesDiscovered(BluetoothGatt gatt) {
        BluetoothGattService bootloader = gatt.getService(BOOTLOADER_SERVICE_UUID);
        // When both services are present, the bootloader wins.
        if (bootloader != null) {
            mBootloaderMode = true;
            mBootloaderSoftwareVersionSupported = bootloader.getCharacteristic(BL_SOFTWARE_VERSION_UUID) != null;
            // No CS blocks are read in bootloader mode.
            State.setReadCsBlockState(null);
            mListener.onOtauEnabled(true);
        } else if (gatt.getService(OTA_SERVICE_UUID) != null) {
            mBootloaderMode = false;
            State.setReadCsBlockState(State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID);
            readCharacteristic(OTA_VERSION_UUID);
        } else {
            // -1 means neither service was found.
            mListener.onConnectionStateUpdate(-1);
        }
    }

    private void onCharacteristicRead(UUID characteristicUuid, byte[] value) {
        if (characteristicUuid.equals(OTA_VERSION_UUID)) {
            mListener.onCsrOtaVersionUpdate(new String(value, StandardCharsets.UTF_8).trim());
        } else if (characteristicUuid.equals(CS_BLOCK_UUID) || characteristicUuid.equals(DATA_TRANSFER_UUID)) {
            mListener.onCsBlockData(value);
        } else if (characteristicUuid.equals(CHALLENGE_UUID)) {
            answerChallenge(value);
        } else if (characteristicUuid.equals(BL_VERSION_UUID)) {
            mListener.onBootloaderVersionUpdate(new String(value, StandardCharsets.UTF_8).trim());
        } else if (characteristicUuid.equals(BL_SOFTWARE_VERSION_UUID)) {
            mListener.onSoftwareVersionUpdate(new String(value, StandardCharsets.UTF_8).trim());
        } else if (characteristicUuid.equals(TRANSFER_CONTROL_UUID)) {
            // The status byte is taken as unsigned, so 0xFF gives 255.
            mListener.onOtaTransferControlStatus((short) (value[0] & 0xff));
        }
    }

    /**
     * Host validation: the challenge is answered with itself AES-encrypted under the identity
     * root read from the device.
     */
    private void answerChallenge(byte[] challenge) {
        CskeyItem identityRoot = findCskey(mMergedCskeyList, State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT.valueOf());
        try {
            if (identityRoot == null) {
                throw new GeneralSecurityException("no identity root read");
            }
            // ECB without padding: the challenge must be a multiple of 16 bytes, and the identity
            // root must be a valid AES key length. Otherwise the exception is caught below.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(identityRoot.value, "AES"));
            mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_WRITE_RESPONSE);
            // When the write succeeds, onCharacteristicWrite switches the device to its
            // bootloader.
            writeCharacteristic(CHALLENGE_UUID, cipher.doFinal(challenge));
        } catch (GeneralSecurityException e) {
            CustomLog.logE(TAG, "challenge not answered", e);
            // nextOperation is not called here, because this runs from a read callback that calls
            // it afterwards.
            mGattOperations.clear();
            mListener.onOtaMessageUpdate(MESSAGE_CHALLENGE_RESPONSE);
        }
    }

    private void onCharacteristicWrite(UUID characteristicUuid, byte[] value) {
        if (characteristicUuid.equals(CHALLENGE_UUID)) {
            setBootloaderMode();
        } else if (characteristicUuid.equals(DATA_TRANSFER_UUID) && mImage != null) {
            // Advances by the bytes actually written. The percentage is computed in long so large
            // images cannot overflow int; for example, 40 of 45 bytes gives 88.
            mImageOffset += value.length;
            mListener.onOtaProgressUpdate((int) (mImageOffset * 100L / mImage.length), mImage.length, mImageOffset);
            sendNextImageChunk();
        } else if (characteristicUuid.equals(TRANSFER_CONTROL_UUID)) {
            if (value[0] == TRANSFER_IN_PROGRESS) {
                mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_SET_TRANSFER_CTRL);
            } else if (value[0] == TRANSFER_COMPLETE) {
                // the device runs the new image: the link is done
                mImage = null;
                // The link is closed before COMPLETE is reported.
                closeGatt();
                mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE);
            } else if (value[0] == TRANSFER_ABORT) {
                mImage = null;
                closeGatt();
                mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_ABORT_DATA_TRANSFER);
            }
        }
    }

    /**
     * Every callback is moved to the main thread and dropped when it comes from a link that is
     * no longer the current one.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mGatt) {
                        OtaUpdateManager.this.onConnectionStateChange(gatt, newState);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        OtaUpdateManager.this.onServicesDiscovered(gatt);
                    } else {
                        // A failed discovery is reported as -1, the same as finding no service.
                        mListener.onConnectionStateUpdate(-1);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            postResult(gatt, characteristic, status, true);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            postResult(gatt, characteristic, status, false);
        }

        /** Hands a read or write result to the engine on the main thread; an empty read counts as failed. */
        private void postResult(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status,
                                final boolean read) {
            final UUID characteristicUuid = characteristic.getUuid();
            // Copied on the binder thread before posting, because the characteristic's value can
            // change with the next request.
            final byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS || (read && value.length == 0)) {
                        onRequestFailed(characteristicUuid);
                        return;
                    }
                    if (read) {
                        OtaUpdateManager.this.onCharacteristicRead(characteristicUuid, value);
                    } else {
                        OtaUpdateManager.this.onCharacteristicWrite(characteristicUuid, value);
                    }
                    // Requests queued by the handlers above wait, since mGattBusy is still true.
                    // They start from here.
                    nextOperation();
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        mListener.onOtaMessageUpdate(MESSAGE_TRANSFER_CONTROL_NOTIFICATION);
                    }
                    nextOperation();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!TRANSFER_CONTROL_UUID.equals(characteristic.getUuid()) || characteristic.getValue() == null) {
                return;
            }
            // The value is read here, before the post, for the same reason as the copy in
            // postResult.
            final short status = (short) (characteristic.getValue()[0] & 0xff);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mGatt) {
                        mListener.onOtaTransferControlStatus(status);
                    }
                }
            });
        }
    };
}
