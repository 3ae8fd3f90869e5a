package com.solleria.greenhouse.utils;

import android.graphics.Point;
import android.view.Display;
import android.view.View;

import com.solleria.greenhouse.adapters.holders.Switch.SwitchHelper;
import com.solleria.greenhouse.enums.ChannelId;
import com.solleria.greenhouse.interfaces.GlobalOnOffAnimator;

/**
 * The all-channels on/off control of a smart switch: the command, and the slide of its button.
 */
public class GlobalOnOff {

    /**
     * Channel 0 addresses every channel of the device at once.
     */
    public static void turnAllChannelsOnOff(boolean onOff, int deviceId, String deviceVersion) {
        // One command for every channel at once, not one per channel.
        SwitchHelper.channelOnOffCommand(deviceId, ChannelId.SMART_SWITCH_CHANNEL_ALL.getChannelId(), onOff, deviceVersion);
    }

    /**
     * Slides a view a short way in the swipe's direction and back; the distance is a fraction of
     * the display size.
     */
    public static class AnimateGlobalOnOff implements GlobalOnOffAnimator {
        /**
         * E.g. a 1080×1920 display gives a slide of 135 px sideways and 240 px up or down.
         */
        private static final int SLIDE_FRACTION = 8;
        /**
         * Per leg: 150 ms out, then 150 ms back.
         */
        private static final int SLIDE_DURATION_MS = 150;
        private final int slideX;
        private final int slideY;

        public AnimateGlobalOnOff(Display display) {
            Point size = new Point();
            display.getSize(size);
            slideX = size.x / SLIDE_FRACTION;
            slideY = size.y / SLIDE_FRACTION;
        }

        @Override
        public void moveViewLeft(View view) {
            slide(view, -slideX, 0);
        }

        @Override
        public void moveViewRight(View view) {
            slide(view, slideX, 0);
        }

        @Override
        public void moveViewUp(View view) {
            slide(view, 0, -slideY);
        }

        @Override
        public void moveViewDown(View view) {
            slide(view, 0, slideY);
        }

        private void slide(final View view, float dx, float dy) {
            // Both axes are set, so a slide also zeroes any offset on the other axis. A new slide
            // replaces a running one on the same properties.
            view.animate().translationX(dx).translationY(dy).setDuration(SLIDE_DURATION_MS)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Returns the view to its resting position.
                            view.animate().translationX(0).translationY(0).setDuration(SLIDE_DURATION_MS);
                        }
                    });
        }
    }
}
