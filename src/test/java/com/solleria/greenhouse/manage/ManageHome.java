package com.solleria.greenhouse.manage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.RawDb;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home these tests manage, kept at the server as a backup of it would be (ConfigurationProcess): Ana (admin)
 * and Ben (user of the Kitchen), a smart router (its RouterInfo makes it a router home) and a switch in the Kitchen,
 * an empty Porch. Ana signs in on a fresh install and the dashboard opens. No broker runs, so the app's requests
 * go over HTTP to the server stand-in.
 */
final class ManageHome {
    /**
     * Seeded as the home's PassPhrase.
     */
    static final String PASS_PHRASE = "gh-manage-1";
    static final String BEN = "ben@home.example";
    static final String BEN_PASSWORD = "benpass1";
    /**
     * The next free device id is seeded as SWITCH_ID + 1 = 0x8003, so ids handed out later don't
     * clash with these two.
     */
    static final int ROUTER_ID = 0x8001;
    static final int SWITCH_ID = 0x8002;

    private ManageHome() {
    }

    static HomeActivity signIn() throws Exception {
        return signIn(true);
    }

    /** Without devices the home has rooms only (and no router). */
    static HomeActivity signIn(boolean devices) throws Exception {
        // Each test starts from an empty local database, like a fresh install. The server is
        // seeded before sign-in so the first sync finds the home.
        RawDb.resetDb();
        StandIns.startServer();
        // The account rows carry Id 0. Within the home, UserInfo gives Ana id 1 and Ben id 2.
        ApiServer.seedAccount(user(0, Session.EMAIL, Session.PASSWORD, "Ana Lima"));
        ApiServer.seedAccount(user(0, BEN, BEN_PASSWORD, "Ben Costa"));
        // Ana's home link has IsAdmin 1 and Ben's has 0. Ana links to all three rooms and Ben to
        // Kitchen only. Both devices sit in room 1, so the Porch stays empty.
        ApiServer.seedHome(new JSONObject()
                .put("Home", rows(new JSONObject().put("Id", 1).put("Name", "Green House").put("PassPhrase", PASS_PHRASE)
                        .put("IsSynced", 1)))
                .put("UserInfo", rows(new JSONObject().put("Id", 1).put("Email", Session.EMAIL),
                        new JSONObject().put("Id", 2).put("Email", BEN)))
                .put("UserHomeLink", rows(link(1, 1, 1), link(2, 2, 0)))
                .put("Room", rows(room(1, "Kitchen"), room(2, "Bedroom"), room(3, "Porch")))
                .put("UserRoomLink", rows(roomLink(1, 1, 1), roomLink(2, 2, 1), roomLink(3, 3, 1), roomLink(4, 1, 2)))
                .put("Device", devices ? rows(device(1, ROUTER_ID, 6, "Smart Router"), device(2, SWITCH_ID, 1, "Kitchen switch"))
                        : new JSONArray())
                .put("RouterInfo", !devices ? new JSONArray() : rows(new JSONObject().put("Id", 1).put("DeviceId", ROUTER_ID).put("Home", 1)
                        .put("LocalBrokerIp", "127.0.0.1").put("LocalBrokerPort", 1883)
                        .put("LocalBrokerExternalIp", "127.0.0.1").put("LocalBrokerExternalPort", 1883).put("IsExternal", 0)
                        .put("LocalBrokerUsername", "hub").put("LocalBrokerPassword", "hub-pass")
                        .put("Ssid", "GreenNet").put("SsidPassword", "leaf-2024").put("MacAddress", "a4:5e:60:10:20:30")
                        .put("IsSynced", 1)))
                .put("NextAssociatedDeviceId", rows(new JSONObject().put("NextDeviceId", SWITCH_ID + 1).put("IsSynced", 1))));
        Session.signIn(Session.EMAIL, Session.PASSWORD);
        // A lambda cannot assign a local variable, so the started intent is kept in a one-slot
        // array.
        Intent[] started = new Intent[1];
        // Sign-in starts the next activity asynchronously, so this allows up to 10 s for it.
        Session.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        return (HomeActivity) Session.start(started[0]);
    }

    /** Picks an item of the side drawer and returns the screen it opens. */
    static View drawer(HomeActivity home, int itemId) {
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        // The drawer item swaps the fragment in later, so wait until it has a view.
        Session.waitFor(() -> page(home) != null && page(home).getView() != null, 5000);
        return page(home).getView();
    }

    static Fragment page(HomeActivity home) {
        // Whatever fragment fills listcontainer. It is null until the first one is added.
        return home.getSupportFragmentManager().findFragmentById(R.id.listcontainer);
    }

    static void idle() {
        // The condition holds at once, so this never waits out a timeout. It is called after
        // clicks, before their results are read.
        Session.waitFor(() -> true, 0);
    }

    /** Frames as the screen draws them: a pager's scroll runs on and settles (Robolectric draws none itself). */
    static void frames(View view) {
        // 50 frames of 20 ms each give one second of main-looper time for scrolls to finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    /** The page's "+ Add" (a room, a profile), the name typed into its dialog, Add; returns the toast it leaves. */
    static String add(View page, String name) {
        page.findViewById(R.id.button_add).performClick();
        // The latest dialog is the one the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_tv)).setText(name);
        dialog.findViewById(R.id.add_action_button).performClick();
        idle();
        return Session.toast();
    }

    /** Waits until the server has had this call, as many times as given. */
    static void waitForCalls(String endpoint, int times) {
        // Counts every call so far, so callers pass running totals (2 for a second save).
        Session.waitFor(() -> ApiServer.calls().stream().filter(endpoint::equals).count() >= times, 10000);
    }

    /** Confirms the app's "Are you sure?" dialog (CommonDialogs.showDialog). */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // retry_tv is the confirming button of that dialog.
        dialog.findViewById(R.id.retry_tv).performClick();
        idle();
    }

    /** The rows the server keeps in a table of the home, as GetUserInfo would hand them to Ana. */
    static JSONArray serverRows(String table) throws Exception {
        return ApiServer.dataSet(Session.EMAIL).getJSONArray(table);
    }

    static JSONObject serverRow(String table, long id) throws Exception {
        // Rows are read from Ana's data set.
        JSONArray rows = ApiServer.dataSet(Session.EMAIL).getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("Id") == id) return rows.getJSONObject(i);
        }
        // Null means no row with that Id, which tests use to see a delete reach the server.
        return null;
    }

    static JSONObject user(long id, String email, String password, String name) throws Exception {
        // The password is stored encrypted, the way the app reads it back at sign-in.
        return new JSONObject().put("Id", id).put("Email", email).put("UserName", name)
                .put("Password", EncryptionDecryption.encryptString(password, "ENCRYPTION_KEY_PLACEHOLDER"))
                .put("MobileNumber", "+1 5550100").put("Country", "United States").put("Sex", "Female")
                .put("LoginStatus", 0).put("RegStatus", 1).put("IsSynced", 1);
    }

    private static JSONObject link(long id, long user, int admin) throws Exception {
        return new JSONObject().put("Id", id).put("Home", 1).put("User", user).put("IsAdmin", admin).put("IsSynced", 1);
    }

    private static JSONObject room(long id, String name) throws Exception {
        return new JSONObject().put("Id", id).put("Home", 1).put("Name", name).put("RoomNumber", id).put("IsActive", 1)
                .put("IsSynced", 1);
    }

    private static JSONObject roomLink(long id, long room, long user) throws Exception {
        return new JSONObject().put("Id", id).put("Room", room).put("User", user).put("IsSynced", 1);
    }

    private static JSONObject device(long id, int deviceId, int type, String name) throws Exception {
        // DeviceHash is 1000 + id, so 1001 for the router and 1002 for the switch. Every device
        // goes in Room 1.
        return new JSONObject().put("Id", id).put("DeviceId", deviceId).put("DeviceHash", 1000 + id).put("DeviceType", type)
                .put("DeviceName", name).put("Version", "01").put("Watt", 0).put("Room", 1).put("IsDeleted", 0)
                .put("IsActive", 1).put("IsSynced", 1);
    }

    private static JSONArray rows(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        return array;
    }
}
