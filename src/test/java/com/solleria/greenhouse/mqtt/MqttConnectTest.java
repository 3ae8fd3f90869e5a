package com.solleria.greenhouse.mqtt;

import android.widget.TextView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.router.RouterHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job: at home, with a router in the home, the app connects to the router's broker and listens on its topics. */
@RunWith(RobolectricTestRunner.class)
public class MqttConnectTest {
    @Test
    public void onTheRouterWifiTheAppConnectsToTheRouterBrokerAndListens() throws Exception {
        StandIns.startBroker();
        // the router's own HTTP API (at the Wi-Fi's gateway, port 80) reports the broker details the home has
        RouterHttpServer routerApi = new RouterHttpServer(80, "root", "<ROUTER_LOGIN_PASSWORD>", "<ROUTER_API_USER>",
                "<ROUTER_API_PASSWORD>").setBroker("127.0.0.1", 1883, "127.0.0.1", 1883, RouterHome.ROUTER_MAC, "router",
                "router-pw", "broker.host.example", 1883).start();
        // The router subscribes before sign-in so that the dashboard's status request is not lost.
        try (RouterHome.Router router = new RouterHome.Router(RouterHome.COMMANDS)) {
            RouterHome.onRouterWifi();
            HomeActivity home = RouterHome.signIn();
            TextView status = (TextView) home.findViewById(R.id.mqtt_tv);
            // Right after sign-in, the local broker is in use and the web broker stays
            // unconnected.
            assertEquals("IOT: local (SH)", status.getText().toString());
            assertFalse(ConnectivityManager.isWebBrokerConnected);

            // feedback topic: the switch's answers to the dashboard's status request bring its card to life
            router.answerStatusRequest(home);

            // the broker's bridge state
            router.publish(RouterHome.BRIDGE_STATE, "0".getBytes());
            // On the bridge state topic, "0" shows as BD and "1" as BC.
            Session.waitFor(() -> status.getText().toString().equals("IOT: local BD"), 5000);
            router.publish(RouterHome.BRIDGE_STATE, "1".getBytes());
            Session.waitFor(() -> status.getText().toString().equals("IOT: local BC"), 5000);
        } finally {
            // The stop is in the finally block so that port 80 is free again even when an
            // assertion fails.
            routerApi.stop();
        }
    }
}
