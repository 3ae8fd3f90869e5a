/*
 * Builds a door lock frame, reusing the power-state values to encode the lock state.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.PowerState;

public final class DoorLockOnOffApi {

    public static int[] getDoorLockOnOffCommand(String deviceVersion, boolean lockState) {
        int lock;
        // true maps to POWER_ON and false to POWER_OFF; the value goes in data byte 0, with
        // channel 0xFF and all other bytes 0xFF.
        if (lockState) {
            lock = PowerState.POWER_ON.getPowerState();
        } else {
            lock = PowerState.POWER_OFF.getPowerState();
        }

        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.SMART_DOOR_LOCK_ON_OFF_REQUEST_COMMAND_ID.getCommandId(),
                0XFF, lock, 0XFF, 0XFF, 0XFF, 0XFF));
    }
}
