package com.solleria.greenhouse.mesh;

import android.widget.Spinner;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.CustomSpinnerObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stubs.mesh.SimulatedMesh;

import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertEquals;

/** Job 6: the door-lock card locks and unlocks; the blind card opens, closes and stops the blind. */
@RunWith(RobolectricTestRunner.class)
public class LockAndCurtainTest {

    @Test
    public void lockAndCurtain() throws Exception {
        SimulatedMesh.clear();
        SimulatedMesh.Device lock = SimulatedMesh.add("SMDRLK", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        SimulatedMesh.Device blind = SimulatedMesh.add("SMWFCC", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9D");
        HomeActivity home = signIn(home(lock, blind));
        connect(home, lock);

        showCard(home, 1);
        assertEquals("Lock: Unlocked", lockText(home));
        click(card(home).findViewById(R.id.lock_action_btn));
        waitFor(() -> lock.isLocked() && lockText(home).equals("Lock: Locked"), 3000);
        click(card(home).findViewById(R.id.lock_action_btn));
        waitFor(() -> !lock.isLocked() && lockText(home).equals("Lock: Unlocked"), 3000);

        showCard(home, 2);
        click(card(home).findViewById(R.id.left_side_control_btn));
        waitFor(() -> blind.getCurtain() == 1 && blind.isCurtainMoving(), 3000);
        click(card(home).findViewById(R.id.curtain_stop_btn));
        waitFor(() -> !blind.isCurtainMoving(), 3000);
        click(card(home).findViewById(R.id.right_side_control_btn));
        waitFor(() -> blind.getCurtain() == 0 && blind.isCurtainMoving(), 3000);
    }

    /** The top panel of the dashboard: the device picked in its spinner, then OK; the card pager turns to it. */
    private static void showCard(HomeActivity home, int deviceRowId) {
        Spinner devices = (Spinner) home.findViewById(R.id.sp_device);
        for (int i = 1; i < devices.getCount(); i++) {
            if (((CustomSpinnerObject) devices.getItemAtPosition(i)).getId() == deviceRowId) {
                devices.setSelection(i);
            }
        }
        home.findViewById(R.id.bt_DeviceOk).performClick();
        run(1000);
    }

    private static String lockText(HomeActivity home) {
        return ((TextView) card(home).findViewById(R.id.lock_status)).getText().toString();
    }
}
