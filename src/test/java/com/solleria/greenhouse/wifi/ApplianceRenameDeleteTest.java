/*
 * Adds two typed-in appliances to the AC controller. The last one is renamed through its control
 * dialog: a blank name is refused, then "Bedroom AC" is saved and shown on the card. The same
 * appliance is deleted through a confirm dialog, which leaves one appliance and one row. Finally
 * the controller itself is deleted on My devices. That removes the device, its remaining appliance
 * and one entry from the list, and the list header shows the new count.
 */
package com.solleria.greenhouse.wifi;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.WifiSubDeviceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.esp.EspDevice;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.wifi.AcSteps.*;
import static com.solleria.greenhouse.wifi.WifiHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An appliance renamed and deleted from its control dialog; the AC controller deleted on My devices. */
@RunWith(RobolectricTestRunner.class)
public class ApplianceRenameDeleteTest {

    @Test
    public void applianceRenamedAndDeletedThenControllerDeleted() throws Exception {
        HomeActivity home = signIn();
        EspDevice esp = acController();
        try {
            // The steps run inside try so that esp.stop() runs in finally even when one fails.
            renameDelete(home, addEspDevice(home, esp));
        } finally {
            esp.stop();
        }
    }

    private void renameDelete(HomeActivity home, Device ac) {
        dashboard(home);
        // Two appliances are added so that one is left after the delete. acDialog opens the last
        // row, which is index 1.
        addAppliance(home, ac, "GREE", null);
        addAppliance(home, ac, "GREE", null);
        WifiSubDeviceRepository appliances = new WifiSubDeviceRepository();
        Dialog dialog = acDialog(home, ac);
        EditText title = (EditText) dialog.findViewById(R.id.list_text);
        // Each rename takes two clicks on edit_icon with the text set between them. The second
        // click submits the name.
        dialog.findViewById(R.id.edit_icon).performClick();
        // A name made only of spaces counts as no name.
        title.setText("  ");
        dialog.findViewById(R.id.edit_icon).performClick();
        assertTrue(toast(), toast().contains("Please enter a name"));
        dialog.findViewById(R.id.edit_icon).performClick();
        title.setText("Bedroom AC");
        dialog.findViewById(R.id.edit_icon).performClick();
        // Index 1 is the second appliance, the one acDialog opened.
        assertEquals("Bedroom AC", appliances.getSubDeviceOfADevice(ac).get(1).getSubDeviceTitle());
        dialog.dismiss();
        settle();
        RecyclerView rows = (RecyclerView) card(home, ac).findViewById(R.id.added_wifi_device_list);
        assertEquals("Bedroom AC", ((TextView) rows.getChildAt(1).findViewById(R.id.list_text)).getText().toString());

        // The last row is still the renamed appliance, so this dialog deletes "Bedroom AC".
        dialog = acDialog(home, ac);
        dialog.findViewById(R.id.delete_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.retry_tv).performClick(); // Confirm
        settle();
        assertTrue(toast(), toast().contains("Bedroom AC deleted Successfully"));
        assertEquals(1, appliances.getSubDeviceOfADevice(ac).size());
        assertEquals(1, ((RecyclerView) card(home, ac).findViewById(R.id.added_wifi_device_list)).getChildCount());

        View myDevices = myDevices(home);
        RecyclerView list = (RecyclerView) myDevices.findViewById(R.id.associated_device_list);
        // The count is read before the delete, so the expected value afterwards is count - 1.
        int count = list.getAdapter().getItemCount();
        // Only rows that are laid out are searched. The title match picks the controller's row,
        // and its delete icon opens the confirm dialog.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.list_text)).getText().toString().equals(ac.getDeviceTitle())) {
                list.getChildAt(i).findViewById(R.id.delete_icon).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.retry_tv).performClick(); // Confirm
        settle();
        assertNull(new DeviceRepository().getDevice(ac.getDeviceId()));
        // Deleting the device also removes the appliance that was left on it.
        assertEquals(0, appliances.getSubDeviceOfADevice(ac).size());
        assertEquals(count - 1, list.getAdapter().getItemCount());
        // For example, a count of 3 before the delete gives "Device list (2)".
        assertEquals("Device list (" + (count - 1) + ")", ((TextView) myDevices.findViewById(R.id.device_list_title)).getText().toString());
    }
}
