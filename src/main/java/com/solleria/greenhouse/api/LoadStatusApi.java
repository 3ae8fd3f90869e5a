/*
 * Builds load status queries. Three are mesh frames that differ in command id and slot 2. The
 * fourth is a Wi-Fi frame built by CommandConstructorApi.getSendingCommandForWifiDevice and
 * widened to ints.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.ChannelId;
import com.solleria.greenhouse.enums.CommandId;

public final class LoadStatusApi {

    public static int[] getCurrentLoadStatusCommand(String deviceVersion, int channelId) {
        // Slot 2 is the requested channel and all data bytes are 0xFF.
        int[] sendingCommand = CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.DEVICE_CURRENT_LOAD_STATUS_REQUEST_COMMAND_ID.getCommandId(),
                channelId, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF));
        return sendingCommand;
    }

    public static int[] getCurrentLoadStatusCommandForMqtt(String deviceVersion, int loadStatusType) {
        // Slot 2 carries the load status type instead of a channel.
        int[] sendingCommand = CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.DEVICE_CURRENT_LOAD_STATUS_MQTT_REQUEST_COMMAND_ID.getCommandId(),
                loadStatusType, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF));
        return sendingCommand;
    }

    public static int[] getAllChannelDimmingValueCommandForMqtt(String deviceVersion) {
        // Slot 2 is fixed to the SMART_SWITCH_CHANNEL_ALL value; no channel argument is taken.
        int[] sendingCommand = CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(deviceVersion), CommandId.DEVICE_ALL_CHANNEL_DIMMING_VALUE_MQTT_REQUEST_COMMAND_ID.getCommandId(),
                ChannelId.SMART_SWITCH_CHANNEL_ALL.getChannelId(), 0XFF, 0XFF, 0XFF, 0XFF, 0XFF));
        return sendingCommand;
    }

    public static int[] getCurrentLoadStatusCommandForWifiDevice(Device device) {
        // An empty payload with command type 2 yields a 10-byte frame: length, type, six MAC bytes
        // and the XOR byte.
        byte[] sendingCommandBytes = CommandConstructorApi.getSendingCommandForWifiDevice(device, new byte[0], (byte)2);

        int[] sendingCommand = new int[sendingCommandBytes.length];

        for (int i = 0; i < sendingCommand.length; i++) {
            // Bytes are sign-extended, so a MAC byte 0xAA becomes -86 rather than 170.
            sendingCommand[i] = sendingCommandBytes[i];
        }

        return sendingCommand;
    }
}
