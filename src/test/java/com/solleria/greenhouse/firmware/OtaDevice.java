/*
 * Plays the device during an OTA update by intercepting the GATT connections of one
 * BluetoothDevice. On each connection it publishes the application service, or the bootloader
 * service once told to switch. It also wraps the app's GATT callback so that it sees every write
 * before the app gets the acknowledgement. A CS block request gets its reply set as the
 * characteristic value, transfer-control writes are logged, and image writes pile up in image. A
 * write of 0 to the current-app characteristic sets bootloader and reports a disconnect, so the
 * next connection gets the bootloader service.
 */
package com.solleria.greenhouse.firmware;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.solleria.greenhouse.ota.OtaUpdateManager.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device side of a CSR OTA update: in its application it answers the CS blocks (build id 1, its
 * keys) and restarts in its bootloader when told to; the bootloader takes the image in DATA_TRANSFER
 * writes. With holdAfter > 0 the device stops acknowledging after that many image bytes until release().
 */
final class OtaDevice {
    final BluetoothDevice device;
    /**
     * Returned as CS block 1; OtaScreenTest expects these six bytes at offset 16 of the sent
     * image.
     */
    final byte[] btAddress = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    final ByteArrayOutputStream image = new ByteArrayOutputStream();
    /**
     * Holds the first byte of each transfer-control write in order; a full transfer logs 2 then 4.
     */
    final List<Byte> transferControl = new ArrayList<>();
    /**
     * 0 disables the hold, and it is reset to 0 when it fires, so at most one acknowledgement is
     * withheld.
     */
    int holdAfter;
    /**
     * Chooses which service each new connection publishes; only the switch command sets it, and
     * nothing clears it.
     */
    private boolean bootloader;
    /**
     * The withheld write acknowledgement, or null when none is held.
     */
    private Runnable held;

    OtaDevice(BluetoothDevice device) {
        this.device = device;
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /**
     * Call only while isHolding is true. held is cleared before the acknowledgement runs, and the
     * looper is then idled so the work it triggers finishes before the test asserts.
     */
    void release() {
        Runnable ack = held;
        held = null;
        ack.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean isHolding() {
        return held != null;
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = service();
        shadow.addDiscoverableService(service);
        // Only the bootloader lets the app turn on notifications for transfer control.
        if (bootloader) shadow.allowCharacteristicNotification(service.getCharacteristic(TRANSFER_CONTROL_UUID));
        // The app's own callback is kept and every event is forwarded to it; only writes are
        // inspected.
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }
            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Cloned because, for a CS block request, the characteristic's value is replaced
                // below.
                byte[] written = c.getValue().clone();
                UUID uuid = c.getUuid();
                if (uuid.equals(CS_BLOCK_UUID)) {
                    // The request is a little-endian 16-bit block id followed by a length, so
                    // bytes {3, 0, 16} ask for block 3 with 16 bytes. The reply is put in the
                    // value for the app to read after the acknowledgement.
                    c.setValue(csBlock(written[0] & 0xff | (written[1] & 0xff) << 8, written[2] & 0xff));
                } else if (uuid.equals(TRANSFER_CONTROL_UUID)) {
                    transferControl.add(written[0]);
                } else if (uuid.equals(DATA_TRANSFER_UUID)) {
                    image.write(written, 0, written.length);
                    // The hold fires on the write that brings the total to holdAfter or beyond;
                    // that write's bytes are already stored.
                    if (holdAfter > 0 && image.size() >= holdAfter && held == null) {
                        holdAfter = 0;
                        // The acknowledgement is stored for release() instead of being delivered,
                        // so the app keeps waiting for it.
                        held = () -> app.onCharacteristicWrite(g, c, status);
                        return;
                    }
                }
                // Every other write is acknowledged at once, including a CS block request once its
                // reply is in place.
                app.onCharacteristicWrite(g, c, status);
                // Checked after the acknowledgement, so the app sees its write succeed before the
                // disconnect.
                if (uuid.equals(CURRENT_APP_UUID) && written[0] == 0) {
                    bootloader = true;
                    // Only the app is told of the disconnect; the GATT object itself is left as it
                    // is.
                    app.onConnectionStateChange(g, 0, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        });
        gatt.connect();
    }

    /**
     * Any id above 2 is answered with the id byte repeated to the requested length, so id 17 with
     * length 16 gives sixteen 17s, which OtaScreenTest expects at offsets 32 to 47.
     */
    private byte[] csBlock(int id, int length) {
        if (id == 0) return new byte[]{1, 0};
        if (id == 1) return btAddress;
        if (id == 2) return new byte[]{(byte) 0xFF, 0};
        byte[] root = new byte[length];
        Arrays.fill(root, (byte) id);
        return root;
    }

    /** Its services: characteristics with their preset values (versions "6", "3", "7"; transfer control 1 = ready). */
    private BluetoothGattService service() {
        if (!bootloader) {
            return service(OTA_SERVICE_UUID, OTA_VERSION_UUID, "6", CS_BLOCK_UUID, null, CURRENT_APP_UUID, null);
        }
        BluetoothGattService service = service(BOOTLOADER_SERVICE_UUID, BL_VERSION_UUID, "3", BL_SOFTWARE_VERSION_UUID, "7",
                BL_CURRENT_APP_UUID, null, TRANSFER_CONTROL_UUID, null, DATA_TRANSFER_UUID, null);
        service.getCharacteristic(TRANSFER_CONTROL_UUID).setValue(new byte[]{1});
        // A writable descriptor on transfer control lets the app's descriptor writes to it
        // succeed.
        service.getCharacteristic(TRANSFER_CONTROL_UUID).addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        return service;
    }

    /**
     * The arguments come in pairs, a UUID then an initial string value or null; an odd count
     * throws ArrayIndexOutOfBoundsException. Each characteristic can be both read and written.
     */
    private static BluetoothGattService service(UUID uuid, Object... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, 0);
        for (int i = 0; i < characteristics.length; i += 2) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic((UUID) characteristics[i],
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // setValue(String) stores the string's bytes as the initial value.
            if (characteristics[i + 1] != null) characteristic.setValue((String) characteristics[i + 1]);
            service.addCharacteristic(characteristic);
        }
        return service;
    }
}
