/*
 * Signs in with a home holding one switch with two loads, then replaces the server's home with a
 * renamed switch that has one load and pushes the new data set on the user's device topic. The
 * test waits for the dashboard title to change, then checks that the local tables hold only the
 * new data: one device under the new name, none under the old name and one channel.
 */
package com.solleria.greenhouse.mqtt;

import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;

/** Job: a data set pushed on sh/mydevice/<email> replaces the local data and the dashboard shows it. */
@RunWith(RobolectricTestRunner.class)
public class MqttDataSetPushTest {
    @Test
    public void pushedDataSetReplacesTheLocalDataAndReloadsTheDashboard() throws Exception {
        StandIns.startBroker();
        // Subscribed to no topic: this client only publishes.
        try (RouterHome.Router server = new RouterHome.Router()) {
            RouterHome.onMobileData();
            HomeActivity home = RouterHome.signIn();
            TextView title = (TextView) home.findViewById(R.id.bottomViewTitle);
            assertEquals("Hall switch", title.getText().toString());

            // the home changed on another phone: the switch was renamed and its fan taken off
            ApiServer.seedHome(RouterHome.home("Porch switch", "Lamp"));
            // The push carries a MESSAGE object with HTTP_STATUS 200 next to data, the data set
            // ApiServer now holds for the user.
            JSONObject push = new JSONObject().put("MESSAGE", new JSONObject().put("HTTP_STATUS", 200))
                    .put("data", ApiServer.dataSet(Session.EMAIL));
            server.publish("sh/mydevice/" + Session.EMAIL, push.toString().getBytes());

            Session.waitFor(() -> ((TextView) home.findViewById(R.id.bottomViewTitle)).getText().toString()
                    .equals("Porch switch"), 10000);
            assertEquals(1, Device.find(Device.class, "device_title = ?", "Porch switch").size());
            assertEquals(0, Device.find(Device.class, "device_title = ?", "Hall switch").size());
            // One channel, since the new home has only Lamp; the old Fan channel must be gone.
            assertEquals(1, Channel.count(Channel.class));
        }
    }
}
