/*
 * Maps a UI dimming value from 0 to 100 onto the hardware range 15 to 85 and back, using a linear
 * scale of 0.7.
 */
package com.solleria.greenhouse.utils;

public class DimmingUtils {

    public static final int MAX_VALUE = 100;
    public static final int MIN_VALUE = 0;
    public static final int HARDWARE_MAX_VALUE = 85;
    public static final int HARDWARE_MIN_VALUE = 15;
    private static final float SCALE_FACTOR = ((float)(HARDWARE_MAX_VALUE - HARDWARE_MIN_VALUE)/MAX_VALUE);
    public static final int CONTINUOUS_DIMMING_INTERVAL = 10;
    public static final int CONTINUOUS_DIMMING_TIME_INTERVAL = 300;


    public static int getUIToHardwareConvertedValue(int seekbarValue) {
        // 0 stays 0, meaning off; any other value maps to round(v × 0.7) + 15, so 1 gives 16 and
        // 100 gives 85.
        return seekbarValue == MIN_VALUE ? MIN_VALUE : Math.round(seekbarValue * SCALE_FACTOR)+HARDWARE_MIN_VALUE;
    }

    public static int getHardwareToUIConvertedValue(int hardwareFeedback) {

        // Readings below 15, including 0, are raised to 15 first and so return 0; 85 returns 100
        // and 50 returns 50.
        hardwareFeedback = hardwareFeedback < HARDWARE_MIN_VALUE ? HARDWARE_MIN_VALUE : hardwareFeedback;
        return Math.round((hardwareFeedback-HARDWARE_MIN_VALUE)/SCALE_FACTOR);

    }
}
