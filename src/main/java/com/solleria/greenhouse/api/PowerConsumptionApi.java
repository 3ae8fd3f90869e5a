/*
 * Four public methods each build an outgoing power consumption request through
 * CommandConstructorApi, and they differ only in the command id: current or previous month, first
 * or last three channels. Each one looks up the version and direction byte for the given version
 * string in CommonTask.versionAndDirectionByteMap, then stamps the frame with the minute value
 * from getTime. The class keeps no state, so the methods can be called in any order.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.utils.TimeUtils;

// builds the power consumption request commands; the current time is sent as two bytes
public final class PowerConsumptionApi {

    public static int[] getPowerConsumptionCommandForFirstThreeChannels(String version) {
        int[] time = getTime();
        // Masking each time value with 0xff keeps only its low eight bits, so a value of 300 would
        // go out as 44.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(version), CommandId.DEVICE_POWER_CONSUMPTION_FIRST_REQUEST_COMMAND_ID.getCommandId(), 127, time[0] & 0xff, time[1] & 0xff, 255, 255, 255));
    }

    public static int[] getPowerConsumptionCommandForLastThreeChannels(String version) {
        int[] time = getTime();
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(version), CommandId.DEVICE_POWER_CONSUMPTION_LAST_REQUEST_COMMAND_ID.getCommandId(), 127, time[0] & 0xff, time[1] & 0xff, 255, 255, 255));
    }

    public static int[] getPreviousMonthPowerConsumptionCommandForFirstThreeChannels(String version) {
        int[] time = getTime();
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(version), CommandId.DEVICE_PREVIOUS_MONTH_POWER_CONSUMPTION_FIRST_REQUEST_COMMAND_ID.getCommandId(), 127, time[0] & 0xff, time[1] & 0xff, 255, 255, 255));
    }

    public static int[] getPreviousMonthPowerConsumptionCommandForLastThreeChannels(String version) {
        int[] time = getTime();
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(version), CommandId.DEVICE_PREVIOUS_MONTH_POWER_CONSUMPTION_LAST_REQUEST_COMMAND_ID.getCommandId(), 127, time[0] & 0xff, time[1] & 0xff, 255, 255, 255));
    }

    /**
     * Reads the clock once per command and splits the minute count with
     * CommonTask.convertIntToTwoBytes into the two time fields.
     */
    private static int[] getTime() {
        int minutesInt = TimeUtils.getCurrentTimeInMinutes();
        return CommonTask.convertIntToTwoBytes(minutesInt);
    }
}
