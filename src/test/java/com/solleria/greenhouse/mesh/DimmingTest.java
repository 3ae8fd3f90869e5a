/*
 * Tests the dimming dialog on one switch that also serves as the bridge. A double tap on channel
 * one's lamp opens no dialog, while channel two's dimmable light does. The seek bar, plus, minus,
 * hardware dimming and power must each change both the simulated node and the stored channel
 * status.
 */
package com.solleria.greenhouse.mesh;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.holders.Switch.GestureListener;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.ChannelStatusType;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stubs.mesh.SimulatedMesh;

import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A double tap on a dimmable light opens DimmingDialog: seek bar, plus and minus, power, hardware dimming. */
@RunWith(RobolectricTestRunner.class)
public class DimmingTest {

    @Test
    public void dimmingDialog() throws Exception {
        SimulatedMesh.clear();
        SimulatedMesh.Device sw = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        HomeActivity home = signIn(home(sw));
        connect(home, sw);
        Device device = new DeviceRepository().getDevice(sw.getDeviceId());

        // home() gives channel 1 load type 1, the lamp.
        doubleTap(card(home).findViewById(R.id.ibChannelOne)); // a lamp: no dimming
        assertEquals(null, GestureListener.getDimmingDialog());

        doubleTap(card(home).findViewById(R.id.ibChannelTwo));
        Dialog dialog = GestureListener.getDimmingDialog().dialog;
        assertEquals("Dimlight", ((TextView) dialog.findViewById(R.id.tvDeviceName)).getText().toString());

        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // setProgress alone does not call the tracking callbacks, so the drag's start and stop are
        // called by hand around it.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        drag.onStopTrackingTouch(seekBar);
        waitFor(() -> sw.getDimming(2) == 50 && sw.isOn(2) && dimmable(device) == 50, 3000); // 1..100 % is 15..85 at the device
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.tvProgressValue)).getText().toString());

        press(dialog.findViewById(R.id.plus));
        // Plus moves the app's value from 50 to 60 %, which the device gets as 15 + 60 × 70 / 100
        // = 57.
        waitFor(() -> sw.getDimming(2) == 57 && dimmable(device) == 60, 3000);
        press(dialog.findViewById(R.id.minus));
        press(dialog.findViewById(R.id.minus));
        // Two minus presses go 60, 50, 40 %; 40 % becomes 15 + 28 = 43 at the device.
        waitFor(() -> sw.getDimming(2) == 43 && dimmable(device) == 40, 3000);
        assertEquals(40, seekBar.getProgress());

        click(dialog.findViewById(R.id.hardwareDimmingBtn));
        waitFor(() -> sw.isHardwareDimming(2) && status(device, ChannelStatusType.CHANNEL_HARDWARE_DIM_SWITCHABLE) == 1, 3000);

        // ibDevice toggles the channel's power; the channel was on, so this turns it off.
        click(dialog.findViewById(R.id.ibDevice));
        waitFor(() -> !sw.isOn(2) && status(device, ChannelStatusType.CHANNEL_SWITCHABLE) == 0, 3000);
    }

    /** A short press of plus or minus: one step of 10 %, sent when the finger lifts. */
    private static void press(View view) {
        // Both events carry time 0, so the press has no hold length.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the clock so the step's command and its answer come through.
        run(500);
    }

    private static int dimmable(Device device) {
        return status(device, ChannelStatusType.CHANNEL_DIMMABLE);
    }

    private static int status(Device device, ChannelStatusType type) {
        ChannelRepository channels = new ChannelRepository();
        // Always reads channel 2, the dimmable light.
        return channels.getChannelStatus(channels.getSingleChannelData(device, 2), type.getStatusType()).getStatusValue();
    }
}
