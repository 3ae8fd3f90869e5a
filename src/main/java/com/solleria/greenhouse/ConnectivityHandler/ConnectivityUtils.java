/*
 * Wraps the Android Wi-Fi and connectivity services, held from construction, to answer status
 * questions, classify scan results, ping a host and build or join Wi-Fi network configurations.
 * Status checks re-read the active NetworkInfo into a shared field on each call, so answers
 * reflect the moment of the call rather than construction. Joining goes from
 * getRouterWifiConfiguration to connectToRouter, which first tries connectIfWifiIfConfigured and
 * otherwise adds the network. Both routes end in connectToNetwork, which enables the network and
 * schedules a reconnect one second later. isWifiConnected, getConnectedSSID and enableDisableWifi
 * go through isWifiEnabled, which starts a scan whenever Wi-Fi reports off.
 */
package com.solleria.greenhouse.ConnectivityHandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.enums.ConnectivityEnums;
import com.solleria.greenhouse.interfaces.WifiConnection;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

public class ConnectivityUtils implements WifiConnection {

    /**
     * Last active-network snapshot, overwritten by isInternetAvailable, isWifiConnected and the
     * mobile-data checks, so it holds whatever the most recent of them read.
     */
    private NetworkInfo networkInfo;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private Context context;

    private final static Pattern PATTERN = Pattern.compile(
            "^(" +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "){3}" +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");


    /**
     * Caches both system services and an initial active-network snapshot; getActiveNetworkInfo is
     * called on the ConnectivityManager straight away.
     */
    public ConnectivityUtils(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.context=context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.networkInfo = connectivityManager.getActiveNetworkInfo();

    }

    /**
     * Classifies the latest scan as UNKNOWN with no WifiManager, EMPTY for an empty list,
     * AVAILABLE when networks exist but none matches, and SH_AVAILABLE when an SSID equals the
     * router's ignoring case. For example, entries "lab" and "ROUTER" with a stored SSID of
     * "router" stop at the second entry with SH_AVAILABLE.
     */
    public ConnectivityEnums.SCAN_RESULT analyzeScanResult(RouterInfo routerInfo) {
        ConnectivityEnums.SCAN_RESULT scanResultState=ConnectivityEnums.SCAN_RESULT.UNKNOWN;
        if (wifiManager != null) {
            List<ScanResult> wifiList = wifiManager.getScanResults();
            if(!wifiList.isEmpty())
            {
                scanResultState=ConnectivityEnums.SCAN_RESULT.AVAILABLE;
                CustomLog.logD("knk", "SCAN Result available");

                int i=0;
                for (ScanResult result : wifiList) {
                    CustomLog.logD("knk", i+": "+result.SSID);
                    i++;
                    // The first case-insensitive match ends the loop, so later entries are neither
                    // logged nor compared.
                    if (result.SSID.equalsIgnoreCase(routerInfo.getRouterSsid())) {
                        scanResultState=ConnectivityEnums.SCAN_RESULT.SH_AVAILABLE;
                        break;
                    }
                }

            }
            else
            {
                scanResultState=ConnectivityEnums.SCAN_RESULT.EMPTY;
            }
        }
        return scanResultState;
    }

    /**
     * Reports whether Wi-Fi is on, and when it is off also asks for a scan, so every caller of
     * this check can trigger a scan as a side effect.
     */
    public boolean isWifiEnabled() {

        boolean result=false;
        if (wifiManager != null) {

            result=wifiManager.isWifiEnabled();
        }
        if(!result)
        {
            CustomLog.logD("knk", "wifi scan");

            wifiManager.startScan();
        }
        return result;
    }


    /**
     * Counts a network that is still connecting as available and no active network as unavailable;
     * it does not test whether any host can be reached.
     */
    public boolean isInternetAvailable() {
        networkInfo=connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Runs the system ping binary with two echo requests and blocks the calling thread until the
     * process exits, so it belongs off the main thread. Exit code 0 gives "Found"; any other exit
     * code, an interruption or a failure to start the process leaves "NA".
     */
    public String pingIp(String ip){

        CustomLog.print("knk executeCommand");
        Runtime runtime = Runtime.getRuntime();

        String status="NA";
        try {

            Process  mIpAddrProcess = runtime.exec(new String[]{"/system/bin/ping", "-c", "2", String.valueOf(ip)});
            int mExitValue = mIpAddrProcess.waitFor();
            CustomLog.print("knk mExitValue "+mExitValue);
            if(mExitValue==0){
                status="Found";
            }

        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
            CustomLog.print("knk Exception:" + ignore);
        } catch (IOException e) {
            e.printStackTrace();
            CustomLog.print("knk Exception:" + e);
        }

        return status;
    }



    /**
     * True only when Wi-Fi is on and the active network's type is Wi-Fi; the connection state of
     * that network is not examined.
     */
    public boolean isWifiConnected() {
        boolean connectedState=false;
        if(isWifiEnabled())
        {
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    connectedState=true;
                }
            }
        }
        CustomLog.logD("knk","wifi: "+connectedState);
        return connectedState;
    }

    /**
     * Returns true when mobile data looks switched off. On the older-release path it starts at
     * true and stays true when there is no active network or the active one is not mobile; a
     * disconnected mobile network counts as disabled only when its reason is null,
     * "specificDisabled" or "dataDisabled".
     */
    public boolean isMobileDataDisabled() {

        String[] osVersionPrefix=Build.VERSION.RELEASE.split("\\.");
        CustomLog.print("os version "+Build.VERSION.RELEASE+" "+Build.VERSION.SDK_INT);
        boolean isDataDisconnected=true;

        // For releases after 6.0 (a major above 6, or 6 with a nonzero minor) the global
        // "mobile_data" setting decides, with 1 as the default when it is absent. "6.0" and
        // earlier take the NetworkInfo path. A release string with a non-numeric major throws
        // NumberFormatException.
        if(Integer.parseInt(osVersionPrefix[0])>6||(Integer.parseInt(osVersionPrefix[0])==6&&osVersionPrefix.length>1&&Integer.parseInt(osVersionPrefix[1])>0))
        {
            // Example: release "7.1.1" reads this setting, where a stored 0 gives true and a 1 or
            // a missing entry gives false; release "6.0.1" never gets here because its minor part
            // is 0.
            int result=Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1);
            if(result==1)
            {
                isDataDisconnected=false;
            }
            else
            {
                isDataDisconnected=true;
            }
        }
        else
        {
            networkInfo=connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        if(networkInfo.getReason()==null||networkInfo.getReason().equals("specificDisabled")||networkInfo.getReason().equals("dataDisabled")){
                            isDataDisconnected=true;
                        }
                        else
                        {
                            isDataDisconnected=false;
                        }
                    }
                    else
                    {
                        isDataDisconnected=false;
                    }
                }
            }
        }
        CustomLog.logD("knk","isDataDisabled: "+isDataDisconnected);

        return isDataDisconnected;
    }

    /**
     * True only when the active network is mobile and fully CONNECTED, so a mobile network still
     * connecting yields false, unlike isInternetAvailable.
     */
    public boolean isMobileDataConnected() {
        boolean mobileConnectivityState=false;
        networkInfo=connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                if(networkInfo.getState() == NetworkInfo.State.CONNECTED)
                {
                    mobileConnectivityState=true;
                }
            }
        }
        CustomLog.logD("knk","isDataConnected: "+mobileConnectivityState);
            return mobileConnectivityState;
    }


    /**
     * Drops the first and last characters, which strips the quotes Android puts around a UTF-8
     * SSID: "\"MyNet\"" becomes "MyNet". Empty text comes back when Wi-Fi is not the active
     * network or the supplicant has not reached COMPLETED.
     */
    public String getConnectedSSID() {
        String netwrkSSIDClear="";
        if(isWifiConnected()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info.getSupplicantState() == SupplicantState.COMPLETED) {
                String netwrkSSID = info.getSSID();
                netwrkSSIDClear = netwrkSSID.substring(1, netwrkSSID.length() - 1);

            }
        }
        return  netwrkSSIDClear;
    }

    /**
     * Initiates a scan for Wi-Fi networks.
     */
    public void scanWifi() {

        if (wifiManager != null) {
            wifiManager.startScan();

        }
    }


    public  String getRouterIP(){

        // The gateway of the Wi-Fi DHCP lease is the access point's address when the device is
        // joined to one; intToIp turns it into dotted text.
        DhcpInfo dhcp=wifiManager.getDhcpInfo();
        return intToIp(dhcp.gateway);
    }

    /**
     * Null gives false without touching the pattern; the input is logged before the check.
     */
    public static boolean validateIP(final String ip) {
        CustomLog.logE("knk","IP: "+ip);
        if (ip != null) {
            return PATTERN.matcher(ip).matches();
        }
        return false;
    }


    /**
     * Acts only while Wi-Fi reports off, so with Wi-Fi on neither true nor false changes anything;
     * with Wi-Fi off it applies the requested state, and the check itself also starts a scan.
     */
    public void enableDisableWifi(boolean enableDisable) {
        if(isWifiEnabled()==false) {
            wifiManager.setWifiEnabled(enableDisable);
        }
    }





    /**
     * Returns true once a connect request has gone out, to an existing saved network or a newly
     * added one; it does not wait for the link to come up. addNetwork returning -1 means the
     * configuration was rejected, which gives false.
     */
    @Override
    public boolean connectToRouter(WifiConfiguration wifiConfig){
        boolean result = false;

        // reuse an already configured network, otherwise add it
        result=connectIfWifiIfConfigured(wifiConfig.SSID);
        if (result==false){
            int netId =  wifiManager.addNetwork(wifiConfig);
            if(netId != -1) {
                connectToNetwork(netId);
                result = true;
            }
        }

        return result;
    }


    /**
     * Compares saved SSIDs exactly, so the argument must carry the same surrounding quotes as the
     * saved entries, as getRouterWifiConfiguration produces; the first match is joined.
     */
    @Override
    public boolean connectIfWifiIfConfigured(String ssidWithQuotation){
        boolean result=false;

        List<WifiConfiguration> lw =  wifiManager.getConfiguredNetworks();
        for(WifiConfiguration i : lw) {
            if(i.SSID.equals(ssidWithQuotation)) {
                connectToNetwork(i.networkId);
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * enableNetwork with true disables the other saved networks so this one is chosen, and the
     * delayed reconnect then pushes the switch. The no-argument Handler binds to the calling
     * thread's Looper, so the caller must run on a thread that has one.
     */
    @Override
    public void connectToNetwork(int networkId){

        wifiManager.enableNetwork(networkId, true);    //Connect
        //This will force the unit to reconnect to the chosen access point.

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                wifiManager.reconnect();
            }
        }, 1000);


    }

    /**
     * Returns a level from 0 to 9 for the first scan entry whose SSID equals the argument exactly,
     * or 1 when none matches, so a missing network looks the same as a weak one at level 1.
     */
    @Override
    public int getWifiStrength(String ssidWithQuotation){

        int strength = 1;
        List<ScanResult> ls = wifiManager.getScanResults();
        for(ScanResult i : ls) {

            if(i.SSID.equals(ssidWithQuotation)) {
                strength = WifiManager.calculateSignalLevel(i.level, 10);
                break;
            }
        }
        return strength;
    }

    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }


    /**
     * Builds an unsaved configuration and quotes the SSID, as Android expects for text names.
     * Status DISABLED and priority 40 are set for every auth type, and any value the switch does
     * not list gets no security settings.
     */
    public WifiConfiguration getRouterWifiConfiguration(String wifiSSID, String password, ConnectivityEnums.WIFI_AUTH_TYPE auth_type){

            WifiConfiguration wfc = new WifiConfiguration();

            wfc.SSID = "\"".concat(wifiSSID).concat("\"");
            wfc.status = WifiConfiguration.Status.DISABLED;
            wfc.priority = 40;

            switch (auth_type)
            {
                case WEP:

                    wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                /*
                 * May be WEP password is a hexadecimal string, in which case it does not have to be
                 * quoted
                 */



                    if (isHexString(password)) {

                        wfc.wepKeys[0] = password;

                    }
                    else {

                        wfc.wepKeys[0] = "\"".concat(password).concat("\"");

                    }




                // Slot 0 is the one just filled, so it is used as the transmit key.
                wfc.wepTxKeyIndex = 0;
                break;

                case OPEN:

                    wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    // With key management NONE and no auth algorithm left, the network is joined
                    // without any key.
                    wfc.allowedAuthAlgorithms.clear(); // disable
                    wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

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

                    // Quoting marks the key as a passphrase rather than a raw hex key.
                    wfc.preSharedKey  = "\"".concat(password).concat("\"");

                break;

            }
            return wfc;
    }

    /*
     * Checks whether every character of the trimmed text is a hexadecimal digit.
     */


    private static boolean isHexString(String s) {

        // Counts characters found in the table and compares that count with the trimmed length:
        // "a1F" gives true, "a1g" gives false, and blank text gives true because both numbers are
        // zero. A null argument throws at trim.
        s = s.trim();
        int i = 0;
        char[] sc = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f',
                'A', 'B', 'C', 'D', 'E', 'F'};

        for(char cs : s.toCharArray()) {

            for(char ci : sc) {

                if(cs == ci) {

                    i++;

                    break;
                }
            }
        }

        if(i == s.length())
            return true;

        return false;
    }

}
