/*
 * Runs a simulated mesh switch through channel setup. After signing in with a home that holds the
 * switch and connecting to it, the test opens channel configuration from My devices. There it
 * checks the load dialog's validation, saves a load, changes a watt and deletes a load, then goes
 * back to the dashboard card and sets up an empty channel by long press. Each change is awaited on
 * the simulated switch's load type, on the local Channel row read through ChannelRepository, and,
 * for create and delete, on the server's recorded call.
 */
package com.solleria.greenhouse.mesh;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.fragments.ChannelConfigurationFragment;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import stubs.mesh.SimulatedMesh;
import stubs.server.ApiServer;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A switch's channels set up from My devices (gear, ChannelConfigurationFragment) with the dialog's checks,
 * a load deleted, and an empty channel set up by a long press on the dashboard card; a watt changed in either.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {

    @Test
    public void channelsAndLoads() throws Exception {
        // Clearing the mesh first makes the new switch the only device, so it sits in row 0.
        SimulatedMesh.clear();
        SimulatedMesh.Device sw = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        HomeActivity home = signIn(home(sw));
        connect(home, sw);
        // The local Device row is what the channel helpers below look up by.
        Device device = new DeviceRepository().getDevice(sw.getDeviceId());

        RecyclerView rows = (RecyclerView) myDevices(home).findViewById(R.id.associated_device_list);
        click(rows.getChildAt(0).findViewById(R.id.settings_icon));
        waitFor(() -> page(home) instanceof ChannelConfigurationFragment, 5000); // after the switch answers
        // run(500) gives the opened fragment time to lay out its channel buttons before they are
        // clicked.
        run(500);

        click(page(home).getView().findViewById(R.id.ibChannelFour));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btSave));
        // A save with no load picked is refused and the dialog stays open, so the same dialog is
        // used again.
        assertEquals("Please select a load", toast());
        click(dialog.findViewById(R.id.rbSelectTubeLight));
        ((EditText) dialog.findViewById(R.id.etTubeLight)).setText("Porch");
        ((EditText) dialog.findViewById(R.id.etWatt)).setText("150");
        click(dialog.findViewById(R.id.btSave));
        // The watt is checked against the range 0 to 100, so 150 is refused and 30 is then
        // accepted.
        assertTrue(toast(), toast().contains("Value must be between 0 to 100"));
        ((EditText) dialog.findViewById(R.id.etWatt)).setText("30");
        click(dialog.findViewById(R.id.btSave));
        // A tube light must be load type 4 on both the switch and the local row, and the server
        // must have seen NewChannel.
        waitFor(() -> sw.getLoadType(4) == 4 && loadType(device, 4) == 4 && ApiServer.calls().contains("NewChannel"), 5000);
        assertEquals("Porch", channel(device, 4).getLoadName());
        assertEquals(30, channel(device, 4).getWatt());

        run(1000);
        // A second dialog for the same channel; changing only the watt must update the stored row
        // to 45.
        click(page(home).getView().findViewById(R.id.ibChannelFour)); // only its watt changed
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etWatt)).setText("45");
        click(dialog.findViewById(R.id.btSave));
        waitFor(() -> channel(device, 4).getWatt() == 45, 5000);

        run(1000);
        click(page(home).getView().findViewById(R.id.ibChannelThree)); // the fan: its load deleted
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btDelete));
        // Deleting needs a confirmation; after it the local row is gone, the server has
        // DeleteChannel and the switch reports load type 0.
        confirm();
        waitFor(() -> channel(device, 3) == null && ApiServer.calls().contains("DeleteChannel"), 5000);
        assertEquals(0, sw.getLoadType(3));

        // on the dashboard: a long press on the empty sixth channel
        home.onBackPressed();
        // Two back presses return to the dashboard, where the switch's card is then read.
        home.onBackPressed();
        run(500);
        longPress(card(home).findViewById(R.id.ibChannelSix));
        dialog = ShadowDialog.getLatestDialog();
        // A plain light is load type 1, and it saves here with no name or watt typed.
        click(dialog.findViewById(R.id.rbSelectLight));
        click(dialog.findViewById(R.id.btSave));
        waitFor(() -> sw.getLoadType(6) == 1 && loadType(device, 6) == 1, 5000);
        run(1000);
        // A second long press on the now-set channel opens its dialog again to change only the
        // watt.
        longPress(card(home).findViewById(R.id.ibChannelSix));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etWatt)).setText("25");
        click(dialog.findViewById(R.id.btSave));
        waitFor(() -> channel(device, 6).getWatt() == 25, 5000);
        // Channel five was never set, so no row exists for it.
        assertNull(channel(device, 5));
    }

    private static Channel channel(Device device, int number) {
        // Returns null when the device has no row for that number, which the checks on channels 3
        // and 5 rely on.
        return new ChannelRepository().getSingleChannelData(device, number);
    }

    private static int loadType(Device device, int number) {
        Channel channel = channel(device, number);
        // -1 for a missing row lets the polled comparisons run before the row exists, without
        // throwing.
        return channel == null ? -1 : channel.getLoadType();
    }
}
