package com.solleria.greenhouse.api;

import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

// use of Api: get request for current rgb led bulbs status
public final class RGBWgetApi {
    /**
     * getter for the command to get the current status of RGBW led
     * @return current status of RGBW led
     */
    public static int[] getRGBWstatusCommand() {
        // The first field is fixed at 1 instead of being looked up from a version string, so every
        // call yields the same command.
        return CommandConstructorApi.getSendingCommand(
                new CommandAttributes(
                        1,
                        CommandId.SMART_RAINBOW_CURRENT_STATUS_REQUEST_COMMAND_ID.getCommandId(),
                        127,
                        255, 255, 255, 255, 255
                )
        );
    }
}
