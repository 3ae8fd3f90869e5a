package com.solleria.greenhouse.mesh;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.csr.mesh.MeshService;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.enums.DeviceType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.mesh.SimulatedMesh;
import stubs.server.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the BLE mesh jobs: a phone with Bluetooth on and location granted, the CSR mesh stand-in
 * bound for the app, devices of a SimulatedMesh in range, and the user signing in (a new install, or a home kept
 * at the server).
 */
final class MeshHome {
    /**
     * Written into the home backup and put on every node, so the app and the nodes share one
     * network.
     */
    static final String PASS_PHRASE = "phrase_M3SH01";
    static final String ROOM = "Hall";

    private MeshHome() {
    }

    /** Signs in on a phone with Bluetooth on; home = the home kept at the server, or null for a new user. */
    static HomeActivity signIn(JSONObject home) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth LE is present and on, and fine location is granted, before the mesh service is
        // bound.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MeshService service = Robolectric.setupService(MeshService.class);
        ComponentName name = new ComponentName(app, MeshService.class);
        // The app's bindService for MeshService receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        // MeshService is listed as running for code that asks the ActivityManager.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // A new user: no server is started and nothing is seeded.
        if (home == null) {
            return Session.home();
        }
        // The server has to be up before the account and home are seeded into it.
        StandIns.startServer();
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        ApiServer.seedHome(home);
        return Session.openHome();
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The phone's LE scan sees the bridge advertising (BridgeFinder offers it when its scan ends); then "connected". */
    static void connect(HomeActivity home, SimulatedMesh.Device bridge) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(bridge.getMac());
        shadowOf(device).setName(bridge.getShortName());
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // Every registered LE scan callback sees the advert, at a strong RSSI. If no scan is
        // running, nothing sees it and the wait below times out.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -40, SimulatedMesh.bridgeAdvert());
        }
        waitFor(() -> "connected".equals(CommonTask.getMeshSharedPrefValue(home)), 30000);
    }

    static String ble(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.ble_tv)).getText().toString();
    }

    /**
     * Runs the main looper, its clock moving 100 ms a step (ten times real time: the mesh answers in that clock,
     * hosts in real time) until the condition holds, for at most realMillis.
     */
    static void waitFor(BooleanSupplier condition, long realMillis) {
        // The deadline is in real time, not looper time.
        long end = System.currentTimeMillis() + realMillis;
        // A condition that already holds returns at once, without moving the clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each 10 ms of sleep moves the looper 100 ms, so a 3000 ms wait lets the clock run up
            // to about 30 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the clock run on (answers, timeouts). */
    static void run(long clockMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
    }

    /** The dashboard card now shown, once the answers pending have come (a card is rebuilt on each). */
    static View card(HomeActivity home) {
        RecyclerView cards = (RecyclerView) home.findViewById(R.id.bottomView);
        // Pending answers rebuild the card, so they are let in first. A view taken before then
        // could be replaced.
        run(1000);
        // The holder stays null until the list has laid out the selected position.
        waitFor(() -> cards.findViewHolderForAdapterPosition(home.SELECTED_DEVICE_POSITION) != null, 3000);
        return cards.findViewHolderForAdapterPosition(home.SELECTED_DEVICE_POSITION).itemView;
    }

    /** The top panel of the dashboard: the device picked in its spinner, then OK; the card pager turns to it. */
    static void showCard(HomeActivity home, int deviceRowId) {
        Spinner devices = (Spinner) home.findViewById(R.id.sp_device);
        // Position 0 is passed over. With no break, the last match wins; with none, the selection
        // is left as it is and OK is still pressed.
        for (int i = 1; i < devices.getCount(); i++) {
            if (((CustomSpinnerObject) devices.getItemAtPosition(i)).getId() == deviceRowId) {
                devices.setSelection(i);
            }
        }
        home.findViewById(R.id.bt_DeviceOk).performClick();
        run(1000);
    }

    /** A click, as a finger can give it only to an enabled view. */
    static void click(View view) {
        // performClick would run on a disabled view as well, so the test asserts first what a
        // finger would need.
        assertTrue("disabled: " + view.getResources().getResourceEntryName(view.getId()), view.isEnabled());
        view.performClick();
    }

    /** The confirm choice ("Confirm", "Delete", ...) of the app's two-choice dialog now open. */
    static void confirm() {
        // retry_tv is the confirm choice of that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.retry_tv).performClick();
        run(100);
    }

    /** A finger's single tap; the app hears it once the double-tap time has passed. */
    static void tap(View view) {
        // 500 ms is longer than the platform's double-tap timeout, so the app takes this as a
        // single tap.
        touch(view, 50);
        run(500);
    }

    static void doubleTap(View view) {
        // Two 50 ms taps 100 ms apart fall within the double-tap time.
        touch(view, 50);
        run(100);
        touch(view, 50);
        run(100);
    }

    static void longPress(View view) {
        // A hold longer than the platform's long-press timeout.
        touch(view, 1000);
    }

    private static void touch(View view, long holdMillis) {
        // The up event carries the time after the hold, so the gesture lasts holdMillis on the
        // looper clock.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        run(holdMillis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static Fragment page(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.listcontainer);
    }

    /** Drawer "My devices", then the first room picked in its spinner. */
    static View myDevices(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myDevice, 0);
        waitFor(() -> page(home) != null && page(home).getView() != null, 5000);
        // Position 0 of the room spinner is passed over; position 1 is the first room.
        View page = page(home).getView();
        ((Spinner) page.findViewById(R.id.sp_room)).setSelection(1);
        run(100);
        return page;
    }

    /**
     * The home kept at the server (a ConfigurationProcess backup): one room and these mesh devices on its network,
     * rows Id 1, 2, ... in order, with mesh ids 0x8001, 0x8002, ...; a switch gets a lamp (1) on channel 1,
     * a dimmable light (2) on channel 2 and a fan (3) on channel 3.
     */
    static JSONObject home(SimulatedMesh.Device... nodes) throws Exception {
        JSONArray devices = new JSONArray(), channels = new JSONArray();
        for (int i = 0; i < nodes.length; i++) {
            // Mesh ids follow the order given; the third node gets 0x8003.
            SimulatedMesh.Device node = nodes[i].onNetwork(0x8001 + i, PASS_PHRASE);
            int type = DeviceType.getDeviceIdByShortName(node.getShortName());
            // Names are the type name plus the row Id. The second node, a switch, becomes "Switch
            // 2". The MAC is stored lower-case.
            devices.put(new JSONObject().put("Id", i + 1).put("DeviceId", node.getDeviceId()).put("DeviceHash", node.getUuidHash())
                    .put("DeviceType", type).put("DeviceName", DeviceType.getDeviceNameTextByTypeId(type) + " " + (i + 1))
                    .put("Version", node.getFirmware()).put("Watt", 0).put("Room", 1).put("IsDeleted", 0)
                    .put("MacAddress", node.getMac().toLowerCase()).put("IsSynced", 1));
            // Only the six-gang switch gets channel rows; other types get none.
            if (type == DeviceType.SMART_SWITCH_6G.getDeviceType()) {
                String[] loads = {"Lamp", "Dimlight", "Fan"};
                for (int ch = 1; ch <= loads.length; ch++) {
                    // Channel row Ids count across all switches, so a second switch's channels are
                    // 4, 5 and 6. The load type equals the channel number.
                    channels.put(new JSONObject().put("Id", channels.length() + 1).put("DeviceTableId", i + 1).put("ChannelNo", ch)
                            .put("LoadType", ch).put("LoadName", loads[ch - 1]).put("LoadWatt", 40).put("IsSynced", 1));
                }
            }
        }
        // NextDeviceId is the first mesh id not handed out; with three nodes it is 0x8004.
        return new JSONObject()
                .put("Home", rows(new JSONObject().put("Id", 1).put("Name", "Flat").put("PassPhrase", PASS_PHRASE)))
                .put("UserInfo", rows(new JSONObject().put("Id", 1).put("Email", Session.EMAIL)))
                .put("UserHomeLink", rows(new JSONObject().put("Id", 1).put("Home", 1).put("User", 1).put("IsAdmin", 1)))
                .put("Room", rows(new JSONObject().put("Id", 1).put("Home", 1).put("Name", ROOM).put("RoomNumber", 1).put("IsActive", 1)))
                .put("UserRoomLink", rows(new JSONObject().put("Id", 1).put("Room", 1).put("User", 1)))
                .put("Device", devices).put("Channel", channels)
                .put("NextAssociatedDeviceId", rows(new JSONObject().put("NextDeviceId", 0x8001 + nodes.length).put("IsSynced", 1)));
    }

    private static JSONArray rows(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(row);
        }
        return array;
    }
}
