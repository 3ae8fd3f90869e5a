/*
 * Tests a Wi-Fi blind in a router home that is reached only over MQTT. A local broker is started,
 * one client stands in for the router by collecting command frames and publishing feedback, and a
 * simulated ESP device reports for the blind. The phone is on mobile data and signs in to a home
 * whose router info points at the local broker. Each of three card buttons must send one 12-byte
 * frame for the blind. The test answers each frame with a copy whose command byte is raised by
 * one, then waits for the app's pending-command list to empty.
 */
package com.solleria.greenhouse.mesh;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.esp.EspDevice;
import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Wi-Fi blind in a router home reports live on MQTT, which enables its card; open, stop and
 * close on the card go to the router as command frames, and the router's answers keep the card live.
 */
@RunWith(RobolectricTestRunner.class)
public class CurtainTest {
    /**
     * Must match the MacAddress in the seeded RouterInfo and the blind's setShMac value, since the
     * command and feedback topic names end with it.
     */
    private static final String ROUTER_MAC = "A4:0B:00:1F:22:9E";
    /**
     * The hex text of BLIND, the mesh id the frames carry in their first two bytes.
     */
    private static final String BLIND_ID = "5a01";
    private static final int BLIND = 0x5a01;

    @Test
    public void blindCardOpensStopsAndCloses() throws Exception {
        StandIns.startBroker();
        MqttClient router = new MqttClient("tcp://127.0.0.1:1883", "router-" + System.nanoTime(), new MemoryPersistence());
        router.connect();
        LinkedBlockingQueue<byte[]> commands = new LinkedBlockingQueue<>();
        // Subscribed before sign-in and before the blind starts, so no command frame sent
        // afterwards is missed.
        router.subscribe("sh/command/" + ROUTER_MAC, 2, (t, m) -> commands.add(m.getPayload()));
        EspDevice blind = new EspDevice(BLIND_ID, "5c:cf:7f:00:5a:01", EspDevice.BLIND);
        try {
            HomeActivity home = signIn();
            View left = home.findViewById(R.id.left_side_control_btn);
            assertFalse("a blind not heard from is disabled", left.isEnabled());

            blind.setShMac(ROUTER_MAC);
            blind.setMqtt("127.0.0.1", 1883, "router", "router-pw");
            // Started only after sign-in, so the disabled state is checked first.
            blind.start();
            Session.waitFor(() -> home.findViewById(R.id.left_side_control_btn).isEnabled(), 10000);

            // left = open (power on), stop, right = close (power off): 12-byte frames [id, id, version 02, command, ...]
            int[][] expected = {{71, 1}, {77, 0xFF}, {71, 0}};
            int[] buttons = {R.id.left_side_control_btn, R.id.curtain_stop_btn, R.id.right_side_control_btn};
            for (int i = 0; i < buttons.length; i++) {
                home.findViewById(buttons[i]).performClick();
                // A one-slot array lets the lambda hand out the frame it found.
                byte[][] got = new byte[1][];
                Session.waitFor(() -> (got[0] = next(commands)) != null, 10000);
                byte[] frame = got[0];
                assertEquals(12, frame.length);
                // The first two bytes, read big-endian and unsigned, must give 0x5a01.
                assertEquals(BLIND, ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF));
                assertEquals(17, frame[2]);
                assertEquals(expected[i][0], frame[3]);
                // Byte 5 is read unsigned, so the stop command's 0xFF compares as 255 and not as
                // -1.
                assertEquals(expected[i][1], frame[5] & 0xFF);
                byte[] answer = frame.clone();
                // The feedback is the same frame with its command byte raised by one; for example,
                // 71 becomes 72 and 77 becomes 78.
                answer[3]++;
                router.publish("sh/feedback/" + ROUTER_MAC, answer, 2, false);
                // Each press waits for the pending list to empty, so one button's command is
                // settled before the next is sent.
                Session.waitFor(() -> CommonTask.pendingCommandList.isEmpty(), 5000);
            }
            // Moves the main-looper clock five seconds on with no more traffic before the last
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue("answered commands keep the card live", home.findViewById(R.id.right_side_control_btn).isEnabled());
        } finally {
            blind.stop();
            router.disconnect();
            router.close();
        }
    }

    /** The next command frame for the blind (the dashboard's own requests for other devices pass by). */
    private static byte[] next(LinkedBlockingQueue<byte[]> commands) {
        // Frames for other devices are taken off the queue and dropped; when the queue runs dry
        // the method returns null and the caller's wait polls again.
        byte[] frame;
        while ((frame = commands.poll()) != null) {
            if ((((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF)) == BLIND) return frame;
        }
        return null;
    }

    /** Away from home on mobile data: sign-in hands over the home (router + blind); the app joins the broker. */
    private static HomeActivity signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StandIns.startServer();
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        // The server's own user id is used, so the seeded home links to this account.
        long user = ApiServer.account(Session.EMAIL).getLong("Id");
        ApiServer.seedHome(new JSONObject()
                .put("Home", rows(new JSONObject().put("Id", 1).put("Name", "Flat").put("PassPhrase", "phrase_C0RT4N")))
                .put("UserInfo", rows(new JSONObject().put("Id", user).put("Email", Session.EMAIL)))
                .put("UserHomeLink", rows(new JSONObject().put("Id", 1).put("Home", 1).put("User", user).put("IsAdmin", 1)))
                .put("Room", rows(new JSONObject().put("Id", 1).put("Home", 1).put("Name", "Hall").put("RoomNumber", 1).put("IsActive", 1)))
                .put("UserRoomLink", rows(new JSONObject().put("Id", 1).put("Room", 1).put("User", user)))
                .put("Device", rows(device(1, BLIND, 3, "Blind"), device(2, 0x8002, 6, "Router")))
                .put("RouterInfo", rows(new JSONObject().put("Id", 1).put("DeviceId", 0x8002).put("Home", 1)
                        .put("LocalBrokerIp", "127.0.0.1").put("LocalBrokerPort", 1883)
                        .put("LocalBrokerExternalIp", "127.0.0.1").put("LocalBrokerExternalPort", 1883).put("IsExternal", 0)
                        .put("LocalBrokerUsername", "router").put("LocalBrokerPassword", "router-pw")
                        .put("Ssid", "FlatRouter").put("SsidPassword", "wifi-pw").put("MacAddress", ROUTER_MAC))));
        HomeActivity home = Session.openHome();
        // Sign-in counts as done only once the app's MQTT connection is up, allowing 20 seconds
        // real time.
        Session.waitFor(() -> com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager.isMqttConnected, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the status topics are subscribed
        return home;
    }

    /**
     * Every row gets the same hash, firmware 02, zero watt and room 1; only the row id, mesh id,
     * type and name differ.
     */
    private static JSONObject device(long id, int deviceId, int type, String name) throws Exception {
        return new JSONObject().put("Id", id).put("DeviceId", deviceId).put("DeviceHash", 0x7F000001).put("DeviceType", type)
                .put("DeviceName", name).put("Version", "02").put("Watt", 0).put("Room", 1).put("IsDeleted", 0);
    }

    private static JSONArray rows(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        return array;
    }
}
