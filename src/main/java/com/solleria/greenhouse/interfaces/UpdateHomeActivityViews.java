/*
 * Combines seven interfaces, among them progress dialogs, dashboard data, mesh responses and MQTT
 * updates, into one home-screen view contract, and adds methods for buttons, alerts, modes and
 * sidebar menus.
 */
package com.solleria.greenhouse.interfaces;

public interface UpdateHomeActivityViews extends  DashboardProgressDialog,
        DashboardData,
        CommandTextView,
        ResponseFromMesh,
        SwipeRefreshResponder,
        UpdateSpecificRVPositionFromMqtt,
        EspDataReceiverSetter {

    //VIEWS RELATED
    void disableHomeActivityButtons();
    void enableHomeActivityButtons();
    void showAlertNotification(String title, String message);
    void isBothPowerConsumptionFeedbackReceived(boolean isReceived);
    void modeToggled(long modeId);
    void refreshSidebarMenus();

}
