/*
 * Signs in to a home that holds a light controller and a light sensor, then starts a simulated
 * controller and walks its three-tab page from My devices. On it the test picks the sensor,
 * creates, edits and deletes modes, and reads the live responses. With the controller stopped, it
 * turns on the kept mode from the dashboard card, then starts a simulated sensor and waits for its
 * reading on the sensor's card. Last, it recreates the activity while the add-mode dialog is open
 * and saves through the rebuilt dialog. settle and waitFor from WifiHome give the asynchronous
 * work time to finish.
 */
package com.solleria.greenhouse.wifi;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Mode;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.ModeRepository;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.esp.EspDevice;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.wifi.WifiHome.*;
import static org.junit.Assert.assertEquals;

/** The light controller's page (its devices, modes, live config), its modes on the dashboard, the sensor's reading; a mode saved after the screen turns. */
@RunWith(RobolectricTestRunner.class)
public class LightControllerTest {
    /**
     * The repositories read the local tables directly, so what the screens show can be compared
     * with what is stored.
     */
    private final DeviceRepository devices = new DeviceRepository();
    private final ModeRepository modes = new ModeRepository();

    @Test
    public void controllerConfiguredAndSensorReadingShown() throws Exception {
        HomeActivity home = signIn();
        // The ids in WifiHome are hex strings, parsed in base 16 to get the numeric id stored
        // locally.
        Device controller = devices.getDevice(Integer.parseInt(LC_ID, 16));
        Device sensor = devices.getDevice(Integer.parseInt(LS_ID, 16));
        EspDevice lc = new EspDevice(LC_ID, "5c:cf:7f:00:1a:2b", EspDevice.LIGHT_CONTROLLER);
        lc.start();
        // try/finally stops the simulated controller even when an assertion fails.
        try {
            ViewPager pages = controllerPage(home);
            View devicesTab = tab(pages, 0);
            RecyclerView offered = (RecyclerView) devicesTab.findViewById(R.id.recyclerView);
            // The sensor must be the first candidate row; the row layout reuses the curtain ids.
            assertEquals(sensor.getDeviceTitle(), ((TextView) offered.getChildAt(0).findViewById(R.id.curtain_title)).getText().toString());
            offered.getChildAt(0).findViewById(R.id.curtain_checkbox).performClick();
            devicesTab.findViewById(R.id.button_save).performClick();
            waitFor(() -> toast().contains("Post Device list success"), 5000);
            // The saved list must reach the controller: the device_id of the first
            // light_sensor_list entry must equal LOCALHOST.
            assertEquals(LOCALHOST, lc.getDeviceList().getAsJsonArray("light_sensor_list").get(0).getAsJsonObject().get("device_id").getAsInt());

            View modesTab = tab(pages, 1);
            editMode(modesTab.findViewById(R.id.btn_add_mode), "Evening", "300", "100");
            editMode(modesTab.findViewById(R.id.btn_add_mode), "Morning", "500", "200");
            RecyclerView modeRows = (RecyclerView) modesTab.findViewById(R.id.recyclerView);
            // Row 0 is edited into "Night" and row 1 deleted, so exactly one mode remains, with
            // indoor 50.
            editMode(modeRows.getChildAt(0).findViewById(R.id.edit_icon), "Night", "50", "0");
            modeRows.getChildAt(1).findViewById(R.id.delete_icon).performClick();
            settle();
            List<Mode> kept = modes.getModeListByParentDeviceId(controller.getId());
            assertEquals(1, kept.size());
            assertEquals("Night", kept.get(0).getTitle());
            assertEquals(50, kept.get(0).getIndoor());
            // The adapter count must match the table, so the list has to refresh after the delete.
            assertEquals(1, modeRows.getAdapter().getItemCount());

            ((TabLayout) page(home).getView().findViewById(R.id.tabs)).getTabAt(2).select();
            settle();
            View liveTab = tab(pages, 2);
            // The device list must hold the id saved above, the config must name the controller's
            // model, and the MQTT reply must start as a JSON object.
            waitFor(() -> text(liveTab, R.id.device_list_response).contains(String.valueOf(LOCALHOST))
                    && text(liveTab, R.id.device_cfg_response).contains("SMWFLC-01")
                    && text(liveTab, R.id.mqtt_response).startsWith("{"), 5000);
        } finally {
            lc.stop();
        }

        dashboard(home);
        RecyclerView cardModes = (RecyclerView) card(home, controller).findViewById(R.id.recyclerView);
        // The dashboard card lists the kept mode first; tapping it must set isActive to 1 in the
        // table.
        assertEquals("Night", ((TextView) cardModes.getChildAt(0)).getText().toString());
        cardModes.getChildAt(0).performClick();
        settle();
        assertEquals(1, modes.getModeListByParentDeviceId(controller.getId()).get(0).getIsActive());

        EspDevice ls = new EspDevice(LS_ID, "5c:cf:7f:00:3c:4d", EspDevice.LIGHT_SENSOR);
        ls.setShMac(ROUTER_MAC);
        ls.setMqtt("broker.host.example", 1883, "hub", "hub-pass");
        ls.start();
        try {
            // The reading is only awaited once the sensor is on MQTT and its card is marked active
            // with value 1 in deviceIdMapForActive.
            waitFor(ls::isMqttConnected, 5000);
            waitFor(() -> Integer.valueOf(1).equals(CustomScrollLayoutManager.deviceIdMapForActive.get(sensor.getDeviceId())), 5000);
            View sensorCard = card(home, sensor); // a reading reaches only a card on screen
            // With setLux(420, 900) the card's indoor value must show the first number, "420".
            ls.setLux(420, 900);
            waitFor(() -> text(sensorCard, R.id.indoor_lux_value).equals("420"), 5000);
        } finally {
            ls.stop();
        }

        // the screen turns while the add dialog is open: the dialog made again saves, the list shows it
        tab(controllerPage(home), 1).findViewById(R.id.btn_add_mode).performClick();
        settle();
        // recreate rebuilds the activity while the dialog is open; saveMode takes the latest
        // dialog, and its owner activity is the rebuilt HomeActivity.
        home.recreate();
        settle();
        HomeActivity turned = (HomeActivity) saveMode("Dusk", "200", "80").getOwnerActivity();
        View modesTab = tab((ViewPager) page(turned).getView().findViewById(R.id.controller_view_pager), 1);
        // "Night" plus the new "Dusk" gives two rows in the rebuilt modes list.
        assertEquals(2, ((RecyclerView) modesTab.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** My devices, then the gear of the light controller's row. */
    private static ViewPager controllerPage(HomeActivity home) {
        // The gear of every visible row whose title starts with "Light Controller" is clicked.
        RecyclerView list = (RecyclerView) myDevices(home).findViewById(R.id.associated_device_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.list_text).startsWith("Light Controller")) {
                list.getChildAt(i).findViewById(R.id.settings_icon).performClick();
            }
        }
        // settle lets the controller page become the current fragment before its pager is read.
        settle();
        return (ViewPager) page(home).getView().findViewById(R.id.controller_view_pager);
    }

    private static View tab(ViewPager pages, int index) {
        // Index 0 is the devices tab, 1 the modes tab and 2 the live tab, as the test uses them.
        return ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(index).getView();
    }

    /** Opens the mode dialog with this button, fills it in and presses Create / Update. */
    private static void editMode(View button, String title, String indoor, String outdoor) {
        button.performClick();
        // settle lets the dialog open, so saveMode picks it up as the latest one.
        settle();
        saveMode(title, indoor, outdoor);
    }

    /** Fills in the mode dialog now open and presses Create / Update; returns the dialog. */
    private static Dialog saveMode(String title, String indoor, String outdoor) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextModeTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.editText_indoor)).setText(indoor);
        ((EditText) dialog.findViewById(R.id.editText_outdoor)).setText(outdoor);
        dialog.findViewById(R.id.btn_create_or_update).performClick();
        // settle after Create or Update lets the table and the list take the save before the
        // caller reads them.
        settle();
        return dialog;
    }

    private static String text(View parent, int id) {
        // The waitFor conditions call this on every poll, so it reads the current text each time.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
