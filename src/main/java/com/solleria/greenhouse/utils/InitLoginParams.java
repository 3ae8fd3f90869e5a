package com.solleria.greenhouse.utils;

import android.content.Context;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.database.UserHomeLink;
import com.solleria.greenhouse.entities.database.UserRoomLink;
import com.solleria.greenhouse.entities.database.Version;
import com.solleria.greenhouse.enums.MeshMode;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.NextDeviceRepository;
import com.solleria.greenhouse.repositories.VersionRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the session of a logged-in user: seeds the Version, VersionDetails and NextDevice rows
 * and, when the user has no home yet, the default home, room and links; then fills LoggedInUser.
 */
public class InitLoginParams {
    private User user;

    /**
     * The context is not needed: everything here goes through the repositories.
     */
    public InitLoginParams(Context context, User user) {
        this.user = user;
    }

    public void initialize() {
        VersionRepository versionRepository = new VersionRepository();
        // Seeded first, because the default home below is created with this version.
        Version version = versionRepository.insertVersion();
        versionRepository.insertAllVersionDetails(version);
        new NextDeviceRepository().insertNextDevice();

        HomeRepository homeRepository = new HomeRepository();
        UserHomeLink userHomeLink = homeRepository.getUserHomeLinkOfUser(user);
        if (userHomeLink == null) {
            // First run for this user: the default home, its room and both links are created.
            homeRepository.insertDefaultHome(version);
            // Read back after the insert, so the link used from here on is the stored one.
            userHomeLink = homeRepository.getUserHomeLinkOfUser(user);
        }
        LoggedInUser.userHomeLink = userHomeLink;
        // Replaces LoggedInUser.rooms with a new list; the log at the end reports its size.
        initUserRoomLink(user);

        Home home = userHomeLink.getHome();
        // Wi-Fi mode only when the home's mesh mode equals MeshMode.WIFI; any other mode means
        // false.
        LoggedInUser.isWiFiMode = home.getMeshMode() == MeshMode.WIFI.getMode();
        LoggedInUser.isInternet = home.isInternet();

        BrokerRepository brokerRepository = new BrokerRepository();
        // -1 means the default home has no router. Then only isDefaultRouterExist is set here, and
        // the other router fields keep their values.
        if (brokerRepository.getRouterIdOfDefaultHome() != -1) {
            CommonTask.setRouterInfoIntoLoggedInClass(brokerRepository.getRouterInfoOfDefaultHome());
        } else {
            LoggedInUser.isDefaultRouterExist = false;
        }
        CustomLog.print("login params home " + home.getName() + " rooms " + LoggedInUser.rooms.size());
    }

    /**
     * Puts every LoggedInUser value back to its state before login.
     */
    public static void initLoggedInUserClass() {
        // A new list rather than clear(), so lists handed out before logout keep their contents.
        LoggedInUser.rooms = new ArrayList<>();
        LoggedInUser.userHomeLink = null;
        LoggedInUser.isUserInHome = false;
        LoggedInUser.isInternet = false;
        LoggedInUser.isDefaultRouterExist = false;
        LoggedInUser.isWiFiMode = false;
        LoggedInUser.macId = "";
        // Broker IP and port go back to null, the SSID and password strings to "", so readers must
        // check both forms.
        LoggedInUser.localBrokerIp = null;
        LoggedInUser.localBrokerPort = null;
        LoggedInUser.routerSsid = "";
        LoggedInUser.routerPassword = "";
        LoggedInUser.routerPasswordWithQuotation = "";
        LoggedInUser.routerSsidWithQuotation = "";
    }

    /**
     * Sets LoggedInUser.rooms to a new list of the rooms the user is linked to, by name.
     */
    public static void initUserRoomLink(User user) {
        List<Room> rooms = new ArrayList<>();
        for (UserRoomLink userRoomLink : new HomeRepository().getAllUserRoomLinkOfAUser(user)) {
            // The repository adds an unsaved placeholder link when the user has none; it has no room.
            if (userRoomLink.getRoom() != null) {
                rooms.add(userRoomLink.getRoom());
            }
        }
        LoggedInUser.rooms = rooms;
    }
}
