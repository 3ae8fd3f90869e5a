package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.PowerState;

// please note, this class acts as an endpoint to rainbow device power
public class RGBWPowerSetApi {

    /**
     * getter for the command to turn on or off the rainbow led bulb
     * @param powerState true for on and false for off; drives the rainbow led bulb
     * @return the command to control the power of the bulb
     */

    public static int[] getRGBWPowerSetCommand(String versionAndDirectionString, boolean powerState) {
        // The boolean is mapped to PowerState values rather than sent as 1 or 0, so the encoding
        // lives in one enum.
        int power = powerState ? PowerState.POWER_ON.getPowerState() : PowerState.POWER_OFF.getPowerState();
        // The power value takes the position other rainbow requests fill with 127. The five slots
        // after it are 255.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(versionAndDirectionString),
                CommandId.SMART_RAINBOW_POWER_REQUEST_COMMAND_ID.getCommandId(), power, 255, 255, 255, 255, 255));
    }
}
