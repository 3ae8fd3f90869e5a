package com.solleria.greenhouse.wifi;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.WifiSubDeviceRepository;

import org.robolectric.shadows.ShadowDialog;

import stubs.esp.EspDevice;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.wifi.WifiHome.*;

/** Test support: the user's steps for an AC controller (ESP-Touch add, appliances, the AC control dialog). */
final class AcSteps {
    static final String AC_ID = "a1b2c3";

    private AcSteps() {
    }

    /** The stand-in AC controller, waiting for ESP-Touch on 127.0.0.1. */
    static EspDevice acController() throws Exception {
        EspDevice esp = new EspDevice(AC_ID, "5c:cf:7f:a1:b2:c3", EspDevice.AC_CONTROLLER);
        esp.start();
        return esp;
    }

    /** "+" on My devices, then Wi-Fi in the dialog it opens. */
    static void addWifiDevice(View myDevices) {
        myDevices.findViewById(R.id.button_add).performClick();
        // The latest dialog is the one the "+" opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_wifi).performClick();
        settle();
    }

    /** The Wi-Fi password confirmed on the ESP-Touch page; waits for its search to end. */
    static void search(HomeActivity home, String password) {
        View page = page(home).getView();
        ((EditText) page.findViewById(R.id.edtApPassword)).setText(password);
        // The dialogs are compared so that only a dialog opened by the confirm is waited on;
        // without one this returns at once.
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.btnConfirm).performClick();
        if (ShadowDialog.getLatestDialog() != before) {
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing(), 20000);
        }
    }

    static RecyclerView found(HomeActivity home) {
        return (RecyclerView) page(home).getView().findViewById(R.id.discovered_device_list);
    }

    /** The whole Wi-Fi add: My devices, room, "+", Wi-Fi, the router's password, the first device found. */
    static Device addEspDevice(HomeActivity home, EspDevice esp) {
        addWifiDevice(myDevices(home));
        search(home, WIFI_PASSWORD);
        RecyclerView found = found(home);
        // The found list fills in asynchronously after the search.
        waitFor(() -> found.getChildCount() > 0, 5000);
        found.getChildAt(0).performClick();
        DeviceRepository devices = new DeviceRepository();
        // strId is hex, so "1f" gives 31.
        int id = Integer.parseInt(esp.getDeviceCfg().get("strId").getAsString(), 16);
        // The device row, the success toast and the device's own broker link must all be present.
        waitFor(() -> devices.getDevice(id) != null && toast().contains("Added Successfully")
                && esp.isMqttConnected(), 10000); // the device, told the broker, is on it
        return devices.getDevice(id);
    }

    /** Picks the entry with this text in a spinner. */
    static void pick(Spinner spinner, String text) {
        // The first item whose text matches exactly is picked; no match fails the test at once.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** "+ Add Appliance" on the AC controller's card; returns the dialog with its type, brand and model spinners. */
    static Dialog applianceDialog(HomeActivity home, Device acController) {
        card(home, acController).findViewById(R.id.button_add).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Adds a catalogue model (brand and model picked), or with model null a model typed in under the brand. */
    static WifiSubDevice addAppliance(HomeActivity home, Device acController, String brand, String model) {
        Dialog dialog = applianceDialog(home, acController);
        pick((Spinner) dialog.findViewById(R.id.home_appliance_type), "AC");
        pick((Spinner) dialog.findViewById(R.id.home_appliance_brand), brand);
        if (model != null) {
            pick((Spinner) dialog.findViewById(R.id.home_appliance_model), model);
        } else {
            dialog.findViewById(R.id.model_not_list).performClick();
            ((EditText) dialog.findViewById(R.id.custom_model_edit_text)).setText("Wall-9");
        }
        WifiSubDeviceRepository subDevices = new WifiSubDeviceRepository();
        // The new appliance is expected at index before, which assumes rows are appended in order.
        int before = subDevices.getSubDeviceOfADevice(acController).size();
        dialog.findViewById(R.id.bt_DeviceOk).performClick();
        waitFor(() -> subDevices.getSubDeviceOfADevice(acController).size() > before, 10000);
        return subDevices.getSubDeviceOfADevice(acController).get(before);
    }

    /** A double tap on the last appliance row of the AC controller's card opens its control dialog (AcDialog). */
    static Dialog acDialog(HomeActivity home, Device acController) {
        RecyclerView rows = (RecyclerView) card(home, acController).findViewById(R.id.added_wifi_device_list);
        // The last row is the most recently added appliance.
        View row = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.custom_row);
        // Two clicks in a row make the double tap.
        row.performClick();
        row.performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a control of a dialog and waits for the AC controller to have sent one more IR code; returns it. */
    static byte[] press(Dialog dialog, int id, EspDevice esp) {
        // The count is taken before the click, so the code returned is the first one sent after
        // it.
        int sent = esp.getIrCodesSent().size();
        dialog.findViewById(id).performClick();
        waitFor(() -> esp.getIrCodesSent().size() > sent, 5000);
        return esp.getIrCodesSent().get(sent);
    }
}
