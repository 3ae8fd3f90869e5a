/*
 * Coordinates how the app reaches the greenhouse router. It watches Wi-Fi and connectivity
 * broadcasts through a ConnectivityHandler, and it starts and restarts an MqttController whose SSL
 * setting depends on the current connection state. When a link is missing it offers Wi-Fi, then
 * mobile data, then Bluetooth mesh through a chain of dialogs. One instance is kept in a static
 * field; the constructor registers the receiver, loads the router and web broker records and pings
 * the router, and setConnectivityManagerNull undoes the receiver and ping. Router broker details
 * come from the router's HTTP API in two requests (login with id 1, info with id 2), are merged
 * into the stored records, posted to the server with id 3, and then MQTT is started.
 */
package com.solleria.greenhouse.ConnectivityHandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.solleria.greenhouse.api.RouterInformationApi;
import com.solleria.greenhouse.api.WebApi.WebUrls;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.entities.database.WebBrokerInfo;
import com.solleria.greenhouse.enums.ConnectivityEnums;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.ProgressDialogManager;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.mqtt.MqttController;
import com.solleria.greenhouse.mqttservice.sample.ActionListener;
import com.solleria.greenhouse.mqttservice.sample.Connection;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the results of its own HTTP requests through VolleyResponseActions and tells them apart
 * by the request id given when each request is built: 1 for login, 2 for router info. Id 3, the
 * server upload, goes to a separate anonymous listener instead.
 */
public class ConnectivityManager implements VolleyResponseActions {
    /**
     * Counts startMqtt calls that found a connection already connected or connecting; once it
     * passes MQTTRETRYCNT the controller is rebuilt.
     */
    private static int mqttRetryCnt = 0;
    /**
     * Counts checks in a row where the MQTT client reports not connected. startMqttIfNotConneted
     * restarts after more than 3 and startMqttOnInternetAvailable after more than 5;
     * onMqttDisconnect sets it back to 0.
     */
    private static int clientNotConnectedCnt = 0;
    private static final int MQTTRETRYCNT = 15;
    /**
     * publish and stopMqtt act only while this is true, and resetMqttFlags clears it. Because
     * these flags are static they outlive setConnectivityManagerNull, though a new constructor
     * clears this flag and both counters.
     */
    public static boolean isMqttConnected = false;
    public static boolean isWebLocalBridgeConnected = false;
    /**
     * Gates both Wi-Fi dialogs. Pressing No in either one clears it, so those dialogs stop
     * appearing until it is set again.
     */
    public static boolean isWifiPreferred = false;
    public static boolean isWebBrokerConnected = false;
    /**
     * Set after a router-information command goes out over the mesh; the Yes handler of the
     * normal-router dialog opens Wi-Fi settings only when it is true.
     */
    public static boolean isBleCommandSent = false;

    public ConnectivityListener connectivityListener;
    public ConnectivityUtils connectivityUtils;
    //Entity
    public RouterInfo routerInfo;
    public WebBrokerInfo webBrokerInfo;
    /**
     * The shared instance returned by getInstance; it is null before the first build and again
     * after setConnectivityManagerNull.
     */
    private static ConnectivityManager connectivityManager = null;
    private ConnectivityHandler connectivityHandler;
    private UpdateHomeActivityViews updateHomeActivityViews;
    private Context context;
    private ProgressDialogManager progressDialogManager;
    private MqttController mqttController = null;
    /**
     * Each holds the last dialog of its kind so the dismiss methods can close it; showing a new
     * one replaces the reference.
     */
    private Dialog BleSwitchDialog = null;
    private Dialog DataSwitchDialog = null;
    private Dialog WifiConnectionAvailableDialog = null;
    private BrokerRepository brokerRepository = new BrokerRepository();

    public RouterInfo getRouterInfo() {
        return routerInfo;
    }

    /**
     * The order matters. The handler is built from the listener and utils, and it must exist
     * before the receiver is registered and before refreshBrokerData hands it the router record;
     * the ping then runs with that record.
     */
    private ConnectivityManager(Context context, UpdateHomeActivityViews updateHomeActivityViews) {

        this.context = context;
        this.updateHomeActivityViews = updateHomeActivityViews;
        connectivityListener = new ConnectivityListener(this);
        connectivityUtils = new ConnectivityUtils(context);
        connectivityHandler = new ConnectivityHandler(connectivityListener, connectivityUtils);
        progressDialogManager = GetNewObject.getNewProgressDialogManager();
        progressDialogManager.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        registerWifiReceiver();

        refreshBrokerData();

        connectivityHandler.pingSmartRouterInNetwork();
        isMqttConnected = false;
        mqttRetryCnt = 0;
        clientNotConnectedCnt=0;
    }

    /**
     * The context and view callbacks are used only on the first call; later calls return the
     * existing instance and ignore their arguments.
     */
    public static ConnectivityManager getInstance(Context context, UpdateHomeActivityViews updateHomeActivityViews) {
        if (connectivityManager == null) {
            connectivityManager = new ConnectivityManager(context, updateHomeActivityViews);
        }
        return connectivityManager;
    }

    /**
     * Returns null before the first getInstance(context, views) call and after
     * setConnectivityManagerNull.
     */
    public static ConnectivityManager getInstance() {
        return connectivityManager;
    }

    /**
     * Reads the same static handler state that getConnectivityStatus reads through the instance,
     * so it works even when no instance exists.
     */
    public static ConnectivityEnums.CONNECTION_STATE getConnectivityType() {
        return ConnectivityHandler.connectionState;
    }

    public MqttController getMqttController() {
        return mqttController;
    }

    /**
     * Unregisters the receiver and stops the ping task before dropping the singleton, so a later
     * getInstance builds a fresh instance that registers again. Android throws if the same
     * receiver is unregistered twice.
     */
    public void setConnectivityManagerNull() {
        unregisterWifiReceiver();
        if (connectivityHandler != null) {
            connectivityHandler.stopPingTask();
        }
        connectivityManager = null;
    }

    /**
     * Reloads both broker records from the repository and passes the router record to the handler,
     * so its pings use the current default home.
     */
    public void refreshBrokerData() {
        routerInfo = brokerRepository.getRouterInfoOfDefaultHome();
        webBrokerInfo = brokerRepository.getWebBrokerInfo();
        connectivityHandler.setRouterInfo(routerInfo);
        CustomLog.logE("knk", "RefreshBrokerData Called: " + routerInfo.toString());
    }

    public void registerWifiReceiver() {
        // The receiver is registered on the application context, so it is not tied to an Activity
        // that may be destroyed before unregisterWifiReceiver runs.
        context.getApplicationContext().registerReceiver(connectivityHandler, getConnectivityListenerIntentFilter());
    }

    public void unregisterWifiReceiver() {
        context.getApplicationContext().unregisterReceiver(connectivityHandler);
    }

    /**
     * Covers Wi-Fi link changes, scan results, Wi-Fi on/off and general connectivity changes, all
     * delivered to connectivityHandler.
     */
    public IntentFilter getConnectivityListenerIntentFilter() {
        IntentFilter intentFilterConnectivity = new IntentFilter();
        intentFilterConnectivity.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilterConnectivity.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilterConnectivity.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilterConnectivity.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilterConnectivity;
    }

    public ConnectivityEnums.CONNECTION_STATE getConnectivityStatus() {
        return connectivityHandler.connectionState;
    }

    public void dismissBLESwitchDialog() {
        // Acts only on a dialog that is currently showing, so calling these when nothing was shown
        // does nothing.
        if (BleSwitchDialog != null && BleSwitchDialog.isShowing()) {
            BleSwitchDialog.dismiss();
            Toast.makeText(context, "ble switch dismissed", Toast.LENGTH_LONG).show();
        }
    }

    public void dismissDataSwitchDialog() {
        if (DataSwitchDialog != null && DataSwitchDialog.isShowing()) {
            DataSwitchDialog.dismiss();
            Toast.makeText(context, "data switch dismissed", Toast.LENGTH_LONG).show();
        }
    }

    public void dismissWifiConnectionAvailableDialog() {
        if (WifiConnectionAvailableDialog != null && WifiConnectionAvailableDialog.isShowing()) {
            WifiConnectionAvailableDialog.dismiss();
        }
    }

    public void dismissAllDialog() {
        dismissDataSwitchDialog();
        dismissBLESwitchDialog();
        dismissWifiConnectionAvailableDialog();
    }

    /**
     * Wi-Fi is switched on first, then the router is asked for its information over the mesh.
     */
    public void onWifiDisabledButSmartRouterAvailableAction() {
        enableWifi();
        sendRouterInfoCommand();
    }

    private void enableWifi() {
        dismissWifiConnectionAvailableDialog();
        connectivityUtils.enableDisableWifi(true);
    }

    /**
     * Looks up the default home's router device, builds a command for its firmware version and
     * sends it over the mesh. When no device record exists, the router info is reset instead and
     * nothing is sent.
     */
    private void sendRouterInfoCommand() {
        //get info from smart router
        int deviceId = new BrokerRepository().getRouterIdOfDefaultHome();
        Device device = new DeviceRepository().getDevice(deviceId);
        if (device != null) {
            String firmwareVersion = device.getFirmwareVersion();
            CustomLog.print("router firmware " + firmwareVersion);
            int[] command = RouterInformationApi.getRouterInformationCommand(firmwareVersion);
            CustomLog.print("router id " + deviceId);
            MeshCommandSender.sendCommand(deviceId, command, true);
            isBleCommandSent = true;
        } else {
            CommonTask.resetRouterInfo(updateHomeActivityViews, deviceId);
        }
    }

    public void onWifiDisabledButNormalRouterAvailableAction() {
        // Runs only while Wi-Fi is preferred and the handler has not yet recorded that the dialog
        // was shown once. The BLE dialog is closed first so the two dialogs do not stack.
        if (isWifiPreferred && !connectivityHandler.isDialogShownOnce()) {
            dismissBLESwitchDialog();
            String Title = "Normal Router Available";
            boolean isNeeded = false;
            if (WifiConnectionAvailableDialog == null || !WifiConnectionAvailableDialog.isShowing())
                isNeeded = false;
            if (isNeeded) {
                List<Object> dialog = CommonDialogs.showDialog(context, Title, "Turning on WIFI", "Yes", "No");
                WifiConnectionAvailableDialog = (Dialog) dialog.get(2);
                TextView yes = (TextView) dialog.get(0);
                TextView no = (TextView) dialog.get(1);

                // Turns on Wi-Fi and requests router info over the mesh, then opens Wi-Fi settings
                // once a mesh command has been sent. It also marks the dialog as shown, so the
                // guard above blocks it afterwards.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onWifiDisabledButSmartRouterAvailableAction();
                        if (isBleCommandSent)
                            popupWifiSettings();
                        connectivityHandler.setDialogShownOnce(true);
                    }
                });

                // Declining Wi-Fi clears the preference and moves on to the next fallback, the
                // mobile data prompt.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isWifiPreferred = false;
                        WifiConnectionAvailableDialog.dismiss();
                        switchDataEnableDialog();
                    }
                });
            }
        }
    }

    public void showDialogToTurnOnWifi() {
        if (isWifiPreferred && !connectivityHandler.isDialogShownOnce()) {
            dismissBLESwitchDialog();
            String Title = "Wifi is Off";
            // A new dialog is built only when none is already showing, so repeated connectivity
            // events do not stack copies.
            boolean isNeeded = true;
            if (WifiConnectionAvailableDialog != null && WifiConnectionAvailableDialog.isShowing())
                isNeeded = false;
            if (isNeeded) {
                List<Object> dialog = CommonDialogs.showDialog(context, Title, "Turning on WIFI", "Yes", "No");
                WifiConnectionAvailableDialog = (Dialog) dialog.get(2);
                TextView yes = (TextView) dialog.get(0);
                TextView no = (TextView) dialog.get(1);

                // Enables Wi-Fi without sending the mesh command, and records that the dialog was
                // shown so it does not appear again.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enableWifi();
                        connectivityHandler.setDialogShownOnce(true);
                    }
                });

                // The mobile data prompt reached from here leads on to BLE if it is declined too.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isWifiPreferred = false;
                        WifiConnectionAvailableDialog.dismiss();
                        switchDataEnableDialog();
                    }
                });
            }
        }
    }

    private void popupWifiSettings() {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void popupDataSettings() {
        // The intent carries only ACTION_MAIN, so the data usage screen of the system settings app
        // is chosen by its explicit class name.
        Intent dataUsage = new Intent(Intent.ACTION_MAIN);
        dataUsage.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
        context.startActivity(dataUsage);
    }

    public void switchToBle() {
        // Acts only when the stored mesh state is not "connected". With Bluetooth on, the bridge
        // not connected and the state "disconnected", the state moves to "connecting". With
        // Bluetooth off, the request dialog is shown, and the cast requires context to be an
        // Activity.
        if (!CommonTask.getMeshSharedPrefValue(context).equals("connected")) {
            if (SmartHomeLiteBase.isBluetoothOn) {
                if (!BridgeConnector.isBridgeConnected) {
                    if (CommonTask.getMeshSharedPrefValue(context).equals("disconnected")) {
                        CommonTask.changeMeshState(context, "connecting");
                    }
                }
            }else {
                CustomLog.print("bluetooth dialog switch to ble");
                CommonDialogs.showRequestBluetoothDialog((Activity) context);
            }
        }
    }

    public void switchDataEnableDialog() {
        // Shows the prompt only when mobile data is off. Yes opens data usage settings so the user
        // can enable data; No falls back to BLE.
        if (connectivityUtils.isMobileDataDisabled()) {
            List<Object> dialogArray = CommonDialogs.showDialog(context, "Are you sure?", "Turning on mobile data", "Yes", "No");
            DataSwitchDialog = (Dialog) dialogArray.get(2);
            TextView yes = (TextView) dialogArray.get(0);
            TextView no = (TextView) dialogArray.get(1);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataSwitchDialog.dismiss();
                    popupDataSettings();

                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataSwitchDialog.dismiss();
                    CustomLog.print("switchToBle no click");
                    switchToBle();
                }
            });
        }
    }

    /**
     * Pings first and then decides. With no controller yet it calls startMqtt. Otherwise it forces
     * a restart when the connection is neither connected nor connecting, or when it uses SSL, and
     * separately after more than 3 checks in a row with the client down. Both restarts can fire in
     * the same call.
     */
    public void startMqttIfNotConneted() {
        connectivityHandler.pingSmartRouterInNetwork();
        if (connectivityManager.getMqttController() != null) {
            boolean isClientConnected = connectivityManager.getMqttController().getConnection().getClient().isConnected();
            boolean isConnectedOrConnecting = connectivityManager.getMqttController().getConnection().isConnectedOrConnecting();
            boolean issSSL = connectivityManager.getMqttController().getConnection().isSSL();
            if (!isConnectedOrConnecting||issSSL) {
                CustomLog.logD("knk","onSmartNetworkContinued: startMqttNow"+isConnectedOrConnecting+" "+issSSL);
                connectivityManager.startMqttNow();
            }
            if (!isClientConnected) {
                clientNotConnectedCnt++;
                // For example, with the counter at 3 and the client still down, it becomes 4;
                // since 4 > 3 it resets to 0 and restarts, so the next restart needs four more
                // failing checks.
                if(clientNotConnectedCnt>3){
                    clientNotConnectedCnt=0;
                    CustomLog.logD("knk","onSmartNetworkContinued: startMqttNow in client no conected");
                connectivityManager.startMqttNow();}
            }
        } else {
            CustomLog.logD("knk","onSmartNetworkContinued: startMqttNow");
            connectivityManager.startMqtt();
        }
    }

    /**
     * With the counter already at MQTTRETRYCNT, a connection that is still connecting pushes it to
     * 16, above 15. startMqtt then rebuilds the controller at once instead of waiting.
     */
    public void startMqttNow() {
        mqttRetryCnt = MQTTRETRYCNT;
        startMqtt();
    }

    public void startMqtt() {
        this.connectivityHandler.pingSmartRouterInNetwork();
        dismissBLESwitchDialog();

        // ssl ends up false for SH_CONNECTED and SN_CONNECTED, and true for CONNECTED and
        // DATA_CONNECTED, the only other states let through below.
        boolean ssl = true;

        if (connectivityHandler.connectionState == ConnectivityEnums.CONNECTION_STATE.SH_CONNECTED
                || connectivityHandler.connectionState == ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED) {
            ssl = false;
        }

        // Any other state, such as connecting or disconnected, leaves MQTT untouched.
        if (connectivityHandler.connectionState != ConnectivityEnums.CONNECTION_STATE.SH_CONNECTED &&
                connectivityHandler.connectionState != ConnectivityEnums.CONNECTION_STATE.CONNECTED &&
                connectivityHandler.connectionState != ConnectivityEnums.CONNECTION_STATE.DATA_CONNECTED &&
                connectivityHandler.connectionState != ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED) {
            return;
        }

        CustomLog.logE("knk", "starting MQTT: " + connectivityHandler.connectionState.name() + ": " + ssl);
        // No controller is built until the router record has a local broker user name;
        // updateLocalBrokerInfo fills it from the router HTTP API.
        if (connectivityManager.routerInfo.getLocalBrokerUserName() != null) {
            if (mqttController == null) {
                mqttController = new MqttController(context, ssl, updateHomeActivityViews, this);
                mqttController.startMqtt();
            } else {
                // A controller whose connection is idle is replaced by a new one rather than
                // restarted, so the SSL choice made above is applied.
                if (!mqttController.getConnection().isConnectedOrConnecting()) {
                    mqttController = null;
                    mqttController = new MqttController(context, ssl, updateHomeActivityViews, this);
                    mqttController.startMqtt();
                } else {
                    CustomLog.logE("knk", "Mqtt is either connecting or connected" + mqttRetryCnt);
                    // Counts calls during a long connect. From 0, the sixteenth such call exceeds
                    // MQTTRETRYCNT, and the controller is rebuilt with the counter back at 0.
                    mqttRetryCnt++;
                    if (mqttRetryCnt > MQTTRETRYCNT) {
                        CustomLog.logE("knk", "Mqtt is force connecting");
                        mqttRetryCnt = 0;
                        mqttController = null;
                        mqttController = new MqttController(context, ssl, updateHomeActivityViews, this);
                        mqttController.startMqtt();
                    }
                }
            }
        }
    }

    public void stopMqtt() {
        // A controller is stopped only while connected; the ping runs either way so the handler
        // re-evaluates the network.
        if (isMqttConnected) {
            CommonTask.setDefaultLoadStatusPreviousPosition();
            mqttController.stopMqtt();
        }
        connectivityHandler.pingSmartRouterInNetwork();
    }

    /**
     * Used when a known connection drops. It marks that connection disconnected and clears the
     * client-down counter, so restart counting begins again.
     */
    public void onMqttDisconnect(Connection connection) {
        connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        clientNotConnectedCnt = 0;
        resetMqttFlags();
    }

    /**
     * Clears both MQTT flags, lets the connection observers resync, updates the status label and
     * pings so the handler can pick a new path.
     */
    public void resetMqttFlags() {
        isMqttConnected = false;
        isWebBrokerConnected = false;
        SmartHomeLiteBase.connectionObserverManager.syncActiveConnectionObserver();
        updateHomeActivityViews.setTvMqtt("disconnected");
        connectivityHandler.pingSmartRouterInNetwork();
    }

    /**
     * Variant without a connection object. It also forces the shared connection state to
     * DISCONNECTED, which makes startMqtt return early until a connected state is set again.
     */
    public void onMqttDisconnect() {
        connectivityHandler.connectionState = ConnectivityEnums.CONNECTION_STATE.DISCONNECTED;
        resetMqttFlags();
    }

    /**
     * With internet, this follows startMqttIfNotConneted but has no SSL restart, and it restarts
     * only after more than 5 client-down checks, that is on the sixth. Without internet and with
     * MQTT down, it falls back to BLE.
     */
    public void startMqttOnInternetAvailable() {
        if (connectivityManager != null) {
            if (connectivityUtils.isInternetAvailable()) {
                if (connectivityManager.getMqttController() != null) {
                    boolean isClientConnected = connectivityManager.getMqttController().getConnection().getClient().isConnected();
                    boolean isConnectedOrConnecting = connectivityManager.getMqttController().getConnection().isConnectedOrConnecting();
                    if (!isConnectedOrConnecting) {
                        CustomLog.logD("knk","onSmartNetworkContinued: startMqttNow"+isConnectedOrConnecting);
                        connectivityManager.startMqttNow();
                    }
                    if (!isClientConnected){
                        clientNotConnectedCnt++;
                        if(clientNotConnectedCnt>5){
                            clientNotConnectedCnt=0;
                            CustomLog.logD("knk","onSmartNetworkContinued: startMqttNow in client no conected");
                            connectivityManager.startMqttNow();}
                    }
                } else {
                    CustomLog.logD("knk","onSmartNetworkContinued: startMqttNow");
                    connectivityManager.startMqtt();
                }
            } else if(!isMqttConnected){
                CustomLog.print("switchToBle internet Available");
                switchToBle();
            }

        }
    }

    /**
     * Shows the progress dialog and schedules it to hide after 10 * 1000 = 10000 ms, so it closes
     * even if no reply comes; hideProgressDialog can close it sooner. When MQTT is down, a message
     * dialog is shown instead.
     */
    public void publish(String topic, String payload, VolleyResponseActions volleyResponseActions, int requestId) {
        if (isMqttConnected) {
            progressDialogManager.showProgress();
            progressDialogManager.hideProgressWithDelay(10 * 1000);
            CustomLog.logE("publish topic", topic);
            mqttController.publish(topic, payload, volleyResponseActions, requestId);
        } else {
            CommonDialogs.showMessage(context, "Mqtt disconnected. Please connect and try again", "Ok", null);
        }
    }

    /**
     * Subscribes with QoS 2 and hands the result to an ActionListener; a controller must already
     * exist.
     */
    public void subscribe(Context context, String topic) {
        try {
            this.getMqttController().getConnection().getClient().subscribe(topic, 2, context,
                    new ActionListener(context, ActionListener.Action.SUBSCRIBE,
                            this.getMqttController().getConnection(), this.updateHomeActivityViews,this,topic));
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        progressDialogManager.hideProgress();
    }

    /**
     * Publishes raw bytes; when MQTT is down it does nothing and gives no feedback.
     */
    public void publish(String topic, byte[] byteData, int qos, boolean retained) {
        if (isMqttConnected) {
            mqttController.publish(topic, byteData, qos, retained);
        }
    }

    public void scanWifi() {
        connectivityUtils.scanWifi();
    }

    /**
     * External mode points the router HTTP API at the broker's external IP, and local mode at the
     * router IP taken from Wi-Fi; both use port 80. Only the in-memory record changes here.
     */
    public void updateHttpdIPPort(boolean isExternal) {
        if (isExternal) {
            routerInfo.setHttpdIp(routerInfo.getLocalBrokerExternalIp());
            routerInfo.setHttpdPort(80);
            routerInfo.setIsExternal(true);
        } else {
            routerInfo.setHttpdIp(connectivityUtils.getRouterIP());
            routerInfo.setHttpdPort(80);
            routerInfo.setIsExternal(false);
        }
    }

    /**
     * Reads the first entry of each address array. getJSONArray and getJSONObject throw
     * JSONException when a key or entry is missing, and that happens before any field is written,
     * so the record stays as it was.
     */
    private boolean updateLocalBrokerInfo(JSONObject responseJson) throws JSONException {
        boolean z = false;
        String localBrokerIp = responseJson.getJSONArray("local_broker_address").getJSONObject(0).getString("IP");
        int localBrokerPort = responseJson.getJSONArray("local_broker_address").getJSONObject(0).getInt("PORT");
        String localBrokerExternalIp = responseJson.getJSONArray("local_broker_external_address").getJSONObject(0).getString("IP");
        int localBrokerExternalPort = responseJson.getJSONArray("local_broker_external_address").getJSONObject(0).getInt("PORT");
        String routerMac = responseJson.getString("mac");
        String localBrokerUserName = responseJson.getJSONArray("local_broker_user").getJSONObject(0).getString("USER");
        String localBrokerPassword = responseJson.getJSONArray("local_broker_user").getJSONObject(0).getString("PASSWORD");

        // A difference in local IP, local port, external IP, external port, MAC or user name
        // triggers a full rewrite; the user name is compared ignoring case. A change in the
        // password alone does not trigger a rewrite.
        if (!(localBrokerIp.equals(routerInfo.getLocalBrokerIp()) && localBrokerPort == routerInfo.getLocalBrokerPort() && localBrokerExternalIp.equals(routerInfo.getLocalBrokerExternalIp()) && (localBrokerExternalPort == routerInfo.getLocalBrokerExternalPort()) && routerMac.equals(routerInfo.getRouterMacAddress()) && localBrokerUserName.equalsIgnoreCase(routerInfo.getLocalBrokerUserName()))) {
            // An IP that fails validateIP keeps its stored value while the other fields are still
            // updated. Marking the record unsynced makes it wait for the server upload in
            // onApiCallSuccess.
            if (ConnectivityUtils.validateIP(localBrokerIp))
                routerInfo.setLocalBrokerIp(localBrokerIp);
            routerInfo.setLocalBrokerPort(localBrokerPort);
            if (ConnectivityUtils.validateIP(localBrokerExternalIp))
                routerInfo.setLocalBrokerExternalIp(localBrokerExternalIp);
            routerInfo.setLocalBrokerExternalPort(localBrokerExternalPort);
            routerInfo.setRouterMacAddress(routerMac);
            routerInfo.setLocalBrokerUserName(localBrokerUserName);
            routerInfo.setLocalBrokerPassword(localBrokerPassword);
            routerInfo.setIsSynced(false);
            brokerRepository.setRouterInfo(routerInfo);
            CustomLog.logD("knk", "after update router info: " + routerInfo.toString());
            z = true;
        }
        return z;
    }

    private boolean updateWebBrokerInfo(JSONObject responseJson) throws JSONException {
        boolean z = false;
        String webBrokerIp = responseJson.getJSONArray("web_broker_address").getJSONObject(0).getString("IP");
        int webBrokerPort = responseJson.getJSONArray("web_broker_address").getJSONObject(0).getInt("PORT");

        // Applies only when the reported IP is not empty and differs from the stored IP or port;
        // the new stored values then come from the fixed host and port on the following lines, not
        // from the response.
        if (!webBrokerIp.equals("") && !(webBrokerIp.equals(webBrokerInfo.getBrokerIp()) && webBrokerPort == webBrokerInfo.getBrokerPort())) {
            webBrokerInfo.setBrokerIp("broker.host.example");
            webBrokerInfo.setBrokerPort(1883);
            webBrokerInfo.save();
            brokerRepository.saveWebBrokerInfo(webBrokerInfo);
            CustomLog.logD("knk", "after update webBroker info: " + webBrokerInfo.toString());
            z = true;
        }
        return z;
    }

    public void connectToSmartRouter() {
        // With Wi-Fi on, the state becomes SH_CONNECTING, and the phone joins the router's SSID
        // with WPA/WPA2 credentials unless it is already on it. If joining fails, the state
        // becomes SH_CONNECT_FAILED and the listener is told. With Wi-Fi off, it enables Wi-Fi and
        // sends the mesh info command.
        if (connectivityUtils.isWifiEnabled()) {
            connectivityHandler.connectionState = ConnectivityEnums.CONNECTION_STATE.SH_CONNECTING;
            if (!connectivityUtils.getConnectedSSID().equals(routerInfo.getRouterSsid())) {
                WifiConfiguration wfc = connectivityUtils.getRouterWifiConfiguration(routerInfo.getRouterSsid(), routerInfo.getRouterPassword(), ConnectivityEnums.WIFI_AUTH_TYPE.WPA_WPA2);
                boolean connectToWifi = connectivityUtils.connectToRouter(wfc);

                if (!connectToWifi) {
                    connectivityHandler.connectionState = ConnectivityEnums.CONNECTION_STATE.SH_CONNECT_FAILED;
                    connectivityListener.onWifiAuthenticationError(routerInfo.getRouterSsid());
                }
            }
        } else {
            onWifiDisabledButSmartRouterAvailableAction();
        }
    }

    public void loginToHttpdApi() {
        try {
            // First step of the HTTP flow. The login reply comes back with id 1 to
            // onApiCallSuccess, which uses its sid and token for the info request.
            JSONObject loginApiPostJson = new JSONObject().put("user", "root").put("password", "<ROUTER_LOGIN_PASSWORD>");
            VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequestNoResponseValidation(context, WebUrls.getRouterHttpLoginUrl(routerInfo.getHttpdIp(), routerInfo.getHttpdPort()), Request.Method.POST, loginApiPostJson, this, 1);
            CustomLog.logE("knk", "Web Url: " + WebUrls.getRouterHttpLoginUrl(routerInfo.getHttpdIp(), routerInfo.getHttpdPort()));
            volleyApiRequest.sendJsonRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getRouterInfoByHttpApi() {
        // Builds a Basic authentication header; NO_WRAP keeps the Base64 text on one line, because
        // a line break would spoil the header value. The request uses id 2 so its reply reaches
        // the router-info branch of onApiCallSuccess, and onApiCallError retries it.
        String auth = "Basic " + Base64.encodeToString("<ROUTER_API_USER>:<ROUTER_API_PASSWORD>".getBytes(), Base64.NO_WRAP);
        Map<String, String> requestHeaderMap = new HashMap<>();
        requestHeaderMap.put("Authorization", auth);

        VolleyApiRequest sendRequestWithHeaderAndBody = GetNewObject.getNewVolleyApiRequestNoResponseValidation(context, WebUrls.getInfoFromRalinkSdkRouterHttpUrl(routerInfo.getHttpdIp(), routerInfo.getHttpdPort()), Request.Method.GET, null, this, 2);
        sendRequestWithHeaderAndBody.sendRequestWithHeaderAndBody(requestHeaderMap, null);
    }

    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        // For id 1, the sid becomes a sysauth cookie and the token goes into the info URL, and
        // apiCallThreshold is reset so connect retries start over. Without a device record for the
        // router, the router info is reset instead.
        if (reqId == 1) {
            //logged in to router, request its info
            Device device = new DeviceRepository().getDevice(routerInfo.getDeviceId());
            if (device != null) {
                String deviceName = DeviceType.getDeviceNameTextByTypeId(device.getDeviceType());
                updateHomeActivityViews.updateDialogMessage("Please wait... Do not close the app. \n getting info from " + deviceName);
                updateHomeActivityViews.setProgressValue(67);
                apiCallThreshold = 0;
                Map<String, String> requestHeaderMap = new HashMap<>();
                requestHeaderMap.put("Cookie", "sysauth=" + responseJson.getString("sid"));
                VolleyApiRequest sendRequestWithHeaderAndBody = GetNewObject.getNewVolleyApiRequestNoResponseValidation(context, WebUrls.getInfoFromRouterHttpUrl(routerInfo.getHttpdIp(), routerInfo.getHttpdPort(), responseJson.getString("token")), Request.Method.GET, null, this, 2);
                sendRequestWithHeaderAndBody.sendRequestWithHeaderAndBody(requestHeaderMap, null);
            }else
                CommonTask.resetRouterInfo(updateHomeActivityViews, routerInfo.getDeviceId());
        } else if (reqId == 2) {
            //on response from router
            updateHomeActivityViews.setProgressValue(100);
            // For id 2, the association progress is closed before the reply is merged into the
            // stored records.
            updateHomeActivityViews.hideAssociationProgress();
            CustomLog.print("knk response text " + responseJson.toString());

            // Because || stops at the first true result, the web broker data is not checked in a
            // call where the local broker data changed. When either changed, the records are
            // posted to the server with id 3 and MQTT starts with the new credentials.
            if (updateLocalBrokerInfo(responseJson) || updateWebBrokerInfo(responseJson)) {
                SendToServer apiRequest = DataSendingRequestGenerator.getRouterInfoAddedRequest(context
                        , routerInfo, webBrokerInfo, new VolleyResponseActions() {
                            @Override
                            public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
                                // The sync flag becomes true only when the server accepts the
                                // upload; a failure or an error marks it unsynced again through
                                // updateDbAndUi.
                                routerInfo.setIsSynced(true);
                                brokerRepository.updateRouterInfo(routerInfo);
                            }

                            @Override
                            public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
                                new CustomToast(context).showToast("Sorry", "Could not connect to server ", 0);
                                updateDbAndUi(reqId);
                            }

                            @Override
                            public void onApiCallError(int reqId, VolleyError error) {
                                new CustomToast(context).showToast("Sorry", "Could not connect to server ", 0);
                                updateDbAndUi(reqId);
                            }
                        }, 3);
                apiRequest.sendToServer();
                startMqtt();
            }
        }
    }

    /**
     * Only id 3, the server upload, affects the sync flag.
     */
    private void updateDbAndUi(int reqId) {
        if (reqId == 3) {
            routerInfo.setIsSynced(false);
            brokerRepository.updateRouterInfo(routerInfo);
        }
    }

    private void showToastAfterDeviceAdded() {
        // Acts only while the local broker IP is still null, that is, before any router-info reply
        // has been stored.
        if (routerInfo.getLocalBrokerIp() == null) {
            updateHomeActivityViews.hideAssociationProgress();
            new CustomToast(context).showToast("Sorry!", "Device is added but not synced", 1);
            updateHomeActivityViews.refreshDataset();
        }
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        showToastAfterDeviceAdded();
    }

    /**
     * Counts connect-error retries of getRouterInfoByHttpApi; a successful login resets it to 0.
     */
    int apiCallThreshold = 0;

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        String errorMessage = "";
        try {
            // Keeps the exception class name before the first colon, so
            // "java.net.ConnectException: failed to connect" gives "java.net.ConnectException".
            // With no cause, the NullPointerException is caught and the message stays empty, so
            // the error is ignored.
            errorMessage = error.getCause().toString().split(":")[0];
        } catch (NullPointerException e) {

        }
        if (errorMessage.equals("java.net.ConnectException")) {
            // Retries the info request after 4 * 1000 = 4000 ms. The counter rises inside the
            // delayed task, so values 0 to 3 each allow a retry; the fifth connect error sees 4
            // and runs the not-synced check instead. Other error types are never retried.
            if (apiCallThreshold < 4) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CustomLog.print("in apiError connectException " + apiCallThreshold);
                        getRouterInfoByHttpApi();
                        apiCallThreshold++;
                    }
                }, 4 * 1000);
            } else {
                showToastAfterDeviceAdded();
            }
        }
    }
    private boolean firstTime=true;

    /**
     * Gives other classes the handler, including its shared connection state.
     */
    public ConnectivityHandler getConnectivityHandler() {
        return connectivityHandler;
    }

    public UpdateHomeActivityViews getUpdateHomeActivityViews() {
        return updateHomeActivityViews;
    }
}
