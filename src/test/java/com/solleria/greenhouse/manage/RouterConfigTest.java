/*
 * Two tests save the Router configuration page. When the home has a router, the typed broker and
 * Wi-Fi values update its single RouterInfo row locally, a blank MAC keeps the seeded one, and the
 * row is left unsynced. Without a router, saving shows a toast and creates no row. type sets text
 * straight into a field without moving the focus.
 */
package com.solleria.greenhouse.manage;

import android.view.View;
import android.widget.EditText;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.repositories.BrokerRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.manage.ManageHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Drawer "Router configuration": the broker and Wi-Fi details typed in are kept for the home's router. */
@RunWith(RobolectricTestRunner.class)
public class RouterConfigTest {

    @Test
    public void brokerAndWifiDetailsSaved() throws Exception {
        HomeActivity home = signIn();
        View page = drawer(home, R.id.nav_router_config);
        type(page, R.id.broker_username, "hub2");
        type(page, R.id.broker_password, "hub2-pass");
        type(page, R.id.ip, "127.0.0.1");
        type(page, R.id.port, "1884");
        type(page, R.id.ssid, "GreenNet5");
        // The MAC field stays empty, and the assertion below expects the seeded MAC to survive the
        // save.
        type(page, R.id.ssid_password, "leaf-5g"); // the MAC is left blank
        page.findViewById(R.id.save_broker_info).performClick();

        RouterInfo saved = new BrokerRepository().getRouterInfoOfDefaultHome();
        // A count of 1 means the save updated the seeded row rather than adding another.
        assertEquals(1, RouterInfo.count(RouterInfo.class));
        assertEquals(ROUTER_ID, saved.getDeviceId());
        assertEquals("hub2", saved.getLocalBrokerUserName());
        assertEquals("hub2-pass", saved.getLocalBrokerPassword());
        assertEquals("127.0.0.1", saved.getLocalBrokerIp());
        // The port typed as the text "1884" is read back as an int.
        assertEquals(1884, saved.getLocalBrokerPort());
        assertEquals("GreenNet5", saved.getRouterSsid());
        assertEquals("leaf-5g", saved.getRouterPassword());
        assertEquals("a4:5e:60:10:20:30", saved.getRouterMacAddress());
        // The test checks the local row right after the click and makes no server call, and the
        // row is expected to be marked unsynced.
        assertFalse(saved.isSynced());
    }

    @Test
    public void aHomeWithoutRouterIsAskedForOne() throws Exception {
        // signIn(false) seeds no devices and an empty RouterInfo table.
        HomeActivity home = signIn(false);
        View page = drawer(home, R.id.nav_router_config);
        type(page, R.id.ssid, "GreenNet5");
        page.findViewById(R.id.save_broker_info).performClick();
        assertEquals("Please add router", toast());
        // The refused save leaves the table empty.
        assertEquals(0, RouterInfo.count(RouterInfo.class));
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }
}
