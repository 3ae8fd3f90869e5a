package com.solleria.greenhouse.wifi;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.DashboardRecyclerViewAdapter;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.WifiSubDeviceRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.esp.EspDevice;
import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the Wi-Fi device jobs: a home with a smart router (its broker = the local mosquitto), a light
 * controller and a light sensor from the sign-in data set; the phone on the router's Wi-Fi; and the user's steps
 * on the app's own screens.
 */
final class WifiHome {
    static final String SSID = "GreenNet";
    static final String WIFI_PASSWORD = "leaf-2024";
    static final String ROUTER_MAC = "a4:5e:60:10:20:30";
    static final String ROOM = "Living";
    static final String LC_ID = "1a2b";
    static final String LS_ID = "3c4d";
    static final String AC_ID = "a1b2c3";
    static final String AC_MAC = "5c:cf:7f:a1:b2:c3";
    static final int LOCALHOST = 0x7F000001; // 127.0.0.1 as the app keeps a Wi-Fi device's address

    private WifiHome() {
    }

    /** Signs the user in on a phone on the router's Wi-Fi and waits for the app's MQTT link to the router's broker. */
    static HomeActivity signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onWifi(true);
        System.setProperty("greenhouse.router.url", "http://127.0.0.1:9"); // this router offers no HTTP API
        StandIns.startBroker();
        StandIns.startServer();
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        ApiServer.seedHome(home(ApiServer.account(Session.EMAIL).getLong("Id")));
        Session.signIn(Session.EMAIL, Session.PASSWORD);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 15000);
        HomeActivity home = (HomeActivity) Session.start(started[0]);
        waitFor(() -> com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager.isMqttConnected, 15000);
        return home;
    }

    /** The phone joins the router's Wi-Fi (true) or leaves it for mobile data (false), as the system reports it. */
    static void onWifi(boolean wifi) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        wifiManager.setWifiEnabled(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (wifi) {
            shadowOf(info).setSSID(SSID);
            shadowOf(info).setBSSID(ROUTER_MAC);
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        }
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = wifi ? 0x0100007F : 0; // the router, 127.0.0.1 (first byte lowest)
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The sign-in data set: home, room, the user as admin, router (broker 127.0.0.1:1883), light controller and sensor. */
    private static JSONObject home(long userId) throws Exception {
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

    private static JSONObject device(int id, int deviceId, int hash, int type, String name) throws Exception {
        return new JSONObject().put("Id", id).put("DeviceId", deviceId).put("DeviceHash", hash).put("DeviceType", type)
                .put("DeviceName", name).put("Version", "01").put("Watt", 0).put("Room", 1).put("IsDeleted", 0);
    }

    private static JSONArray rows(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(row.toString().contains("IsSynced") ? row : putSynced(row));
        }
        return array;
    }

    private static JSONObject putSynced(JSONObject row) {
        try {
            return row.put("IsSynced", 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds. */
    static void waitFor(BooleanSupplier condition, long millis) {
        long start = System.currentTimeMillis();
        System.out.println("WAIT " + (start % 1000000) + " " + Thread.currentThread().getStackTrace()[2]);
        long last = start;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return;
            }
            if (now - start > millis) {
                throw new AssertionError("timed out waiting; toast " + toast() + " calls " + ApiServer.calls());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper run what is due in the next moments (layout passes, posted work). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The text of the latest toast, for the app's plain and its two-line (CustomToast) toasts. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : texts(toast.getView());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    static Fragment page(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.listcontainer);
    }

    /** Drawer "My devices", then the room picked in its spinner. */
    static View myDevices(HomeActivity home) {
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_myDevice, 0);
        waitFor(() -> page(home) != null && page(home).getView() != null, 5000);
        View page = page(home).getView();
        ((Spinner) page.findViewById(R.id.sp_room)).setSelection(1);
        settle();
        return page;
    }

    /** "+" on My devices, then Wi-Fi in the dialog it opens. */
    static void addWifiDevice(View myDevices) {
        myDevices.findViewById(R.id.button_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_wifi).performClick();
        settle();
    }

    /** The Wi-Fi password confirmed on the ESP-Touch page; waits for its search to end. */
    static void search(HomeActivity home, String password) {
        View page = page(home).getView();
        ((EditText) page.findViewById(R.id.edtApPassword)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.btnConfirm).performClick();
        if (ShadowDialog.getLatestDialog() != before) {
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing(), 20000);
        }
    }

    /** Back (the app bar's back icon) until the dashboard shows. */
    static void dashboard(HomeActivity home) {
        while (home.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            home.onBackPressed();
            settle();
        }
    }

    /** On the dashboard's top panel: the device picked in its spinner, then OK; the card pager turns to it. */
    static void showCard(HomeActivity home, Device device) {
        settle();
        Spinner devices = (Spinner) home.findViewById(R.id.sp_device);
        for (int i = 1; i < devices.getCount(); i++) {
            if (((CustomSpinnerObject) devices.getItemAtPosition(i)).getId() == device.getId()) {
                devices.setSelection(i);
            }
        }
        home.findViewById(R.id.bt_DeviceOk).performClick();
        settle();
    }

    /** The device's card on the dashboard, turned to with the top panel. */
    static View card(HomeActivity home, Device device) {
        showCard(home, device);
        RecyclerView cards = (RecyclerView) home.findViewById(R.id.bottomView);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (((DashboardRecyclerViewAdapter) cards.getAdapter()).getItem(cards.getChildAdapterPosition(card)).getId()
                    .equals(device.getId())) {
                return card;
            }
        }
        throw new AssertionError("no card for " + device.getDeviceTitle());
    }

    /** Picks the entry with this text in a spinner. */
    static void pick(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** "+ Add Appliance" on the AC controller's card; returns the dialog with its type, brand and model spinners. */
    static Dialog applianceDialog(HomeActivity home, Device acController) {
        card(home, acController).findViewById(R.id.button_add).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Adds a catalogue model (brand and model picked), or with model null a model typed in under the brand. */
    static WifiSubDevice addAppliance(HomeActivity home, Device acController, String brand, String model) {
        Dialog dialog = applianceDialog(home, acController);
        pick((Spinner) dialog.findViewById(R.id.home_appliance_type), "AC");
        pick((Spinner) dialog.findViewById(R.id.home_appliance_brand), brand);
        if (model != null) {
            pick((Spinner) dialog.findViewById(R.id.home_appliance_model), model);
        } else {
            dialog.findViewById(R.id.model_not_list).performClick();
            ((EditText) dialog.findViewById(R.id.custom_model_edit_text)).setText("Wall-9");
        }
        WifiSubDeviceRepository subDevices = new WifiSubDeviceRepository();
        int before = subDevices.getSubDeviceOfADevice(acController).size();
        dialog.findViewById(R.id.bt_DeviceOk).performClick();
        waitFor(() -> subDevices.getSubDeviceOfADevice(acController).size() > before, 10000);
        return subDevices.getSubDeviceOfADevice(acController).get(before);
    }

    /** A double tap on the appliance's row of the AC controller's card opens its control dialog (AcDialog). */
    static Dialog acDialog(HomeActivity home, Device acController) {
        RecyclerView rows = (RecyclerView) card(home, acController).findViewById(R.id.added_wifi_device_list);
        View row = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.custom_row);
        row.performClick();
        row.performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a control of a dialog and waits for the AC controller to have sent one more IR code; returns it. */
    static byte[] press(Dialog dialog, int id, EspDevice esp) {
        int sent = esp.getIrCodesSent().size();
        dialog.findViewById(id).performClick();
        waitFor(() -> esp.getIrCodesSent().size() > sent, 5000);
        return esp.getIrCodesSent().get(sent);
    }

    /** A short press (down, up) on a view that reacts to touches. */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    static RecyclerView found(HomeActivity home) {
        return (RecyclerView) page(home).getView().findViewById(R.id.discovered_device_list);
    }

    /** The whole Wi-Fi add: My devices, room, "+", Wi-Fi, the router's password, the first device found. */
    static Device addAcController(HomeActivity home) {
        addWifiDevice(myDevices(home));
        search(home, WIFI_PASSWORD);
        RecyclerView found = found(home);
        waitFor(() -> found.getChildCount() > 0, 5000);
        found.getChildAt(0).performClick();
        DeviceRepository devices = new DeviceRepository();
        waitFor(() -> devices.getDevice(Integer.parseInt(AC_ID, 16)) != null && toast().contains("Added Successfully"), 10000);
        return devices.getDevice(Integer.parseInt(AC_ID, 16));
    }

    static EspDevice acController() throws Exception {
        EspDevice esp = new EspDevice(AC_ID, AC_MAC, EspDevice.AC_CONTROLLER);
        esp.start();
        return esp;
    }
}
