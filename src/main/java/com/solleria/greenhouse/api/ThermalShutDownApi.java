package com.solleria.greenhouse.api;

import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

// use of Api: thermal shutdown notification request
public final class ThermalShutDownApi {
    /**
     * getter for the thermal shutdown notification command
     * @return thermal shutdown notification command
     */
    public static int[] getThermalShutDownNotificationCommand() {
        // The first field is fixed at 1, so this request does not depend on a version string,
        // unlike most builders here.
        return CommandConstructorApi.getSendingCommand(
                new CommandAttributes(
                        1,
                        CommandId.SMART_SWITCH_THERMAL_SHUTDOWN_NOTIFICATION_REQUEST_COMMAND_ID.getCommandId(),
                        127,
                        255, 255, 255, 255, 255));
    }
}
