/*
 * Builds a power on/off frame with a fixed version byte of 1 instead of a map lookup.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.PowerState;

public final class DevicePowerApi {

    public static int[] getPowerCommand(boolean isPowerOn) {
        // The power state sits in slot 2, the channel position, not in data byte 0.
        CommandAttributes commandAttributes = new CommandAttributes(1, CommandId.SMART_RAINBOW_POWER_REQUEST_COMMAND_ID.getCommandId(),
                isPowerOn ? PowerState.POWER_ON.getPowerState() : PowerState.POWER_OFF.getPowerState(),
                      0XFF,0XFF,0XFF,0XFF,0XFF);
        return CommandConstructorApi.getSendingCommand(commandAttributes);
    }

}
