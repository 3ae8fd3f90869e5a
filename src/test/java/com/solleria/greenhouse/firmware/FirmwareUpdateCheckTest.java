/*
 * Covers a successful update check: the server's catalogue has a newer version for the switch
 * only, the confirmation dialog names it, and accepting downloads the image, scans, and opens the
 * OTA screen for the switch as it advertises. Unlike restore, no device is picked by hand. The
 * test then reads the intent's device array and its JSON update list, and compares the saved file
 * with the served image.
 */
package com.solleria.greenhouse.firmware;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.ota.OTAStrings;
import com.solleria.greenhouse.ota.OtaUpdateActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.solleria.greenhouse.firmware.FirmwareFixture.SWITCH_MAC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateCheckTest {

    /** Drawer "update check": only the switch is behind the server's version; Yes fetches its image and starts the OTA. */
    @Test
    public void updateCheckDownloadsAndStartsTheUpdate() throws Exception {
        HomeActivity home = FirmwareFixture.homeWithDevices();
        byte[] image = FirmwareFixture.serve("switch.img");

        FirmwareFixture.drawer(home, R.id.nav_updateCheck);
        // The check runs asynchronously, so the wait needs a dialog that is also showing.
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString();
        // The message is passed as the failure text, so a mismatch shows the whole prompt.
        assertTrue(message, message.startsWith("Update Required:") && message.contains("Hall Switch."));
        assertFalse(message, message.contains("Hall Light"));

        // retry_tv acts as the Yes button of this dialog.
        dialog.findViewById(R.id.retry_tv).performClick();
        BluetoothDevice theSwitch = FirmwareFixture.bleDevice(SWITCH_MAC, "SMR switch");
        // The other device does not have the switch's address, so only the switch reaches the OTA
        // screen.
        FirmwareFixture.advertise(theSwitch, FirmwareFixture.bleDevice("0C:1D:2E:3F:40:51", "CSR other"));

        Intent ota = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtaUpdateActivity.class.getName(), ota.getComponent().getClassName());
        Parcelable[] devices = ota.getParcelableArrayExtra(BluetoothDevice.EXTRA_DEVICE);
        assertArrayEquals(new Parcelable[]{theSwitch}, devices);
        JSONArray list = new JSONArray(ota.getStringExtra(OTAStrings.KEY_OTA_UPDATE_LIST));
        // Exactly one entry, because the light is not behind the server's version.
        assertEquals(1, list.length());
        JSONObject entry = list.getJSONObject(0);
        assertEquals(SWITCH_MAC, entry.getString("deviceMac"));
        // The target version comes from the server's catalogue, newer than the "01" the home was
        // seeded with.
        assertEquals("03", entry.getString("updateVersionInfo"));
        // The path points at the downloaded copy, which must match what the host served.
        assertArrayEquals(image, Files.readAllBytes(new File(entry.getString("filePath")).toPath()));
    }
}
