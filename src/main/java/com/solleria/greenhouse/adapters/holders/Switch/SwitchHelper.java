/*
 * Static helpers that build an int command array from the API class for each action, chosen by the
 * device firmware version, and send it to the device id through MeshCommandSender. Dimming lets
 * the caller choose whether feedback is requested; every other command requests it.
 */
package com.solleria.greenhouse.adapters.holders.Switch;

import com.solleria.greenhouse.api.DimCommandApi;
import com.solleria.greenhouse.api.HardwareDimmingApi;
import com.solleria.greenhouse.api.LoadOnOffApi;
import com.solleria.greenhouse.api.SwitchIndicatorApi;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.mesh.MeshCommandSender;

public class SwitchHelper {

    public static void channelOnOffCommand(int deviceId, int channelNo, boolean onOff, String deviceVersion) {

        int[] sendingCommandOn = LoadOnOffApi.getLoadOnOffCommand(deviceVersion, onOff, channelNo);
        MeshCommandSender.sendCommand(deviceId, sendingCommandOn, true);

    }

    public static void sendDimmingCommand(int deviceId, int channelNumber, int dimmableValue, boolean feedback, String deviceFirmwareVersion) {
        int[] command = DimCommandApi.getDimCommand(deviceFirmwareVersion, dimmableValue, channelNumber);
        MeshCommandSender.sendCommand(deviceId, command, feedback);
    }


    public static void setHardwareDimming(int deviceId, int channelNo, int hardwareDimmingState, String deviceVersion) {
        // The state passed in is the current one and is inverted: ON asks for OFF, and any other
        // value asks for ON.
        int[] command = HardwareDimmingApi.getHardwareDimmingCommand(deviceVersion, channelNo, hardwareDimmingState == State.ON.getState() ? State.OFF.getState() : State.ON.getState());
        MeshCommandSender.sendCommand(deviceId, command, true);
    }
    public static void sendIndicatorCommand(int deviceId, int value, String deviceVersion) {
        // The current value is inverted the same way: anything other than ON passes true and asks
        // for the indicator to turn on.
        int[] data = SwitchIndicatorApi.getIndicatorCommand(deviceVersion, value != State.ON.getState());
        MeshCommandSender.sendCommand(deviceId, data, true);
    }
}
