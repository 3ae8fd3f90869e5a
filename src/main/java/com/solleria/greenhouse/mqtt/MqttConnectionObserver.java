/*
 * Reacts to MQTT connection changes by updating a connection icon and the home screen.
 * performActionForConnection treats the link as up only when both the MQTT flag and the web-local
 * bridge flag in ConnectivityManager are set. In that case it re-enables the dashboard buttons,
 * pings the selected device and shows the connected icon. Otherwise, if the mesh bridge is also
 * down and the dashboard is showing, it disables the buttons, refreshes the data and spins the
 * disconnected icon. It then cancels any pending MQTT command runnable. The context passed in is
 * cast to HomeActivity and UpdateHomeActivityViews, so it must be both.
 */
package com.solleria.greenhouse.mqtt;

import android.content.Context;
import android.view.GestureDetector;
import android.widget.ImageView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.enums.MeshMode;
import com.solleria.greenhouse.interfaces.ConnectionObserver;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.utils.ConnectionIconAnimation;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;

public class MqttConnectionObserver extends ConnectionIconAnimation implements ConnectionObserver {

    /**
     * Reported by getIdentifier so callers can tell this observer belongs to the WIFI mode.
     */
    private final int identifier = MeshMode.WIFI.getMode();
    private Context context;

    public MqttConnectionObserver(Context c, ImageView image) {
        this.imageview = image;
        context = c;
    }

    @Override
    public void performActionForConnection() {
        if (ConnectivityManager.isMqttConnected && ConnectivityManager.isWebLocalBridgeConnected)
            performOnConnectedAction();
        else
            performOnDisconnectedAction();

    }

    @Override
    public void setImageForConnection() {

        // Unlike performActionForConnection, the icon here depends only on the MQTT flag, not on
        // the bridge flag.
        if (ConnectivityManager.isMqttConnected) {
            stopRotatingAnimationAndSetIcon(R.mipmap.connection_icon_mesh);
        } else {
            startRotatingAnimationAndSetIcon(R.mipmap.disconnected_icon);
        }
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }


    private void performOnConnectedAction() {
        if (HomeActivity.inDashBoard) {
            ((UpdateHomeActivityViews) context).enableHomeActivityButtons();
            CustomLog.print("xCmd xy ping after connected");
            // Pings the currently selected device and stores that position as the scroll manager's
            // previousPosition.
            HomeActivity.customScrollLayoutManager.ping(((HomeActivity) context).SELECTED_DEVICE_POSITION);
            CustomScrollLayoutManager.previousPosition = ((HomeActivity) context).SELECTED_DEVICE_POSITION;

        }
        stopRotatingAnimationAndSetIcon(R.mipmap.connection_icon_mesh);
    }

    private void performOnDisconnectedAction() {
        // While the mesh bridge is connected, the dashboard buttons and icon are left as they are.
        if (!BridgeConnector.isBridgeConnected) {
            if (HomeActivity.inDashBoard) {
                try {
                    ((UpdateHomeActivityViews) context).disableHomeActivityButtons();
                    ((UpdateHomeActivityViews) context).refreshDataset();
                    startRotatingAnimationAndSetIcon(R.mipmap.disconnected_icon);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }

        if (CommonTask.mqttCommandHandler != null) {
            // Cancels any queued MQTT command and nulls the runnable, so it is not sent later over
            // the lost link.
            CommonTask.mqttCommandHandler.removeCallbacks(CommonTask.mqttCommandSendingRunnable);
            CommonTask.mqttCommandSendingRunnable = null;
        }
    }

    @Override
    public void removeImageTapListener() {

    }

    @Override
    public void setImageTapListener() {

    }

    @Override
    public void setGestureDetector(GestureDetector gestureDetector) {

    }
}
