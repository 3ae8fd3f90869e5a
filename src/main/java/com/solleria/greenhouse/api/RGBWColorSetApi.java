package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

// please note, this class acts as an endpoint to rainbow device color set
public class RGBWColorSetApi {

    /**
     * getter for the command to set color on rainbow led bulb
     * @param r the red part of rgb
     * @param g the green part of rgb
     * @param b the blue part of rgb
     * @return the command to set color on rainbow led bulb
     */

    public static int[] getRGBWColorSetCommand(String versionAndDirectionString, int r, int g, int b) {
        // r, g and b fill the three slots after 127, in that order. No range check is made here,
        // so values outside 0 to 255 reach CommandConstructorApi as given.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(versionAndDirectionString),
                CommandId.SMART_RAINBOW_RGB_COLOR_SET_REQUEST_COMMAND_ID.getCommandId(), 127, r, g, b, 255, 255));
    }
}
