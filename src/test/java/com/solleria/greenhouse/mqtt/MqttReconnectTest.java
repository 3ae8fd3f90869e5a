package com.solleria.greenhouse.mqtt;

import android.widget.TextView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.mqttservice.MqttAndroidClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Socket;

import static org.junit.Assert.assertEquals;

/** Job: when the broker drops the connection (it restarts), the app connects again and listens on its topics. */
@RunWith(RobolectricTestRunner.class)
public class MqttReconnectTest {
    @Test
    public void lostConnectionIsMadeAgain() throws Exception {
        // This broker is a Process so that the test can kill it and start it again.
        Process broker = startBroker();
        try {
            RouterHome.onMobileData();
            HomeActivity home = RouterHome.signIn();
            TextView status = (TextView) home.findViewById(R.id.mqtt_tv);
            assertEquals("IOT: 3G BD", status.getText().toString());
            // The old client is kept so that a new connection can be told apart from a stale flag.
            MqttAndroidClient lost = MqttController.client;

            broker.destroy();
            // The test waits for the process to exit so that port 1883 is free before the restart.
            broker.waitFor();
            // until the app's client has seen the broker go; the app handles the loss when it next runs
            for (int i = 0; i < 250 && lost.isConnected(); i++) {
                Thread.sleep(20);
            }
            broker = startBroker();
            // Both conditions are needed: isMqttConnected alone could still reflect the old
            // client.
            Session.waitFor(() -> ConnectivityManager.isMqttConnected && MqttController.client != lost, 10000);
            assertEquals("IOT: 3G BD", status.getText().toString());

            // it listens again: the router's bridge comes up
            try (RouterHome.Router router = new RouterHome.Router()) {
                router.publish(RouterHome.BRIDGE_STATE, "1".getBytes());
                Session.waitFor(() -> status.getText().toString().equals("IOT: 3G BC"), 5000);
            }
        } finally {
            // This stops whichever broker is current, which is the restarted one if the test got
            // that far.
            broker.destroy();
        }
    }

    /** mosquitto on 1883, started here (not through StandIns) so that the test can stop it. */
    private static Process startBroker() throws Exception {
        Process process = new ProcessBuilder("mosquitto", "-p", "1883").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The broker gets up to 100 × 50 ms = 5 s; a successful connect means it listens, and the
        // probe socket closes at once.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 1883)) {
                return process;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("mosquitto is not listening on 1883");
    }
}
