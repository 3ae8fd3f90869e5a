package com.solleria.greenhouse.data;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.fragments.CameraFragment;
import com.solleria.greenhouse.repositories.CameraRepository;

import org.MediaPlayer.PlayM4.Player;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Cameras from the drawer: the DVR login with the stored camera config lists its channels and the first
 * plays; next / previous switch the channel; the settings dialog checks its input, saves the config, sends
 * it to the server and logs in again with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void liveViewAndSettings() throws Exception {
        // Set before sign-in so the camera screen's first login finds a DVR that matches the
        // stored config (DVR_IP, DVR_PORT, admin, dvr-pass).
        dvr(DataHome.DVR_IP, DataHome.DVR_PORT, "admin", "dvr-pass");
        HomeActivity home = DataHome.signIn();
        DataHome.drawer(home, R.id.nav_cameras);
        View screen = DataHome.fragment(home, CameraFragment.class).getView();
        Spinner channels = (Spinner) screen.findViewById(R.id.sp_dvr_channels);
        // Four channels, the count dvr() always sets.
        assertEquals(4, channels.getCount());
        assertEquals("Camera 1", channels.getSelectedItem());
        DataHome.runUntil(CameraTest::playing);
        screen.findViewById(R.id.next_icon).performClick();
        DataHome.runUntil(() -> true);
        assertEquals("Camera 2", channels.getSelectedItem());
        DataHome.runUntil(CameraTest::playing);
        screen.findViewById(R.id.previous_icon).performClick();
        DataHome.runUntil(() -> true);
        assertEquals("Camera 1", channels.getSelectedItem());

        // The DVR moved to another port and has a new password; the dialog opens with the stored settings.
        dvr(DataHome.DVR_IP, 8001, "admin", "new-pass");
        screen.findViewById(R.id.settings_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(DataHome.DVR_IP, field(dialog, R.id.ip).getText().toString());
        assertEquals("8000", field(dialog, R.id.port).getText().toString());
        field(dialog, R.id.port).setText("80a");
        save(dialog);
        assertEquals("Please enter a valid port", Session.toast());
        // The port still reads "80a", yet the IP message is shown: the IP is checked before the
        // port, and a blank IP counts as empty.
        field(dialog, R.id.ip).setText(" ");
        save(dialog);
        assertEquals("Please enter the DVR IP address", Session.toast());
        field(dialog, R.id.ip).setText(DataHome.DVR_IP);
        field(dialog, R.id.port).setText("8001");
        save(dialog);
        assertEquals("Could not log in to the DVR", Session.toast());
        // A failed login clears the channel list.
        assertEquals(0, channels.getCount());

        screen.findViewById(R.id.settings_icon).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Only the password is typed here; the dialog must already hold port 8001 for this login
        // to succeed.
        field(dialog, R.id.etPassword).setText("new-pass");
        save(dialog);
        // The dialog closes only after a successful login.
        assertTrue(!dialog.isShowing());
        assertEquals(4, channels.getCount());
        assertEquals("Camera 1", channels.getSelectedItem());
        DataHome.runUntil(CameraTest::playing);
        assertEquals(8001, new CameraRepository().getCameraConfig().getPort());
        assertEquals("new-pass", new CameraRepository().getCameraConfig().getPassword());
        // The config is marked synced once the server has accepted it; only then is the server's
        // copy read.
        DataHome.runUntil(() -> new CameraRepository().getCameraConfig().isSynced());
        JSONObject atServer = ApiServer.dataSet(Session.EMAIL).getJSONArray("CameraConfig").getJSONObject(0);
        assertEquals(8001, atServer.getInt("Port"));
        assertEquals("new-pass", atServer.getString("Password"));
    }

    /** The DVR on the network (the Hikvision SDK stand-in's device). */
    private static void dvr(String ip, int port, String user, String password) {
        System.setProperty("hcnetsdk.dvr.ip", ip);
        System.setProperty("hcnetsdk.dvr.port", String.valueOf(port));
        System.setProperty("hcnetsdk.dvr.user", user);
        System.setProperty("hcnetsdk.dvr.password", password);
        System.setProperty("hcnetsdk.dvr.channels", "4");
    }

    /** A live view is playing: the player's first port had the stream header and plays (sound follows play). */
    private static boolean playing() {
        return Player.getInstance().playSound(0);
    }

    private static EditText field(Dialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    private static void save(Dialog dialog) {
        dialog.findViewById(R.id.save_camera_config).performClick();
        DataHome.runUntil(() -> true);
    }
}
