package com.solleria.greenhouse.mesh;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.UUID;

import stubs.mesh.SimulatedMesh;
import stubs.router.RouterHttpServer;
import stubs.server.ApiServer;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My devices, "+", the devices found by the search; a switch and a router added to the room, the router set up. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Kept in lower case here and upper-cased for the mesh node, so the app sees both forms of the
     * same MAC.
     */
    private static final String ROUTER_MAC = "a4:0b:00:1f:22:03";
    private static final String SSID = "GreenNet";

    @Test
    public void switchAndRouterAdded() throws Exception {
        SimulatedMesh.clear();
        // Added before sign-in so connect has a node to reach; the lamp and router only join once
        // the search is running.
        SimulatedMesh.Device bridge = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:01");
        HomeActivity home = signIn(null);
        connect(home, bridge);
        myDevices(home).findViewById(R.id.button_add).performClick();
        // Lets the search begin on the main-looper clock before the new nodes exist.
        run(100);
        // the user switches the new devices on while the page searches, then ends the search
        SimulatedMesh.Device lamp = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:02");
        SimulatedMesh.Device router = SimulatedMesh.add("SMRWTR", "02", UUID.randomUUID(), ROUTER_MAC.toUpperCase())
                .setInfo("{\"mac\":\"" + ROUTER_MAC + "\",\"ssid\":\"" + SSID + "\",\"local_broker_address\":[{\"IP\":\"127.0.0.1\",\"PORT\":1883}]}");
        run(500);
        ShadowDialog.getLatestDialog().cancel();
        RecyclerView found = (RecyclerView) page(home).getView().findViewById(R.id.discovered_device_list);
        // Two rows, the lamp and the router; the bridge already connected is not expected in the
        // list.
        waitFor(() -> found.getChildCount() == 2, 2000);

        row(found, lamp).performClick();
        DeviceRepository devices = new DeviceRepository();
        // Passes only when the local row exists and the server has also seen a NewDevice call,
        // allowing ten seconds real time.
        waitFor(() -> devices.getDeviceByUUIDhash(lamp.getUuidHash()) != null && ApiServer.calls().contains("NewDevice"), 10000);
        Device added = devices.getDeviceByUUIDhash(lamp.getUuidHash());
        assertTrue(toast(), toast().contains("Added successfully"));
        assertEquals(lamp.getDeviceId(), (int) added.getDeviceId());
        assertEquals(LoggedInUser.rooms.get(0).getId(), added.getRoom().getId());
        // Compared ignoring case, so the stored MAC may be in either case.
        waitFor(() -> lamp.getMac().equalsIgnoreCase(devices.getDevice(lamp.getDeviceId()).getMacAddress()), 3000);
        // The added lamp's row leaves the results, so only the router's row remains.
        assertEquals(1, found.getChildCount());

        // the router: associated, its information read over the mesh, then its HTTP API on the home Wi-Fi
        RouterHttpServer http = new RouterHttpServer(18181, "root", "<ROUTER_LOGIN_PASSWORD>", "<ROUTER_API_USER>",
                "<ROUTER_API_PASSWORD>").setBroker("127.0.0.1", 18830, "127.0.0.1", 18831, ROUTER_MAC, "hub", "hub-pw",
                "broker.host.example", 1883).start();
        try {
            System.setProperty("greenhouse.router.url", "http://127.0.0.1:18181");
            row(found, router).performClick();
            // onWifi broadcasts a connectivity change, so it runs only once the app's connectivity
            // handler singleton exists.
            waitFor(() -> com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager.getInstance() != null, 5000);
            onWifi(); // the phone is on the home Wi-Fi the router reported
            waitFor(() -> ApiServer.calls().contains("NewRouter"), 10000);
        } finally {
            // Stopped even when a wait times out, which frees the port.
            http.stop();
        }
        RouterInfo info = new BrokerRepository().getRouterInfoOfDefaultHome();
        assertEquals(router.getDeviceId(), info.getDeviceId());
        assertEquals(18830, info.getLocalBrokerPort());
        assertEquals("hub", info.getLocalBrokerUserName());
        assertTrue(LoggedInUser.isDefaultRouterExist);
        assertTrue(LoggedInUser.userHomeLink.isAdmin());
    }

    /**
     * Finds the row whose list_text ends with a space and the node's UUID hash and returns its
     * custom_row child, the view the test clicks; if no row matches, the test fails with the
     * node's short name.
     */
    private static View row(RecyclerView found, SimulatedMesh.Device node) {
        for (int i = 0; i < found.getChildCount(); i++) {
            View row = found.getChildAt(i);
            if (((TextView) row.findViewById(R.id.list_text)).getText().toString().endsWith(" " + node.getUuidHash())) {
                return row.findViewById(R.id.custom_row);
            }
        }
        throw new AssertionError("not found: " + node.getShortName());
    }

    /** The phone is on the router's Wi-Fi (its gateway 127.0.0.1), as the system reports it. */
    private static void onWifi() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds an IPv4 address as an int whose low byte is the first octet, which gives
        // the loopback gateway here.
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast makes listeners re-read the Wi-Fi and network state set above.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
