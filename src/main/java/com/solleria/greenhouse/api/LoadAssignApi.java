/*
 * Builds the load type selection frame for a channel.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

public final class LoadAssignApi {

    public static int[] getLoadAssignCommand(String deviceVersion, int channelId, int loadType, boolean isReset) {
        // Channel goes in slot 2, the load type in slot 3, and the reset flag in slot 4 as 1 or 0.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.SMART_SWITCH_LOAD_TYPE_SELECT_REQUEST_COMMAND_ID.getCommandId(),
                channelId, loadType, isReset ? 1 : 0, 0XFF, 0XFF, 0XFF));
    }


}
