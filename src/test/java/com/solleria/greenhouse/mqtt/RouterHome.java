package com.solleria.greenhouse.mqtt;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the MQTT jobs: a home with a smart router (its RouterInfo carries the broker details)
 * kept at the server, the user signing in on a new phone, and a Paho client playing the router at mosquitto.
 */
final class RouterHome {
    static final String ROUTER_MAC = "A4:0B:00:1F:22:9D";
    static final int SWITCH_ID = 0x8001;

    private RouterHome() {
    }

    /** The home at the server, as a ConfigurationProcess backup: one room, a 2-channel switch and the router. */
    static JSONObject home(String switchName) throws Exception {
        return new JSONObject()
                .put("Home", rows(new JSONObject().put("Id", 1).put("Name", "Flat").put("PassPhrase", "phrase_1A2B3C")))
                .put("UserInfo", rows(new JSONObject().put("Id", 1).put("Email", Session.EMAIL)))
                .put("UserHomeLink", rows(new JSONObject().put("Id", 1).put("Home", 1).put("User", 1).put("IsAdmin", 1)))
                .put("Room", rows(new JSONObject().put("Id", 1).put("Home", 1).put("Name", "Hall").put("RoomNumber", 1)
                        .put("IsActive", 1)))
                .put("UserRoomLink", rows(new JSONObject().put("Id", 1).put("Room", 1).put("User", 1)))
                .put("Device", rows(device(1, SWITCH_ID, 1, switchName), device(2, SWITCH_ID + 1, 6, "Router")))
                .put("Channel", rows(channel(1, 1, "Lamp"), channel(2, 2, "Fan")))
                .put("RouterInfo", rows(new JSONObject().put("Id", 1).put("DeviceId", SWITCH_ID + 1).put("Home", 1)
                        .put("LocalBrokerIp", "127.0.0.1").put("LocalBrokerPort", 1883)
                        .put("LocalBrokerExternalIp", "127.0.0.1").put("LocalBrokerExternalPort", 1883).put("IsExternal", 0)
                        .put("LocalBrokerUsername", "router").put("LocalBrokerPassword", "router-pw")
                        .put("Ssid", "FlatRouter").put("SsidPassword", "wifi-pw").put("MacAddress", ROUTER_MAC)))
                .put("RgbwStatus", new JSONArray());
    }

    /** Signs the user in on a new phone (GetUserInfo with the home above) and opens the dashboard. */
    static HomeActivity signIn() throws Exception {
        StandIns.startBroker();
        StandIns.startServer();
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        ApiServer.seedHome(home("Hall switch"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Session.signIn(Session.EMAIL, Session.PASSWORD);
        Intent[] started = new Intent[1];
        Session.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        return (HomeActivity) Session.start(started[0]);
    }

    static void waitForMqtt() {
        Session.waitFor(() -> ConnectivityManager.isMqttConnected, 20000);
    }

    private static JSONArray rows(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        return array;
    }

    private static JSONObject device(long id, int deviceId, int type, String name) throws Exception {
        return new JSONObject().put("Id", id).put("DeviceId", deviceId).put("DeviceHash", 1000 + id).put("DeviceType", type)
                .put("DeviceName", name).put("Version", "01").put("Watt", 12).put("Room", 1).put("IsDeleted", 0);
    }

    private static JSONObject channel(long id, int number, String name) throws Exception {
        return new JSONObject().put("Id", id).put("DeviceTableId", 1).put("ChannelNo", number).put("LoadType", 1)
                .put("LoadName", name).put("LoadWatt", 40);
    }

    /** A Paho client at mosquitto that plays the router: it keeps what arrives on the topics it listens to. */
    static final class Router implements AutoCloseable {
        final MqttClient client;
        final LinkedBlockingQueue<String[]> topicsAndText = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<byte[]> payloads = new LinkedBlockingQueue<>();

        Router(String... topics) throws Exception {
            client = new MqttClient("tcp://127.0.0.1:1883", "router-" + System.nanoTime(), new MemoryPersistence());
            client.connect();
            for (String topic : topics) {
                client.subscribe(topic, 2, (t, m) -> {
                    topicsAndText.add(new String[]{t, new String(m.getPayload())});
                    payloads.add(m.getPayload());
                });
            }
        }

        void publish(String topic, byte[] payload) throws Exception {
            MqttMessage message = new MqttMessage(payload);
            message.setQos(2);
            client.publish(topic, message);
        }

        byte[] next(long millis) throws InterruptedException {
            return payloads.poll(millis, TimeUnit.MILLISECONDS);
        }

        @Override
        public void close() throws Exception {
            client.disconnect();
            client.close();
        }
    }
}
