/*
 * Teaches codes to an appliance whose model was typed in and so has none. With training on, a
 * control tap waits for the AC's remote. Each code that the controller reads opens a Retry / Test
 * / Save dialog. The first code is retried away, the second is tested (the controller sends it)
 * and then saved as power-on, and a third is saved for swing without changing power-on. With
 * training off, the untaught power-off tap only shows a toast, and the next tap sends the saved
 * code.
 */
package com.solleria.greenhouse.wifi;

import android.app.Dialog;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceCommandType;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.repositories.HomeApplianceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.esp.EspDevice;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.wifi.AcSteps.*;
import static com.solleria.greenhouse.wifi.WifiHome.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** A code taught from the AC's own remote in training mode (Retry, Test, Save), then sent as the power command. */
@RunWith(RobolectricTestRunner.class)
public class IrTrainingTest {
    /**
     * Three distinct arrays, so each check shows which learned code was kept. FIRST is never
     * saved.
     */
    private static final byte[] FIRST = {0x11, 0x22, 0x33, 0x44};
    private static final byte[] SECOND = {0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99};
    private static final byte[] THIRD = {0x0A, 0x0B, 0x0C};

    @Test
    public void codeLearnedTestedAndSaved() throws Exception {
        HomeActivity home = signIn();
        EspDevice esp = acController();
        try {
            Device ac = addEspDevice(home, esp);
            dashboard(home);
            WifiSubDevice appliance = addAppliance(home, ac, "GREE", null); // a model typed in: no codes yet
            Dialog dialog = acDialog(home, ac);
            dialog.findViewById(R.id.trainingIndicatorToggle).performClick();
            // In training mode this tap sends nothing and waits for a code from the remote.
            dialog.findViewById(R.id.powerIndicatorToggle).performClick(); // power on: waits for the remote

            Dialog learned = learn(esp, FIRST);
            // Retry drops FIRST and waits for another code.
            learned.findViewById(R.id.cancel_tv).performClick(); // Retry
            learned = learn(esp, SECOND);
            // The count is taken before Test so that get(sent) is the tested code.
            int sent = esp.getIrCodesSent().size();
            learned.findViewById(R.id.test_tv).performClick();
            waitFor(() -> esp.getIrCodesSent().size() > sent, 5000);
            assertArrayEquals(SECOND, esp.getIrCodesSent().get(sent));
            learned.findViewById(R.id.retry_tv).performClick(); // Save
            assertArrayEquals(SECOND, new HomeApplianceRepository().getHomeAppliancePowerByHomeApplianceInfo(
                    appliance.getHomeApplianceInfo(), HomeApplianceCommandType.ON.getAcCommandType()).getCommand());
            dialog.findViewById(R.id.swingIndicatorToggle).performClick(); // swing on: a code for the swing
            // THIRD is saved for swing.
            learn(esp, THIRD).findViewById(R.id.retry_tv).performClick(); // Save
            // Power-on is still SECOND, so saving the swing code did not overwrite it.
            assertArrayEquals(SECOND, new HomeApplianceRepository().getHomeAppliancePowerByHomeApplianceInfo(
                    appliance.getHomeApplianceInfo(), HomeApplianceCommandType.ON.getAcCommandType()).getCommand());

            dialog.findViewById(R.id.trainingIndicatorToggle).performClick(); // training off
            dialog.findViewById(R.id.powerIndicatorToggle).performClick(); // off: never taught
            assertTrue(toast(), toast().contains("This command is not available"));
            // This tap turns power back on, which sends the saved SECOND.
            assertArrayEquals(SECOND, press(dialog, R.id.powerIndicatorToggle, esp));
        } finally {
            esp.stop();
        }
    }

    /** The remote's code read by the AC controller; waits for the app's Retry / Test / Save dialog. */
    private static Dialog learn(EspDevice esp, byte[] code) throws Exception {
        // The previous dialog is kept so the wait can tell when a new one appears. The test_tv
        // check picks out the Retry / Test / Save dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // The controller reports this code to the app as read from the remote.
        esp.learnIrCode(code);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.test_tv) != null, 5000);
        return ShadowDialog.getLatestDialog();
    }
}
