/*
 * Adds a light sensor through the same ESP-Touch steps used for the AC controller. The stored
 * title is built from "Light Sensor" and the device id, the type is 12, and the dashboard card has
 * the indoor lux field.
 */
package com.solleria.greenhouse.wifi;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.esp.EspDevice;

import static com.solleria.greenhouse.wifi.AcSteps.addEspDevice;
import static com.solleria.greenhouse.wifi.WifiHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A light sensor added through ESP-Touch keeps its own name, type and card. */
@RunWith(RobolectricTestRunner.class)
public class AddLightSensorTest {

    @Test
    public void lightSensorAddedAsLightSensor() throws Exception {
        HomeActivity home = signIn();
        EspDevice esp = new EspDevice("5e6f", "5c:cf:7f:00:5e:6f", EspDevice.LIGHT_SENSOR);
        // Started before addEspDevice, because the search needs a device that is listening.
        esp.start();
        try {
            Device device = addEspDevice(home, esp);
            assertEquals("Light Sensor 5e6f", device.getDeviceTitle());
            assertEquals(12, device.getDeviceType());
            dashboard(home);
            // card() is only reachable after the dashboard is shown.
            assertNotNull(card(home, device).findViewById(R.id.indoor_lux_value));
        } finally {
            esp.stop();
        }
    }
}
