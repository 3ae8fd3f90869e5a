package com.solleria.greenhouse.data;

import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.StandIns;
import com.solleria.greenhouse.activities.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home these tests use, kept at the server as a backup of it would be (ConfigurationProcess), and
 * signing in on a fresh install so that login stores it: Kitchen with a 6-gang switch (mesh id 0x8001;
 * lamp 60 W on channel 1, fan 100 W on channel 2), an empty Bedroom, and a DVR's camera config.
 */
final class DataHome {
    static final String PASS_PHRASE = "greenhouse-mesh-1";
    static final int SWITCH_ID = 0x8001;
    static final String DVR_IP = "127.0.0.1";
    static final int DVR_PORT = 8000;

    private DataHome() {
    }

    static JSONObject dataSet() throws Exception {
        return new JSONObject()
                .put("Home", rows(new JSONObject().put("Id", 1).put("Name", "Green House").put("TimeZone", 6.0)
                        .put("MeshMode", 1).put("Phone", "5550100").put("PassPhrase", PASS_PHRASE).put("Address1", "")
                        .put("Address2", "").put("Zone", "").put("Block", "").put("City", "Dhaka").put("ZipCode", 1207)
                        .put("Country", "BD").put("IsDefault", 1).put("IsInternet", 1).put("IsActive", 1)))
                .put("UserInfo", rows(new JSONObject().put("Id", 1).put("Email", Session.EMAIL)))
                .put("UserHomeLink", rows(new JSONObject().put("Id", 1).put("Home", 1).put("User", 1).put("IsAdmin", 1)))
                .put("Room", rows(room(1, "Kitchen"), room(2, "Bedroom")))
                .put("UserRoomLink", rows(new JSONObject().put("Id", 1).put("Room", 1).put("User", 1),
                        new JSONObject().put("Id", 2).put("Room", 2).put("User", 1)))
                .put("Device", rows(new JSONObject().put("Id", 1).put("DeviceId", SWITCH_ID).put("DeviceHash", 12345)
                        .put("DeviceType", 1).put("DeviceName", "Kitchen switch").put("Version", "01").put("Watt", 0)
                        .put("Room", 1).put("IsDeleted", 0)))
                .put("Channel", rows(channel(1, 1, 1, "Lamp", 60), channel(2, 2, 2, "Fan", 100)))
                .put("RgbwStatus", new JSONArray())
                .put("CameraConfig", rows(new JSONObject().put("Id", 1).put("Ip", DVR_IP).put("Port", DVR_PORT)
                        .put("UserName", "admin").put("Password", "dvr-pass").put("Home", 1)))
                .put("NextAssociatedDeviceId", rows(new JSONObject().put("NextDeviceId", SWITCH_ID + 1).put("IsSynced", 1)));
    }

    /** Fresh install: the server knows the account and its home; the user signs in; the dashboard opens. */
    static HomeActivity signIn() throws Exception {
        StandIns.startServer();
        Session.seedAccount(Session.EMAIL, Session.PASSWORD);
        ApiServer.seedHome(dataSet());
        Session.signIn(Session.EMAIL, Session.PASSWORD);
        Intent[] started = new Intent[1];
        Session.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        return (HomeActivity) Session.start(started[0]);
    }

    /** Picks an item of the side drawer. */
    static void drawer(HomeActivity home, int itemId) {
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        Session.waitFor(() -> true, 0);
    }

    private static JSONObject room(int id, String name) throws Exception {
        return new JSONObject().put("Id", id).put("Home", 1).put("Name", name).put("RoomNumber", id).put("IsActive", 1);
    }

    private static JSONObject channel(int id, int number, int loadType, String name, int watt) throws Exception {
        return new JSONObject().put("Id", id).put("DeviceTableId", 1).put("ChannelNo", number).put("LoadType", loadType)
                .put("LoadName", name).put("LoadWatt", watt);
    }

    private static JSONArray rows(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        return array;
    }
}
