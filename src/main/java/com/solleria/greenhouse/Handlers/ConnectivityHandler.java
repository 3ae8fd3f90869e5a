/*
 * Keeps a greenhouse meter reachable, either by joining the meter's own access point or by pinging
 * its local address, and reports progress as SoftApConnectionState changes to a listener that the
 * constructing Context must implement. startRepeatingTask runs mStatusChecker at once, and it
 * reposts itself every mInterval milliseconds. On each run it takes the soft-AP path
 * (connectToMeterSoftAp and ConnectTask) or the station path (PingTask), depending on the meter's
 * com mode. Wi-Fi broadcasts handled by onReceive feed the same state, and every change goes
 * through setSoftApConState. stopRepeatingTask ends the loop and cancels any connect task.
 */
package com.solleria.greenhouse.Handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.solleria.greenhouse.database.Meter;
import com.solleria.greenhouse.enums.SoftApConnectionState;
import com.solleria.greenhouse.utils.ConnectivityUtils;

import java.util.List;

public class ConnectivityHandler extends BroadcastReceiver {

    private Context context;
    private ConnectivityUtils conUtils;
    private List<ScanResult> softApList;
    private Meter meter;
    private SoftApConnectionState softApConState;
    private SoftApConChangeListener softApConChangeListener;
    private ConnectTask conTask = null;
    private PingTask pingTask = null;
    /**
     * Delay between checks in milliseconds: it starts at 5 s, becomes 10 s once the soft AP is
     * joined and 20 s when a new connect task starts, and the station path reuses whatever value
     * it last had.
     */
    private int mInterval = 5 * 1000;
    /**
     * Static, so every instance shares it; it keeps the checker from starting a second ping while
     * one is still running.
     */
    private static boolean isPingTaskRunning;
    private Handler mHandler = null;


    /*
    * Handler for running check fo meter state
    * */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // Reposting in finally keeps the loop alive when a branch throws, though the exception
            // still propagates after the repost; a com mode matching neither mode only reposts.
            try {

                if (meter.getMeter_com_mode().equals(Meter.METER_COM_MODES.MODE_SOFTAP.toString())) {
                    connectToMeterSoftAp(meter.getSSID(), meter.getPass());
                } else if (meter.getMeter_com_mode().equals(Meter.METER_COM_MODES.MODE_STA.toString())) {
                    if (isPingTaskRunning == false) {
                        Log.e("knk", meter.getMeter_com_mode() + "IP: " + meter.getLocal_ip());
                        pingTask = new PingTask();
                        pingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, meter.getLocal_ip());
                    }
                }
            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };


    //*******************Constructor and Getter Setter***********************

    public ConnectivityHandler(Context context, Meter meter) {
        this.context = context;
        this.meter = meter;
        // The context must implement SoftApConChangeListener, or this cast throws
        // ClassCastException.
        this.softApConChangeListener = (SoftApConChangeListener) context;
        this.softApConState = SoftApConnectionState.None;
        conUtils = new ConnectivityUtils(context);
        // Turns Wi-Fi on if it is off; the check loop does not start here, so callers start it
        // with startRepeatingTask or setMeter.
        conUtils.enableDisableWifi(true);
        mHandler = new Handler();
        isPingTaskRunning = false;

    }


    public List<ScanResult> getSoftApList() {
        return softApList;
    }

    public void setMeter(Meter meter) {
        this.meter = meter;
        // Stopping first removes the pending callback and cancels a connect task before the
        // immediate restart, so only one chain of checks stays scheduled.
        stopRepeatingTask();
        startRepeatingTask();
    }


    public SoftApConnectionState getSoftApConState() {
        return softApConState;
    }

    /**
     * The listener hears every call, even when the new state equals the old one, as happens on
     * each scanning pass.
     */
    public void setSoftApConState(SoftApConnectionState softApConState) {
        SoftApConnectionState softApConStateLast = this.softApConState;
        this.softApConState = softApConState;

        //interface to broadcast softapState
        if (softApConChangeListener != null) {
            softApConChangeListener.onSoftApConStateChange(softApConState, softApConStateLast);
        }

    }

    /*
    * returns
    * if SoftApconnected returns ip of meter
    * if STA mode returns localIp of meter
    * else returns ""
    * */
    public String getMeterIp() {
        String meterIp = "";
        if (meter.getMeter_com_mode().equals(Meter.METER_COM_MODES.MODE_SOFTAP.toString())) {
            if (softApConState == SoftApConnectionState.SoftApConnected) {
                // In soft-AP mode the meter is the access point, so its address is the Wi-Fi
                // gateway.
                meterIp = conUtils.getRouterIP();
            }
        } else if (meter.getMeter_com_mode().equals(Meter.METER_COM_MODES.MODE_STA.toString())) {
            meterIp = meter.getLocal_ip();
        }
        return meterIp;
    }


    //*******************Connectivity Management***********************

    //wifi brodcaste receiver
    @Override
    public void onReceive(Context context, Intent intent) {

        // While connected, a network or Wi-Fi state change re-runs the soft-AP check so a dropped
        // link is noticed, and scan results are ignored. While scanning, fresh scan results are
        // stored and the state moves to SoftApFound; every other state ignores all three actions.
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            //when disconnected
            Log.d("knk", intent.getAction());
            if (this.softApConState == SoftApConnectionState.SoftApConnected) {
                if (!intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    connectToMeterSoftAp(meter.getSSID(), meter.getPass());
                }
            } else if (this.softApConState == SoftApConnectionState.SoftApScanning && intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                softApList = conUtils.getScanResults();
                setSoftApConState(SoftApConnectionState.SoftApFound);
            }
        }
    }

    /*
    * Function to connecto meter softAp
    * */
    void connectToMeterSoftAp(String ssid, String pass) {

        // A null SSID means the meter's access point is not yet known, so only a scan starts and
        // no connect task runs.
        if (ssid == null) {
            setSoftApConState(SoftApConnectionState.SoftApScanning);
            conUtils.scanWifi();

        } else {
            if (conUtils.isWifiConnected()) {
                String connectedSSID = conUtils.getConnectedSSID();
                if (ssid.equals(connectedSSID)) {
                    Log.d("knk", "Connected");
                    // Once on the target SSID, any connect task still pending is cancelled.
                    setSoftApConState(SoftApConnectionState.SoftApConnected);
//                    cancel async task
                    if (conTask != null) {
                        conTask.cancel(true);
                        while (!conTask.isCancelled()) {
                        }
                        conTask = null;
                    }
                } else {
                    this.setSoftApConState(SoftApConnectionState.SoftApScanning);
                    if (!conUtils.hasSSIDInScanResults(ssid)) {
                        conUtils.scanWifi();
                    }

                }
            } else {
                setSoftApConState(SoftApConnectionState.SoftApScanning);
                if (!conUtils.hasSSIDInScanResults(ssid)) {
                    conUtils.scanWifi();
                }
            }

            // Example: already on the meter's SSID, the next check comes in 10 s; otherwise a
            // connect task starts and the next check waits 20 s, and while a task is running
            // mInterval keeps its last value.
            if (getSoftApConState() == SoftApConnectionState.SoftApConnected) {
                mInterval = 10 * 1000;
            } else {
                if (conTask == null) {
                    Log.e("knk", "new contask ");
                    conTask = new ConnectTask();
                    conTask.execute(ssid, pass);
                    mInterval = 20 * 1000;
                } else if (conTask.getStatus() != AsyncTask.Status.RUNNING) {
                    Log.e("knk", "new contask after last");
                    conTask = new ConnectTask();
                    conTask.execute(ssid, pass);
                    mInterval = 20 * 1000;
                } else {
                    Log.e("knk", "contask Already runing");
                }
            }
        }
    }


    /*
    * start the handler
    * */
    public void startRepeatingTask() {
        // Runs the first check on the calling thread straight away; later runs come from mHandler,
        // bound to the thread that built this object.
        mStatusChecker.run();
    }

    /*
    * Cancels a pending connect task and stops the handler
    * */
    public void stopRepeatingTask() {

        if (conTask != null) {
            conTask.cancel(true);
            while (!conTask.isCancelled()) {
            }
            conTask = null;
        }
        mHandler.removeCallbacks(mStatusChecker);
    }


    /*
    * Class for connecting  to softAp
    * */
    private class ConnectTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread, so listeners are notified there.
            setSoftApConState(SoftApConnectionState.SoftApConnecting);
        }

        @Override
        protected String doInBackground(String... urls) {
            String result = "";
            WifiConfiguration wifiConfiguration;
            String ssid = urls[0];
            String pass = urls[1];
            boolean isTimedOut = false;
            int count = 0;

            // Built once and reused by every attempt below.
            wifiConfiguration = conUtils.getRouterWifiConfiguration(ssid, pass, ConnectivityUtils.WIFI_AUTH_TYPE.WPA_WPA2);

            // Example: six failed attempts with 3 s pauses between them (about 15 s in all) end in
            // "TimedOut"; an interruption, as from cancel(true), leaves this loop without timing
            // out and falls through to the polling loop.
            do {
                if (conUtils.connectToRouter(wifiConfiguration)) {
                    break;
                }
                count++;
                Log.d("knk", "Connect attempt" + count);
                if (count > 5) {
                    result = "TimedOut";
                    isTimedOut = true;
                    Log.d("knk", "Connect Attemted timeOut");
                    break;
                }

                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

            } while (true);

            count = 0;
            // Polls once a second. A Wi-Fi link to another SSID ends the loop with an empty
            // result, and 21 checks without Wi-Fi (about 20 s of sleeping) give "TimedOut".
            while (!isTimedOut) {
                count++;
                if (conUtils.isWifiConnected()) {
                    String connectedSSID = conUtils.getConnectedSSID();
                    if (ssid.equals(connectedSSID)) {
                        Log.d("knk", "Connected");
                        result = "Connected";
                    }
                    break;
                } else {

                    Log.d("knk", count + "");
                    if (count > 20) {
                        result = "TimedOut";
                        Log.d("knk", result);
                        break;
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                }
            }
            return result;
        }

        /**
         * Any result other than "Connected", the empty one included, marks the link lost and at
         * once starts another soft-AP attempt, so failures retry without waiting for the next
         * scheduled check.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d("knk", result);
            if (result.equals("Connected")) {
                ConnectivityHandler.this.setSoftApConState(SoftApConnectionState.SoftApConnected);
            } else {
                ConnectivityHandler.this.setSoftApConState(SoftApConnectionState.SoftApDisConnected);
                // Clearing conTask lets the following connectToMeterSoftAp start a new task
                // instead of finding this one.
                if (conTask != null) {
                    conTask.cancel(true);
                    while (!conTask.isCancelled()) {
                    }
                    conTask = null;
                }
                if (meter != null) {
                    connectToMeterSoftAp(meter.getSSID(), meter.getPass());
                }
            }
        }
    }


    /*
    * Class  for pinging meter
    * */
    private class PingTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            setSoftApConState(SoftApConnectionState.SoftApScanning);
        }

        @Override
        protected String doInBackground(String... urls) {
            String result = "";
            Log.e("knk", "ping starting " + urls[0]);
            if (urls.length > 0) {
                isPingTaskRunning = true;
                result = ConnectivityUtils.pingIp(urls[0]);
            }
            return result;
        }

        /**
         * Only "Found" changes the state, while a failed ping leaves the SoftApScanning set in
         * onPreExecute; the flag is cleared either way so the next check can ping again.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.e("knk", "connectionState on Ping Task Finished: ");
            if (result.equals("Found")) {
                setSoftApConState(SoftApConnectionState.SoftApFound);
            }
            isPingTaskRunning = false;
        }
    }


    // Interface to observe softAp state change
    public interface SoftApConChangeListener {
        /**
         * Receives the new state first and the state it replaced second.
         */
        void onSoftApConStateChange(SoftApConnectionState currentState, SoftApConnectionState prevousState);

    }


}
