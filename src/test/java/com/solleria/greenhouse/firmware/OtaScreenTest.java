/*
 * Drives OtaUpdateActivity against an OtaDevice. open writes an image of a chosen length to the
 * firmware download folder, starts the screen with the same kind of intent the firmware flows
 * build, and advances the main looper 1.5 s. Each test then waits on the device or the screen for
 * one of three cases: a complete update, a cancel while the device withholds an acknowledgement,
 * or an image too short to take the keys. The image field keeps the bytes open wrote as the
 * baseline for the expected merged image.
 */
package com.solleria.greenhouse.firmware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.ota.OTAStrings;
import com.solleria.greenhouse.ota.OtaUpdateActivity;
import com.solleria.greenhouse.repositories.DeviceRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static com.solleria.greenhouse.firmware.FirmwareFixture.SWITCH_MAC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtaScreenTest {
    private byte[] image;

    /** The switch's keys are read and merged into its image, the image sent with progress, and its version stored. */
    @Test
    public void updateSendsTheMergedImageAndStoresTheNewVersion() throws Exception {
        // Only this test signs in, because the stored version is checked on the switch's local
        // row, which comes from the seeded home.
        FirmwareFixture.homeWithDevices();
        OtaDevice device = new OtaDevice(FirmwareFixture.bleDevice(SWITCH_MAC, "SMR switch"));
        OtaUpdateActivity screen = open(device.device, 100);

        // The screen finishes itself after a successful update.
        Session.waitFor(screen::isFinishing, 15000);
        byte[] sent = device.image.toByteArray();
        byte[] expected = image.clone();
        // The expected bytes are the served image with the key blocks written over it: offsets 16
        // to 21 take the address, so byte 16 changes from 116 to 0x11. Bytes 64 to 99 stay as
        // served.
        System.arraycopy(device.btAddress, 0, expected, 16, 6);
        expected[24] = (byte) 0xFF; // a crystal trim whose low byte has the top bit set
        expected[25] = 0;
        Arrays.fill(expected, 32, 48, (byte) 17);
        Arrays.fill(expected, 48, 64, (byte) 18);
        assertArrayEquals(expected, sent);
        // The full transfer writes 2 then 4 to transfer control, with no 6 as in the cancel test.
        assertEquals(Arrays.asList((byte) 2, (byte) 4), device.transferControl);
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.download_progress)).getProgress());
        // The indicator shows the percentage, then the total and sent byte counts.
        assertEquals("100%,total=100,sent=100 bytes", text(screen, R.id.progress_indicator));
        String log = text(screen, R.id.data_value);
        // Each step only has to appear somewhere in the log; their order is not checked.
        for (String step : new String[]{"Connected to the device", "Loaded CS key database",
                "Device is in boot loader mode", "Downloading image to the device", "Download complete"}) {
            assertTrue(step + " missing in\n" + log, log.contains(step));
        }
        // The local row now holds the update list's target version.
        assertEquals("03", new DeviceRepository().getDeviceByMac(SWITCH_MAC).getFirmwareVersion());
        assertEquals("connecting", PreferenceManager.getDefaultSharedPreferences(screen).getString("connection", null));
    }

    /** Cancel during the transfer: the bootloader is told to abort, no more image is sent and the screen stays. */
    @Test
    public void cancelStopsTheTransfer() throws Exception {
        // This test does not use homeWithDevices, so it turns Bluetooth on itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        OtaDevice device = new OtaDevice(FirmwareFixture.bleDevice(SWITCH_MAC, "SMR switch"));
        // The acknowledgement of the write that brings the total to 40 bytes is withheld, so the
        // cancel lands mid-transfer.
        device.holdAfter = 40;
        OtaUpdateActivity screen = open(device.device, 100);
        Session.waitFor(device::isHolding, 15000);

        // Cancel is clicked while the acknowledgement is held, and only then is it delivered.
        cancelButton(screen).performClick();
        device.release();

        // The size equals holdAfter exactly, so no image bytes followed the held write.
        assertEquals(40, device.image.size());
        // 6 is written after 2, where a full update writes 4.
        assertEquals(Arrays.asList((byte) 2, (byte) 6), device.transferControl);
        assertTrue(text(screen, R.id.data_value).contains("Download cancelled"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.download_progress).getVisibility());
        assertFalse(screen.isFinishing());
    }

    /** An image too short for the keys' places (a broken download) is not sent; the log says why. */
    @Test
    public void imageWithoutRoomForTheKeysIsNotSent() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        OtaDevice device = new OtaDevice(FirmwareFixture.bleDevice(SWITCH_MAC, "SMR switch"));
        // 40 bytes cannot take keys that reach byte 64.
        OtaUpdateActivity screen = open(device.device, 40);

        Session.waitFor(() -> text(screen, R.id.data_value).contains("Could not merge the CS keys into the image"), 15000);
        // Nothing was written to the data transfer characteristic.
        assertEquals(0, device.image.size());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.download_progress).getVisibility());
        assertFalse(screen.isFinishing());
    }

    /** The screen as the firmware observers start it, for the switch's image at the download folder. */
    private OtaUpdateActivity open(BluetoothDevice device, int imageLength) throws Exception {
        // The path is joined by plain concatenation, so FIRMWARE_DOWNLOAD_PATH must end with a
        // separator.
        File file = new File(OTAStrings.FIRMWARE_DOWNLOAD_PATH + "switch.img");
        file.getParentFile().mkdirs();
        image = FirmwareFixture.image(imageLength);
        Files.write(file.toPath(), image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtaUpdateActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, new BluetoothDevice[]{device})
                .putExtra(OTAStrings.KEY_OTA_UPDATE_LIST, new JSONArray().put(new JSONObject().put("filePath", file.getPath())
                        .put("deviceMac", SWITCH_MAC).put("updateVersionInfo", "03")).toString());
        // setup takes the activity through create, start, resume and visible.
        OtaUpdateActivity screen = Robolectric.buildActivity(OtaUpdateActivity.class, intent).setup().get();
        // 1.5 s of main-looper time lets the delayed start-up work run; each test then waits on
        // its own condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return screen;
    }

    private static String text(OtaUpdateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Button cancelButton(OtaUpdateActivity screen) {
        // The cancel button is found by position, as the last child of the title's parent
        // LinearLayout, so a layout change breaks this lookup.
        LinearLayout root = (LinearLayout) ((TextView) screen.findViewById(R.id.ota_activity_title)).getParent();
        return (Button) root.getChildAt(root.getChildCount() - 1);
    }
}
