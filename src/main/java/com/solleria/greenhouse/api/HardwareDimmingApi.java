/*
 * Builds the hardware dimming request for one channel.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

public class HardwareDimmingApi {

    public static int[] getHardwareDimmingCommand(String deviceVersion, int channelId, int dimmingState) {
        // Channel goes in slot 2 and dimmingState in slot 3; the remaining data bytes are 0xFF.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion),
                CommandId.SMART_SWITCH_HARDWARE_DIMMING_REQUEST_COMMAND_ID.getCommandId(), channelId, dimmingState,
                0XFF, 0XFF, 0XFF, 0XFF));
    }
}
