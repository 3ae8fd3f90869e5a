package com.solleria.greenhouse.mesh;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stubs.mesh.SimulatedMesh;

import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertEquals;

/** The app connects to a bridge in range; the connection icon stops and restarts connecting; status on ble_tv. */
@RunWith(RobolectricTestRunner.class)
public class BridgeConnectionTest {

    @Test
    public void connectStopAndReconnect() throws Exception {
        SimulatedMesh.clear();
        SimulatedMesh.Device bridge = SimulatedMesh.add("SMSW6G", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        HomeActivity home = signIn(null);
        // The status strings are compared exactly, trailing space included.
        assertEquals("BLE: connecting ", ble(home));

        tapIcon(home); // stop connecting
        // Stopping is stored in the mesh shared preference as well as shown.
        assertEquals("disconnected", CommonTask.getMeshSharedPrefValue(home));
        assertEquals("BLE: disconnected ", ble(home));

        tapIcon(home); // connect again
        connect(home, bridge);
        assertEquals("BLE: connected (O)", ble(home));

        SimulatedMesh.remove(bridge); // the bridge goes out of range: the app looks for another
        // Losing the bridge switches back to "connecting" by itself within two seconds.
        waitFor(() -> "connecting".equals(CommonTask.getMeshSharedPrefValue(home)), 2000);
        assertEquals("BLE: connecting ", ble(home));
    }

    private static void tapIcon(HomeActivity home) {
        // The same icon both stops and restarts connecting.
        tap(home.findViewById(R.id.mesh_connectionIcon));
    }
}
