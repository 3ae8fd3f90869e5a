/*
 * Routes mesh feedback messages to the database, the shared command state and the home views.
 * dataSent sets the association ping apart from other traffic: an answer to the pending ping moves
 * the next device id up and pings again, and other answers go to HandlerFunctions. Stream chunks
 * and stream ends are passed on only for stored devices, block data is filtered on MQTT and web
 * broker state, and the light and power handlers clear the matching pending command before
 * updating status and views.
 */
package com.solleria.greenhouse.mesh;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.api.PingApi;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.NextDevice;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.PowerState;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.repositories.CommandLogRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.NextDeviceRepository;
import com.solleria.greenhouse.utils.CommandLog;

import java.util.Arrays;
import java.util.Iterator;

public class FeedbackProcessor {

    UpdateHomeActivityViews updateHomeActivityViews;
    HandlerFunctions functions;

    public FeedbackProcessor(HandlerFunctions functions, Context context) {
        this.updateHomeActivityViews = (UpdateHomeActivityViews) context;
        this.functions = functions;
    }

    public void dataSent(Message msg) {
        byte[] data = msg.getData().getByteArray("DATA");
        int responseId = msg.getData().getInt("MESHREQUESTID");
        int deviceId = msg.getData().getInt("DEVICEID"); //this is to get the device id, who sent the message
        // An answer on the pending ping id moves the next id up, for example from 7 to 8, and
        // pings that id. The new request id replaces pingReqIdForAssociation so that a later
        // timeout matches it. The hardware version is looked up by the saved hash, so that
        // discovered entry must still exist.
        if (responseId == DeviceAssociator.pingReqIdForAssociation) {
            NextDeviceRepository ndRepo = new NextDeviceRepository();
            NextDevice nd = ndRepo.getNextDevice();
            nd.setNextDeviceId(nd.getNextDeviceId() + 1);
            nd.setIsSynced(false);
            ndRepo.updateNextDeviceId(nd);
            DeviceAssociator.pingReqIdForAssociation =
                    MeshCommandSender.sendCommand(nd.getNextDeviceId(),
                            PingApi.getPingCommand(DeviceAppearanceManager.mapDiscoveredDevice.get(
                                    DeviceAssociator.uuidHashForAssociation
                            ).getHardwareVersion())
                            , true);
            CustomLog.print("nextDeviceId for associaiton in sentData " + ndRepo.getNextDevice());
        } else {
            functions.processSentData(deviceId, responseId, data);
            // data[1] holds the command id, and the mask makes bytes above 127 read as 128 to 255
            // rather than as negative values.
            if (data != null && CommandId.DEVICE_PING_REQUEST_COMMAND_ID.getCommandId() ==
                    (data[1] & 0xFF)) {
                new CommandLogRepository().setReceivedDataByMeshId(deviceId, data[1] & 0xFF, responseId, data);
            }
        }
    }

    public void receiveStreamData(Message msg) {
        int deviceId = msg.getData().getInt("DEVICEID");
        byte[] data = msg.getData().getByteArray("DATA");
        int sqn = msg.getData().getInt("DATASQN");
        // Uses data.length, so the message must carry a DATA array.
        CustomLog.print("xData Feedback data receive " + deviceId + " "+ sqn+ " "+ data.length+ "  "+ Arrays.toString(data));
        DeviceRepository deviceRepo = new DeviceRepository();
        Device device = deviceRepo.getDevice(deviceId);

        // Chunks from unknown mesh ids are dropped; a stored device gets its chunk, sequence
        // number and length passed on.
        if (device != null) {
            functions.updateCommandLog(deviceId,data,sqn,data.length);
        }
    }

    public void receiveStreamDataEnd(Message msg) {
        int deviceId = msg.getData().getInt("DEVICEID");
        int length = msg.getData().getInt("DATALENGTH");
        DeviceRepository deviceRepo = new DeviceRepository();
        Device device = deviceRepo.getDevice(deviceId);

        // The end marker reaches HandlerFunctions only for stored devices, just like the chunks.
        if (device != null) {
            functions.processReceivedDataEnd(deviceId,length);
        }
        CustomLog.print("Feedback stream data end " + deviceId + "  "+ msg.getData().getInt("MESHREQUESTID"));

    }

    public void receiveBlockData(Message msg) {
        int deviceId = msg.getData().getInt("DEVICEID");
        byte[] data = msg.getData().getByteArray("DATA");

        //Process block data only if mqtt gateway is not connected or
        //gateway is connected check web broker is connected or not. If web broker is
        //connected then we can process data from block data(ble) or if the data is factory reset data then process it .
        if(!ConnectivityManager.isMqttConnected || (ConnectivityManager.isMqttConnected && ConnectivityManager.isWebBrokerConnected)
                || data[1] == CommandId.DEVICE_HARD_RESET_FEEDBACK_COMMAND_ID.getCommandId()) {
            CustomLog.logE("knk", "feedback from: ble");
            functions.processBlockData(deviceId, data);
        }
        CustomLog.print("xData switchcase receive block data - device: " + deviceId + " data: " + Arrays.toString(data) +
                " requestId: " + msg.getData().getInt("MESHREQUESTID"));
    }

    public void lightState(Message msg) {
        Bundle bundle = msg.getData();
        int requestId = bundle.getInt("MESHREQUESTID");
        int deviceId = bundle.getInt("DEVICEID");
        // Masking with 0xFF turns each signed byte into a value from 0 to 255.
        int powerstate = bundle.getByte("POWERSTATE") & 0xFF;
        int red = bundle.getByte("RED") & 0xFF;
        int green = bundle.getByte("GREEN") & 0xFF;
        int blue = bundle.getByte("BLUE") & 0xFF;
        int white = bundle.getByte("SUPPORTS") & 0xFF;
        if (CommonTask.rgbAndPowerReqIdMap.get(requestId) != null &&
                CommonTask.rgbAndPowerReqIdMap.get(requestId).getDeviceId() == deviceId) {
            CommandLog command = CommonTask.rgbAndPowerReqIdMap.get(requestId);
            byte[] commandData = command.getCommandData();
        }
        // The request id may be missing from rgbAndPowerReqIdMap; then command is null and the loop
        // below is skipped.
        CommandLog command = CommonTask.rgbAndPowerReqIdMap.get(requestId);

        // Removes only the first pending command with the matching request id. itr.remove deletes
        // it during iteration, and break ends the loop right after.
        Iterator<CommandLog> itr = CommonTask.pendingCommandList.iterator();
        while (command != null && itr.hasNext()) {
            CommandLog cl = itr.next();
            if (cl.getRequestId() == command.getRequestId()) {
                itr.remove();
                break;
            }
        }

        functions.removeFromRgbReqMap(requestId);

        // A light state reply also marks the device active before its power status is set.
        functions.updateDeviceStatus(deviceId, StatusType.DEVICE_ACTIVE.getStatusId(), State.ON.getState());

        // Power is on only when the raw POWERSTATE byte equals the POWER_ON value.
        functions.updateRgbwPowerStatus(deviceId, bundle.getByte("POWERSTATE") == PowerState.POWER_ON.getPowerState());

        updateHomeActivityViews.hideLoadRequestProgress();
    }

    /**
     * Clears the pending command and updates the power status like lightState, but does not mark
     * the device active, and it refreshes the dataset instead of hiding the load progress.
     */
    public void powerState(Message msg) {
        Bundle bundle = msg.getData();

        int requestId = bundle.getInt("MESHREQUESTID");
        int deviceId = bundle.getInt("DEVICEID");

        // Same case: an unknown request id gives a null command and the loop is skipped.
        CommandLog command = CommonTask.rgbAndPowerReqIdMap.get(requestId);

        Iterator<CommandLog> itr = CommonTask.pendingCommandList.iterator();
        while (command != null && itr.hasNext()) {
            CommandLog cl = itr.next();
            if (cl.getRequestId() == command.getRequestId()) {
                itr.remove();
                break;
            }
        }

        // The request id leaves the RGB map even when nothing was removed from the pending list.
        functions.removeFromRgbReqMap(requestId);

        functions.updateRgbwPowerStatus(deviceId, bundle.getByte("POWERSTATE") == PowerState.POWER_ON.getPowerState());

        updateHomeActivityViews.refreshDataset();
    }


}
