/*
 * Keeps mutable state for the whole process in public static fields: the rooms, the user-home
 * link, connectivity flags, the local broker address and the router credentials. Any code can read
 * or overwrite them, and nothing here synchronizes access or resets them.
 */
package com.solleria.greenhouse.commonvalues;

import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.UserHomeLink;

import java.util.List;

public class LoggedInUser {

    public static List<Room> rooms;

    public static UserHomeLink userHomeLink;

    public static boolean isUserInHome;

    public static boolean isInternet;
    public static boolean isDefaultRouterExist;

    public static boolean isWiFiMode;

    public static String macId="";

    /**
     * Unlike macId and the router strings, which start as "", these two stay null until something
     * assigns them.
     */
    public static String localBrokerIp;
    public static String localBrokerPort;

    public static String routerSsid = "";
    public static String routerPassword = "";

    public static String routerPasswordWithQuotation = "";
    public static String routerSsidWithQuotation = "";

}
