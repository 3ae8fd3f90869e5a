/*
 * Drives the My devices list of a signed-in, bridge-connected home through three outcomes: a
 * rename that first fails two name checks and then succeeds, a delete of a device that answers,
 * and a delete of a device gone from the simulated mesh that needs a second confirmation. Each
 * step is checked from three sides: the toast or dialog the user sees, the local DeviceRepository
 * record and the ApiServer call log. The helper row finds a list row by its shown title. The
 * helper rename types into that row's text field between two taps on its edit icon.
 */
package com.solleria.greenhouse.mesh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.repositories.DeviceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.UUID;

import stubs.mesh.SimulatedMesh;
import stubs.server.ApiServer;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** On My devices, a device renamed (with the name checks), one deleted, and one that does not answer deleted anyway. */
@RunWith(RobolectricTestRunner.class)
public class RenameDeleteTest {

    @Test
    public void renameAndDelete() throws Exception {
        // The mesh simulator is static, so clearing it first keeps devices left by another test
        // out of this home.
        SimulatedMesh.clear();
        SimulatedMesh.Device bridge = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        SimulatedMesh.Device hall = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9D");
        SimulatedMesh.Device light = SimulatedMesh.add("SMRB12", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9E");
        // connect targets the bridge only; hall and light stay in the home as the rename and
        // delete targets.
        HomeActivity home = signIn(home(bridge, hall, light));
        connect(home, bridge);
        RecyclerView rows = (RecyclerView) myDevices(home).findViewById(R.id.associated_device_list);
        // Used only to read device records back by device id, so the checks see what the app
        // stored.
        DeviceRepository devices = new DeviceRepository();

        // The wait after the rename checks hall's record, which confirms that the row titled
        // Switch 2 belongs to hall.
        View hallRow = row(rows, "Switch 2");
        // A name already used by another row is refused with a toast.
        rename(hallRow, "Switch 1");
        assertEquals("This device name already exists!", toast());
        // A name made only of a space counts as no name.
        rename(hallRow, " ");
        assertEquals("Give a name please!", toast());
        rename(hallRow, "Hall lights");
        // The rename is done only when both the local title has changed and the server has logged
        // NewDevice; one condition waits for both, whichever lands first.
        waitFor(() -> "Hall lights".equals(devices.getDevice(hall.getDeviceId()).getDeviceTitle())
                && ApiServer.calls().contains("NewDevice"), 5000);

        // The row is looked up again by its new title, which also checks that the list shows the
        // new name.
        click(row(rows, "Hall lights").findViewById(R.id.delete_icon));
        confirm();
        waitFor(() -> !hall.isAssociated() && ApiServer.calls().contains("DeleteDevice"), 5000);
        // The list goes from three rows to two; the view count is waited for separately from the
        // mesh and server.
        waitFor(() -> rows.getChildCount() == 2, 3000);
        // A device that answers is removed from local storage outright, unlike the silent one
        // below, which is only flagged.
        assertNull(devices.getDevice(hall.getDeviceId()));

        SimulatedMesh.remove(light); // switched off: it cannot answer
        // With light gone from the mesh, the delete has to wait for its ping to time out before
        // the next dialog appears.
        click(row(rows, "RGBW 3").findViewById(R.id.delete_icon));
        confirm();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_tv) != null, 6000); // after the ping's time-out
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).getText().toString()
                .contains("The device you are trying to delete is not active"));
        confirm(); // "Delete Anyway"
        // The count must reach 2, one DeleteDevice for hall and one for this forced delete; a
        // plain contains would already pass from hall's call.
        waitFor(() -> Collections.frequency(ApiServer.calls(), "DeleteDevice") == 2, 5000);
        // The unreachable device keeps its local record, flagged as deleted.
        assertTrue(devices.getDevice(light.getDeviceId()).isDeviceDeleted());
        // Only the bridge row is left.
        waitFor(() -> rows.getChildCount() == 1, 3000);
    }

    /** The row's edit icon, the new name typed, the edit icon again to confirm. */
    private static void rename(View row, String name) {
        // The first tap opens the title for editing and the second commits what was typed;
        // run(100) gives the app time to handle the commit before the caller reads the toast.
        click(row.findViewById(R.id.edit_icon));
        ((EditText) row.findViewById(R.id.list_text)).setText(name);
        click(row.findViewById(R.id.edit_icon));
        run(100);
    }

    /**
     * Scans only the children the RecyclerView currently holds and compares each row's list_text
     * exactly; a missing title fails the test with the title in the message.
     */
    private static View row(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.list_text)).getText().toString().equals(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
