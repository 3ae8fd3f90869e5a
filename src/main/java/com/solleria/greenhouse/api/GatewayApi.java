/*
 * Builds the gateway IP and gateway information queries, which differ only in command id.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

public final class GatewayApi {


    public static int[] getGatewayIpCommand(String deviceVersion) {
        // Channel value 127 is passed as is; its bit 7 is clear, so the replacement check in
        // CommandSendApi can match these commands.
        CommandAttributes commandAttributes = new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion),
                CommandId.SMART_GATEWAY_IP_REQUEST_COMMAND_ID.getCommandId(), 127, 0XFF, 0XFF,
                0XFF, 0XFF, 0XFF);

        return CommandConstructorApi.getSendingCommand(commandAttributes);
    }

    public static int[] getGatewayInformationCommand(String deviceVersion) {
        // Same layout as the IP query: channel 127 and 0xFF in every data byte.
        CommandAttributes commandAttributes = new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.SMART_GATEWAY_INFORMATION_REQUEST_COMMAND_ID.getCommandId(),
                127, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF);

        return CommandConstructorApi.getSendingCommand(commandAttributes);
    }
}
