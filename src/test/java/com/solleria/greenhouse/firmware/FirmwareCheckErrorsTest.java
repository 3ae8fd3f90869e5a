/*
 * Checks that the drawer's firmware update check keeps going when pieces are missing: a device
 * type with no entry in the server's firmware catalogue, the switch's image absent from the file
 * host, and the switch not advertising. The test edits the server's static catalogue by reflection
 * and restores the entry in a finally block, so later tests in the same JVM see the catalogue
 * whole. checkAndAccept opens the check and accepts it, and runs once for each failing case.
 */
package com.solleria.greenhouse.firmware;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.ota.OtaUpdateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckErrorsTest {

    /**
     * The server lists no firmware for the RGBW type: the switch is still offered. Its image missing at the
     * file host: "Firmware download failed" and no scan. The switch out of range: nothing starts, the mesh
     * may connect again.
     */
    @Test
    public void updateCheckSurvivesMissingFirmwareFilesAndDevices() throws Exception {
        HomeActivity home = FirmwareFixture.homeWithDevices();
        // startFileHost returns the host's folder; deleting the image there makes the first
        // download fail.
        new File(StandIns.startFileHost(), "switch.img").delete();
        // The catalogue is a private static field, so reflection reaches it and get(null) reads
        // the static value.
        Field field = ApiServer.class.getDeclaredField("catalogue");
        field.setAccessible(true);
        JSONObject firmware = ((JSONObject) field.get(null)).getJSONObject("Firmware");
        // The removed value is kept so the finally block can put it back even when an assertion
        // fails.
        Object rgbw = firmware.remove("SMRB12");
        try {
            checkAndAccept(home);
            Session.waitFor(() -> "Firmware download failed".equals(ShadowToast.getTextOfLatestToast()), 10000);
            // No scan callback is registered, so the failed download ended the flow before any
            // scan began.
            assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

            // Second round: the image is served again and the download succeeds, so a scan starts,
            // but only an unrelated device advertises.
            FirmwareFixture.serve("switch.img");
            checkAndAccept(home);
            FirmwareFixture.advertise(FirmwareFixture.bleDevice("0C:1D:2E:3F:40:51", "CSR other"));
            assertEquals("No device to update was found", ShadowToast.getTextOfLatestToast());
            assertEquals("connecting", PreferenceManager.getDefaultSharedPreferences(home).getString("connection", null));
            // Drains every queued started activity and requires that none is the OTA screen;
            // intents without a component compare as null.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertNotEquals(OtaUpdateActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
            }
        } finally {
            firmware.put("SMRB12", rgbw);
        }
    }

    private static void checkAndAccept(HomeActivity home) {
        // The previous dialog is captured so the wait ends only when a new dialog appears, not on
        // the one left from the first round.
        Dialog before = ShadowDialog.getLatestDialog();
        FirmwareFixture.drawer(home, R.id.nav_updateCheck);
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != before, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString();
        // The message is passed as the failure text, so a mismatch shows the whole prompt.
        assertTrue(message, message.contains("Hall Switch.") && !message.contains("Hall Light"));
        // retry_tv acts as the accept button of this dialog, and clicking it starts the download.
        dialog.findViewById(R.id.retry_tv).performClick();
    }
}
