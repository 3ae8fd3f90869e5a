/*
 * Gesture listener that toggles the mesh connection state when the icon is single-tapped. A tap
 * does nothing while MQTT is connected or Bluetooth is off. Otherwise a stored state of
 * "connecting" becomes "disconnected", and "disconnected" becomes "connecting" only if
 * SmartHomeLiteBase reports a Bluetooth connection. Any other stored value is left as it is.
 */
package com.solleria.greenhouse.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.commonvalues.CommonTask;

/*
    this class checks when user taps on animation icon and start/stop connection with bridge
 */
public class ConnectionIconTapListener extends GestureDetector.SimpleOnGestureListener {
    Context context;

    public ConnectionIconTapListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true marks every down event as consumed, and the detector passes that result
        // back to whatever feeds it the touch events.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (!ConnectivityManager.isMqttConnected) {
            if (CommonTask.isBluetoothTurnedOn(context)) {
                if (CommonTask.getMeshSharedPrefValue(context).equals("connecting")) {
                    CommonTask.changeMeshState(context, "disconnected");
                } else if (CommonTask.getMeshSharedPrefValue(context).equals("disconnected")) {
                    if (SmartHomeLiteBase.isBluetoothConnected()) {
                        CommonTask.changeMeshState(context, "connecting");
                    }
                }
            }
        }

        return super.onSingleTapConfirmed(e);
    }
}
