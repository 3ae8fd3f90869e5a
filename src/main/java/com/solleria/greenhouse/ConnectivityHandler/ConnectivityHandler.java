/*
 * Turns Android connectivity, Wi-Fi state and scan-result broadcasts into one tracked connection
 * state plus listener callbacks. onReceive first classifies scan results through the utils, then
 * runs checkConnectivityStatus, which compares Wi-Fi SSID and mobile-data state against routerInfo
 * and fires a callback mostly when the static connectionState changes. pingSmartRouterInNetwork
 * pings the router's local broker IP on a background task when Wi-Fi is enabled, or schedules a
 * delayed status check otherwise. pingTask's result can move the state to SN_CONNECTED or send a
 * gateway-IP command over the mesh bridge. routerInfo is read without a null check in several
 * paths, so setRouterInfo has to run before pinging or receiving broadcasts.
 */
package com.solleria.greenhouse.ConnectivityHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.solleria.greenhouse.api.GatewayApi;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.enums.ConnectivityEnums;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.repositories.DeviceRepository;

public class ConnectivityHandler extends BroadcastReceiver {
    /**
     * class will check for connectivity changes as soon as any change detected.
     */
    private ConnectivityUtils connectivityUtils;
    /**
     * Receives every state callback; stopPingTask sets it to null, after which the null checks
     * below skip all listener work.
     */
    private ConnectivityListener connectivityListener;
    /**
     * False from the moment a ping is started until onPostExecute ends, so a second ping cannot
     * overlap the first.
     */
    private boolean isPingtaskFinished = true;
    /**
     * Static, so every instance shares the single running ping task.
     */
    private static pingTask ping;
    /**
     * Cleared when a delayed check is scheduled and set again at the end of
     * checkConnectivityStatus; callers skip a new check while it is false.
     */
    private boolean isConnectivityCheckFinished = true;
    /**
     * Static and public, so its value is shared by all instances and read elsewhere; each
     * constructor resets it to UNKNOWN.
     */
    public static ConnectivityEnums.CONNECTION_STATE connectionState;
    /**
     * Set only through the setter, and reset to false by checkConnectivityStatus whenever Wi-Fi is
     * connected.
     */
    private boolean isDialogShownOnce = false;
    private RouterInfo routerInfo;
    /**
     * Becomes true when a failed ping cannot send the gateway IP command; nothing in this class
     * sets it back to false.
     */
    private boolean shouldGateWayIpCommandSend = false;
    private boolean isSNFound = false;
    /**
     * Limits the gateway IP command to one send per instance.
     */
    private boolean isIpCommandSent = false;
    /**
     * Static, so its count is shared across instances.
     */
    private static int dataDisabilityCheckerFliterCount = 0;


    /**
     * Resets the shared static state, so creating a new handler discards whatever state an earlier
     * one reached.
     */
    public ConnectivityHandler(ConnectivityListener connectivityListener, ConnectivityUtils connectivityUtils) {
        this.connectivityListener = connectivityListener;
        connectionState = ConnectivityEnums.CONNECTION_STATE.UNKNOWN;
        this.connectivityUtils = connectivityUtils;
        this.isConnectivityCheckFinished = true;
        this.isPingtaskFinished = true;
    }

    /**
     * Does nothing when no ping was ever started, leaving the listener and utils in place.
     */
    public void stopPingTask() {
        if (ping != null) {
            ping.cancel(true);
            // Spins on the calling thread until the task reports itself cancelled.
            while (!ping.isCancelled()) {

            }

            // With the listener and utils now null, a later pingSmartRouterInNetwork call takes
            // the outer else branch and only reposts itself, and checkConnectivityStatus only
            // clears its flag.
            ping = null;
            connectivityListener = null;
            connectivityUtils = null;

        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one, usually the main thread. Whenever the method cannot run now, it reposts itself after
     * 5000 ms.
     */
    public void pingSmartRouterInNetwork() {
        if (connectivityListener != null && connectivityUtils != null && isPingtaskFinished) {
            /**
             * check if wifi is ebabled than ping smart router ip.and if wifi is not connected
             * then no ping task required than just check for conectivity.
             */
            if (connectivityUtils.isWifiEnabled()) {
                /**
                 * ping task is finished when asynctask onpostexecute is completed. So it helps us to
                 * restcit ping task from trigging recurrivaly.
                 */
                isPingtaskFinished = false;
                /**
                 * validate the ip before pinging it, so no request goes to an invalid address.
                 */
                if (ConnectivityUtils.validateIP(routerInfo.getLocalBrokerExternalIp())) {
                    // A new task object is needed each time, because an AsyncTask instance can be
                    // executed only once.
                    ping = new pingTask();
                    CustomLog.logD("knk", "connectionState on Ping Task Started: " + connectionState.name());
                    // THREAD_POOL_EXECUTOR lets the ping run in parallel with other AsyncTasks
                    // instead of waiting on the default serial executor.
                    ping.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, routerInfo.getLocalBrokerExternalIp());
                } else {
                    // Releases the guard right away, because no task will reach onPostExecute to
                    // do it. No retry is scheduled on this path.
                    isPingtaskFinished = true;
                }

            }
            /**
             * if wifi is not on than no ping task required.than just check for connectivity
             */
            else {
                /**only one delayed connectivity check is scheduled at a time,
                 * otherwise the ping is retried later.
                 */
                if (isConnectivityCheckFinished) {
                    // Cleared before posting, so a broadcast that arrives during the 5 second wait
                    // does not run a second check.
                    isConnectivityCheckFinished = false;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            checkConnectivityStatus();
                        }
                    }, 5000);
                } else {
                    // A check is already pending, so the whole method is retried after 5 seconds
                    // instead of queueing another check.
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        public void run() {
                            pingSmartRouterInNetwork();
                        }
                    }, 5000);
                }


            }
        } else {
            // Reached when the listener or utils are null or a ping is still running; the method
            // tries again after 5 seconds.
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                public void run() {
                    pingSmartRouterInNetwork();
                }
            }, 5000);
        }

    }

    public boolean isShouldGateWayIpCommandSend() {
        return shouldGateWayIpCommandSend;
    }

    public void setRouterInfo(RouterInfo routerInfo) {
        this.routerInfo = routerInfo;
    }

    /**
     * Walks a decision tree and usually fires a listener callback only on a state change. For
     * example, with Wi-Fi on SSID "X" equal to routerInfo's SSID, the first call moves the state
     * to SH_CONNECTED and calls onSmartRouterConnected, and a second call with the same SSID fires
     * nothing.
     */
    private void checkConnectivityStatus() {
        if (connectivityListener != null && connectivityUtils != null) {
            CustomLog.logD("knk", "connectionState check Start: " + connectionState.name());
            if (!connectivityUtils.isWifiConnected()) {
                CustomLog.logD("knk", "isWifiPreferred: " + ConnectivityManager.isWifiPreferred);

                {
                    // Mobile data that is enabled but not connected leaves the state and callbacks
                    // untouched.
                    if (!connectivityUtils.isMobileDataDisabled()) {
                        if (connectivityUtils.isMobileDataConnected()) {
                            CustomLog.logD("knk", "connectionState: " + connectionState.name());
                            // A transition into DATA_CONNECTED fires on3gDataConnected once, and
                            // later checks fire on3gDataContinued on every run.
                            if (connectionState != ConnectivityEnums.CONNECTION_STATE.DATA_CONNECTED) {
                                connectionState = ConnectivityEnums.CONNECTION_STATE.DATA_CONNECTED;
                                connectivityListener.on3gDataConnected("3G Connected");
                            } else if (connectionState == ConnectivityEnums.CONNECTION_STATE.DATA_CONNECTED) {
                                connectivityListener.on3gDataContinued("3G continued");

                            }
                        }

                    } else {

                        /**
                         * if data is explicitly disabled and then either change connection state at disabled
                         * or show the dialog.
                         */

                        if (connectionState != ConnectivityEnums.CONNECTION_STATE.DATA_DISABLED
                                && connectionState == ConnectivityEnums.CONNECTION_STATE.DATA_CONNECTED) {
                            /**
                             * filter to rectify frequent change in connectivity.
                             */
                            dataDisabilityCheckerFliterCount++;
                            // The count starts at 0 and becomes 1 after the increment, so the test
                            // passes on the first disabled reading: the state becomes
                            // DATA_DISABLED and the count goes back to 0.
                            if (dataDisabilityCheckerFliterCount >= 0) {
                                connectionState = ConnectivityEnums.CONNECTION_STATE.DATA_DISABLED;
                                connectivityListener.on3gDataDisconnected("3G Disabled");
                                dataDisabilityCheckerFliterCount = 0;
                            }
                        } else {
                            // Reached whenever data is disabled and the previous state was not
                            // DATA_CONNECTED, so the prompt callback repeats on every such check.
                            connectivityListener.onWifiNotConnected();
                        }
                    }
                }
            } else {
                {
                    String connectedSSID = connectivityUtils.getConnectedSSID();
                    // An empty router SSID never counts as a smart-router match, even if the
                    // connected SSID is also empty.
                    if (connectedSSID.equals(routerInfo.getRouterSsid()) && !routerInfo.getRouterSsid().equals("")) {
                        if (connectionState != ConnectivityEnums.CONNECTION_STATE.SH_CONNECTED) {
                            connectionState = ConnectivityEnums.CONNECTION_STATE.SH_CONNECTED;
                            connectivityListener.onSmartRouterConnected(connectedSSID);
                        }
                    } else if (
                            !connectedSSID.equals("") && !connectedSSID.equals("unknown ssid")
                    ) {

                        // SN_CONNECTED is left alone because pingTask sets it for a smart network
                        // reached through a different SSID. The normal-Wi-Fi callback therefore
                        // does not replace it.
                        if (connectionState != ConnectivityEnums.CONNECTION_STATE.CONNECTED && connectionState != ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED) {
                            connectionState = ConnectivityEnums.CONNECTION_STATE.CONNECTED;
                            // Clears the static preference flag whenever a normal Wi-Fi connection
                            // is first detected.
                            ConnectivityManager.isWifiPreferred = false;
                            connectivityListener.onNormalWifiConnected(connectedSSID);
                        }
                    } else {
                        // An empty or "unknown ssid" value while Wi-Fi reports connected is
                        // treated as a disconnect. Only the three connected states change; every
                        // other state stays as it is.
                        if (connectionState == ConnectivityEnums.CONNECTION_STATE.SH_CONNECTED) {
                            connectionState = ConnectivityEnums.CONNECTION_STATE.SH_DISCONNECTED;
                            connectivityListener.onSmartRouterDisconnected("Disconnected");
                        } else if (connectionState == ConnectivityEnums.CONNECTION_STATE.CONNECTED) {
                            connectionState = ConnectivityEnums.CONNECTION_STATE.DISCONNECTED;
                            connectivityListener.onNormalWifiDisconnected("Disconnected");
                        } else if (connectionState == ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED) {
                            connectionState = ConnectivityEnums.CONNECTION_STATE.DISCONNECTED;
                            connectivityListener.onNormalWifiDisconnected("Disconnected");
                        }
                    }
                }
            }

            /**
             * on a non smart network keep retrying mqtt while it is disconnected.
             */

            if (connectionState == ConnectivityEnums.CONNECTION_STATE.CONNECTED ||
                    connectionState == ConnectivityEnums.CONNECTION_STATE.DATA_CONNECTED) {
                // Runs after every check, not only on transitions, so the MQTT start is retried on
                // each check while the static isMqttConnected flag is false.
                if (!ConnectivityManager.isMqttConnected) {
                    connectivityListener.onNonSmartNetworkContinued();
                    CustomLog.logE("new Feature", "onNonSmartNetworkContinued");
                }
            }
            // Repeats the continued callback on every check while the state stays SN_CONNECTED.
            if (connectionState == ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED) {
                connectivityListener.onSmartNetworkContinued();
                CustomLog.logE("knk", "onSmartNetworkContinued");
            }
            if (connectivityUtils.isWifiConnected()) {
                isDialogShownOnce = false;
            }
            CustomLog.logD("knk", "connectionState Check End: " + connectionState.name());
        }
        // Set even when the listener or utils are null, so a scheduled check always releases the
        // guard.
        isConnectivityCheckFinished = true;
    }

    /**
     * Handles four broadcast actions. Scan results are classified before the status check, so
     * scan-based callbacks see the state from before this broadcast. intent.getAction() is
     * dereferenced directly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * on any connectivity changes system will send a boradcast with
         * action name "android.net.conn.CONNECTIVITY_CHANGE" and this method is always called when broadcast received
         * event. lets checkout what connectivity are available now.
         */

        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") || intent.getAction().equals("android.net.wifi.STATE_CHANGE") || intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED") || intent.getAction().equals("android.net.wifi.SCAN_RESULTS")) {
            if (intent.getAction().equals("android.net.wifi.SCAN_RESULTS")) {
                // Unlike the other entry points, this uses connectivityUtils and
                // connectivityListener without a null check.
                ConnectivityEnums.SCAN_RESULT scanResultState = connectivityUtils.analyzeScanResult(routerInfo);
                switch (scanResultState) {
                    case SH_AVAILABLE:
                        // Suppressed while already connecting to or connected with the smart
                        // router, or connected to a smart network, so a repeated scan does not
                        // start a reconnect.
                        if (connectionState != ConnectivityEnums.CONNECTION_STATE.SH_CONNECTING && connectionState != ConnectivityEnums.CONNECTION_STATE.SH_CONNECTED && connectionState != ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED) {
                            connectivityListener.onSmartRouterAvailable();
                        }
                        break;
                    case AVAILABLE:
                        // Suppressed during any connecting state and while on normal Wi-Fi or a
                        // smart network.
                        if (connectionState != ConnectivityEnums.CONNECTION_STATE.CONNECTING && connectionState != ConnectivityEnums.CONNECTION_STATE.SH_CONNECTING && connectionState != ConnectivityEnums.CONNECTION_STATE.CONNECTED && connectionState != ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED) {
                            connectivityListener.onSmartRouterNotAvailableButOtherExist();
                        }
                        break;
                    case EMPTY:
                        connectivityListener.onScanResultEmpty();
                        break;
                }
            }

            // Skips the check while a delayed check is still pending from
            // pingSmartRouterInNetwork.
            if (isConnectivityCheckFinished) {
                checkConnectivityStatus();
            }
        }
    }

    /**
     * @return boolean representing that if SN network is found or not
     */
    public boolean isSNFound() {
        return isSNFound;
    }

    /**
     * @param isFound true or false
     *                this setter is used to define if smart network is being served with Home or not
     */
    public void setSNFound(boolean isFound) {
        this.isSNFound = isFound;
    }

    /**
     * this method is used to disable wifi connection avialable dialog recurrivly
     *
     * @param dialogShownOnce true or false
     */
    public void setDialogShownOnce(boolean dialogShownOnce) {
        isDialogShownOnce = dialogShownOnce;
    }

    /**
     * is dialog is already shown once
     *
     * @return result
     */
    public boolean isDialogShownOnce() {
        return isDialogShownOnce;
    }

    /**
     * Inner class, so it reads and writes the outer instance's fields; onPostExecute runs on the
     * main thread.
     */
    private class pingTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // With no parameter the result stays empty, which onPostExecute treats the same as a
            // failed ping.
            String result = "";
            if (params.length > 0) {
                result = connectivityUtils.pingIp(params[0]);

            }
            return result;


        }

        @Override
        protected void onPostExecute(String s) {
            CustomLog.logD("knk", "connectionState on Ping Task Finished: " + connectionState.name());

            if (connectivityListener != null && connectivityUtils != null) {
                // Only the exact string "Found" counts as success; every other result, including
                // an empty one, takes the failure branch.
                if (s.equals("Found")) {

                    isSNFound = true;
                    String connectedSSID = connectivityUtils.getConnectedSSID();

                    // Needs a non-empty connected SSID that differs from the router's own SSID. A
                    // match with the router SSID is left to the smart-router path in
                    // checkConnectivityStatus.
                    if (connectionState != ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED && !connectedSSID.equals(routerInfo.getRouterSsid()) && !connectedSSID.equals("")) {
                        connectionState = ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED;
                        connectivityListener.onSmartNetworkConnected(connectedSSID);
                    }

                    // Runs on the first transition and again after every later successful ping, so
                    // the continued callback follows onSmartNetworkConnected at once.
                    if (connectionState == ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED) {
                        connectivityListener.onSmartNetworkContinued();
                        CustomLog.logE("knk", "onSmartNetworkContinued");
                    } else {
                        /**
                         * if connectivity changes is not tigered while ping task is in progress
                         * it wont retricer, so we have to do this manual.
                         */
                        if (isConnectivityCheckFinished) {
                            checkConnectivityStatus();
                        }
                    }
                } else {
                    isSNFound = false;
                    if (isConnectivityCheckFinished) {
                        checkConnectivityStatus();
                    }
                    /**
                     * this code section will send command to get ip of gateway when
                     * not in smart netwrok
                     */

                    if (BridgeConnector.isBridgeConnected && !isIpCommandSent) {
                        // ask the bridge of the default home for the gateway ip
                        Device bridgeWithHome = new DeviceRepository().getRouterOfDefaultHome();
                        // No default-home router means nothing is sent and isIpCommandSent stays
                        // false, so a later failed ping tries again.
                        if (bridgeWithHome != null) {
                            // The command bytes depend on the bridge's firmware version.
                            int[] getIpAddressCommand = GatewayApi.getGatewayIpCommand(bridgeWithHome.getFirmwareVersion());
                            MeshCommandSender.sendCommand(bridgeWithHome.getDeviceId(), getIpAddressCommand, true);
                            isIpCommandSent = true;
                        }
                    } else {
                        /**
                         * otherwise mark that the get ip command has to be sent later.
                         */
                        shouldGateWayIpCommandSend = true;
                    }
                }
            }

            // Released last, even when the listener is null, so the next pingSmartRouterInNetwork
            // call can start a new ping.
            isPingtaskFinished = true;

        }

    }


}
