/*
 * Adds a home appliance to the AC controller's card. Confirming with only the type picked is
 * refused with a "Select a model" toast. A full catalogue add is then checked through the server
 * stub's call log, which must hold both the list and the command-list fetch. The test also checks
 * the stored title, the stored power-on bytes and the title shown in the card's first row.
 */
package com.solleria.greenhouse.wifi;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceCommandType;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceInfo;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.repositories.HomeApplianceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.esp.EspDevice;
import stubs.server.ApiServer;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.wifi.AcSteps.*;
import static com.solleria.greenhouse.wifi.WifiHome.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A home appliance added to an AC controller's card from the server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class AddApplianceTest {

    @Test
    public void catalogueModelAddedWithItsCommandSet() throws Exception {
        HomeActivity home = signIn();
        EspDevice esp = acController();
        try {
            Device ac = addEspDevice(home, esp);
            dashboard(home);

            Dialog dialog = applianceDialog(home, ac);
            pick((Spinner) dialog.findViewById(R.id.home_appliance_type), "AC");
            // No brand or model is picked, so confirming is refused.
            dialog.findViewById(R.id.bt_DeviceOk).performClick();
            assertTrue(toast(), toast().contains("Select a model"));
            // Dismissed so that the next applianceDialog call works with a fresh dialog.
            dialog.dismiss();

            WifiSubDevice appliance = addAppliance(home, ac, "GREE", "GREE234");
            // addAppliance waits only for the new row in the repository, so the success toast gets
            // its own wait.
            waitFor(() -> toast().contains("HomeAppliance added Successfully"), 5000);
            assertTrue(ApiServer.calls().contains("GetHomeApplianceList"));
            assertTrue(ApiServer.calls().contains("GetHomeApplianceCommandList"));
            HomeApplianceInfo info = appliance.getHomeApplianceInfo();
            // The title joins brand, model and the sub-device id with spaces. For example, id 5
            // ends the title with " 5".
            assertEquals("GREE GREE234 " + appliance.getId(), appliance.getSubDeviceTitle());
            assertArrayEquals(new byte[]{(byte) 159, 48, 1, 0, 0, 0, (byte) 208}, // the GREE set's power On
                    new HomeApplianceRepository().getHomeAppliancePowerByHomeApplianceInfo(info, HomeApplianceCommandType.ON.getAcCommandType()).getCommand());
            RecyclerView rows = (RecyclerView) card(home, ac).findViewById(R.id.added_wifi_device_list);
            // Row 0 is this appliance, because the first confirm added nothing.
            assertEquals(appliance.getSubDeviceTitle(), ((TextView) rows.getChildAt(0).findViewById(R.id.list_text)).getText().toString());
        } finally {
            esp.stop();
        }
    }
}
