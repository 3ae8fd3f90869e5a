/*
 * Turns a horizontal swipe on a device's master switch into an all-channels command: right turns
 * everything on, left turns it off. Each swipe first animates the view with an animator built from
 * the default display. It then posts the command after commandSendDelay milliseconds on a Handler
 * of the calling thread, so the slide starts before the command goes out.
 */
package com.solleria.greenhouse.adapters.holders.Switch;

import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.solleria.greenhouse.interfaces.GlobalOnOffAnimator;
import com.solleria.greenhouse.utils.GlobalOnOff;
import com.solleria.greenhouse.utils.GlobalSwipeGestureListener;

public class GlobalOnOffGesture extends GlobalSwipeGestureListener {

    /**
     * Milliseconds between starting the slide animation and sending the command.
     */
    private final int commandSendDelay = 300;
    private int deviceId;
    private View shutdown;
    private String deviceVersion;
    private GlobalOnOffAnimator globalOnOff;

    public GlobalOnOffGesture(int deviceId, View shutdown, String version) {
        super();
        Context c = shutdown.getContext();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        this.deviceId = deviceId;
        this.shutdown = shutdown;
        this.deviceVersion = version;
        globalOnOff = new GlobalOnOff.AnimateGlobalOnOff(display);
    }

    @Override
    public boolean onSwipeRight() {
        globalOnOff.moveViewRight(shutdown);

        Handler delayedSend = new Handler();
        delayedSend.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalOnOff.turnAllChannelsOnOff(true, deviceId, deviceVersion);
            }
        }, commandSendDelay);
        // Returns true so the swipe counts as handled.
        return true;
    }

    @Override
    public boolean onSwipeLeft() {
        globalOnOff.moveViewLeft(shutdown);

        Handler delayedSend = new Handler();
        delayedSend.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalOnOff.turnAllChannelsOnOff(false, deviceId, deviceVersion);
            }
        }, commandSendDelay);
        return true;
    }
}
