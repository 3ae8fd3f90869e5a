package com.solleria.greenhouse.data;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.activities.SplashScreenActivity;
import com.solleria.greenhouse.activities.UserLoginActivity;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.csr.mesh.MeshService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.mesh.SimulatedMesh;
import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home these tests use, kept at the server as a backup of it would be (ConfigurationProcess), and
 * signing in on a fresh install so that login stores it: Kitchen with a 6-gang switch (mesh id 0x8001;
 * heater 600 W on channel 1, fan 100 W on channel 2), an empty Bedroom, and a DVR's camera config.
 */
final class DataHome {
    /**
     * Used both in the home's data set and for the switch's network, so the two agree; the shared
     * backup is checked for it too.
     */
    static final String PASS_PHRASE = "greenhouse-mesh-1";
    /**
     * The switch's mesh id; NextDeviceId in the data set is the id after it, 0x8002.
     */
    static final int SWITCH_ID = 0x8001;
    /**
     * The stored camera config points here, and CameraTest's DVR is set to this address and port.
     */
    static final String DVR_IP = "127.0.0.1";
    static final int DVR_PORT = 8000;

    private DataHome() {
    }

    static JSONObject dataSet() throws Exception {
        // One JSON array of rows per table, linked by Id. The device's Room 1 is Kitchen, each
        // channel's DeviceTableId 1 is that device, and Bedroom has no device. Power sits on the
        // channels (600 W and 100 W), while the device has Watt 0.
        return new JSONObject()
                .put("Home", rows(new JSONObject().put("Id", 1).put("Name", "Green House").put("TimeZone", 6.0)
                        .put("MeshMode", 1).put("Phone", "5550100").put("PassPhrase", PASS_PHRASE).put("Address1", "")
                        .put("Address2", "").put("Zone", "").put("Block", "").put("City", "Dhaka").put("ZipCode", 1207)
                        .put("Country", "BD").put("IsDefault", 1).put("IsInternet", 1).put("IsActive", 1)))
                .put("UserInfo", rows(new JSONObject().put("Id", 1).put("Email", Session.EMAIL)))
                .put("UserHomeLink", rows(new JSONObject().put("Id", 1).put("Home", 1).put("User", 1).put("IsAdmin", 1)))
                .put("Room", rows(room(1, "Kitchen"), room(2, "Bedroom")))
                .put("UserRoomLink", rows(new JSONObject().put("Id", 1).put("Room", 1).put("User", 1),
                        new JSONObject().put("Id", 2).put("Room", 2).put("User", 1)))
                .put("Device", rows(new JSONObject().put("Id", 1).put("DeviceId", SWITCH_ID).put("DeviceHash", 12345)
                        .put("DeviceType", 1).put("DeviceName", "Kitchen switch").put("Version", "01").put("Watt", 0)
                        .put("Room", 1).put("IsDeleted", 0)))
                .put("Channel", rows(channel(1, 1, 1, "Heater", 600), channel(2, 2, 2, "Fan", 100)))
                .put("RgbwStatus", new JSONArray())
                .put("CameraConfig", rows(new JSONObject().put("Id", 1).put("Ip", DVR_IP).put("Port", DVR_PORT)
                        .put("UserName", "admin").put("Password", "dvr-pass").put("Home", 1)))
                .put("NextAssociatedDeviceId", rows(new JSONObject().put("NextDeviceId", SWITCH_ID + 1).put("IsSynced", 1)));
    }

    /**
     * Fresh install: the server knows the account and its home; the app starts at its launcher (splash), the
     * user signs in on the login screen it opens, and the dashboard opens (location already allowed).
     */
    static HomeActivity signIn() throws Exception {
        // The server and its data must be ready before the app launches, because login fetches the
        // home from it.
        StandIns.startServer();
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        ApiServer.seedHome(dataSet());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Location is granted up front, so the dashboard opens without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // One shared storage, as on a phone: its public folders (Download) lie inside it.
        Path sdcard = RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreenActivity.class)).setup();
        // The splash screen starts the login screen by itself; the test only follows the intent it
        // started.
        UserLoginActivity login = (UserLoginActivity) Session.start(next());
        ((EditText) login.findViewById(R.id.etUserName)).setText(Session.EMAIL);
        ((EditText) login.findViewById(R.id.etPassword)).setText(Session.PASSWORD);
        login.findViewById(R.id.btSignIn).performClick();
        // A successful sign-in starts the dashboard.
        return (HomeActivity) Session.start(next());
    }

    private static Intent next() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so consecutive calls yield
        // consecutive activities. The array lets the lambda keep the result. Waits up to 10 s.
        Session.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        return started[0];
    }

    /**
     * Before sign-in: Bluetooth on, the mesh service ready to bind, and the home's switch
     * (already on the home's network) in range of the phone.
     */
    static SimulatedMesh.Device switchInRange() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The real service is bound through the shadow, so the app's bindService receives this
        // binder.
        MeshService service = Robolectric.setupService(MeshService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MeshService.class), service.onBind(null));
        // The simulated mesh is static, so it is cleared to remove devices left by earlier tests.
        SimulatedMesh.clear();
        // Uses a fresh UUID for each run; the device joins the network with SWITCH_ID and
        // PASS_PHRASE.
        return SimulatedMesh.add("SMSW6G", "01", UUID.randomUUID(), "A4:0B:00:1F:22:9C").onNetwork(SWITCH_ID, PASS_PHRASE);
    }

    /** The app's LE scan hears the device's advert; the app connects to it as its bridge. */
    static void connectBridge(SimulatedMesh.Device node) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(node.getMac());
        shadowOf(device).setName(node.getShortName());
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Every registered LE scan callback hears the advert; if no scan is running, nothing
            // is heard.
            scan.onLeScan(device, -40, SimulatedMesh.bridgeAdvert());
        }
        // Runs at most 30 one-second steps of the main looper's clock and reads the flag after
        // each step.
        for (int second = 0; second < 30 && !BridgeConnector.isBridgeConnected; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        if (!BridgeConnector.isBridgeConnected) throw new AssertionError("bridge not connected");
    }

    /** The heater (channel 1) is switched on at the switch and runs for these minutes. */
    static void runHeater(SimulatedMesh.Device kitchenSwitch, int minutes) {
        kitchenSwitch.receive(new byte[]{9, 1, 1, 1, -1, -1, -1, -1, 0, -1});
        // Only the clock moves here; the app's looper does not run.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
    }

    /** The user pulls the list down (the layout's refresh listener runs). */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The support library has no getter for the refresh listener, so it is read from the
        // private field mListener; renaming that field breaks this.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first, as a real pull would, so tests can see the app turn the spinner off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Lets the app run until the condition holds: the main looper's clock moves on (mesh answers and the
     * app's timers are delayed messages) while threads (Volley, AsyncTask) run in real time.
     */
    static void runUntil(BooleanSupplier condition) {
        // Allows 20 s of wall time. Each round moves the main looper 200 ms and sleeps 10 ms so
        // background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked only after a step, so runUntil(() -> true) still runs exactly
        // one step.
        do {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean());
    }

    /** The fragment of this class the activity shows (the last one added). */
    static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        T found = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Keeps the last match, so a fragment added later wins over one still held.
            if (type.isInstance(fragment)) found = type.cast(fragment);
        }
        if (found == null) throw new AssertionError("no " + type.getSimpleName());
        return found;
    }

    /** Picks an item of the side drawer. */
    static void drawer(HomeActivity home, int itemId) {
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        Session.waitFor(() -> true, 0);
    }

    private static JSONObject room(int id, String name) throws Exception {
        // RoomNumber equals the row id, and every room belongs to home 1.
        return new JSONObject().put("Id", id).put("Home", 1).put("Name", name).put("RoomNumber", id).put("IsActive", 1);
    }

    private static JSONObject channel(int id, int number, int loadType, String name, int watt) throws Exception {
        // Every channel belongs to device row 1.
        return new JSONObject().put("Id", id).put("DeviceTableId", 1).put("ChannelNo", number).put("LoadType", loadType)
                .put("LoadName", name).put("LoadWatt", watt);
    }

    private static JSONArray rows(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        return array;
    }
}
