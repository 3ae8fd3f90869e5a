/*
 * Callbacks for network-state changes: Wi-Fi disabled, not connected or failing authentication,
 * ordinary versus smart networks and routers, 3g data, empty scan results and MQTT connection
 * exceptions.
 */
package com.solleria.greenhouse.interfaces;

public interface ConnectivityHandlerListener {
    void onWifiDisabled();
    void onWifiNotConnected();
    /**
     * Methods that take a String receive an ssid string.
     */
    void onWifiAuthenticationError(String ssid);
    void onSmartNetworkConnected(String ssid);
    void onNormalWifiConnected(String ssid);
    void onSmartRouterConnected(String ssid);
    void onSmartRouterAvailable();
    void onNonSmartNetworkContinued();
    void onNormalWifiDisconnected(String ssid);
    void onSmartNetworkContinued();
    void on3gDataConnected(String ssid);
    void on3gDataDisconnected(String ssid);
    void on3gDataContinued(String ssid);
    void onSmartRouterDisconnected(String ssid);
    void onSmartRouterNotAvailableButOtherExist();
    void onScanResultEmpty();
    void onMqttConnectionException();
}
