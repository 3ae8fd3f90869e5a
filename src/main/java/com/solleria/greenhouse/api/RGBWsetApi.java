package com.solleria.greenhouse.api;

import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

// use of Api: set the color level in rgbw led bulb
public final class RGBWsetApi {
    /**
     * setter for changing the color of rgbw led bulb
     * @param red red level
     * @param green green level
     * @param blue blue level
     * @param isWhiteEnabled is the white led enable?
     * @param level dimming level of the led
     * @return command to change the color of the rgb led bulbs
     */
    public static int[] getRGBWsetCommand(final int red, final int green, final int blue, final boolean isWhiteEnabled, final int level) {
        // Unlike the other rainbow builders, the colour values start in the slot others fill with
        // 127. The white flag is sent as 1 or 0, then level, then 255.
        return CommandConstructorApi.getSendingCommand(
                new CommandAttributes(
                        1,
                        CommandId.SMART_RAINBOW_RGB_COLOR_SET_FEEDBACK_COMMAND_ID.getCommandId(),
                        red, green, blue, (isWhiteEnabled ? 1 : 0), level, 255));
    }
}
