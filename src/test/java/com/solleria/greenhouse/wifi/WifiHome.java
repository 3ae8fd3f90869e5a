package com.solleria.greenhouse.wifi;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.DashboardRecyclerViewAdapter;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.fragments.MyDevicesFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

import static com.solleria.greenhouse.Session.toast;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the Wi-Fi device jobs: a home with a smart router (its broker = the local mosquitto), a light
 * controller and a light sensor from the sign-in data set; the phone on the router's Wi-Fi; common screen steps.
 */
final class WifiHome {
    static final String SSID = "GreenNet";
    static final String WIFI_PASSWORD = "leaf-2024";
    static final String ROUTER_MAC = "a4:5e:60:10:20:30";
    static final String ROOM = "Living";
    /**
     * These are hex ids; read in base 16 they give the device ids in the sign-in data.
     */
    static final String LC_ID = "1a2b";
    static final String LS_ID = "3c4d";
    static final int LOCALHOST = 0x7F000001; // 127.0.0.1 as the app keeps a Wi-Fi device's address

    private WifiHome() {
    }

    /** Signs the user in on a phone on the router's Wi-Fi and waits for the app's MQTT link to the router's broker. */
    static HomeActivity signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone is on Wi-Fi before the app starts, so the app sees the router's network from
        // its first check.
        onWifi(true);
        System.setProperty("greenhouse.router.url", "http://127.0.0.1:9"); // this router offers no HTTP API
        // The broker and server are up before any account or home data is seeded into the server.
        StandIns.startBroker();
        StandIns.startServer();
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        // Needs the account's Id from seedAccount, so it comes after it.
        ApiServer.seedHome(home(ApiServer.account(Session.EMAIL).getLong("Id")));
        Session.signIn(Session.EMAIL, Session.PASSWORD);
        // A one-element array, because the lambda cannot assign a local; it holds the started
        // activity.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 15000);
        HomeActivity home = (HomeActivity) Session.start(started[0]);
        // Returns only once the app's MQTT link is up, which every test relies on.
        waitFor(() -> com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager.isMqttConnected, 15000);
        return home;
    }

    /** The phone joins the router's Wi-Fi (true) or leaves it for mobile data (false), as the system reports it. */
    static void onWifi(boolean wifi) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        wifiManager.setWifiEnabled(wifi);
        // A fresh info on each call; for mobile data it stays empty, so no SSID or BSSID from an
        // earlier Wi-Fi call remains.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (wifi) {
            shadowOf(info).setSSID(SSID);
            shadowOf(info).setBSSID(ROUTER_MAC);
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        }
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // 0x0100007F read from the low byte up gives 7F 00 00 01, that is 127.0.0.1.
        dhcp.gateway = wifi ? 0x0100007F : 0; // the router, 127.0.0.1 (first byte lowest)
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Always reported as connected; only the type tells Wi-Fi from mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast makes the app's receivers read the new state; without it only later checks
        // would see the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The sign-in data set: home, room, the user as admin, router (broker 127.0.0.1:1883), light controller and sensor. */
    private static JSONObject home(long userId) throws Exception {
        // Row ids tie the tables together: Home 1, Room 1, and the user's Id in both link tables.
        return new JSONObject()
                .put("Home", rows(new JSONObject().put("Id", 1).put("Name", "Green House").put("PassPhrase", "gh-wifi")))
                .put("UserInfo", rows(new JSONObject().put("Id", userId).put("Email", Session.EMAIL)))
                .put("UserHomeLink", rows(new JSONObject().put("Id", 1).put("Home", 1).put("User", userId).put("IsAdmin", 1)))
                .put("Room", rows(new JSONObject().put("Id", 1).put("Home", 1).put("Name", ROOM).put("RoomNumber", 1).put("IsActive", 1)))
                .put("UserRoomLink", rows(new JSONObject().put("Id", 1).put("Room", 1).put("User", userId)))
                .put("Device", rows(device(1, 0x8001, 12345, 6, "Smart Router"),
                        device(2, Integer.parseInt(LC_ID, 16), LOCALHOST, 11, "Light Controller " + LC_ID),
                        device(3, Integer.parseInt(LS_ID, 16), LOCALHOST, 12, "Light Sensor " + LS_ID)))
                .put("RouterInfo", rows(new JSONObject().put("Id", 1).put("DeviceId", 0x8001).put("Home", 1)
                        .put("LocalBrokerIp", "127.0.0.1").put("LocalBrokerPort", 1883)
                        .put("LocalBrokerExternalIp", "127.0.0.1").put("LocalBrokerExternalPort", 1883).put("IsExternal", 0)
                        .put("LocalBrokerUsername", "hub").put("LocalBrokerPassword", "hub-pass")
                        .put("Ssid", SSID).put("SsidPassword", WIFI_PASSWORD).put("MacAddress", ROUTER_MAC)))
                .put("NextAssociatedDeviceId", rows(new JSONObject().put("NextDeviceId", 0x8002).put("IsSynced", 1)));
    }

    /**
     * hash is stored as DeviceHash; the controller and sensor use LOCALHOST, the same value a
     * newly added device gets as its uuid.
     */
    private static JSONObject device(int id, int deviceId, int hash, int type, String name) throws Exception {
        return new JSONObject().put("Id", id).put("DeviceId", deviceId).put("DeviceHash", hash).put("DeviceType", type)
                .put("DeviceName", name).put("Version", "01").put("Watt", 0).put("Room", 1).put("IsDeleted", 0);
    }

    private static JSONArray rows(JSONObject... rows) {
        return new JSONArray(Arrays.asList(rows));
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds. */
    static void waitFor(BooleanSupplier condition, long millis) {
        // The looper clock moves by the real time slept, so posted delays and the timeout advance
        // together.
        long start = System.currentTimeMillis();
        // The condition is checked before any looper run, so a condition that already holds
        // returns at once.
        for (long last = start, now = start; !condition.getAsBoolean(); last = now) {
            // now comes from the previous pass, so past the deadline the condition gets one more
            // check before the throw; with 5000 ms, the throw comes on the first pass that begins
            // after 5000 ms have passed.
            if (now - start > millis) {
                throw new AssertionError("timed out waiting; latest toast: " + toast() + "; api calls: " + ApiServer.calls());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
        }
    }

    /** Lets the main looper run what is due in the next moments (layout passes, posted work). */
    static void settle() {
        // 200 ms covers layout passes and short posts; longer delays need waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static Fragment page(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.listcontainer);
    }

    /** Drawer "My devices", then the room picked in its spinner. */
    static View myDevices(HomeActivity home) {
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_myDevice, 0);
        // Waits until the fragment is the My devices page and its view exists.
        waitFor(() -> page(home) instanceof MyDevicesFragment && page(home).getView() != null, 5000);
        View page = page(home).getView();
        ((Spinner) page.findViewById(R.id.sp_room)).setSelection(1);
        settle();
        return page;
    }

    /** Back (the app bar's back icon) until the dashboard shows. */
    static void dashboard(HomeActivity home) {
        // Each pop is settled before the count is read again; a pop that is only queued leaves the
        // count unchanged.
        while (home.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            home.onBackPressed();
            settle();
        }
    }

    /** The device's card, turned to with the dashboard's top panel (device spinner, OK). */
    static View card(HomeActivity home, Device device) {
        settle();
        Spinner devices = (Spinner) home.findViewById(R.id.sp_device);
        // Starts at 1, so position 0 is never compared. If nothing matches, the selection stays as
        // it was and OK is still pressed.
        for (int i = 1; i < devices.getCount(); i++) {
            if (((CustomSpinnerObject) devices.getItemAtPosition(i)).getId() == device.getId()) {
                devices.setSelection(i);
            }
        }
        home.findViewById(R.id.bt_DeviceOk).performClick();
        settle();
        RecyclerView cards = (RecyclerView) home.findViewById(R.id.bottomView);
        // Only cards laid out on screen are searched, so a card scrolled out of view counts as
        // missing.
        for (int i = 0; i < cards.getChildCount(); i++) {
            int position = cards.getChildAdapterPosition(cards.getChildAt(i));
            if (((DashboardRecyclerViewAdapter) cards.getAdapter()).getItem(position).getId().equals(device.getId())) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card for " + device.getDeviceTitle());
    }
}
