/*
 * Builds the state the firmware tests start from and offers small helpers that drive the app.
 * homeWithDevices must run first: it starts the API server, seeds an account and a home with one
 * room and two devices, signs in, and opens the activity that sign-in launches, with Bluetooth
 * enabled. serve and image write a predictable firmware file. drawer fires navigation menu items.
 * advertise and bleDevice feed scan results to whatever scan callbacks the app has registered.
 * latestDialogList reads the device list of the newest dialog.
 */
package com.solleria.greenhouse.firmware;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Firmware test support: a home with a switch (firmware 01) and an RGBW light (03) kept at the server and
 * stored by login, the firmware file host and BLE adverts.
 */
final class FirmwareFixture {
    /**
     * Kept in lower case as stored on the server; bleDevice upper-cases it because getRemoteDevice
     * accepts only upper-case hex.
     */
    static final String SWITCH_MAC = "a4:0b:00:1f:22:9c";
    private static final String LIGHT_MAC = "a4:0b:00:1f:22:9d";

    private FirmwareFixture() {
    }

    /** Signs the user in on a fresh install; the home and its devices come with GetUserInfo. */
    static HomeActivity homeWithDevices() throws Exception {
        StandIns.startServer();
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        // Each table is a JSON array of rows under its table name, and the ids tie the rows
        // together: user 1 is admin of home 1 and is linked to room 1, which holds both devices.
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
        // A one-element array lets the lambda store the intent it finds, because locals captured
        // by a lambda must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is kept here for
        // starting the activity.
        Session.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                10000);
        // Bluetooth is turned on before the home activity starts, so the home finds it enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The cast holds only if sign-in opens HomeActivity; any other activity throws
        // ClassCastException.
        return (HomeActivity) Session.start(started[0]);
    }

    private static JSONObject device(int id, int deviceId, int type, String name, String version, String mac) throws Exception {
        // DeviceHash is derived from the row id, so row 2 gets 1002, and every device is placed in
        // room 1.
        return new JSONObject().put("Id", id).put("DeviceId", deviceId).put("DeviceHash", 1000 + id).put("DeviceType", type)
                .put("DeviceName", name).put("Version", version).put("Watt", 0).put("Room", 1).put("IsDeleted", 0)
                .put("MacAddress", mac);
    }

    private static JSONArray rows(JSONObject... rows) {
        return new JSONArray(Arrays.asList(rows));
    }

    static void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling the main looper runs the work the selection posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A firmware image at the file host, as big as the key database needs (keys up to byte 64). */
    static byte[] serve(String name) throws Exception {
        // The bytes written are returned so tests can compare them with what the app saved or
        // sent.
        byte[] image = image(100);
        Files.write(new File(StandIns.startFileHost(), name).toPath(), image);
        return image;
    }

    static byte[] image(int length) {
        byte[] image = new byte[length];
        // Byte i holds i + 100 and wraps past 127: byte 0 is 100, byte 27 is 127, byte 28 is -128
        // and byte 99 is -57. Every position up to 256 bytes differs, so a shifted copy shows up.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i + 100);
        return image;
    }

    /** Waits for the app's LE scan, lets the named devices advertise, and lets the 5 s scan period pass. */
    static void advertise(BluetoothDevice... devices) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Blocks until the app registers a scan callback; adverts sent earlier would reach nobody.
        Session.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 10000);
        // A copy is iterated because a callback may stop the scan and remove itself while it is
        // being called.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Each device reports once to each callback, with the same signal strength and advert
            // bytes.
            for (BluetoothDevice device : devices) scan.onLeScan(device, -60, new byte[]{2, 0x01, 0x06});
        }
        // Moving the main-looper clock five seconds ahead lets the app's scan period end, so it
        // handles the results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static BluetoothDevice bleDevice(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toUpperCase());
        // The name is set because the app's filter and the list labels depend on it.
        shadowOf(device).setName(name);
        return device;
    }

    static ListView latestDialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.ble_device_list);
    }
}
