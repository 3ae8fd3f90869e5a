/*
 * Builds the MAC address query, with every byte after the command id set to 0xFF and the version
 * byte looked up by device version.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;

public final class MacAddressApi {

    public static int[] getMacAddressCommand(String deviceVersion) {
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.DEVICE_MAC_ADDRESS_REQUEST_COMMAND_ID.getCommandId(),
                0XFF, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF));
    }
}
