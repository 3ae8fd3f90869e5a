/*
 * Routes device commands from the home screen to either the MQTT broker or the BLE mesh bridge,
 * depending on connection flags. sendCommand sets the feedback bit and stamps a rolling request id
 * on the payload. It then either packs the payload into a 12-byte MQTT frame published on the
 * router topic, or hands it to CommandSendApi for BLE. Commands that expect a reply on the MQTT
 * path are recorded in the shared pending command list. setViewReference must run first, since it
 * creates both the API object and the view callbacks used to flash the BLE/MQTT indicators, while
 * Wi-Fi AC controllers skip this path and are published directly on a per-device topic.
 */
package com.solleria.greenhouse.mesh;

import android.os.Handler;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.api.CommandSendApi;
import com.solleria.greenhouse.api.DoorLockStatusApi;
import com.solleria.greenhouse.api.LoadStatusApi;
import com.solleria.greenhouse.api.RGBWStatusApi;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.ChannelId;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.CurrentLoadStatusType;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.enums.ModelType;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.utils.CommandLog;
import com.solleria.greenhouse.utils.NumberConverter;

import java.util.Arrays;
import java.util.Iterator;

//This class is responsible for sending command to the mesh/mqtt devices from the home activity
public class MeshCommandSender {

    /**
     * Created by setViewReference and null until then, so sendCommand fails on both the MQTT and
     * BLE paths if called before it.
     */
    private static CommandSendApi commandSendApi;
    /**
     * Rolling request id shared by every command; sendCommand keeps it in the range 1..255.
     */
    private static int meshRequestId = 0;
    private static UpdateHomeActivityViews updateHomeActivityViews;

    //set home activity reference
    public static void setViewReference(UpdateHomeActivityViews updateHomeActivityViews1) {
        updateHomeActivityViews = updateHomeActivityViews1;
        // The observer only shows an alert, with wording chosen by CustomLog.isDebug, whenever
        // CommandSendApi notifies it.
        commandSendApi = new CommandSendApi(new Observer() {
            @Override
            public void onUpdate(boolean b, Object... args) {
                if (CustomLog.isDebug)
                    updateHomeActivityViews.showAlertNotification("Are you INSANE??!!", "Sorry, I will behave myself");
                else
                    updateHomeActivityViews.showAlertNotification("Please slow down", "Ok");
            }
        });
    }


    //Request the current load status of a supported device
    public static void getLoadStatusOfDevice(Device device) {
        // Status is only requested when a transport is up and the device is one of the five types
        // checkCurrentLoadStatus handles; other types are ignored without a log.
        if ((BridgeConnector.isBridgeConnected || ConnectivityManager.isMqttConnected) && (device.getDeviceType() == DeviceType.SMART_SWITCH_6G.getDeviceType() || device.getDeviceType() == DeviceType.SMART_RAINBOW_12.getDeviceType() || device.getDeviceType() == DeviceType.SMART_RAINBOW_RGB.getDeviceType() || device.getDeviceType() == DeviceType.SMART_DOOR_LOCK.getDeviceType() || device.getDeviceType() == DeviceType.SMART_WIFI_AC_CONTROLLER.getDeviceType())) {
            CustomLog.print("xCmd xy device current load status " + device.getDeviceTitle());
            checkCurrentLoadStatus(device);
        }
    }

    //Build and send the status request command matching the device type
    private static void checkCurrentLoadStatus(Device device) {
        int[] data;
        if (device.getDeviceType() == DeviceType.SMART_SWITCH_6G.getDeviceType()) {
            // Firmware "00" gets the mesh-style request for all channels, and any other version
            // gets the MQTT status request.
            if (CommonTask.stringToInt(device.getFirmwareVersion()) == CommonTask.stringToInt("00"))
                data = LoadStatusApi.getCurrentLoadStatusCommand(device.getFirmwareVersion(), ChannelId.SMART_SWITCH_CHANNEL_ALL.getChannelId());
            else
                data = LoadStatusApi.getCurrentLoadStatusCommandForMqtt(device.getFirmwareVersion(), CurrentLoadStatusType.DEVICE.getStatusId());
            sendCommand(device.getDeviceId(), data, true);
        } else if (device.getDeviceType() == DeviceType.SMART_RAINBOW_12.getDeviceType() || device.getDeviceType() == DeviceType.SMART_RAINBOW_RGB.getDeviceType()) {
            data = RGBWStatusApi.getRGBWStatusCommand(device.getFirmwareVersion());
            sendCommand(device.getDeviceId(), data, true);
        } else if (device.getDeviceType() == DeviceType.SMART_DOOR_LOCK.getDeviceType()) {
            data = DoorLockStatusApi.getDoorLockStatusCommand(device.getFirmwareVersion());
            sendCommand(device.getDeviceId(), data, true);
        }else if(device.getDeviceType()==DeviceType.SMART_WIFI_AC_CONTROLLER.getDeviceType()){
            // Wi-Fi AC controllers skip sendCommand, so their status request gets no request id,
            // feedback bit or pending log entry.
            data = LoadStatusApi.getCurrentLoadStatusCommandForWifiDevice(device);
            prepareDataForCurrentLoadStatus(device, data);
        }
    }

    private static void prepareDataForCurrentLoadStatus(Device device, int[] data) {
        // Each int is cut down to its low byte, e.g. 0x1FF becomes 0xFF.
        byte[] byteData = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            byteData[i] = (byte) data[i];

        String mac = CommonTask.getMacForPubSubTopic(device.getMacAddress());
        // The topic combines the MAC form from CommonTask with the device id in hex.
        String topic = "sh/command/" + mac + "/sensors/wifi/esp/" + NumberConverter.int2Hex(device.getDeviceId()) + "/command_ac";
        sendCommandForWifiDevice(topic, byteData);
    }



    //Send commands through mqtt or ble
    public static int sendCommand(int deviceId, int[] data, boolean feedback) {

        //Set the feedback flag
        int[] processedData = processFeedbackByte(data, feedback);

        //Set request id
        meshRequestId++;

        // Ids wrap from 255 back to 1 and never take 0, e.g. the command after id 255 gets id 1.
        if (meshRequestId > 255) meshRequestId = 1;
        // Index 8 holds the request id, so data needs at least nine elements; processFeedbackByte
        // returns the caller's own array, so the caller's data is changed too.
        processedData[8] = meshRequestId;

        //send through mqtt if possible
        if (ConnectivityManager.isMqttConnected && (!ConnectivityManager.isWebBrokerConnected || !BridgeConnector.isBridgeConnected || !LoggedInUser.isUserInHome) && isCommandMqttCapable(processedData[1])) {
            // Reached when MQTT is connected, at least one of web broker, bridge or in-home is
            // false, and the command id is MQTT capable.
            byte[] processedMqttData = processDataForMqtt(deviceId, processedData);
            CommandLog commandLog = getCommandLog(deviceId, processedData, false, meshRequestId, ModelType.MQTT_MODEL);
            Iterator<CommandLog> itr = CommonTask.pendingCommandList.iterator();

            // Commands already pending, or rejected by isUserInsane, are dropped without
            // publishing; the request id has already been used either way.
            if (!commandSendApi.isTheCommandInQueue(commandLog, itr) && !commandSendApi.isUserInsane(commandLog, itr)) {
                publishCommandForBleDevice(deviceId, processedData, processedMqttData, commandLog);
                setColorInTextView(ModelType.MQTT_MODEL);
            }
            //send through ble
        } else if (BridgeConnector.isBridgeConnected) {
            // The BLE path returns the id from CommandSendApi rather than meshRequestId.
            return sendBleCommand(deviceId, processedData);
        } else
            CustomLog.logE("knk", "send through ble/MQTT not possible");
        // Returned for a published MQTT command, a dropped one, and when no transport is
        // available, so the value alone does not tell these apart.
        return meshRequestId;
    }

    //check if a command is allowed to be sent through mqtt
    private static boolean isCommandMqttCapable(int commandIdByte) {
        // Router info, gateway info and ping requests never go over MQTT, so they are sent by BLE
        // or not at all.
        return commandIdByte != CommandId.SMART_ROUTER_INFORMATION_REQUEST_COMMAND_ID.getCommandId() && commandIdByte != CommandId.SMART_GATEWAY_INFORMATION_REQUEST_COMMAND_ID.getCommandId() && commandIdByte != CommandId.DEVICE_PING_REQUEST_COMMAND_ID.getCommandId();
    }

    //For mesh command
    private static int sendBleCommand(int deviceId, int[] processedData) {
        int id = commandSendApi.sendCommand(deviceId, processedData);
        setColorInTextView(ModelType.DATA_MODEL);
        CustomLog.logE("knk", "send through ble");
        return id;
    }

    //Set flash message on the text view for the command sending module
    private static void setColorInTextView(final ModelType modelType) {
        // A value of 1 highlights the indicator, and resetColorTextView sets it back to 0 after
        // 300 ms.
        if (modelType == ModelType.DATA_MODEL) updateHomeActivityViews.setColorTvBle(1);
        else updateHomeActivityViews.setColorTvMqtt(1);

        resetColorTextView(modelType);
    }

    private static void resetColorTextView(final ModelType modelType) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (modelType == ModelType.DATA_MODEL) updateHomeActivityViews.setColorTvBle(0);
                else updateHomeActivityViews.setColorTvMqtt(0);
            }
        }, 300);
    }


    //Set feedback byte for mesh and mqtt command
    private static int[] processFeedbackByte(int[] data, boolean feedback) {
        // Bit 7 of byte 2 is the no-feedback flag: 0x05 stays 5 with feedback and becomes 0x85
        // (133) without it.
        if (feedback) data[2] = (byte) data[2] & 127;
        else
            data[2] = (byte) data[2] | 128;
        return data;
    }

    //Pack the data for mqtt processing
    private static byte[] processDataForMqtt(int deviceId, int[] data) {
        // Layout: bytes 0-1 hold the device id, bytes 2-10 hold data[0..8] with the request id
        // landing at byte 10, and byte 11 holds a 0xFF terminator.
        byte[] processedData = new byte[12];

        int[] deviceInBytes = CommonTask.convertIntToTwoBytes(deviceId);
        processedData[0] = (byte) deviceInBytes[0];
        processedData[1] = (byte) deviceInBytes[1];

        for (int i = 2; i < 11; i++) processedData[i] = (byte) data[i - 2];

        for (int i = 11; i < 12; i++) processedData[i] = (byte) 0xff;

        return processedData;
    }

    //Create a command log object to keep track of all the commands that needed reply from the devices
    public static CommandLog getCommandLog(int deviceId, int[] data, boolean isBleCommand, int meshRequestId, ModelType m) {
        // The whole command is copied with one trailing 0xFF byte appended.
        byte[] dataForcmd = new byte[data.length + 1];
        for (int j = 0; j < data.length; j++) dataForcmd[j] = (byte) data[j];
        dataForcmd[data.length] = (byte) 0xFF;
        CommandLog commandLog = new CommandLog();
        commandLog.setDeviceId(deviceId);
        commandLog.setRequestId(meshRequestId);
        commandLog.setCommandData(dataForcmd);
        commandLog.setSendingTimeStamp(System.currentTimeMillis());
        commandLog.setIsBleCommand(isBleCommand);
        commandLog.setStreamFeedbackFlag(false);
        commandLog.setFeedbackAndModelType(m);

        // Because && binds tighter than ||, the load-status request is flagged only for channel
        // ALL, while router and gateway info requests are flagged whatever byte 2 holds.
        if (data[1] == CommandId.DEVICE_CURRENT_LOAD_STATUS_REQUEST_COMMAND_ID.getCommandId() && data[2] == ChannelId.SMART_SWITCH_CHANNEL_ALL.getChannelId() || data[1] == CommandId.SMART_ROUTER_INFORMATION_REQUEST_COMMAND_ID.getCommandId() || data[1] == CommandId.SMART_GATEWAY_INFORMATION_REQUEST_COMMAND_ID.getCommandId() ) {
            commandLog.setStreamFeedbackFlag(true);
        } else {
            commandLog.setStreamFeedbackFlag(false);
        }

        // MQTT load-status and rainbow status requests are marked as current-load-status commands.
        if (data[1] == CommandId.DEVICE_CURRENT_LOAD_STATUS_MQTT_REQUEST_COMMAND_ID.getCommandId() || data[1] == CommandId.SMART_RAINBOW_CURRENT_STATUS_REQUEST_COMMAND_ID.getCommandId()) {
            commandLog.setCurrentLoadStatusCommand(true);
        } else {
            commandLog.setCurrentLoadStatusCommand(false);
        }

        return commandLog;
    }


    //When device is mqtt capable
    private static void publishCommandForBleDevice(int deviceId, int[] data, byte[] processedData, CommandLog commandLog) {

        try {
            // The topic names only the router, so the target device is identified by the first two
            // bytes of the frame.
            String topic = "sh/command/" + ConnectivityManager.getInstance().routerInfo.getRouterMacAddress();
            publishCommand(topic, processedData);
            CustomLog.logE("knk", "send through mqtt " + Arrays.toString(processedData) + " "
                    + Arrays.toString(data) + " " + deviceId);

            // Only commands that ask for feedback, with bit 7 of byte 2 clear, are added to the
            // pending list.
            if (((commandLog.getCommandData()[2] & 0xff) >> 7) == 0) {
                CommonTask.pendingCommandList.add(commandLog);
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the block is only printed, so the command is not
            // retried and may not reach the pending list.
            e.printStackTrace();
        }
    }

    //Publish the data on the given mqtt topic
    private static void publishCommand(String topic, byte[] dataToGateway) {
        ConnectivityManager.getInstance().publish(topic, dataToGateway, 2, false);
    }


    /**
     * Public entry for raw Wi-Fi payloads; no request id or pending tracking is added, only the
     * MQTT indicator flash.
     */
    public static void sendCommandForWifiDevice(String topic, byte[] dataToGateway) {
        publishCommand(topic, dataToGateway);
        setColorInTextView(ModelType.MQTT_MODEL);
    }

}
