/*
 * Walks through backup and restore from the drawer. Restore is refused while no bridge is
 * connected, then a backup is written to Downloads/SmartHome as an encrypted .smh file, and
 * restores go through the file picker. Before backing up, the test connects a simulated switch as
 * the bridge, runs its heater and refreshes the usage report until NewUsageData reaches the
 * server. Then it deletes the camera settings and places a text file and a newer-version backup
 * beside the real one. pick() opens ListFileActivity, taps a file and feeds the picker's result
 * back to the dashboard. After the good restore the test checks the camera settings, a second
 * ConfigurationProcess upload and the usage total.
 */
package com.solleria.greenhouse.data;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.CameraConfig;
import com.solleria.greenhouse.filechooser.ListFileActivity;
import com.solleria.greenhouse.fragments.BackupRestoreFragment;
import com.solleria.greenhouse.fragments.usagereport.UsageReportFragment;
import com.solleria.greenhouse.repositories.CameraRepository;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import stubs.mesh.SimulatedMesh;
import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Back up and restore from the drawer: the encrypted .smh file and ConfigurationProcess; restore only with
 * the bridge connected, the picked file's extension and version checked, then the database restored.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * The test decrypts the backup with this key and encrypts the newer copy with it. The app has
     * to use the same key for both steps to work.
     */
    private static final String KEY = "<BACKUP_ENCRYPTION_KEY>";

    @Test
    public void backupThenRestore() throws Exception {
        // Needed for writing and reading the Downloads folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The switch is made reachable before sign-in so it can be connected as the bridge later.
        SimulatedMesh.Device kitchenSwitch = DataHome.switchInRange();
        HomeActivity home = DataHome.signIn();
        DataHome.drawer(home, R.id.nav_backup);
        // No bridge yet: restore is refused.
        screen(home).findViewById(R.id.restore).performClick();
        // Restore is refused before any bridge is connected.
        assertEquals("Bridge is disconnected\nPlease Connect to Bridge", Session.toast());

        // An hour of the heater is in the usage data.
        DataHome.connectBridge(kitchenSwitch);
        DataHome.runHeater(kitchenSwitch, 60);
        DataHome.drawer(home, R.id.nav_usage_report);
        // Pulling to refresh the usage report sends usage to the server. The test waits for the
        // NewUsageData call before backing up.
        DataHome.pull((SwipeRefreshLayout) report(home).findViewById(R.id.swipe_container_usage_report));
        DataHome.runUntil(() -> ApiServer.calls().contains("NewUsageData"));

        DataHome.drawer(home, R.id.nav_backup);
        screen(home).findViewById(R.id.backup).performClick();
        assertTrue(Session.toast(), Session.toast().startsWith("Backup Successful"));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SmartHome");
        // Accepts "SmartHome_" plus exactly 14 digits plus ".smh", and expects exactly one such
        // file.
        File[] files = folder.listFiles((dir, name) -> name.matches("SmartHome_\\d{14}\\.smh"));
        assertEquals(1, files.length);
        // The file decrypts with KEY to JSON whose Device array holds the switch.
        JSONObject backup = new JSONObject(EncryptionDecryption.decryptString(read(files[0]), KEY));
        assertEquals("Kitchen switch", backup.getJSONArray("Device").getJSONObject(0).getString("DeviceName"));
        // Backing up also uploads the configuration through ConfigurationProcess.
        DataHome.runUntil(() -> ApiServer.calls().contains("ConfigurationProcess"));

        // After the backup the camera settings are lost; a text file and a newer backup lie beside it.
        new CameraRepository().deleteAllCameraConfig();
        write(new File(folder, "notes.txt"), "not a backup");
        // The copy's DatabaseVersion has its first ".6." replaced by ".7.", so a version of the
        // form x.6.y becomes x.7.y. put changes the backup object in place; the good restore later
        // reads the original file from disk.
        write(new File(folder, "SmartHome_newer.smh"), EncryptionDecryption.encryptString(
                backup.put("DatabaseVersion", backup.getString("DatabaseVersion").replaceFirst("\\.6\\.", ".7.")).toString(), KEY));

        pick(home, "notes.txt");
        // The extension check runs at pick time, before any confirmation is asked.
        assertEquals("File Extension Invalid", Session.toast());
        pick(home, "SmartHome_newer.smh");
        confirm("Are you sure to restore database?");
        // The version check runs only after the user confirms.
        assertTrue(Session.toast(), Session.toast().startsWith("Sorry! Backup version is greater"));

        pick(home, files[0].getName());
        confirm("Are you sure to restore database?");
        DataHome.runUntil(() -> "Database restored successfully".equals(Session.toast()));
        CameraConfig camera = new CameraRepository().getCameraConfig();
        assertEquals(DataHome.DVR_IP, camera.getIp());
        assertEquals(DataHome.DVR_PORT, camera.getPort());
        // The restore uploads the configuration again, and the server then holds the single
        // restored camera row.
        DataHome.runUntil(() -> Collections.frequency(ApiServer.calls(), "ConfigurationProcess") == 2);
        assertEquals(1, ApiServer.dataSet(Session.EMAIL).getJSONArray("CameraConfig").length());
        // The restored usage data belong to the restored switch.
        DataHome.drawer(home, R.id.nav_usage_report);
        // The total comes from the usage data restored with the backup.
        assertEquals("0.6 kWh", ((TextView) report(home).findViewById(R.id.usage_report_total_usage)).getText().toString());
    }

    private static View screen(HomeActivity home) {
        return DataHome.fragment(home, BackupRestoreFragment.class).getView();
    }

    private static View report(HomeActivity home) {
        return DataHome.fragment(home, UsageReportFragment.class).getView();
    }

    /** Restore, then the file picker: the user taps the file, and its choice goes back to the screen. */
    private static void pick(HomeActivity home, String name) throws Exception {
        screen(home).findViewById(R.id.restore).performClick();
        // Restore starts the picker for a result, and the request code is kept to answer it.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        Intent request = started.intent;
        assertEquals(ListFileActivity.class.getName(), request.getComponent().getClassName());
        ListFileActivity picker = Robolectric.buildActivity(ListFileActivity.class, request).setup().get();
        ListView list = picker.getListView();
        int position = -1;
        // Finds the row whose item equals the file name. If several match, the last one is used.
        for (int i = 0; i < list.getCount(); i++) if (name.equals(list.getItemAtPosition(i))) position = i;
        list.performItemClick(null, position, position);
        // Tapping a file sets the result and finishes the picker.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the dashboard with the original request
        // code, as the system would when the picker closes.
        shadowOf(home).callOnActivityResult(started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        DataHome.runUntil(() -> true);
    }

    /** The app's confirmation dialog (a support AlertDialog) shows the message; the user taps Yes. */
    private static void confirm(String message) {
        // The cast expects the app's confirmation to be a support AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataHome.runUntil(() -> true);
    }

    private static String read(File file) throws Exception {
        // The backup is read as UTF-8 text, because decryptString takes a String.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
