package com.solleria.greenhouse.mesh;


import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stubs.mesh.SimulatedMesh;

import static com.solleria.greenhouse.mesh.MeshHome.*;

/** Job 6 (curtain): the blind card opens, closes and stops the blind. */
@RunWith(RobolectricTestRunner.class)
public class CurtainTest {

    @Test
    public void openStopClose() throws Exception {
        SimulatedMesh.clear();
        SimulatedMesh.Device sw = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        SimulatedMesh.Device blind = SimulatedMesh.add("SMWFCC", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9D");
        HomeActivity home = signIn(home(sw, blind));
        connect(home, sw);

        showCard(home, 2);
        click(card(home).findViewById(R.id.left_side_control_btn));
        waitFor(() -> blind.getCurtain() == 1 && blind.isCurtainMoving(), 3000);
        click(card(home).findViewById(R.id.curtain_stop_btn));
        waitFor(() -> !blind.isCurtainMoving(), 3000);
        click(card(home).findViewById(R.id.right_side_control_btn));
        waitFor(() -> blind.getCurtain() == 0 && blind.isCurtainMoving(), 3000);
    }
}
