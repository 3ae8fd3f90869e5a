/*
 * Builds a door lock status query whose bytes after the command id are all 0xFF, with the version
 * byte looked up by device version.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

public final class DoorLockStatusApi {

    public static int[] getDoorLockStatusCommand(String deviceVersion) {
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.SMART_DOOR_LOCK_STATUS_REQUEST_COMMAND_ID.getCommandId(),
                0XFF, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF));
    }
}
