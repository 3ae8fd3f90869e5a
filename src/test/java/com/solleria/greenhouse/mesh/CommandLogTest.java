/*
 * Checks the command log screen. The hall switch is first deleted from My devices, which pings it
 * over the mesh. The log, opened from the drawer, must then show a first row with the hall's mesh
 * id and sent and received text that starts with a bracket. The clear button must empty it.
 */
package com.solleria.greenhouse.mesh;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.CommandTest;
import com.solleria.greenhouse.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import stubs.mesh.SimulatedMesh;

import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The command log screen, from the drawer: the pings sent over the mesh with the device's answers; Clear empties it. */
@RunWith(RobolectricTestRunner.class)
public class CommandLogTest {

    @Test
    public void showsSentCommandsAndClears() throws Exception {
        SimulatedMesh.clear();
        SimulatedMesh.Device bridge = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        SimulatedMesh.Device hall = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9D");
        HomeActivity home = signIn(home(bridge, hall));
        connect(home, bridge);
        int hallId = hall.getDeviceId();
        RecyclerView rows = (RecyclerView) myDevices(home).findViewById(R.id.associated_device_list);
        // Child 1 is taken as the hall switch's row, the second device given to home(bridge,
        // hall).
        click(rows.getChildAt(1).findViewById(R.id.delete_icon));
        confirm(); // deleting pings the device first
        // Waits on the simulated node itself, so the delete has to reach the mesh and not just the
        // app's database.
        waitFor(() -> !hall.isAssociated(), 5000);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_command_log, 0);
        // The drawer action only records the intent of the activity it starts; Session.start turns
        // that intent into the running screen, returned as a CommandTest.
        CommandTest log = (CommandTest) Session.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = (ListView) log.findViewById(R.id.command_list);
        assertTrue(list.getAdapter().getCount() > 0);
        // Builds the first row straight from the adapter, without waiting for the list to lay out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(String.valueOf(hallId), ((TextView) row.findViewById(R.id.tv_device_id)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_sent_command)).getText().toString().startsWith("["));
        assertTrue(((TextView) row.findViewById(R.id.tv_received_command)).getText().toString().startsWith("["));

        log.findViewById(R.id.btn_clear_command).performClick();
        // Counted right after the click with no clock run, so the clear has to take effect at
        // once.
        assertEquals(0, list.getAdapter().getCount());
    }
}
