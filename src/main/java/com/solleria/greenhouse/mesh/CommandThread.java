/*
 * Sends mesh commands one at a time. Each run sends at most one command, either the next one in
 * the queue or a retry of a pending one, and then reposts itself on the mesh handler after
 * CommonTask.COMMAND_SEND_DELAY. Data-model commands that expect feedback go into
 * CommonTask.pendingCommandList. Pending entries whose wait has run out are retried up to twice,
 * then dropped, with follow-up actions chosen by command id. The constructor's context must
 * implement UpdateHomeActivityViews, and some timeout paths also cast it to HomeActivity.
 */
package com.solleria.greenhouse.mesh;

import android.content.Context;

import com.csr.mesh.ConfigModelApi;
import com.csr.mesh.DataModelApi;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.CurrentLoadStatusType;
import com.solleria.greenhouse.enums.ModelType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.utils.CommandLog;
import com.solleria.greenhouse.utils.CustomToast;

import java.util.Arrays;
import java.util.Iterator;

public class CommandThread implements Runnable {
    UpdateHomeActivityViews updateHomeActivityViews;
    /**
     * The counter rises on every run that has work. On runs 1–4 the next command comes from the
     * queue; run 5, or any run with an empty queue, scans the pending list instead and resets the
     * counter.
     */
    int pendingRetry = 0;
    Context context;
    int timeInterval = 0;

    public CommandThread(Context context) {
        this.updateHomeActivityViews = (UpdateHomeActivityViews) context;
        this.context = context;
    }

    @Override
    public void run() {
        if (!CommonTask.commandSendingQueue.isEmpty() || !CommonTask.pendingCommandList.isEmpty()) {

            pendingRetry++;

            CommandLog commandLog = null;
            // commandLog stays null when no pending entry is due, so nothing is sent on that run.
            if (pendingRetry > 4 || CommonTask.commandSendingQueue.isEmpty()) {
                pendingRetry = 0;

                Iterator<CommandLog> itr = CommonTask.pendingCommandList.iterator();
                while (itr.hasNext()) {
                    CommandLog cmdItr = itr.next();
                    // Byte 1 of the command data holds the command id, masked to 0–255.
                    int commandId = cmdItr.getCommandData()[1] & 0xFF;
                    if (commandId == CommandId.DEVICE_CURRENT_LOAD_STATUS_REQUEST_COMMAND_ID.getCommandId()
                            || commandId == CommandId.SMART_ROUTER_INFORMATION_REQUEST_COMMAND_ID.getCommandId()
                            || commandId == CommandId.SMART_GATEWAY_INFORMATION_REQUEST_COMMAND_ID.getCommandId()) {
                        // Load-status and router or gateway info requests get 14 s to answer;
                        // every other command gets 4 s.
                        timeInterval = 14000;
                    } else {
                        timeInterval = 4000;
                    }
                    // The first due BLE entry with fewer than two retries leaves the list and is
                    // re-sent below. The break limits each run to one retry, and the resend puts
                    // the entry back in the list if it still expects feedback.
                    if ((cmdItr.getRetryCount() < 2) && (System.currentTimeMillis() - cmdItr.getSendingTimeStamp() > timeInterval) && cmdItr.getIsBleCommand()) {
                        itr.remove();
                        commandLog = cmdItr;
                        commandLog.setRetryCount(commandLog.getRetryCount() + 1);
                        CustomLog.print("xCmd xy retry count" + commandLog.getDeviceId() + " " + commandLog.getRetryCount());
                        break;
                    } else if (cmdItr.getRetryCount() >= 2 && (System.currentTimeMillis() - cmdItr.getSendingTimeStamp() > timeInterval) && cmdItr.getIsBleCommand()) {
                        if (commandId == CommandId.DEVICE_CURRENT_LOAD_STATUS_MQTT_REQUEST_COMMAND_ID.getCommandId()) {
                            // For MQTT load-status requests, byte 2 selects the follow-up: rerun
                            // association, report a failed delete, or mark the device off.
                            if (cmdItr.getCommandData()[2] == CurrentLoadStatusType.ASSOCIATION.getStatusId()) {
                                MeshObjectInstances.mMeshHandler.deviceAssociator.associateDevice();
                            } else if (cmdItr.getCommandData()[2] == CurrentLoadStatusType.DELETE.getStatusId()) {
                                HomeActivity context = (HomeActivity) this.context;
                                CustomLog.print("zxc in thread timeout ");
                                updateHomeActivityViews.hideAssociationProgress();
                                CommonTask.showDialogAfterDeletingDeviceWhenItIsNotAvailable((Context) updateHomeActivityViews, HomeActivity.deletingDevice);
                            } else if (cmdItr.getCommandData()[2] == CurrentLoadStatusType.DEVICE.getStatusId()) {
                                updateHomeActivityViews.setValuesInMapForCurrentLoadStatus(cmdItr.getDeviceId(), 0, -1L);
                                updateDeviceStatus(cmdItr.getDeviceId(), StatusType.DEVICE_ACTIVE.getStatusId(), State.OFF.getState());
                            }
                        }
                        else {
                            // A router or gateway that never answered its info request is marked
                            // deleted in the database. It is also reset over the mesh when a
                            // bridge is connected, reported to the removal listener and the
                            // server, and the user is told.
                            if(commandId==CommandId.SMART_ROUTER_INFORMATION_REQUEST_COMMAND_ID.getCommandId()
                                    || commandId==CommandId.SMART_GATEWAY_INFORMATION_REQUEST_COMMAND_ID.getCommandId()){
                                updateHomeActivityViews.hideAssociationProgress();
                                DeviceRepository deviceRepository = new DeviceRepository();
                                Device device = deviceRepository.getDevice(cmdItr.getDeviceId());
                                HomeActivity homeActivity = (HomeActivity)this.context;
                                if(BridgeConnector.isBridgeConnected){
                                    ConfigModelApi.resetDevice(device.getDeviceId());
                                }
                                device.setIsDeviceDeleted(true);
                                deviceRepository.updateDevice(device);
                                if(homeActivity.deviceRemoved != null){
                                    homeActivity.deviceRemoved.deviceRemoved(true,-1,device);
                                }

                                CommonTask.resetRouterInfo(homeActivity,device.getDeviceId());
                                CommonTask.sendDeviceRemovedApi(homeActivity,device);
                                new CustomToast((Context) updateHomeActivityViews).showToast("Sorry!","Could not get data from Ble. \n Device is deleted",1);
                            }
                            updateHomeActivityViews.isBothPowerConsumptionFeedbackReceived(true);
                            updateHomeActivityViews.setValuesInMapForCurrentLoadStatus(cmdItr.getDeviceId(), 0, -1L);
                            updateDeviceStatus(cmdItr.getDeviceId(), StatusType.DEVICE_ACTIVE.getStatusId(), State.OFF.getState());

                        }
                        itr.remove();
                        updateHomeActivityViews.refreshDataset();
                    }
                }

            } else {
                if (!CommonTask.commandSendingQueue.isEmpty()) {
                    commandLog = CommonTask.commandSendingQueue.pop();
                }
            }

            if (commandLog != null) {

                byte[] dataToSend = commandLog.getCommandData();

                // A retry clears the bytes and feedback received before, so an earlier partial
                // reply is not counted.
                if (commandLog.getRetryCount() > 0) {
                    commandLog.setByteReceived(0);
                    commandLog.setFeedbackReceived(false);
                }
                // The pending-list scan measures each command's timeout from this timestamp.
                commandLog.setSendingTimeStamp(System.currentTimeMillis());

                if (commandLog.getModelType() == ModelType.DATA_MODEL) {
                    int commandId = commandLog.getCommandData()[1] & 0xFF;
                    DataModelApi.sendData(commandLog.getDeviceId(), dataToSend, false);
                    CustomLog.print("vcf xCmd xy command data sending" + commandLog.getDeviceId() + " " + Arrays.toString(commandLog.getCommandData()) + " " + commandId);

                    // Only commands with the high bit of byte 2 cleared expect feedback
                    if (((commandLog.getCommandData()[2] & 0xFF) >> 7) == 0) {
                        // For example, byte 2 = 0x01 gives 0 after the shift, so the command is
                        // tracked; 0x81 gives 1, so it is not.
                        CommonTask.pendingCommandList.add(commandLog);
                    }
                }

                // Next delay: 5000 ms after a stream-feedback command, 50 ms after a command that
                // expects no feedback (other than rainbow mode select), and 450 ms otherwise.
                if (commandLog.isStreamFeedbackFlag()) {
                    CommonTask.COMMAND_SEND_DELAY = 5000;
                } else if ((((commandLog.getCommandData()[2] & 0xFF) >> 7) != 0) && (commandLog.getCommandData()[1] != CommandId.SMART_RAINBOW_MODE_SELECT_REQUEST_COMMAND_ID.getCommandId())) {
                    CommonTask.COMMAND_SEND_DELAY = 50;
                } else {
                    CommonTask.COMMAND_SEND_DELAY = 450;
                }
            }

        }
        // The repost always happens, so the loop keeps polling empty lists at the last chosen
        // delay.
        MeshObjectInstances.mMeshHandler.postDelayed(this, CommonTask.COMMAND_SEND_DELAY);
    }

    /**
     * Looks up the device by id and saves one status value for it through the repository.
     */
    private void updateDeviceStatus(int deviceId, int statusId, int status) {
        DeviceRepository deviceRepository = new DeviceRepository();
        Device device = deviceRepository.getDevice(deviceId);
        deviceRepository.insertOrUpdateDeviceStatus(device, statusId, status);
    }


}
