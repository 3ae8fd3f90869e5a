/*
 * Maps each ConnectivityHandlerListener callback onto actions of the ConnectivityManager given to
 * the constructor. Connect events start MQTT and dismiss open dialogs, while most disconnect
 * events only log. Smart-router and smart-network connections also update the httpd IP and port
 * with a flag that tells the two apart. A smart-network connection then chooses between a login
 * and a router-info fetch based on the stored device type. Every callback dereferences the
 * manager, so it must not be null.
 */
package com.solleria.greenhouse.ConnectivityHandler;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.ConnectivityHandlerListener;
import com.solleria.greenhouse.mqttservice.sample.Connection;
import com.solleria.greenhouse.repositories.DeviceRepository;

public class ConnectivityListener implements ConnectivityHandlerListener {
    ConnectivityManager connectivityManager;

    public ConnectivityListener(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void onSmartRouterAvailable() {
        connectivityManager.connectToSmartRouter();
        CustomLog.logD("knk", "onSmartRouterAvailable");
    }

    @Override
    public void onScanResultEmpty() {
        CustomLog.logD("knk", "onScanResultEmpty");
    }

    @Override
    public void onSmartRouterNotAvailableButOtherExist() {
        connectivityManager.connectivityUtils.isWifiEnabled();
        connectivityManager.onWifiDisabledButNormalRouterAvailableAction();
        CustomLog.logD("knk", "onSmartRouterNotAvailableButOtherExist");
    }

    @Override
    public void onSmartRouterConnected(String ssid) {
        CustomLog.logE("knk", "onSmartRouterConnected: " + ssid);
        // The smart-router path starts MQTT through startMqttNow, while mobile data and ordinary
        // Wi-Fi use startMqttOnInternetAvailable. updateHttpdIPPort receives false here and true
        // for a smart network.
        connectivityManager.startMqttNow();
        connectivityManager.dismissWifiConnectionAvailableDialog();
        connectivityManager.dismissBLESwitchDialog();
        connectivityManager.updateHttpdIPPort(false);
        connectivityManager.getRouterInfoByHttpApi();

    }

    @Override
    public void onSmartRouterDisconnected(String ssid) {
        connectivityManager.connectivityUtils.isWifiEnabled();
        CustomLog.logD("knk", "onSmartRouterDisconnected: " + ssid);


    }

    @Override
    public void on3gDataConnected(String data) {
        CustomLog.logD("knk", "on3gDataConnected: " + data);
        connectivityManager.dismissBLESwitchDialog();
        connectivityManager.dismissWifiConnectionAvailableDialog();
        // Dialogs are dismissed before MQTT is started on a new data connection.
        connectivityManager.startMqttOnInternetAvailable();
    }

    @Override
    public void on3gDataContinued(String data) {
        CustomLog.logE("knk", "on3gDataContinued");
        // ConnectivityHandler fires this on every status check while data stays connected, so the
        // MQTT start is requested repeatedly.
        connectivityManager.startMqttOnInternetAvailable();
    }

    @Override
    public void on3gDataDisconnected(String data) {
        connectivityManager.connectivityUtils.isWifiEnabled();
        CustomLog.logD("knk", "on3gDataDisConnected: " + data);

    }

    @Override
    public void onNormalWifiConnected(String ssid) {
        CustomLog.logD("knk", "onNormalWifiConnected: " + ssid);

        connectivityManager.dismissWifiConnectionAvailableDialog();
        connectivityManager.startMqttOnInternetAvailable();
    }

    @Override
    public void onNonSmartNetworkContinued() {
        // Called after each status check on normal Wi-Fi or mobile data while MQTT is not
        // connected, which makes it a retry path.
        connectivityManager.startMqttOnInternetAvailable();

    }


    @Override
    public void onNormalWifiDisconnected(String ssid) {
        connectivityManager.connectivityUtils.isWifiEnabled();
        CustomLog.logD("knk", "onNormalWifiDisconnected: " + ssid);
    }

    @Override
    public void onWifiAuthenticationError(String error) {
        connectivityManager.connectivityUtils.isWifiEnabled();
        CustomLog.logD("knk", "onWifiAuthenticationError: " + error);
    }

    @Override
    public void onWifiDisabled() {
        CustomLog.logD("knk", "onWifiDisabled");
    }

    @Override
    public void onMqttConnectionException() {
        CustomLog.logE("knk", "onMqttConnectionException");
        // Order matters: the connection is marked DISCONNECTED, the manager is told, and the
        // static local-bridge flag is cleared before MQTT starts again.
        connectivityManager.getMqttController().getConnection().changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        connectivityManager.onMqttDisconnect();
        ConnectivityManager.isWebLocalBridgeConnected = false;
        connectivityManager.startMqtt();
        connectivityManager.dismissWifiConnectionAvailableDialog();
        connectivityManager.dismissBLESwitchDialog();
    }

    @Override
    public void onSmartNetworkConnected(String ssid) {
        CustomLog.logD("knk", "onSmartNetworkAvailable: " + ssid);
        connectivityManager.startMqttNow();
        connectivityManager.dismissWifiConnectionAvailableDialog();
        connectivityManager.dismissBLESwitchDialog();
        connectivityManager.updateHttpdIPPort(true);
        // The device is looked up by the router info's device ID. A missing device resets the
        // router info, a SMART_GATEWAY type logs in to the httpd API, and any other type fetches
        // the router info.
        if (new DeviceRepository().getDevice(connectivityManager.getRouterInfo().getDeviceId()) != null) {

            if (new DeviceRepository().getDevice(connectivityManager.getRouterInfo().getDeviceId()).getDeviceType() == DeviceType.SMART_GATEWAY.getDeviceType()) {
                connectivityManager.loginToHttpdApi();
            } else {
                connectivityManager.getRouterInfoByHttpApi();
            }
        } else {
            CommonTask.resetRouterInfo(connectivityManager.getUpdateHomeActivityViews(), connectivityManager.getRouterInfo().getDeviceId());
        }


    }

    @Override
    public void onSmartNetworkContinued() {
        // Fired on every successful ping and on every status check while in SN_CONNECTED, so it
        // has to tolerate repeated calls.
        connectivityManager.startMqttIfNotConneted();

    }

    @Override
    public void onWifiNotConnected() {
        // Fires on each status check that finds mobile data disabled while the state is anything
        // but DATA_CONNECTED.
        connectivityManager.showDialogToTurnOnWifi();
    }

}
