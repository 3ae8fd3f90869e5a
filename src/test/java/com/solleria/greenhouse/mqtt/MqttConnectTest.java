package com.solleria.greenhouse.mqtt;

import android.widget.ImageView;
import android.widget.TextView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job: at home, with a router in the home, the app connects to the router's broker and listens on its topics. */
@RunWith(RobolectricTestRunner.class)
public class MqttConnectTest {
    @Test
    public void onTheRouterWifiTheAppConnectsToTheRouterBrokerAndListens() throws Exception {
        StandIns.startBroker();
        try (RouterHome.Router router = new RouterHome.Router(RouterHome.COMMANDS)) {
            RouterHome.onRouterWifi();
            HomeActivity home = RouterHome.signIn();
            TextView status = (TextView) home.findViewById(R.id.mqtt_tv);
            assertEquals("IOT: local (SH)", status.getText().toString());
            assertFalse(ConnectivityManager.isWebBrokerConnected);

            // feedback topic: the switch's answers to the dashboard's status request bring its card to life
            router.answer(router.next());
            router.answer(router.next());
            ImageView lamp = (ImageView) home.findViewById(R.id.ibChannelOne);
            Session.waitFor(lamp::isEnabled, 5000);

            // the broker's bridge state
            router.publish(RouterHome.BRIDGE_STATE, "0".getBytes());
            Session.waitFor(() -> status.getText().toString().equals("IOT: local BD"), 5000);
            router.publish(RouterHome.BRIDGE_STATE, "1".getBytes());
            Session.waitFor(() -> status.getText().toString().equals("IOT: local BC"), 5000);
        }
    }
}
