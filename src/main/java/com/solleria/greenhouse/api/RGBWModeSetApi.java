package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

// please note, this class acts as an endpoint to rainbow device color mode
public class RGBWModeSetApi {

    /**
     * getter for the command to set mode on rainbow led bulb
     * @param mode the mode to be set on the bulb
     * @param level the dimming level for the mode
     * @return the command to set mode on the rainbow led bulb
     */

    public static int[] getRGBWModeSetCommand(String versionAndDirectionString, int mode, int level) {
        // mode and level fill the last two slots, after three 255s. Neither is checked here, so
        // callers must pass values in range.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(versionAndDirectionString),
                CommandId.SMART_RAINBOW_MODE_SELECT_REQUEST_COMMAND_ID.getCommandId(), 127, 255, 255, 255, mode, level));
    }
}
