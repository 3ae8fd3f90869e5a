/*
 * Builds the router information request by passing the looked-up version and direction byte and
 * the router information command id to CommandConstructorApi.getSendingCommand.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

public final class RouterInformationApi {

    /**
     * getter for getting command of router information
     * @return command of router information
     */

    public static int[] getRouterInformationCommand(String versionAndDirectionString) {
        // Only the version string varies, so each call with the same version yields the same
        // frame.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(versionAndDirectionString), CommandId.SMART_ROUTER_INFORMATION_REQUEST_COMMAND_ID.getCommandId(), 127,  255, 255, 255, 255, 255));
    }

}
