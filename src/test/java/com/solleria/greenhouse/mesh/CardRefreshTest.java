package com.solleria.greenhouse.mesh;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.ChannelStatusType;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.UUID;

import stubs.mesh.SimulatedMesh;

import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card shows what its switch reports when the user swipes to it and when the user pulls the dashboard
 * down; a switch that shuts down from overheating is shown so.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRefreshTest {

    @Test
    public void swipePullAndThermalShutdown() throws Exception {
        SimulatedMesh.clear();
        SimulatedMesh.Device bridge = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        SimulatedMesh.Device hall = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9D");
        HomeActivity home = signIn(home(bridge, hall));
        connect(home, bridge);
        Device device = new DeviceRepository().getDevice(hall.getDeviceId());

        // The switch's state changes but nothing is sent, so only a read by the app can show it.
        pressWallButton(hall, 1); // the lamp switched on at the wall: the app is not told
        ((RecyclerView) home.findViewById(R.id.bottomView)).smoothScrollToPosition(1);
        // Swiping to card 1 must read the hall switch and mark channel 1 switchable.
        waitFor(() -> home.SELECTED_DEVICE_POSITION == 1 && switchable(device, 1) == 1, 3000);

        pressWallButton(hall, 3);
        // Only the pull-to-refresh read can show channel 3's change.
        pullDown(home.findViewById(R.id.swipeContainer));
        waitFor(() -> switchable(device, 3) == 1, 3000);

        hall.setThermalShutdown(true);
        DeviceRepository devices = new DeviceRepository();
        waitFor(() -> devices.getDeviceStatus(device, StatusType.SMART_SWITCH_THERMAL_SHUTDOWN.getStatusId()).getStatusValue() == 1, 3000);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Switch 2 has been turned OFF due to overheat", shadowOf(alert).getMessage().toString());
        // The overheated switch's channel button is disabled on its card.
        assertFalse(card(home).findViewById(R.id.ibChannelOne).isEnabled());
    }

    /** The switch's own button for a channel: the load toggles at the device, which tells nobody. */
    private static void pressWallButton(SimulatedMesh.Device node, int channel) {
        // The first byte is the firmware number shifted left 3 with the low bit set ("02" gives
        // 17); the channel byte has 0x80 set; the state byte is the opposite of the channel's
        // current one, so each call toggles it.
        node.receive(new byte[]{(byte) (Integer.parseInt(node.getFirmware()) << 3 | 1), 1, (byte) (channel | 0x80),
                (byte) (node.isOn(channel) ? 0 : 1), -1, -1, -1, -1, 0, -1});
    }

    /**
     * A finger pulling the dashboard down from its top edge. The refresh starts when the spinner's animation ends,
     * which the screen's frames would tell its view (Robolectric draws none): that call is made here.
     */
    private static void pullDown(View container) throws Exception {
        // Starts near the top edge, where a pull begins a refresh.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Nine moves of 50 pixels, from 60 down to 460.
        for (int y = 60; y <= 460; y += 50) {
            container.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        container.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 460, 0));
        // onAnimationEnd is protected on View, hence the reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        ViewGroup layout = (ViewGroup) container;
        // The spinner is the child that is not bottomView.
        View spinner = layout.getChildAt(layout.getChildAt(0).getId() == R.id.bottomView ? 1 : 0);
        animationEnd.invoke(spinner); // the spinner's view, at the end of its animation
        run(100);
    }

    private static int switchable(Device device, int channelNo) {
        ChannelRepository channels = new ChannelRepository();
        // Fails if the channel or its status row is missing.
        return channels.getChannelStatus(channels.getSingleChannelData(device, channelNo),
                ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType()).getStatusValue();
    }
}
