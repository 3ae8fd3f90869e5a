package com.solleria.greenhouse.utils;

import com.solleria.greenhouse.api.WebApi.JsonStringConstraints.SmartRouterHttpRequestStrings;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.repositories.BrokerRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON a Smart Router or Gateway streams over the mesh after its router information
 * request: {"mac", "ssid", "ssid_password", "local_broker_address":[{IP,PORT}],
 * "local_broker_external_address":[{IP,PORT}], "local_broker_user":[{USER,PASSWORD}]}, the broker
 * arrays laid out as in the router's HTTP info (ConnectivityManager). Only "mac" is required.
 */
public final class RouterInfoJson {
    private static final String KEY_SSID = "ssid";
    private static final String KEY_SSID_PASSWORD = "ssid_password";

    /**
     * Null when the text is not a JSON object.
     */
    public static JSONObject getJsonObject(String raw) {
        try {
            // trim drops whitespace and newlines around the streamed text. raw must not be null.
            return new JSONObject(raw.trim());
        } catch (JSONException e) {
            CustomLog.logE("RouterInfoJson", "not router info json: " + raw);
            return null;
        }
    }

    /**
     * Fills the default home's router row, which association has already bound to the device id
     * and home, from the streamed JSON; the caller saves it.
     */
    public static RouterInfo extractRouterInfo(JSONObject json) throws JSONException {
        // The default home's row is changed in place and returned, not copied.
        RouterInfo routerInfo = new BrokerRepository().getRouterInfoOfDefaultHome();
        // "mac" is required. If it is missing, JSONException is thrown before any other field is
        // set.
        routerInfo.setRouterMacAddress(json.getString(SmartRouterHttpRequestStrings.KEY_MAC));
        // Absent keys leave the stored values unchanged.
        if (json.has(KEY_SSID)) {
            routerInfo.setRouterSsid(json.getString(KEY_SSID));
        }
        if (json.has(KEY_SSID_PASSWORD)) {
            routerInfo.setRouterPassword(json.getString(KEY_SSID_PASSWORD));
        }

        // Only the first element of each array is read.
        JSONObject localBroker = getFirst(json, SmartRouterHttpRequestStrings.KEY_LOCAL_BROKER_ADDRESS);
        if (localBroker != null) {
            // Within a present element, IP and PORT are both required. getInt also accepts numeric
            // text such as "1883".
            routerInfo.setLocalBrokerIp(localBroker.getString(SmartRouterHttpRequestStrings.KEY_IP));
            routerInfo.setLocalBrokerPort(localBroker.getInt(SmartRouterHttpRequestStrings.KEY_PORT));
        }
        JSONObject externalBroker = getFirst(json, SmartRouterHttpRequestStrings.KEY_LOCAL_BROKER_EXTERNAL_ADDRESS);
        if (externalBroker != null) {
            routerInfo.setLocalBrokerExternalIp(externalBroker.getString(SmartRouterHttpRequestStrings.KEY_IP));
            routerInfo.setLocalBrokerExternalPort(externalBroker.getInt(SmartRouterHttpRequestStrings.KEY_PORT));
        }
        JSONObject brokerUser = getFirst(json, SmartRouterHttpRequestStrings.KEY_LOCAL_BROKER_USER);
        if (brokerUser != null) {
            routerInfo.setLocalBrokerUserName(brokerUser.getString(SmartRouterHttpRequestStrings.KEY_USER));
            routerInfo.setLocalBrokerPassword(brokerUser.getString(SmartRouterHttpRequestStrings.KEY_PASSWORD));
        }
        // Always cleared, even when no field changed.
        routerInfo.setIsSynced(false);
        return routerInfo;
    }

    private static JSONObject getFirst(JSONObject json, String key) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        // An empty array counts the same as a missing key.
        return (array == null || array.length() == 0) ? null : array.getJSONObject(0);
    }
}
