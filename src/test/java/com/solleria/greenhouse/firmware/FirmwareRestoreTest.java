/*
 * Runs the drawer's restore-firmware path from start to finish: choosing a device type from a
 * dialog list, fetching that type's image, scanning, choosing the device found, and receiving the
 * intent that opens the OTA screen. pick clicks a list row by its label and fails if no row
 * matches. scanningProgress finds the shown progress dialog by its message. The image served at
 * the file host is compared byte for byte with the file the intent names.
 */
package com.solleria.greenhouse.firmware;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.ota.OTAStrings;
import com.solleria.greenhouse.ota.OtaUpdateActivity;

import org.json.JSONArray;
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
public class FirmwareRestoreTest {

    /** Drawer "restore firmware": Switch chosen, its image fetched, the scan lists only mesh devices, the pick starts the OTA. */
    @Test
    public void restoreBySwitchTypeFlashesThePickedDevice() throws Exception {
        HomeActivity home = FirmwareFixture.homeWithDevices();
        byte[] image = FirmwareFixture.serve("switch.img");

        FirmwareFixture.drawer(home, R.id.nav_restore_firmware);
        // Opening restore drops the mesh connection first, which is read back from the default
        // shared preferences.
        assertEquals("disconnected", PreferenceManager.getDefaultSharedPreferences(home).getString("connection", null));
        pick(FirmwareFixture.latestDialogList(), "Switch");
        BluetoothDevice theSwitch = FirmwareFixture.bleDevice(SWITCH_MAC, "SMR switch");
        // Two devices advertise, and the second is not a mesh device, so the list must leave it
        // out.
        FirmwareFixture.advertise(theSwitch, FirmwareFixture.bleDevice("0C:1D:2E:3F:40:51", "Pixel phone"));

        // scanningProgress throws if the dialog was never shown, so this line proves the scan
        // showed it and that the scan period closed it.
        assertFalse(scanningProgress().isShowing());
        ListView found = FirmwareFixture.latestDialogList();
        // Only the switch passes the filter.
        assertEquals(1, found.getAdapter().getCount());
        pick(found, "SMR switch");

        // homeWithDevices already took the sign-in intent from the queue, so the next started
        // activity is the one from this flow.
        Intent ota = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtaUpdateActivity.class.getName(), ota.getComponent().getClassName());
        // The picked device travels under EXTRA_DEVICE as a Parcelable array.
        assertArrayEquals(new Parcelable[]{theSwitch}, ota.getParcelableArrayExtra(BluetoothDevice.EXTRA_DEVICE));
        // The update list arrives as a JSON array string, and its first entry names the downloaded
        // file.
        String path = new JSONArray(ota.getStringExtra(OTAStrings.KEY_OTA_UPDATE_LIST)).getJSONObject(0).getString("filePath");
        assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
    }

    private static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast requires the adapter to hold CustomSpinnerObject items; any other item type
            // throws ClassCastException.
            if (((CustomSpinnerObject) list.getAdapter().getItem(i)).getText().equals(text)) {
                // With a null view and an id equal to the position, performItemClick calls the
                // list's item-click listener.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row carries the label.
        throw new AssertionError(text + " not listed");
    }

    private static Dialog scanningProgress() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", which never equals "Scanning".
            if (dialog instanceof ProgressDialog && "Scanning".equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()))) {
                return dialog;
            }
        }
        throw new AssertionError("no Scanning progress shown");
    }
}
