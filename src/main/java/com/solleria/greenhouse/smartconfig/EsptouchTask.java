package com.solleria.greenhouse.smartconfig;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.solleria.greenhouse.smartconfig.task.EsptouchGenerator;
import com.solleria.greenhouse.smartconfig.task.__EsptouchTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * ESP-Touch provisioning: hands the Wi-Fi SSID and password to the devices over UDP (see
 * EsptouchGenerator) and returns the devices that answered. The packets go to the address of the
 * setting "smartconfig.target" (default: the LAN broadcast address); a run waits at most
 * "smartconfig.timeout.ms" (default 58 s). The SSID always travels with the data, so a hidden
 * SSID needs nothing more.
 */
public class EsptouchTask implements IEsptouchTask {
    private static final String TARGET_PROPERTY = "smartconfig.target";
    private static final String TIMEOUT_PROPERTY = "smartconfig.timeout.ms";

    private final __EsptouchTask task;

    /**
     * @param apSsid the SSID with one char per byte (EspWifiAdminSimple.getWifiConnectedSsidAscii)
     * @param apBssid the access point's BSSID, "aa:bb:cc:dd:ee:ff"
     */
    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        byte[] bssid = new byte[6];
        if (apBssid != null) {
            String[] parts = apBssid.split(":");
            for (int i = 0; i < parts.length && i < 6; i++) {
                bssid[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        }
        try {
            // WifiInfo gives the address with its first byte lowest
            InetAddress phoneAddress = InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            EsptouchGenerator generator = new EsptouchGenerator(apSsid.getBytes(Charset.forName("ISO-8859-1")),
                    apPassword.getBytes(Charset.forName("UTF-8")), bssid, phoneAddress);
            InetAddress target = InetAddress.getByName(System.getProperty(TARGET_PROPERTY, "255.255.255.255"));
            task = new __EsptouchTask(generator, target, Long.getLong(TIMEOUT_PROPERTY, 58000L));
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void interrupt() {
        task.interrupt();
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException {
        return task.executeForResult();
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectResultCount) throws RuntimeException {
        return task.executeForResults(expectResultCount);
    }

    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        task.setEsptouchListener(esptouchListener);
    }
}
