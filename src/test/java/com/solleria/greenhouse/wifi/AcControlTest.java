/*
 * Drives the AC control dialog from start to finish. The test signs in, adds the AC controller
 * through ESP-Touch, adds a catalogue appliance, opens that appliance's dialog and taps power,
 * mode, speed, direction, swing and plus. After each tap it compares the IR code that the
 * EspDevice records with the command that HomeApplianceRepository stores for the appliance's info.
 * Then it reads back the stored power, mode and temperature statuses. A second appliance with a
 * typed-in model then shows that a tap sends nothing and only raises a toast.
 */
package com.solleria.greenhouse.wifi;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceCommandType;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceInfo;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceModeElementType;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceModeType;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.enums.SubDeviceStatusType;
import com.solleria.greenhouse.repositories.HomeApplianceRepository;
import com.solleria.greenhouse.repositories.WifiSubDeviceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.esp.EspDevice;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.wifi.AcSteps.*;
import static com.solleria.greenhouse.wifi.WifiHome.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The AC worked from its control dialog; each control's stored IR code goes over MQTT to the AC controller. */
@RunWith(RobolectricTestRunner.class)
public class AcControlTest {
    /**
     * Holds the expected codes. code() reads it together with info, so info must be set first.
     */
    private final HomeApplianceRepository codes = new HomeApplianceRepository();
    /**
     * Null until it is set from the added appliance. Every code() lookup depends on it.
     */
    private HomeApplianceInfo info;

    @Test
    public void controlsSendTheirIrCodes() throws Exception {
        HomeActivity home = signIn();
        EspDevice esp = acController();
        // The try/finally stops the ESP listener even when an assertion fails.
        try {
            Device ac = addEspDevice(home, esp);
            // addAppliance and acDialog both reach the controller's card, so the dashboard is
            // shown first.
            dashboard(home);
            WifiSubDevice appliance = addAppliance(home, ac, "GREE", "GREE234");
            info = appliance.getHomeApplianceInfo();
            Dialog dialog = acDialog(home, ac);

            // Power has its own lookup that takes no mode. press() returns the code sent after its
            // own tap, so each expected and actual pair matches one tap.
            assertArrayEquals(codes.getHomeAppliancePowerByHomeApplianceInfo(info, HomeApplianceCommandType.ON.getAcCommandType()).getCommand(),
                    press(dialog, R.id.powerIndicatorToggle, esp));
            // Mode choice b is expected as FAN. The speed, direction, swing and temperature codes
            // are looked up under FAN, so this tap must come first.
            assertArrayEquals(code(HomeApplianceModeType.FAN, HomeApplianceModeElementType.SELF, HomeApplianceCommandType.SELF),
                    press(dialog, R.id.mode_choice_b, esp));
            assertArrayEquals(code(HomeApplianceModeType.FAN, HomeApplianceModeElementType.SPEED, HomeApplianceCommandType.HIGH),
                    press(dialog, R.id.speed_choice_b, esp));
            assertArrayEquals(code(HomeApplianceModeType.FAN, HomeApplianceModeElementType.DIRECTION, HomeApplianceCommandType.UP),
                    press(dialog, R.id.direction_choice_a, esp));
            assertArrayEquals(code(HomeApplianceModeType.FAN, HomeApplianceModeElementType.SWING, HomeApplianceCommandType.ON),
                    press(dialog, R.id.swingIndicatorToggle, esp));
            // The count is taken before the touch so that get(sent) is the new code. The plus
            // button is touched rather than clicked because it reacts to touch events.
            int sent = esp.getIrCodesSent().size();
            touch(dialog.findViewById(R.id.plus)); // 25 -> 26 degrees
            waitFor(() -> esp.getIrCodesSent().size() > sent, 5000);
            assertArrayEquals(code(HomeApplianceModeType.FAN, HomeApplianceModeElementType.TEMPERATURE, HomeApplianceCommandType.C26),
                    esp.getIrCodesSent().get(sent));
            WifiSubDeviceRepository states = new WifiSubDeviceRepository();
            // Statuses are stored values: power 1 after the power tap, mode as FAN's int type, and
            // temperature 26 after the plus.
            assertEquals(1, states.getWifiSubDeviceStatus(appliance, SubDeviceStatusType.POWER.getStatusId()).getStatusValue());
            assertEquals(HomeApplianceModeType.FAN.getAcModeType(), states.getWifiSubDeviceStatus(appliance, SubDeviceStatusType.MODE.getStatusId()).getStatusValue());
            assertEquals(26, states.getWifiSubDeviceStatus(appliance, SubDeviceStatusType.TEMPERATURE.getStatusId()).getStatusValue());
            // Closes the first dialog before the second appliance's dialog is opened.
            dialog.dismiss();

            // a model typed in has no codes yet: nothing is sent, and the user is told
            addAppliance(home, ac, "GREE", null);
            // acDialog opens the last row, which is the appliance that was just added.
            Dialog custom = acDialog(home, ac);
            int before = esp.getIrCodesSent().size();
            // A plain click is used because press() would wait for a code that is never sent.
            custom.findViewById(R.id.powerIndicatorToggle).performClick();
            assertTrue(toast(), toast().contains("This command is not available.\nPlease set it by turning on Training mode"));
            assertEquals(before, esp.getIrCodesSent().size());
        } finally {
            esp.stop();
        }
    }

    /** A short press (down, up) on a button that reacts to touches. */
    private static void touch(View view) {
        // The arguments are downTime, eventTime, action, x, y, metaState. The up event comes 10 ms
        // after the down, at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    /**
     * Turns the three enums into the AC's int types and returns the stored command bytes for the
     * appliance in info.
     */
    private byte[] code(HomeApplianceModeType mode, HomeApplianceModeElementType element, HomeApplianceCommandType command) {
        return codes.getHomeApplianceCommand(info, mode.getAcModeType(), element.getAcModeElementType(), command.getAcCommandType()).getCommand();
    }
}
