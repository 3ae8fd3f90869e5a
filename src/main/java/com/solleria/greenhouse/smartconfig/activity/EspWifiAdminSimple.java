package com.solleria.greenhouse.smartconfig.activity;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityUtils;

import java.nio.charset.Charset;

/**
 * The Wi-Fi network the phone is on, as the ESP-Touch screen needs it.
 */
public class EspWifiAdminSimple {
    private final ConnectivityUtils connectivityUtils;
    private final WifiManager wifiManager;

    public EspWifiAdminSimple(Context context) {
        connectivityUtils = new ConnectivityUtils(context);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The SSID without quotes, or null when the phone is not on Wi-Fi.
     */
    public String getWifiConnectedSsid() {
        String ssid = connectivityUtils.getConnectedSSID();
        return ssid.isEmpty() ? null : ssid;
    }

    public String getWifiConnectedBssid() {
        return getWifiConnectedSsid() == null ? null : wifiManager.getConnectionInfo().getBSSID();
    }

    /**
     * The SSID with one char per byte of its UTF-8 form, so that ISO-8859-1 gives back the raw
     * bytes the access point uses.
     */
    public String getWifiConnectedSsidAscii(String ssid) {
        return new String(ssid.getBytes(Charset.forName("UTF-8")), Charset.forName("ISO-8859-1"));
    }
}
