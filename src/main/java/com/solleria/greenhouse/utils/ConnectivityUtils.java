/*
 * Wraps the Android Wi-Fi and connectivity system services to check network state, scan, build and
 * join Wi-Fi configurations, and validate IP and phone strings. The constructor fetches both
 * services once from the given context. The state checks refresh the shared networkInfo field from
 * the active network before reading it. Joining works in three steps: getRouterWifiConfiguration
 * builds a configuration with a quoted SSID; connectToRouter reuses a saved network with that SSID
 * or adds a new one; connectToNetwork switches to it.
 */
package com.solleria.greenhouse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectivityUtils {

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    private static final Pattern PATTERN = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
    /**
     * Exactly eleven digits and nothing else, with no plus sign or separators.
     */
    private static final Pattern PATTERN_phone = Pattern.compile("^\\d{11}$");


    public ConnectivityUtils(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Snapshot taken at construction; the check methods below fetch the active network again
        // and overwrite this field before they use it.
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }


    public boolean isWifiEnabled() {
        boolean isEnabled = false;
        if (wifiManager != null) {
            isEnabled = wifiManager.isWifiEnabled();
        }

        // A scan is requested whenever Wi-Fi is reported off. The returned value is the enabled
        // flag alone.
        if (!isEnabled) {
            wifiManager.startScan();
        }
        return isEnabled;
    }

    public boolean isInternetAvailable() {
        networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable;

        // Any active network counts, Wi-Fi or mobile, and a connection still being set up counts
        // as available.
        isAvailable = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        return isAvailable;

    }

    /**
     * Runs the system ping binary with two echo requests and blocks until it exits. Exit code 0
     * gives "Found"; any other code, or an interrupted or failed launch, leaves "NA".
     */
    public static String pingIp(String IP) {
        Runtime runtime = Runtime.getRuntime();
        Process mIpAddrProcess = null;
        Log.e("knk", "Ping IP: " + IP);
        String status = "NA";
        int mExitValue = 1;

        try {

            mIpAddrProcess = runtime.exec("/system/bin/ping -c 2 " + IP);
            mExitValue = mIpAddrProcess.waitFor();
            if(mExitValue==0)
                status = "Found";
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return status;
    }

    public boolean isWifiConnected() {
        boolean isConnected = false;

        // Wi-Fi must be switched on, and the active network must then be of Wi-Fi type; its
        // connection state is not checked.
        if (isWifiEnabled()) {

            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isConnected = true;
            }
        }

        Log.d("knk", "wifi: " + isConnected);
        return isConnected;
    }


    public boolean isMobileDataDisabled() {
        // Defaults to true, so no active network, or an active non-mobile network, reports mobile
        // data as disabled.
        boolean isDisabled = true;

        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                // A mobile network counts as disabled only when it is disconnected and its reason
                // is missing or one of the two data-off strings; any other state or reason counts
                // as enabled.
                if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED && (networkInfo.getReason() == null || networkInfo.getReason().equals("specificDisabled")
                        || networkInfo.getReason().equals("dataDisabled"))) {
                    isDisabled = true;
                } else {
                    isDisabled = false;
                }
            }
        }

        Log.d("knk", "isDataDisabled: " + isDisabled);
        return isDisabled;
    }

    public boolean isMobileDataConnected() {
        boolean isConnected = false;

        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // Only an active mobile network in the CONNECTED state gives true; a network still
            // connecting gives false.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                }
            }
        }

        Log.d("knk", "isDataConnected: " + isConnected);
        return isConnected;
    }

    public String getConnectedSSID() {
        // Stays empty when Wi-Fi is not connected or the supplicant has not reached COMPLETED.
        String connectedSSID = "";
        WifiInfo wifiInfo;
        if (isWifiConnected()) {
            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                connectedSSID = wifiInfo.getSSID();
                // Cuts the first and last characters, the double quotes the system wraps around
                // the SSID, so "Home" in quotes becomes Home.
                connectedSSID = connectedSSID.substring(1, connectedSSID.length() - 1);
            }
        }

        return connectedSSID;
    }

    public void scanWifi() {
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    public List<ScanResult> getScanResults() {

        return wifiManager.getScanResults();
    }

    /**
     * Compares with the SSID of each scan result as the system gives it and stops at the first
     * equal one.
     */
    public boolean hasSSIDInScanResults(String SSID) {
        boolean isFound = false;
        List<ScanResult> result = getScanResults();
        for (ScanResult res : result) {
            if (res.SSID.equals(SSID)) {
                isFound = true;
                break;
            }
        }

        return isFound;

    }

    public String getRouterIP() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // gateway holds the address as an int with the first octet in the lowest byte, which
        // intToIp unpacks.
        return intToIp(dhcpInfo.gateway);
    }


    public boolean validateIP(final String ip) {
        Log.d("knk", "IP: " + ip);
        // A null input gives false rather than an exception.
        return ip != null ? PATTERN.matcher(ip).matches() : false;
    }

    public static boolean validatePhone(final String phone) {
        Log.d("knk", "IP: " + phone);
        return phone != null ? PATTERN_phone.matcher(phone).matches() : false;
    }

    public enum WIFI_AUTH_TYPE {
        OPEN, WEP, WPA_WPA2
    }

    /**
     * Acts only while Wi-Fi is off; when it is already on nothing changes, whichever value is
     * passed.
     */
    public void enableDisableWifi(boolean enableDisable) {
        if (!isWifiEnabled()) {
            wifiManager.setWifiEnabled(enableDisable);
        }
    }

    /**
     * Returns false when Wi-Fi is off. Otherwise it joins a saved network whose SSID equals the
     * configuration's quoted SSID. Failing that, it adds the configuration and returns true only
     * if addNetwork gave an id other than -1.
     */
    public boolean connectToRouter(WifiConfiguration wifiConfig) {
        boolean wifiIsConfigured = false;
        if (isWifiEnabled()) {
            wifiIsConfigured = connectIfWifiIfConfigured(wifiConfig.SSID);
            if (!wifiIsConfigured) {
                int netId = wifiManager.addNetwork(wifiConfig);
                if (netId != -1) {
                    connectToNetwork(netId);
                    wifiIsConfigured = true;
                }
            }
        }
        return wifiIsConfigured;
    }

    /**
     * Joins the first saved network whose SSID equals the argument, quotes included, and returns
     * true. It returns false when none matches or the saved list is null.
     */
    public boolean connectIfWifiIfConfigured(String SSIDWithQuotation) {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration i : list) {
                if (i.SSID.equals(SSIDWithQuotation)) {
                    connectToNetwork(i.networkId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes every saved network matching the quoted SSID and saves the configuration after each
     * removal.
     */
    public void removeAlreadyConfiguredNetwork(String SSIDWithQuotation) {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration i : list) {
                Log.d("knk", "configured " + i.SSID);
                if (i.SSID.equals(SSIDWithQuotation)) {
                    wifiManager.removeNetwork(i.networkId);
                    Log.d("knk", "removed " + SSIDWithQuotation + "id " + i.networkId);
                    wifiManager.saveConfiguration();
                }
            }
        }
    }


    /**
     * Disconnects, then enables the given network with true so the other networks are disabled,
     * then reconnects, which moves the device onto that network.
     */
    public void connectToNetwork(int networkId) {
        wifiManager.disconnect();
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }

    public int getWifiStrength(String SSIDWithQuotation) {
        List<ScanResult> wifiList;
        int level = 1;
        wifiList = wifiManager.getScanResults();
        for (ScanResult scanResult : wifiList) {

            if (scanResult.SSID.equals(SSIDWithQuotation)) {
                // calculateSignalLevel maps the dBm reading onto 10 levels, 0 to 9. When no scan
                // result matches, the default of 1 is returned.
                level = WifiManager.calculateSignalLevel(scanResult.level, 10);
                break;
            }
        }
        return level;
    }

    /**
     * Reads the lowest byte first: 0x0101A8C0 becomes 192.168.1.1.
     */
    private String intToIp(int address) {
        return (address & 0xFF) + "." +
                ((address >> 8) & 0xFF) + "." +
                ((address >> 16) & 0xFF) + "." +
                (address >> 24 & 0xFF);
    }

    /**
     * Builds a configuration with the SSID in quotes, priority 40 and status DISABLED. Key
     * management, protocols and ciphers are chosen by authType. Nothing is added to the system
     * here.
     */
    public WifiConfiguration getRouterWifiConfiguration(String wifiSSID, String password, WIFI_AUTH_TYPE authType) {

        WifiConfiguration wfc = new WifiConfiguration();
        wfc.SSID = "\"".concat(wifiSSID).concat("\"");
        wfc.status = WifiConfiguration.Status.DISABLED;
        wfc.priority = 40;

        switch (authType) {
            case OPEN:
                wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wfc.allowedAuthAlgorithms.clear();
                wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                break;

            case WEP:
                //wep
                wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                // A key made only of hex digits is stored as is; anything else is quoted so it is
                // read as an ASCII key.
                if (isHexString(password)) {
                    wfc.wepKeys[0] = password;
                } else {
                    wfc.wepKeys[0] = "\"".concat(password).concat("\"");
                }
                wfc.wepTxKeyIndex = 0;
                break;

            case WPA_WPA2:
                wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                // The passphrase is quoted, which marks it as ASCII text rather than a hex key.
                wfc.preSharedKey = "\"".concat(password).concat("\"");
                break;

        }

        return wfc;

    }

    /**
     * Returns the eight uppercase hex digits after the knk_ prefix, so knk_00A1B2C3 gives
     * 00A1B2C3. Any other form gives an empty string.
     */
    public static String findMatchingSSID(String ssid) {

        String ssidPattern = "^(knk)_([0-9A-F]{8})$";
        Pattern pattern = Pattern.compile(ssidPattern);
        String id = "";
        Matcher m = pattern.matcher(ssid);
        if (m.find()) {
            id = m.group(2);
        }

        return id;
    }


    /**
     * True when every character left after trimming is a hex digit in either case. An empty or
     * all-space string also gives true, since a count of 0 equals a length of 0.
     */
    private static boolean isHexString(String text) {
        boolean isValid = false;
        String s = text.trim();
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'A', 'B', 'C', 'D', 'E', 'F'};
        int hexDigitsCount = 0;

        for (char symbol : s.toCharArray()) {
            for (char hexDigit : hexDigits) {
                if (symbol == hexDigit) {
                    hexDigitsCount++;
                    break;
                }
            }
        }

        return hexDigitsCount == s.length() ? true : isValid;
    }


}
