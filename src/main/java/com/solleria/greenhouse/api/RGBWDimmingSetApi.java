package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

// please note, this class acts as an endpoint to rainbow device dimming
public class RGBWDimmingSetApi {

    /**
     * getter for the command to set rgb dimming on rainbow device
     * @param level the value of dimming set for the rainbow bulb
     * @return the command for set the dimming on the rainbow bulb
     */
    public static int[] getRGBWDimmingSetCommand(String versionAndDirectionString, int level) {
        // Only the last slot carries data: level goes after five 255s, the same place
        // RGBWModeSetApi puts its level. It is passed without a range check.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(versionAndDirectionString),
                CommandId.SMART_RAINBOW_DIMMING_REQUEST_COMMAND_ID.getCommandId(), 127, 255, 255, 255, 255, level));
    }
}
