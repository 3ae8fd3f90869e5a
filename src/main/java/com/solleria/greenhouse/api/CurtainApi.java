/*
 * Builds the curtain open/close and stop frames, taking the version byte from
 * CommonTask.versionAndDirectionByteMap by device version string.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.PowerState;

public final class CurtainApi {

    public static int[] getCurtainOpenCloseCommand(String deviceVersion, boolean powerState) {
        int i = powerState ? PowerState.POWER_ON.getPowerState() : PowerState.POWER_OFF.getPowerState();

        // Channel is 0xFF and the open/close state goes in data byte 0 as the POWER_ON or
        // POWER_OFF value; the remaining bytes are 0xFF filler.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.SMART_CURTAIN_OPEN_CLOSE_COMMAND_ID.getCommandId(),
                0XFF, i, 0XFF, 0XFF, 0XFF, 0XFF));
    }

    public static int[] getCurtainStopCommand(String deviceVersion) {
        // Stop carries no payload: every byte after the command id is 0xFF.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.SMART_CURTAIN_STOP_COMMAND_ID.getCommandId(),
                0XFF, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF));
    }

}
