/*
 * Static color helpers for the RGB rows. They provide four fixed default swatches, the status ids
 * of the four custom color slots, a wrapper from RGB to HSV, and two random color generators. Each
 * array method returns a new array on every call.
 */
package com.solleria.greenhouse.adapters.holders.rgb;

import android.graphics.Color;

import com.solleria.greenhouse.enums.RGBWstatusType;

import java.util.Random;

public class ColorUtils {

    public static int[] getAllEnumDefaultColors() {
        int[] allColors = new int[]{
                Color.rgb(122, 188, 36),    // green
                Color.rgb(158, 2, 254),     // violet
                Color.rgb(250, 23, 214),    // pink
                Color.rgb(238, 255, 2)      // yellow
        };
        return allColors;
    }

    public static int[] getCustomColorEnums() {
        int[] allColors = new int[]{
                RGBWstatusType.CUSTOM_COLOR1.getStatusId(),
                RGBWstatusType.CUSTOM_COLOR2.getStatusId(),
                RGBWstatusType.CUSTOM_COLOR3.getStatusId(),
                RGBWstatusType.CUSTOM_COLOR4.getStatusId()
        };
        return allColors;
    }

    public static float[] getRGBtoHSV(int r, int g, int b) {
        float[] hsv = new float[3];
        // hsv[0] receives the hue in degrees from 0 to 360, and hsv[1] and hsv[2] receive
        // saturation and value from 0 to 1.
        Color.RGBToHSV(r, g, b, hsv);
        return hsv;
    }

    public static int getRandomColors() {
        Random random = new Random();
        int red = random.nextInt(256);
        int green = random.nextInt(256);
        int blue = random.nextInt(256);
        return Color.rgb(red, green, blue);
    }

    public static int getPartyColors() {
        // color is in 0..20, and color % 3 picks the strong channel. That channel is set to 255 -
        // color (235..255), and the other two get (255 - strong) / 2, which is color / 2 rounded
        // down. E.g. 7 gives 7 % 3 = 1, so green is 248 and red and blue are 3.
        int color = new Random().nextInt(21);
        int red, green, blue;
        if (color % 3 == 0) {
            red = 255 - color;
            green = (255 - red) / 2;;
            blue = (255 - red) / 2;;
        } else if (color % 3 == 1) {
            green = 255 - color;
            red = (255 - green) / 2;;
            blue = (255 - green) / 2;;
        } else {
            blue = 255 - color;
            green = (255 - blue) / 2;;
            red = (255 - blue) / 2;
        }
        return Color.rgb(red, green, blue);
    }
}
