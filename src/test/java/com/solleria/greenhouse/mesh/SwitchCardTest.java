/*
 * Checks the switch card of one mesh switch connected over the bridge: channel 1 tapped on and
 * off, All on and All off across channels 1 to 3, and the status LED toggle turned off. Every
 * action is confirmed from two sides, the simulated switch's state and the value stored locally
 * for it, read through switchable for channels and through the device's indicator status for the
 * LED. Each wait polls until both sides agree.
 */
package com.solleria.greenhouse.mesh;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.ChannelStatusType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stubs.mesh.SimulatedMesh;

import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** On the switch card, a channel tapped on and off, All on / All off, and the status LED toggle. */
@RunWith(RobolectricTestRunner.class)
public class SwitchCardTest {

    @Test
    public void channelsAllAndIndicator() throws Exception {
        // The mesh simulator is static; clearing it keeps other tests' devices out.
        SimulatedMesh.clear();
        SimulatedMesh.Device sw = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        HomeActivity home = signIn(home(sw));
        connect(home, sw);
        // The status line shows the bridge connection before any command is sent.
        assertEquals("BLE: connected (H)", ble(home));
        Device device = new DeviceRepository().getDevice(sw.getDeviceId());

        tap(card(home).findViewById(R.id.ibChannelOne));
        // The wait ends only when the switch and the stored CHANNEL_SWITCHABLE value agree.
        waitFor(() -> sw.isOn(1) && switchable(device, 1) == State.ON.getState(), 3000);
        tap(card(home).findViewById(R.id.ibChannelOne));
        waitFor(() -> !sw.isOn(1) && switchable(device, 1) == State.OFF.getState(), 3000);

        click(card(home).findViewById(R.id.tvAllOn_recyclerview));
        // The stored check samples one channel, 3 here and 2 for All off, while the switch itself
        // is checked on all three.
        waitFor(() -> sw.isOn(1) && sw.isOn(2) && sw.isOn(3) && switchable(device, 3) == State.ON.getState(), 3000);
        click(card(home).findViewById(R.id.tvAllOff_recyclerview));
        waitFor(() -> !sw.isOn(1) && !sw.isOn(2) && !sw.isOn(3) && switchable(device, 2) == State.OFF.getState(), 3000);

        SwitchCompat indicator = (SwitchCompat) card(home).findViewById(R.id.swingIndicatorToggle);
        // The LED indicator starts on, so one click turns it off.
        assertTrue(indicator.isChecked());
        click(indicator);
        DeviceRepository devices = new DeviceRepository();
        // A stored indicator value of 0 means off, matching the switch.
        waitFor(() -> !sw.isIndicatorOn()
                && devices.getDeviceStatus(device, StatusType.SMART_SWITCH_INDICATOR.getStatusId()).getStatusValue() == 0, 3000);
        // The toggle is fetched again from the current card before its state is checked.
        assertFalse(((SwitchCompat) card(home).findViewById(R.id.swingIndicatorToggle)).isChecked());
    }

    /**
     * Finds the channel row by device and channel number, then that row's CHANNEL_SWITCHABLE
     * status, whose value the test compares with State.ON or State.OFF.
     */
    private static int switchable(Device device, int channelNo) {
        ChannelRepository channels = new ChannelRepository();
        return channels.getChannelStatus(channels.getSingleChannelData(device, channelNo),
                ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType()).getStatusValue();
    }
}
