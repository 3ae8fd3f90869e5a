/*
 * Tests the door-lock card. A lock and a switch form the home, and the app connects through the
 * lock. The top panel turns the pager to the lock's card. Two clicks of the card's action button
 * must first lock, then unlock, both the simulated lock and the text on the card.
 */
package com.solleria.greenhouse.mesh;

import android.widget.ImageView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stubs.mesh.SimulatedMesh;

import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The door-lock card locks and unlocks the door. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockTest {

    @Test
    public void lockAndUnlock() throws Exception {
        SimulatedMesh.clear();
        SimulatedMesh.Device lock = SimulatedMesh.add("SMDRLK", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        SimulatedMesh.Device sw = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9D");
        // home() numbers rows in argument order, so the switch is row 1 and the lock row 2, the
        // row showCard picks.
        HomeActivity home = signIn(home(sw, lock));
        connect(home, lock);

        showCard(home, 2);
        assertEquals("Lock: Unlocked", lockText(home));
        // The lock reports its door closed: picture and text say so alike.
        waitFor(() -> shadowOf(((ImageView) card(home).findViewById(R.id.lock_door_status_image)).getDrawable())
                .getCreatedFromResId() == R.drawable.unlocked_closed, 3000);
        assertEquals("Door: Closed", ((TextView) card(home).findViewById(R.id.door_status)).getText().toString());
        // click fails first if the button is disabled.
        click(card(home).findViewById(R.id.lock_action_btn));
        waitFor(() -> lock.isLocked() && lockText(home).equals("Lock: Locked"), 3000);
        click(card(home).findViewById(R.id.lock_action_btn));
        waitFor(() -> !lock.isLocked() && lockText(home).equals("Lock: Unlocked"), 3000);

    }


    /**
     * card() runs the clock and looks the card up again on every call, so the text is read from
     * the card as rebuilt.
     */
    private static String lockText(HomeActivity home) {
        return ((TextView) card(home).findViewById(R.id.lock_status)).getText().toString();
    }
}
