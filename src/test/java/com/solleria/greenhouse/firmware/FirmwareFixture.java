package com.solleria.greenhouse.firmware;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.ota.OtaUpdateManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Firmware test support: a home with a switch (firmware 01) and an RGBW light (03) kept at the server and
 * stored by login, BLE adverts, and a device that answers the OTA engine over Robolectric's GATT shadows.
 */
final class FirmwareFixture {
    static final String SWITCH_MAC = "a4:0b:00:1f:22:9c";
    static final String LIGHT_MAC = "a4:0b:00:1f:22:9d";

    private FirmwareFixture() {
    }

    /** Signs the user in on a fresh install; the home and its devices come with GetUserInfo. */
    static HomeActivity homeWithDevices() throws Exception {
        StandIns.startServer();
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        ApiServer.seedHome(new JSONObject()
                .put("Home", rows(new JSONObject().put("Id", 1).put("Name", "Villa").put("PassPhrase", "villa-1")))
                .put("UserInfo", rows(new JSONObject().put("Id", 1).put("Email", Session.EMAIL)))
                .put("UserHomeLink", rows(new JSONObject().put("Id", 1).put("User", 1).put("Home", 1).put("IsAdmin", 1)))
                .put("Room", rows(new JSONObject().put("Id", 1).put("Home", 1).put("Name", "Hall").put("RoomNumber", 1)
                        .put("IsActive", 1)))
                .put("UserRoomLink", rows(new JSONObject().put("Id", 1).put("User", 1).put("Room", 1)))
                .put("Device", rows(device(1, 32769, 1, "Hall Switch", "01", SWITCH_MAC),
                        device(2, 32770, 2, "Hall Light", "03", LIGHT_MAC))));
        Session.signIn(Session.EMAIL, Session.PASSWORD);
        Intent[] started = new Intent[1];
        Session.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                10000);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return (HomeActivity) Session.start(started[0]);
    }

    private static JSONObject device(int id, int deviceId, int type, String name, String version, String mac) throws Exception {
        return new JSONObject().put("Id", id).put("DeviceId", deviceId).put("DeviceHash", 1000 + id).put("DeviceType", type)
                .put("DeviceName", name).put("Version", version).put("Watt", 0).put("Room", 1).put("IsDeleted", 0)
                .put("MacAddress", mac);
    }

    private static JSONArray rows(JSONObject... rows) {
        return new JSONArray(Arrays.asList(rows));
    }

    static void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A firmware image at the file host, as big as the key database needs (keys up to byte 64). */
    static byte[] serve(String name) throws Exception {
        byte[] image = new byte[100];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i + 100);
        Files.write(new File(StandIns.startFileHost(), name).toPath(), image);
        return image;
    }

    /** Waits for the app's LE scan, lets the named devices advertise, and lets the 5 s scan period pass. */
    static void advertise(BluetoothDevice... devices) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Session.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 10000);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            for (BluetoothDevice device : devices) scan.onLeScan(device, -60, new byte[]{2, 0x01, 0x06});
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static BluetoothDevice bleDevice(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toUpperCase());
        shadowOf(device).setName(name);
        return device;
    }

    static ListView latestDialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.ble_device_list);
    }

    /**
     * The device side of a CSR OTA update: in its application it answers the CS blocks (build id 1, its
     * keys) and restarts in its bootloader when told to; the bootloader takes the image in DATA_TRANSFER
     * writes. With holdAfter > 0 the device stops acknowledging after that many image bytes until release().
     */
    static final class OtaDevice {
        final BluetoothDevice device;
        final byte[] btAddress = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        final ByteArrayOutputStream image = new ByteArrayOutputStream();
        final List<Byte> transferControl = new ArrayList<>();
        int holdAfter;
        private boolean bootloader;
        private Runnable held;

        OtaDevice(BluetoothDevice device) {
            this.device = device;
            shadowOf(device).setGattConnectionInterceptor(this::connected);
        }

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
            BluetoothGattService service = bootloader ? bootloaderService() : applicationService();
            shadow.addDiscoverableService(service);
            if (bootloader) shadow.allowCharacteristicNotification(service.getCharacteristic(OtaUpdateManager.TRANSFER_CONTROL_UUID));
            BluetoothGattCallback app = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    app.onCharacteristicRead(g, c, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    byte[] written = c.getValue().clone();
                    UUID uuid = c.getUuid();
                    if (uuid.equals(OtaUpdateManager.CS_BLOCK_UUID)) {
                        c.setValue(csBlock(written[0] & 0xff | (written[1] & 0xff) << 8, written[2] & 0xff));
                    } else if (uuid.equals(OtaUpdateManager.TRANSFER_CONTROL_UUID)) {
                        transferControl.add(written[0]);
                    } else if (uuid.equals(OtaUpdateManager.DATA_TRANSFER_UUID)) {
                        image.write(written, 0, written.length);
                        if (holdAfter > 0 && image.size() >= holdAfter && held == null) {
                            holdAfter = 0;
                            held = () -> app.onCharacteristicWrite(g, c, status);
                            return;
                        }
                    }
                    app.onCharacteristicWrite(g, c, status);
                    if (uuid.equals(OtaUpdateManager.CURRENT_APP_UUID) && written[0] == 0) {
                        bootloader = true;
                        app.onConnectionStateChange(g, 0, BluetoothProfile.STATE_DISCONNECTED);
                    }
                }
            });
            gatt.connect();
        }

        private byte[] csBlock(int id, int length) {
            if (id == 0) return new byte[]{1, 0};
            if (id == 1) return btAddress;
            if (id == 2) return new byte[]{0x20, 0};
            byte[] root = new byte[length];
            Arrays.fill(root, (byte) id);
            return root;
        }

        private static BluetoothGattService applicationService() {
            BluetoothGattService service = new BluetoothGattService(OtaUpdateManager.OTA_SERVICE_UUID, 0);
            service.addCharacteristic(characteristic(OtaUpdateManager.OTA_VERSION_UUID, "6".getBytes()));
            service.addCharacteristic(characteristic(OtaUpdateManager.CS_BLOCK_UUID, null));
            service.addCharacteristic(characteristic(OtaUpdateManager.CURRENT_APP_UUID, null));
            return service;
        }

        private static BluetoothGattService bootloaderService() {
            BluetoothGattService service = new BluetoothGattService(OtaUpdateManager.BOOTLOADER_SERVICE_UUID, 0);
            service.addCharacteristic(characteristic(OtaUpdateManager.BL_VERSION_UUID, "3".getBytes()));
            service.addCharacteristic(characteristic(OtaUpdateManager.BL_SOFTWARE_VERSION_UUID, "7".getBytes()));
            service.addCharacteristic(characteristic(OtaUpdateManager.BL_CURRENT_APP_UUID, null));
            BluetoothGattCharacteristic transferControl = characteristic(OtaUpdateManager.TRANSFER_CONTROL_UUID, new byte[]{1});
            transferControl.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(transferControl);
            service.addCharacteristic(characteristic(OtaUpdateManager.DATA_TRANSFER_UUID, null));
            return service;
        }

        private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (value != null) characteristic.setValue(value);
            return characteristic;
        }
    }
}
