/*
 * With the phone on mobile data and no bridge connection, a tap on the switch's first channel must
 * leave as a command frame on the router's command topic, and the router's answer on the feedback
 * topic must turn the card on. RouterHome.Router plays the router: it first answers the
 * dashboard's status request so the card is enabled, then captures the tap's frame and answers it
 * as feedback. The lamp image moves from off to syncing while the command waits, then to on, and
 * the stored channel status ends at 1.
 */
package com.solleria.greenhouse.mqtt;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.ChannelStatus;
import com.solleria.greenhouse.mesh.BridgeConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solleria.greenhouse.mqtt.RouterHome.imageOf;
import static com.solleria.greenhouse.mqtt.RouterHome.lamp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job: away from the mesh bridge, a tap on a channel goes to the router over MQTT and its feedback updates the card. */
@RunWith(RobolectricTestRunner.class)
public class MqttCommandTest {
    @Test
    public void channelTapGoesOverMqttAndTheFeedbackTurnsTheCardOn() throws Exception {
        // The broker must be up before the Router client connects in the try header.
        StandIns.startBroker();
        try (RouterHome.Router router = new RouterHome.Router(RouterHome.COMMANDS)) {
            RouterHome.onMobileData();
            HomeActivity home = RouterHome.signIn();
            assertFalse(BridgeConnector.isBridgeConnected);
            router.answerStatusRequest(home);
            assertEquals(R.mipmap.light, imageOf(lamp(home)));

            RouterHome.tap(lamp(home));
            byte[] command = router.next();
            // switch 0x8001, firmware 01, load on/off, channel 1, on, feedback wanted
            assertArrayEquals(new byte[]{(byte) 0x80, 0x01, 9, 1, 1, 1, -1, -1, -1, -1, command[10], -1}, command);
            assertEquals(R.mipmap.switch_sync, imageOf(lamp(home)));

            router.answer(command);
            Session.waitFor(() -> imageOf(lamp(home)) == R.mipmap.light_on, 5000);
            Channel channel = Channel.find(Channel.class, "channel_no = ?", "1").get(0);
            assertEquals(1, ChannelStatus.find(ChannelStatus.class, "channel = ? and status_type = 1",
                    String.valueOf(channel.getId())).get(0).getStatusValue());
        }
    }
}
