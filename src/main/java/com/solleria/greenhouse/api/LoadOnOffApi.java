/*
 * Builds the on/off frame for one channel of a load device.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.PowerState;

public final class LoadOnOffApi {

    public static int[] getLoadOnOffCommand(String deviceVersion, boolean powerState, int channelId) {
        int power;
        // true maps to POWER_ON and false to POWER_OFF; the value goes in data byte 0 and the
        // channel in slot 2, with the remaining bytes 0xFF.
        if (powerState) {
            power = PowerState.POWER_ON.getPowerState();
        } else {
            power = PowerState.POWER_OFF.getPowerState();
        }
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.DEVICE_ON_OFF_REQUEST_COMMAND_ID.getCommandId(),
                channelId, power, 0XFF, 0XFF, 0XFF, 0XFF));
    }


}
