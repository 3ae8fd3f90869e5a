package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

public class PowerConsumptionResetApi {
    /**
     * getter for the command to reset the power consumption of a channel
     * @return command for power consumption reset
     */
    public static int[] getPowerConsumptionResetCommand(String versionAndDirectionString, int channelId) {
        // The channel id goes where most requests in this package put 127. Every slot after it is
        // 255.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(versionAndDirectionString), CommandId.DEVICE_POWER_CONSUMPTION_RESET_REQUEST_COMMAND_ID.getCommandId(), channelId,  255, 255, 255, 255, 255));
    }

}
