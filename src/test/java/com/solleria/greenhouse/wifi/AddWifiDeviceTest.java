/*
 * Walks the ESP-Touch page. An empty password is refused, and a search with no device listening
 * reports that none was found. Once the AC controller is started, the add succeeds: the device has
 * received the router's SSID, password and MAC and the MQTT host, and the stored device has type
 * 13, the chosen room and the local address as its uuid. On the dashboard the card's status
 * request must mark the device active. With Wi-Fi off, the add path stops at once with a toast.
 */
package com.solleria.greenhouse.wifi;

import android.view.View;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.esp.EspDevice;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.wifi.AcSteps.*;
import static com.solleria.greenhouse.wifi.WifiHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A Wi-Fi device added through My devices, "+", Wi-Fi (ESP-Touch), with the page's checks on the way. */
@RunWith(RobolectricTestRunner.class)
public class AddWifiDeviceTest {

    @Test
    public void acControllerFoundAddedAndHeardFrom() throws Exception {
        HomeActivity home = signIn();
        View myDevices = myDevices(home);
        addWifiDevice(myDevices);
        View page = page(home).getView();
        assertEquals(SSID, ((TextView) page.findViewById(R.id.tvApSssidConnected)).getText().toString());

        // An empty password is refused before any search.
        search(home, "");
        assertTrue(toast(), toast().contains("Please connect to a wifi network and provide password"));
        search(home, WIFI_PASSWORD); // no device listening yet
        assertTrue(toast(), toast().contains("No wifi device found!"));

        EspDevice esp = acController();
        try {
            Device device = addEspDevice(home, esp);
            assertEquals(SSID, esp.getSsid());
            assertEquals(WIFI_PASSWORD, esp.getPassword());
            assertEquals(ROUTER_MAC, esp.getDeviceCfg().get("shMac").getAsString());
            assertEquals("broker.host.example", esp.getMqttCfg().get("host_mqtt").getAsString());
            assertEquals(13, device.getDeviceType());
            assertEquals(ROOM, device.getRoom().getName());
            assertEquals(LOCALHOST, device.getDeviceUuid());
            // The found list is emptied once the device has been added.
            assertEquals(0, found(home).getAdapter().getItemCount());

            // back on the dashboard the card asks the device for its status; the answer comes on its subscribed topic
            dashboard(home);
            card(home, device);
            // deviceIdMapForActive is a static map keyed by device id. Calling equals on
            // Integer.valueOf(1) keeps the wait false, without a NullPointerException, while the
            // key is still absent.
            waitFor(() -> Integer.valueOf(1).equals(CustomScrollLayoutManager.deviceIdMapForActive.get(device.getDeviceId())), 10000);
        } finally {
            esp.stop();
        }

        // This comes after esp.stop(), so no device is involved.
        onWifi(false); // the phone falls back to mobile data
        settle();
        // My devices is fetched again because the earlier view was left behind.
        addWifiDevice(myDevices(home));
        assertTrue(toast(), toast().contains("Network not found! Please connect to your WiFi network and try again"));
    }
}
