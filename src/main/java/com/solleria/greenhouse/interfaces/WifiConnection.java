/*
 * Wi-Fi control: connect with a WifiConfiguration or a network id, read signal strength by SSID,
 * or connect only if the network is configured.
 */
package com.solleria.greenhouse.interfaces;

import android.net.wifi.WifiConfiguration;

public interface WifiConnection {

    boolean connectToRouter(WifiConfiguration config);
    void connectToNetwork(int netId);
    int getWifiStrength(String ssid);
    boolean connectIfWifiIfConfigured(String ssid);
}
