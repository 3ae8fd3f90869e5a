/*
 * Layout manager for the dashboard device list. Whenever a new position is looked up, it records
 * that position as the selected device on the HomeActivity passed in and may request that device's
 * load status over the mesh. The context must be both a HomeActivity and an
 * UpdateHomeActivityViews, and setDeviceList must be called before any lookup. Per-device state
 * and last-update time live in static maps that every instance shares.
 */
package com.solleria.greenhouse.utils;

import android.content.Context;
import android.view.View;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.mesh.MeshCommandSender;

import java.util.HashMap;
import java.util.List;

public class CustomScrollLayoutManager extends ScrollEnableDisable {

    private List<Device> deviceList;
    private UpdateHomeActivityViews updateHomeActivityViews;
    private Context context;

    /**
     * Last position handled by ping. It is static, so it carries across instances, and -1 means
     * none has been handled yet.
     */
    public static int previousPosition = -1;
    public static HashMap<Integer, Long> deviceIdMapForLastUpdatedTime = new HashMap<>();
    public static HashMap<Integer, Integer> deviceIdMapForActive = new HashMap<>();
    private int timeDelay = 30 * 1000;

    public CustomScrollLayoutManager(int orientation, boolean reverseLayout, Context context) {
        super(context, orientation, reverseLayout);
        updateHomeActivityViews = (UpdateHomeActivityViews) context;
        this.context = context;
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public View findViewByPosition(int position) {
        // Runs ping only when the requested position differs from the last one ping recorded.
        if (position != previousPosition) {
            ping(position);
            CustomLog.print("xCmd xy ping");
        }
        return super.findViewByPosition(position);
    }

    public void ping(int position) {



        ((HomeActivity) context).SELECTED_DEVICE_POSITION = position;
        updateHomeActivityViews.setHomeActivitySpinner();


        int deviceState = 0;
        Long deviceLastUpdatedTime = -1L;
        if (position < deviceList.size()) {
            int deviceId = deviceList.get(position).getDeviceId();
            // A device seen for the first time gets state 0 and time -1, so the two lookups below
            // never return null for it.
            if (deviceIdMapForLastUpdatedTime.get(deviceId) == null) {
                setValuesForCurrentLoadStatusMapWithDeviceId(deviceId, 0, -1L);
            }
            deviceState = deviceIdMapForActive.get(deviceId);
            deviceLastUpdatedTime = deviceIdMapForLastUpdatedTime.get(deviceId);
        }

        if (position < deviceList.size()) {
            // A request goes out only on the dashboard, while the app is not closing, with the
            // bridge or MQTT connected, and for a new position. A device that is OFF or has never
            // been updated (time -1) is asked for its load status; otherwise swipe refresh is
            // stopped.
            if (HomeActivity.inDashBoard&&!HomeActivity.appIsClosing&&(BridgeConnector.isBridgeConnected || ConnectivityManager.isMqttConnected)&&position != previousPosition) {
                previousPosition = position;
                if (deviceState == State.OFF.getState() || deviceLastUpdatedTime == -1L) {
                    Device device = deviceList.get(position);
                    MeshCommandSender.getLoadStatusOfDevice(device);
                    updateHomeActivityViews.showLoadRequestProgress();
                } else {
                    ((HomeActivity) context).startStopSwipeRefresh(false);
                }
                return;
            } else if (HomeActivity.inDashBoard && LoggedInUser.isWiFiMode) {
                previousPosition = position;
                return;
            }

        }
        ((HomeActivity) context).startStopSwipeRefresh(false);

    }

    public void setValuesForCurrentLoadStatusMapWithDeviceId(int deviceId, int activeState, long time) {
        deviceIdMapForLastUpdatedTime.put(deviceId, time);
        deviceIdMapForActive.put(deviceId, activeState);
    }

    public int getDeviceIdFromPosition(int position) {

        return deviceList.get(position).getDeviceId();
    }
}
