package com.solleria.greenhouse.mqtt;

import android.widget.TextView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.CustomLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MqttConnectTest {
    @Test
    public void connectsAndSubscribes() throws Exception {
        CustomLog.isDebug = true;
        ShadowLog.stream = System.out;
        com.solleria.greenhouse.StandIns.startBroker();
        try (RouterHome.Router router = new RouterHome.Router("sh/#")) {
        HomeActivity home = RouterHome.signIn();
            RouterHome.waitForMqtt();
            CustomLog.isDebug = true;
            ShadowLog.stream = System.out;
            TextView tv = (TextView) home.findViewById(R.id.mqtt_tv);
            System.out.println("XX tv " + tv.getText() + " state " + ConnectivityManager.getConnectivityType());
            System.out.println("XX prev " + com.solleria.greenhouse.utils.CustomScrollLayoutManager.previousPosition + " " + com.solleria.greenhouse.utils.CustomScrollLayoutManager.deviceIdMapForActive+ " " + com.solleria.greenhouse.utils.CustomScrollLayoutManager.deviceIdMapForLastUpdatedTime);
            router.publish("$SYS/broker/connection/" + RouterHome.ROUTER_MAC + "/state", "1".getBytes());
            byte[] b;
            long end = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < end) {
                Session.waitFor(() -> true, 100);
                while ((b = router.next(10)) != null) {
                    System.out.println("XX got " + Arrays.toString(b));
                    if (b.length == 12) {
                        byte[] a = b.clone();
                        a[3] = (byte) (b[3] + 1);
                        if (b[3] == 65) a[5] = 0x41;
                        if (b[3] == 67) { a[4] = 50; a[5] = 50; a[6] = 50; a[7] = 50; a[8] = 50; a[9] = 50; }
                        router.publish("sh/feedback/" + RouterHome.ROUTER_MAC, a);
                    }
                }
            }
            System.out.println("XX tv " + tv.getText());
            for (com.solleria.greenhouse.entities.database.DeviceStatus d : com.solleria.greenhouse.entities.database.DeviceStatus.listAll(com.solleria.greenhouse.entities.database.DeviceStatus.class)) System.out.println("XX ds " + d.getStatusType() + "=" + d.getStatusValue());
            for (com.solleria.greenhouse.entities.database.ChannelStatus d : com.solleria.greenhouse.entities.database.ChannelStatus.listAll(com.solleria.greenhouse.entities.database.ChannelStatus.class)) System.out.println("XX cs " + d.getStatusType() + "=" + d.getStatusValue());
            for (String[] s : router.topicsAndText) System.out.println("XX " + s[0]);
        }
    }
}
