package com.solleria.greenhouse.mqtt;

import android.widget.ImageView;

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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job: away from the mesh bridge, a tap on a channel goes to the router over MQTT and its feedback updates the card. */
@RunWith(RobolectricTestRunner.class)
public class MqttCommandTest {
    @Test
    public void channelTapGoesOverMqttAndTheFeedbackTurnsTheCardOn() throws Exception {
        StandIns.startBroker();
        try (RouterHome.Router router = new RouterHome.Router(RouterHome.COMMANDS)) {
            RouterHome.onMobileData();
            HomeActivity home = RouterHome.signIn();
            assertFalse(BridgeConnector.isBridgeConnected);
            router.answer(router.next());   // the card's status request
            router.answer(router.next());   // and its dimming follow-up
            Session.waitFor(() -> lamp(home).isEnabled(), 5000);
            assertEquals(R.mipmap.light, RouterHome.imageOf(lamp(home)));

            ImageView tapped = lamp(home);
            RouterHome.tap(tapped);
            System.out.println("XX after tap " + Integer.toHexString(RouterHome.imageOf(tapped)) + " " + Integer.toHexString(RouterHome.imageOf(lamp(home))) + " same " + (tapped == lamp(home)));
            byte[] command = router.next();
            System.out.println("XX after next " + Integer.toHexString(RouterHome.imageOf(tapped)) + " " + Integer.toHexString(RouterHome.imageOf(lamp(home))) + " same " + (tapped == lamp(home)));
            dump(home.getWindow().getDecorView(), "");
            // switch 0x8001, firmware 01, load on/off, channel 1, on, feedback wanted
            assertArrayEquals(new byte[]{(byte) 0x80, 0x01, 9, 1, 1, 1, -1, -1, -1, -1, command[10], -1}, command);
            assertEquals(R.mipmap.switch_sync, RouterHome.imageOf(lamp(home)));

            router.answer(command);
            Session.waitFor(() -> RouterHome.imageOf(lamp(home)) == R.mipmap.light_on, 5000);
            Channel channel = Channel.find(Channel.class, "channel_no = ?", "1").get(0);
            assertEquals(1, ChannelStatus.find(ChannelStatus.class, "channel = ? and status_type = 1",
                    String.valueOf(channel.getId())).get(0).getStatusValue());
        }
    }

    static void dump(android.view.View v, String path) {
        if (v.getId() == R.id.ibChannelOne || v instanceof android.support.v7.widget.RecyclerView) System.out.println("XX view " + path + " " + v + " attached " + v.isAttachedToWindow() + " shown " + v.isShown());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), path + "/" + v.getClass().getSimpleName() + i);
    }

    /** The first channel of the switch's card (the card views are made anew on each refresh). */
    private static ImageView lamp(HomeActivity home) {
        return (ImageView) home.findViewById(R.id.ibChannelOne);
    }
}
