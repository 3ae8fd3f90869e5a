/*
 * Turns a boolean into an on or off state and builds one smart switch indicator power request for
 * all channels.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.enums.ChannelId;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.State;

// please note, this class acts as an endpoint to the smart switch indicator
public final class SwitchIndicatorApi {

    public static int[] getIndicatorCommand(String version, boolean status) {
        // true maps to State.ON and false to State.OFF, and the numeric values come from the State
        // enum.
        int indicatorStatus = status ? State.ON.getState() : State.OFF.getState();
        // The channel field is set to SMART_SWITCH_CHANNEL_ALL, and the state goes in the first
        // data slot after it.
        return CommandConstructorApi.getSendingCommand(new CommandAttributes(CommonTask.versionAndDirectionByteMap.get(version), CommandId.SMART_SWITCH_INDICATOR_POWER_REQUEST_COMMAND_ID.getCommandId(), ChannelId.SMART_SWITCH_CHANNEL_ALL.getChannelId(), indicatorStatus, 255,  255, 255, 255));
    }

}
