/*
 * Builds the ping frame; CommandSendApi.sendCommand recognises this command id in slot 1 and sends
 * the frame at once, bypassing the queue.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

public final class PingApi {

    public static int[] getPingCommand(String deviceVersion) {
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.DEVICE_PING_REQUEST_COMMAND_ID.getCommandId(),
                0XFF, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF));
    }
}
