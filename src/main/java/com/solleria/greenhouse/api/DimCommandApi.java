/*
 * Builds a dimming frame for one channel of a device.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

public final class DimCommandApi {

    public static int[] getDimCommand(String deviceVersion, int dimValue, int channelId) {
        // Channel goes in slot 2 and the dim value in slot 3, passed through unchecked; the
        // checksum covers both.
        CommandAttributes commandAttributes = new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.SMART_SWITCH_DIMMING_REQUEST_COMMAND_ID.getCommandId(),
                channelId, dimValue, 0XFF, 0XFF, 0XFF, 0XFF);
        return CommandConstructorApi.getSendingCommand(commandAttributes);
    }

}
