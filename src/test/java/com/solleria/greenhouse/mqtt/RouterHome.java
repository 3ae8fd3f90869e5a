package com.solleria.greenhouse.mqtt;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the MQTT jobs: a home with a smart router (its RouterInfo carries the broker details) kept
 * at the server, the user signing in on a new phone, and a Paho client at mosquitto playing the router.
 */
final class RouterHome {
    /**
     * This MAC must equal RouterInfo's MacAddress in home(), because every router topic below is
     * built from it.
     */
    static final String ROUTER_MAC = "A4:0B:00:1F:22:9D";
    static final String COMMANDS = "sh/command/" + ROUTER_MAC;
    static final String FEEDBACK = "sh/feedback/" + ROUTER_MAC;
    /**
     * This is mosquitto's $SYS bridge state topic for this router; the tests publish "0" or "1" on
     * it.
     */
    static final String BRIDGE_STATE = "$SYS/broker/connection/" + ROUTER_MAC + "/state";
    static final String ROUTER_SSID = "FlatRouter";

    private RouterHome() {
    }

    /** The home as a ConfigurationProcess backup: a room, a switch (device 0x8001) with these loads, the router. */
    static JSONObject home(String switchName, String... loads) throws Exception {
        // Load i becomes channel Id and ChannelNo i + 1 on device row 1; ("Lamp", "Fan") gives
        // channels 1 Lamp and 2 Fan.
        JSONArray channels = new JSONArray();
        for (int i = 0; i < loads.length; i++) {
            channels.put(new JSONObject().put("Id", i + 1).put("DeviceTableId", 1).put("ChannelNo", i + 1)
                    .put("LoadType", 1).put("LoadName", loads[i]).put("LoadWatt", 40));
        }
        // RouterInfo's DeviceId 0x8002 matches device row 2 (type 6); both broker addresses point
        // at the local mosquitto on 1883.
        return new JSONObject()
                .put("Home", rows(new JSONObject().put("Id", 1).put("Name", "Flat").put("PassPhrase", "phrase_1A2B3C")))
                .put("UserInfo", rows(new JSONObject().put("Id", 1).put("Email", Session.EMAIL)))
                .put("UserHomeLink", rows(new JSONObject().put("Id", 1).put("Home", 1).put("User", 1).put("IsAdmin", 1)))
                .put("Room", rows(new JSONObject().put("Id", 1).put("Home", 1).put("Name", "Hall").put("RoomNumber", 1)
                        .put("IsActive", 1)))
                .put("UserRoomLink", rows(new JSONObject().put("Id", 1).put("Room", 1).put("User", 1)))
                .put("Device", rows(device(1, 0x8001, 1, switchName), device(2, 0x8002, 6, "Router")))
                .put("Channel", channels)
                .put("RouterInfo", rows(new JSONObject().put("Id", 1).put("DeviceId", 0x8002).put("Home", 1)
                        .put("LocalBrokerIp", "127.0.0.1").put("LocalBrokerPort", 1883)
                        .put("LocalBrokerExternalIp", "127.0.0.1").put("LocalBrokerExternalPort", 1883).put("IsExternal", 0)
                        .put("LocalBrokerUsername", "router").put("LocalBrokerPassword", "router-pw")
                        .put("Ssid", ROUTER_SSID).put("SsidPassword", "wifi-pw").put("MacAddress", ROUTER_MAC)))
                .put("RgbwStatus", new JSONArray());
    }

    /** The phone is away from home, on mobile data. */
    static void onMobileData() {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The phone is at home, on the router's Wi-Fi (whose DHCP gateway, the router, is this machine). */
    static void onRouterWifi() {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID equals RouterInfo's Ssid in home().
        shadowOf(info).setSSID(ROUTER_SSID);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds the address low byte first: bytes 7F 00 00 01 read as 127.0.0.1.
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Signs the user in on a new phone (GetUserInfo hands over the home above) and opens the dashboard. */
    static HomeActivity signIn() throws Exception {
        // The server, the account and the home are all in place before the app opens, because
        // sign-in fetches the home.
        StandIns.startServer();
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        ApiServer.seedHome(home("Hall switch", "Lamp", "Fan"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Session.openHome();
        // This returns only once MQTT is connected, up to 20 s; every MQTT test relies on that.
        Session.waitFor(() -> ConnectivityManager.isMqttConnected, 20000);
        return home;
    }

    /** A single tap on a view, as the user gives it (the tap is confirmed once no second tap follows). */
    static void tap(View view) {
        // Down and up are 50 ms apart, and the main looper then idles 400 ms so that the delayed
        // single-tap confirmation runs.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The first channel of the switch's card (the card's views are made anew on each refresh). */
    static ImageView lamp(HomeActivity home) {
        return (ImageView) home.findViewById(R.id.ibChannelOne);
    }

    static int imageOf(ImageView view) {
        // This gives the resource id the current drawable came from, for comparison with R.mipmap
        // values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static JSONArray rows(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        return array;
    }

    private static JSONObject device(long id, int deviceId, int type, String name) throws Exception {
        // DeviceHash is 1000 + id, so row 1 gets 1001.
        return new JSONObject().put("Id", id).put("DeviceId", deviceId).put("DeviceHash", 1000 + id).put("DeviceType", type)
                .put("DeviceName", name).put("Version", "01").put("Watt", 12).put("Room", 1).put("IsDeleted", 0);
    }

    /** A Paho client at mosquitto playing the router: it keeps what arrives on the topics it listens to. */
    static final class Router implements AutoCloseable {
        private final MqttClient client;
        private final LinkedBlockingQueue<Object[]> arrived = new LinkedBlockingQueue<>();

        Router(String... topics) throws Exception {
            // The client id is unique per instance, because a broker drops an earlier connection
            // when the same client id connects again.
            client = new MqttClient("tcp://127.0.0.1:1883", "router-" + System.nanoTime(), new MemoryPersistence());
            client.connect();
            for (String topic : topics) {
                // The callback runs on Paho's thread; the queue hands messages to the test thread.
                client.subscribe(topic, 2, (t, m) -> arrived.add(new Object[]{t, m.getPayload()}));
            }
        }

        void publish(String topic, byte[] payload) throws Exception {
            MqttMessage message = new MqttMessage(payload);
            message.setQos(2);
            client.publish(topic, message);
        }

        /** The next message as {topic, payload}, waiting while the app runs. */
        Object[] nextMessage() {
            // A one-slot array holds the result because a lambda cannot assign a local; polling
            // inside waitFor keeps the app running meanwhile.
            Object[][] got = new Object[1][];
            Session.waitFor(() -> (got[0] = arrived.poll()) != null, 10000);
            return got[0];
        }

        byte[] next() {
            return (byte[]) nextMessage()[1];
        }

        /**
         * Relays a command frame [idHi, idLo, version, command, b2..b7, request id, 0xFF] to the switch and
         * publishes its answer: the frame with command + 1 (a status bit field: all loads off, LED on; the
         * dimming table: all full).
         */
        void answer(byte[] command) throws Exception {
            // The frame is cloned so that the caller's command stays unchanged.
            byte[] answer = command.clone();
            answer[3] = (byte) (command[3] + 1);
            // For command 65 only byte 5 of the answer is changed.
            if (command[3] == 65) answer[5] = 0x40;
            // For command 67 bytes 4 to 9 become 85, while the request id and trailer at 10 and 11
            // stay.
            if (command[3] == 67) for (int i = 4; i < 10; i++) answer[i] = 85;
            publish(FEEDBACK, answer);
        }

        /** The switch answers the dashboard's status request and its dimming follow-up: its card comes alive. */
        void answerStatusRequest(HomeActivity home) throws Exception {
            // The two frames come in order, the status request first and then the dimming
            // follow-up; each next() waits up to 10 s.
            answer(next());
            answer(next());
            // An empty pending list means both answers were handled.
            Session.waitFor(() -> CommonTask.pendingCommandList.isEmpty() && lamp(home).isEnabled(), 5000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the refreshed card is laid out
        }

        @Override
        public void close() throws Exception {
            // disconnect is called only when the client is connected, while close is always
            // called.
            if (client.isConnected()) client.disconnect();
            client.close();
        }
    }
}
