/*
 * Taps the drawer's share-configuration item on a signed-in phone and reads what reaches the
 * router's ConfigurationProcess topic. The payload is JSON whose encryptedString field is
 * decrypted with EncryptionDecryption and the shared key. The inner JSON must carry the home
 * seeded by RouterHome.home: Configuration All, the home's passphrase, the switch's name and the
 * router's MAC address. The success toast is checked last, with a wait.
 */
package com.solleria.greenhouse.mqtt;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: "Share configuration over MQTT" in the drawer publishes the whole configuration to the router. */
@RunWith(RobolectricTestRunner.class)
public class MqttShareConfigTest {
    @Test
    public void drawerItemPublishesTheConfigurationToTheRouter() throws Exception {
        StandIns.startBroker();
        String topic = "sh/configuration/" + RouterHome.ROUTER_MAC + "/ConfigurationProcess";
        // The Router subscribes before sign-in, so the publish cannot arrive before anyone
        // listens.
        try (RouterHome.Router router = new RouterHome.Router(topic)) {
            RouterHome.onMobileData();
            HomeActivity home = RouterHome.signIn();
            Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
            assertTrue(drawer.findItem(R.id.nav_shareConfigMqtt).isVisible());

            // performIdentifierAction runs the item as a tap on it would, with flags 0.
            drawer.performIdentifierAction(R.id.nav_shareConfigMqtt, 0);
            Object[] message = router.nextMessage();
            assertEquals(topic, message[0]);
            // The payload's JSON wraps the sealed configuration as a single string.
            String sealed = new JSONObject(new String((byte[]) message[1])).getString("encryptedString");
            JSONObject configuration = new JSONObject(EncryptionDecryption.decryptString(sealed, "<encryption-key>"));
            assertEquals("All", configuration.getString("Configuration"));
            assertEquals("phrase_1A2B3C", configuration.getJSONArray("Home").getJSONObject(0).getString("PassPhrase"));
            assertEquals("Hall switch", configuration.getJSONArray("Device").getJSONObject(0).getString("DeviceName"));
            assertEquals(RouterHome.ROUTER_MAC, configuration.getJSONArray("RouterInfo").getJSONObject(0)
                    .getString("MacAddress"));
            Session.waitFor(() -> "Published Successfully".equals(ShadowToast.getTextOfLatestToast()), 5000);
        }
    }
}
