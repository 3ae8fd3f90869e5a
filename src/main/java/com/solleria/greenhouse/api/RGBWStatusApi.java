package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

// please note, this class acts as an endpoint to rainbow device parameter status
public class RGBWStatusApi {

    /**
     * getter for the command to provide with current status of rainbow device
     * @return the command to get the current state of the rainbow device
     */

    public static int[] getRGBWStatusCommand(String versionAndDirectionString) {
        // Same command id as RGBWgetApi, but the first field comes from the version string instead
        // of the fixed 1 used there.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(versionAndDirectionString),
                CommandId.SMART_RAINBOW_CURRENT_STATUS_REQUEST_COMMAND_ID.getCommandId(), 127, 255, 255, 255, 255, 255));
    }

}
