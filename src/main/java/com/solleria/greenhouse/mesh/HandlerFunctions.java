/*
 * Turns feedback from mesh devices into database updates and home-screen refreshes. The feedback
 * arrives as single block packets, as streamed multi-packet payloads, or as Wi-Fi/MQTT topic
 * messages. Block packets first pass through processBlockData, which matches them against
 * CommonTask.pendingCommandList and sets the static selfData flag that processBlockDataCommand
 * later reads. Stream chunks are accumulated by updateCommandLog, and processReceivedDataEnd
 * completes them once the final length is known. Power-consumption readings arrive in two halves;
 * the inner processors chain the second request after the first and record usage only per received
 * half. Delete and association handling also depend on static request ids held by HomeActivity and
 * DeviceAssociator.
 */
package com.solleria.greenhouse.mesh;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.csr.mesh.ConfigModelApi;
import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.api.CommandParserApi;
import com.solleria.greenhouse.api.LoadAssignApi;
import com.solleria.greenhouse.api.LoadStatusApi;
import com.solleria.greenhouse.api.PowerConsumptionApi;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.dialogs.DimmingDialog;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.RandomStringGenerator;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.ChannelStatus;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.NextDevice;
import com.solleria.greenhouse.entities.database.RGBWstatus;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.entities.database.UsageDataDetails;
import com.solleria.greenhouse.enums.ChannelConfigurationLoads;
import com.solleria.greenhouse.enums.ChannelId;
import com.solleria.greenhouse.enums.ChannelStatusType;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.CurrentLoadStatusType;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.enums.PowerState;
import com.solleria.greenhouse.enums.RGBWstatusType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.fragments.ChannelConfigurationFragment;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.NextDeviceRepository;
import com.solleria.greenhouse.repositories.RGBWrepository;
import com.solleria.greenhouse.repositories.UsageDataRepository;
import com.solleria.greenhouse.utils.CommandLog;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.DimmingUtils;
import com.solleria.greenhouse.utils.RouterInfoJson;
import com.solleria.greenhouse.utils.TimeUtils;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context passed in must implement UpdateHomeActivityViews, because the constructor casts it.
 * Several methods also cast it to HomeActivity, so in practice it has to be that activity.
 */
public class HandlerFunctions {

    private ChannelRepository chRepository;
    private DeviceRepository deviceRepository;
    private RGBWrepository rgbwRepository;
    private UsageDataRepository usageDataRepository;
    private UpdateHomeActivityViews updateHomeActivityViews;
    BrokerRepository brokerRepository;
    Context context;
    /**
     * Static flag that is cleared for every accepted block packet and set when the packet answers
     * a pending command of this app. It is read after dispatch to decide whether the list is
     * refreshed and the device marked active.
     */
    public static boolean selfData = false;

    /**
     * Each processor keeps its own device and half-received flags, so current-month and
     * previous-month readings that arrive interleaved do not mix their state.
     */
    private PowerConsumptionFeedbackProcessor powerConsumptionFeedbackObserver = new PowerConsumptionFeedbackProcessor();
    private PreviousMonthsPowerConsumptionFeedbackProcessor previousMonthsPowerConsumptionFeedbackObserver = new PreviousMonthsPowerConsumptionFeedbackProcessor();

    public HandlerFunctions(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the context does not implement
        // UpdateHomeActivityViews.
        updateHomeActivityViews = (UpdateHomeActivityViews) context;
        deviceRepository = new DeviceRepository();
        chRepository = new ChannelRepository();
        rgbwRepository = new RGBWrepository();
        brokerRepository = new BrokerRepository();
        usageDataRepository = new UsageDataRepository();
    }

    public UpdateHomeActivityViews getUpdateHomeActivityViews() {
        return updateHomeActivityViews;
    }

    /**
     * The device is looked up on every call, and a fresh RGBWrepository is used here instead of
     * the rgbwRepository field.
     */
    public void updateRgbwPowerStatus(int deviceId, boolean isPowerOn) {
        Device device = deviceRepository.getDevice(deviceId);
        new RGBWrepository().insertOrUpdateRgbwPowerStatus(device, isPowerOn);
    }

    /**
     * Only reacts when byte 1, read as unsigned 0–255, is the ping request command id. A device
     * that is pending deletion, either because the response id equals the delete request id or
     * because it is already flagged deleted, is reset. Any other case, including an unknown
     * device, is recorded as active.
     */
    public void processSentData(int deviceId, int responseId, byte[] data) {
        if ((data[1] & 0xff) == CommandId.DEVICE_PING_REQUEST_COMMAND_ID.getCommandId()) {
            Device device = deviceRepository.getDevice(deviceId);
            if (device != null && (responseId == HomeActivity.reqIdForDeleteDevice || device.isDeviceDeleted())) {
                CustomLog.print("zxc in processSentData ");
                resetDevice(device);
            } else {
                updateDeviceStatus(deviceId, StatusType.DEVICE_ACTIVE.getStatusId(), State.ON.getState());
            }
        }
    }

    /**
     * Only 10-byte packets whose byte 1 is even are processed; all others are logged and dropped.
     */
    public void processBlockData(int deviceId, byte[] data) {
        CustomLog.logE("block data received", Arrays.toString(data) + "    " + deviceId);
        int reqId;
        // Reset per packet so that a previous packet's match cannot leak into this packet's
        // refresh decision.
        selfData = false;

        if (data.length == 10 && data[1] % 2 == 0) {
            // Byte 8 carries the request id; masking with 0xff maps a signed byte such as -3 to
            // 253 so it compares with stored ids.
            reqId = (data[8] & 0xff);
            Iterator<CommandLog> itr = CommonTask.pendingCommandList.iterator();

            // The pending list is searched only when the low bit of byte 0 is set.
            if ((data[0] % 2) == 1) {
                while (itr.hasNext()) {
                    CommandLog commandLog = itr.next();

                    // Both the request id and the device id must match. Only the first such entry
                    // is removed, so a duplicate pending entry stays for a later packet.
                    if (commandLog.getRequestId() == reqId && commandLog.getDeviceId() == deviceId) {
                        itr.remove();
                        selfData = true;
                        break;
                    }
                }
            }
            // NullPointerExceptions from the dispatch, for example from repository lookups
            // returning null for an unknown device, are printed and swallowed so the receive path
            // keeps running.
            try {
                processBlockDataCommand(deviceId, data);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a JSON object with a sensor_info object holding a boolean live. A missing key throws
     * JSONException, which is printed, and the load-status map is then left unchanged.
     */
    public void processWifiBlockDataCommand(int deviceId, JSONObject jsonObject) {
        try {
            boolean isLive = jsonObject.getJSONObject("sensor_info").getBoolean("live");
            if (isLive) {
                updateHomeActivityViews.setValuesInMapForCurrentLoadStatus(deviceId, 1, System.currentTimeMillis());
            } else {
                updateHomeActivityViews.setValuesInMapForCurrentLoadStatus(deviceId, 0, System.currentTimeMillis());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the packet once into CommandAttributes and branches on the command id in byte 1.
     * After any branch it decides whether to mark the device active and refresh the list, then
     * always stops the swipe-refresh indicator.
     */
    private void processBlockDataCommand(int deviceId, byte[] data) {
        CommandAttributes commandAttributes;
        int commandId;

        if (data != null) {
            commandAttributes = CommandParserApi.getReceivedCommand(data);
            commandId = commandAttributes.getByte1CommandId();
            CustomLog.logE("knk", "switchCase feedback " + commandAttributes);

            // Only devices already tracked in the active map get their last-seen time refreshed;
            // untracked devices are not added here.
            if (CustomScrollLayoutManager.deviceIdMapForActive.containsKey(deviceId)) {
                updateHomeActivityViews.setValuesInMapForCurrentLoadStatus(deviceId, 1, System.currentTimeMillis());
            }

            // Current-load-status feedback carries one channel record starting at byte 4: channel
            // id, on/off state, then the raw dimming value.
            if (commandId == CommandId.DEVICE_CURRENT_LOAD_STATUS_FEEDBACK_COMMAND_ID.getCommandId()) {
                processChannelStatus(deviceId, 4, data);

            } else if (commandId == CommandId.SMART_SWITCH_INDICATOR_POWER_FEEDBACK_COMMAND_ID.getCommandId()) {
                int indicatorValue = (commandAttributes.getByte3Data0());
                updateDeviceStatus(deviceId, StatusType.SMART_SWITCH_INDICATOR.getStatusId(), indicatorValue);

            } else if (commandId == CommandId.SMART_SWITCH_THERMAL_SHUTDOWN_NOTIFICATION_FEEDBACK_COMMAND_ID.getCommandId()) {
                updateSwitchThermalShutdownNotificationFeedback(deviceId, commandAttributes);

            } else if (commandId == CommandId.DEVICE_ON_OFF_FEEDBACK_COMMAND_ID.getCommandId()) {
                if (deviceRepository.isDeviceInDb(deviceId)) {
                    updateDeviceOnOffFeedback(deviceId, commandAttributes);
                }

            } else if (commandId == CommandId.SMART_SWITCH_DIMMING_FEEDBACK_COMMAND_ID.getCommandId()) {
                int dimmingValueFromHardware = commandAttributes.getByte3Data0();

                // The attribute is overwritten with the UI-scale value, so the status stored on
                // the next line is in UI units rather than hardware units.
                commandAttributes.setByte3Data0(DimmingUtils.getHardwareToUIConvertedValue(dimmingValueFromHardware));
                updateChannelStatus(deviceId, commandAttributes.getByte2ChannelId(), ChannelStatusType.CHANNEL_DIMMABLE.getStatusType(), commandAttributes.getByte3Data0());

                // A version/direction byte of 0 sets DimmingDialog.dimmingFromHardware.
                if (commandAttributes.getByte0VersionAndDirection() == 0) {
                    DimmingDialog.dimmingFromHardware = true;
                }

                // Dimming a channel whose stored switch state is 0 also switches it ON, so the
                // list does not show a dimmed but off channel. Channels with no stored switch
                // status are skipped.
                ChannelStatus cs = getChannelStatus(deviceId, commandAttributes.getByte2ChannelId(), ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType());
                if (cs != null && cs.getStatusValue() == 0) {
                    updateChannelStatus(deviceId, commandAttributes.getByte2ChannelId(), ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType(), State.ON.getState());
                    updateHomeActivityViews.refreshDataset();
                }

            } else if (commandId == CommandId.DEVICE_HARD_RESET_FEEDBACK_COMMAND_ID.getCommandId()) {
                // The Device object is fetched before removeDevice deletes its rows, because its
                // type and fields are still needed for the router reset and the manual-removal
                // callback below.
                Device device = deviceRepository.getDevice(deviceId);

                removeDevice(device);

                if (device.getDeviceType() == DeviceType.ROUTER.getDeviceType() || device.getDeviceType() == DeviceType.SMART_GATEWAY.getDeviceType()) {
                    CommonTask.resetRouterInfo(updateHomeActivityViews, deviceId);
                }
                updateHomeActivityViews.loadTopAndBottomViewData();
                deviceRemovedManually(device);

            } else if (commandId == CommandId.SMART_SWITCH_HARDWARE_DIMMING_FEEDBACK_COMMAND_ID.getCommandId()) {
                updateChannelStatus(deviceId, commandAttributes.getByte2ChannelId(), ChannelStatusType.CHANNEL_HARDWARE_DIM_SWITCHABLE.getStatusType(), commandAttributes.getByte3Data0());

            } else if (commandId == CommandId.SMART_SWITCH_LOAD_TYPE_SELECT_FEEDBACK_COMMAND_ID.getCommandId()) {
                // A non-zero load type means a load was assigned: the channel is saved and a
                // current-load-status request for that channel is sent so its state is filled in.
                // A zero load type removes the channel. In both cases the channel configuration
                // screen, if it is observing, is told to update.
                if (commandAttributes.getByte3Data0() != 0x00) {
                    saveChannelLoad(deviceId, commandAttributes);

                    int[] dataChannelStatus = LoadStatusApi.getCurrentLoadStatusCommand(deviceRepository.getDevice(deviceId).getFirmwareVersion(), commandAttributes.getByte2ChannelId());
                    MeshCommandSender.sendCommand(deviceId, dataChannelStatus, true);

                } else {
                    removeChannelLoad(deviceId, commandAttributes);
                }
                if (ChannelConfigurationFragment.observer != null) {
                    ChannelConfigurationFragment.observer.onUpdate(true);
                }
            } else if (commandId == CommandId.SMART_CURTAIN_OPEN_CLOSE_FEEDBACK_ID.getCommandId()) {
                // Curtain open/close feedback reuses the on/off handler, so byte 2 is the channel
                // and byte 3 the state. Curtain stop and power-consumption reset feedback have
                // empty branches and only fall through to the common refresh logic.
                updateDeviceOnOffFeedback(deviceId, commandAttributes);

            } else if (commandId == CommandId.SMART_CURTAIN_STOP_FEEDBACK_ID.getCommandId()) {

            } else if (commandId == CommandId.DEVICE_CURRENT_LOAD_STATUS_MQTT_FEEDBACK_COMMAND_ID.getCommandId()) {
                CustomLog.print("vcf mqtt current load status " + Arrays.toString(data));
                // For MQTT load-status feedback, byte 2 selects the subtype (association, delete,
                // device or channel config) instead of a channel id.
                int loadStatusType = data[2] & 0xff;
                if (loadStatusType == CurrentLoadStatusType.ASSOCIATION.getStatusId()) {
                    // Association is a chain: each feedback carrying the current association ping
                    // id advances the next-device id by one. It then pings that new id and stores
                    // the returned request id, so the next matching feedback repeats the step.
                    // Feedback with any other id is ignored.
                    if ((data[8] & 0xFF) == DeviceAssociator.pingReqIdForAssociation) {
                        NextDeviceRepository nextDeviceRepository = new NextDeviceRepository();
                        NextDevice nextDevice = nextDeviceRepository.getNextDevice();

                        // The counter is marked unsynced after the increment, so the new value is
                        // flagged for syncing.
                        nextDevice.setNextDeviceId(nextDevice.getNextDeviceId() + 1);
                        nextDevice.setIsSynced(false);
                        nextDeviceRepository.updateNextDeviceId(nextDevice);

                        // The discovered device is looked up by
                        // DeviceAssociator.uuidHashForAssociation; its hardware version selects
                        // the command format.
                        int[] loadStatusData = LoadStatusApi.getCurrentLoadStatusCommandForMqtt(DeviceAppearanceManager.mapDiscoveredDevice.get(DeviceAssociator.uuidHashForAssociation).getHardwareVersion(), CurrentLoadStatusType.ASSOCIATION.getStatusId());
                        DeviceAssociator.pingReqIdForAssociation = MeshCommandSender.sendCommand(nextDevice.getNextDeviceId(), loadStatusData, true);

                        CustomLog.print("nextDeviceId for associaiton in sentData " + nextDeviceRepository.getNextDevice());
                    }

                } else if (loadStatusType == CurrentLoadStatusType.DELETE.getStatusId()) {
                    Device device = deviceRepository.getDevice(deviceId);

                    // The device is reset only when this feedback answers the pending delete
                    // request.
                    if ((data[8] & 0xFF) == HomeActivity.reqIdForDeleteDevice) {
                        CustomLog.print("zxc in blockdata currentLoadstatus");
                        resetDevice(device);
                    }
                } else if (loadStatusType == CurrentLoadStatusType.DEVICE.getStatusId()) {   // Load Request feedback
                    // A device-subtype reply marks the device active, decodes its channel bitmask,
                    // and ends the load-request progress indicator.
                    updateDeviceStatus(deviceId, StatusType.DEVICE_ACTIVE.getStatusId(), State.ON.getState());
                    processDeviceStatusForMqtt(deviceId, data);
                    updateHomeActivityViews.hideLoadRequestProgress();

                } else if (loadStatusType == CurrentLoadStatusType.CHANNEL_CONFIG.getStatusId()) {
                    updateDeviceStatus(deviceId, StatusType.DEVICE_ACTIVE.getStatusId(), State.ON.getState());
                }
            } else if (commandId == CommandId.DEVICE_ALL_CHANNEL_DIMMING_VALUE_MQTT_FEEDBACK_COMMAND_ID.getCommandId()) {
                CustomLog.print("mqtt all channel dimming value " + Arrays.toString(data));
                processAllChannelStatusesForMqtt(deviceId, data);

            } else if (commandId == CommandId.SMART_RAINBOW_POWER_FEEDBACK_COMMAND_ID.getCommandId()) {
                CustomLog.print("rgbw power " + Arrays.toString(data));
                updateRgbwPowerStatus(deviceId, commandAttributes.getByte2ChannelId() == PowerState.POWER_ON.getPowerState());

            } else if (commandId == CommandId.SMART_RAINBOW_RGB_COLOR_SET_FEEDBACK_COMMAND_ID.getCommandId()) {
                CustomLog.print("rgbw rgb color " + Arrays.toString(data));
                updateRgbwPowerStatus(deviceId, true);
                updateRgbwColor(deviceId, RGBWstatusType.RGBW_STATUS.getStatusId(), commandAttributes.getByte3Data0(), commandAttributes.getByte4Data1(), commandAttributes.getByte5Data2());

            } else if (commandId == CommandId.SMART_RAINBOW_MODE_SELECT_FEEDBACK_COMMAND_ID.getCommandId()) {
                CustomLog.print("rgbw rgb mode " + Arrays.toString(data));
                updateRgbwPowerStatus(deviceId, true);
                updateRgbwMode(deviceId, RGBWstatusType.RGBW_STATUS.getStatusId(), commandAttributes.getByte6Data3());

            } else if (commandId == CommandId.SMART_RAINBOW_DIMMING_FEEDBACK_COMMAND_ID.getCommandId()) {
                CustomLog.print("rgbw rgb dimming " + Arrays.toString(data));
                updateRgbwPowerStatus(deviceId, true);
                updateRgbwDimming(deviceId, RGBWstatusType.RGBW_STATUS.getStatusId(), commandAttributes.getByte7Data4());

            } else if (commandId == CommandId.SMART_RAINBOW_CURRENT_STATUS_FEEDBACK_COMMAND_ID.getCommandId()) {
                CustomLog.print("rgbw rgb status " + Arrays.toString(data));
                updateDeviceStatus(deviceId, StatusType.DEVICE_ACTIVE.getStatusId(), State.ON.getState());
                updateRgbwStatus(deviceId, commandAttributes);
                updateHomeActivityViews.hideLoadRequestProgress();

            } else if (commandId == 255) {
                // Command id 255 marks the device's load status 0 with time -1 and its active
                // status OFF.
                updateHomeActivityViews.setValuesInMapForCurrentLoadStatus(deviceId, 0, -1);
                updateDeviceStatus(deviceId, StatusType.DEVICE_ACTIVE.getStatusId(), State.OFF.getState());

                // If that reply answers a pending delete, the device cannot be removed, so
                // association progress is hidden and the not-available dialog is shown instead of
                // resetting.
                if ((data[8] & 0xFF) == HomeActivity.reqIdForDeleteDevice) {
                    CustomLog.print("zxc in blockdata 255");
                    CustomLog.print("Can't delete");
                    updateHomeActivityViews.hideAssociationProgress();
                    CommonTask.showDialogAfterDeletingDeviceWhenItIsNotAvailable((Context) updateHomeActivityViews, HomeActivity.deletingDevice);
                }

            } else if (commandId == CommandId.DEVICE_MAC_ADDRESS_FEEDBACK_COMMAND_ID.getCommandId()) {
                insertMacAddress(deviceId, data);

            } else if (commandId == CommandId.SMART_DOOR_LOCK_ON_OFF_FEEDBACK_COMMAND_ID.getCommandId()) {
                // The raw signed byte is stored as the status, without the 0xff mask used
                // elsewhere.
                updateDeviceStatus(deviceId, StatusType.SMART_DOOR_LOCK_LOCK_ON_OFF.getStatusId(), data[3]);

            } else if (commandId == CommandId.SMART_DOOR_LOCK_STATUS_FEEDBACK_COMMAND_ID.getCommandId()) {
                updateDeviceStatus(deviceId, StatusType.SMART_DOOR_LOCK_LOCK_ON_OFF.getStatusId(), data[3]);
                updateDeviceStatus(deviceId, StatusType.SMART_DOOR_LOCK_STATUS_OPEN_CLOSE.getStatusId(), data[4]);

            } else if (commandId == CommandId.DEVICE_POWER_CONSUMPTION_FIRST_FEEDBACK_COMMAND_ID.getCommandId()) {
                // Power consumption arrives as two packets. The first covers channels 1–3 and
                // makes the processor request the second, which covers channels 4–6.
                powerConsumptionFeedbackObserver.firstFeedbackReceived(deviceId, data);

            } else if (commandId == CommandId.DEVICE_POWER_CONSUMPTION_LAST_FEEDBACK_COMMAND_ID.getCommandId()) {
                powerConsumptionFeedbackObserver.secondFeedbackReceived(deviceId, data);

            } else if (commandId == CommandId.DEVICE_PREVIOUS_MONTH_POWER_CONSUMPTION_FIRST_FEEDBACK_COMMAND_ID.getCommandId()) {
                previousMonthsPowerConsumptionFeedbackObserver.firstFeedbackReceived(deviceId, data);

            } else if (commandId == CommandId.DEVICE_PREVIOUS_MONTH_POWER_CONSUMPTION_LAST_FEEDBACK_COMMAND_ID.getCommandId()) {
                previousMonthsPowerConsumptionFeedbackObserver.secondFeedbackReceived(deviceId, data);

            } else if (commandId == CommandId.DEVICE_POWER_CONSUMPTION_RESET_FEEDBACK_COMMAND_ID.getCommandId()) {

            } else if (commandId == CommandId.SMART_GATEWAY_IP_FEEDBACK_COMMAND_ID.getCommandId()) {
                updateGatewayIp(deviceId, data);
            }
            // The condition below never refreshes for switch dimming feedback, which refreshes
            // itself only when it turns a channel on. RGBW feedback skips the refresh only when it
            // answers this app's own request, for which selfData is true; any other feedback
            // refreshes.
            CustomLog.print("rgbw mqtt " + commandAttributes);
            // Check feedback of own requests and pending commands
            if (!selfData || (commandAttributes.getByte1CommandId() != CommandId.SMART_RAINBOW_RGB_COLOR_SET_FEEDBACK_COMMAND_ID.getCommandId()
                    && commandAttributes.getByte1CommandId() != CommandId.SMART_RAINBOW_DIMMING_FEEDBACK_COMMAND_ID.getCommandId()
                    && commandAttributes.getByte1CommandId() != CommandId.SMART_RAINBOW_MODE_SELECT_FEEDBACK_COMMAND_ID.getCommandId()
                    && commandAttributes.getByte1CommandId() != CommandId.SMART_RAINBOW_POWER_FEEDBACK_COMMAND_ID.getCommandId())
                    && commandAttributes.getByte1CommandId() != CommandId.SMART_SWITCH_DIMMING_FEEDBACK_COMMAND_ID.getCommandId()) {
                // Hard-reset feedback, command 255, and MQTT delete load status do not mark the
                // device active, because the device was just removed, reset or found unavailable.
                // The MQTT delete case is recognised by byte 2 holding the delete subtype.
                if (commandAttributes.getByte1CommandId() != CommandId.DEVICE_HARD_RESET_FEEDBACK_COMMAND_ID.getCommandId()) {
                    if (commandAttributes.getByte1CommandId() != 255) {
                        if (!(commandAttributes.getByte1CommandId() == CommandId.DEVICE_CURRENT_LOAD_STATUS_MQTT_FEEDBACK_COMMAND_ID.getCommandId()
                                && commandAttributes.getByte2ChannelId() == CurrentLoadStatusType.DELETE.getStatusId())) {
                            updateDeviceStatus(deviceId, StatusType.DEVICE_ACTIVE.getStatusId(), State.ON.getState());
                        }
                    }
                }
                updateHomeActivityViews.refreshDataset();
            }
            // Runs for every parsed packet, so any feedback ends a pending pull-to-refresh.
            updateHomeActivityViews.startStopSwipeRefresh(false);
        }
    }

    private void updateGatewayIp(int deviceId, byte[] data) {
        Device routerFromDefaultHome = deviceRepository.getRouterOfDefaultHome();
        if (routerFromDefaultHome.getDeviceId() == deviceId) {
            String newIp = constructIp(data);
            RouterInfo routerInfo = brokerRepository.getRouterInfoOfDefaultHome();
            if (!newIp.equals("0.0.0.0") &&
                    (routerInfo.isExternal() ?
                    !routerInfo.getLocalBrokerExternalIp().equals(newIp) :
                    !routerInfo.getLocalBrokerIp().equals(newIp))) {
                // The router info is saved before refreshBrokerData, and updateDeviceName reads
                // getLocalBrokerExternalIp, so both see the new address.
                routerInfo.setLocalBrokerExternalIp(newIp);
                brokerRepository.setRouterInfo(routerInfo);
                ConnectivityManager connectivityManager = ConnectivityManager.getInstance(context, updateHomeActivityViews);
                connectivityManager.refreshBrokerData();
                updateDeviceName(deviceId, routerInfo);
                connectivityManager.scanWifi();
            }
        }
   }

    private String constructIp(byte[] data) {
        String ip = "";
        for (int i = 2; i < 6; i++) {
            // The mask turns a signed byte such as -64 into 192.
            int number = (data[i] & 0xff);
            ip = ip.concat(String.valueOf(number));
            if (i != 5) {
                ip = ip.concat(".");
            }
        }
        CustomLog.print("newIp " + ip);
        return ip;
    }

    /**
     * Formats bytes 2–7 as lowercase two-digit hex joined by colons; for example 0A 1B 2C 3D 4E 5F
     * gives "0a:1b:2c:3d:4e:5f".
     */
    private void insertMacAddress(int deviceId, byte[] data) {
        String mac = "";
        String s;
        int x;

        for (int i = 2; i < 8; i++) {
            x = data[i] & 0xff;
            s = String.format("%02x", x);
            mac += s + ":";
            // Every byte appends a trailing colon; at the last byte (index 7) the final colon is
            // cut off.
            if (i == 7)
                mac = mac.substring(0, mac.lastIndexOf(":"));
        }
        CustomLog.print("mac add " + mac);
        Device device = deviceRepository.getDevice(deviceId);
        device.setMacAddress(mac);
        // The server request is built from the in-memory device that already carries the new MAC;
        // the local row is saved only after the request is sent.
        sendMacInfoToServer(device);
        deviceRepository.updateDevice(device);
    }

    private void sendMacInfoToServer(Device device) {
        // Success is ignored; failure and connection errors only show a toast, and the local MAC
        // is kept either way. updateDbAndUi in the channel request acts only on reqId 1, the same
        // value passed as the last argument here.
        SendToServer apiRequest = DataSendingRequestGenerator.getNewDeviceAddedRequest(context, device, new DeviceRepository().getAllDeviceStatusOfADevice(device), new VolleyResponseActions() {
            @Override
            public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {

            }

            @Override
            public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
                new CustomToast(context).showToast("Sorry!", "Data is not synced", 0);
            }

            @Override
            public void onApiCallError(int reqId, VolleyError error) {
                new CustomToast(context).showToast("Sorry", "Could not connect to server e", 0);
            }
        }, 1);
        apiRequest.sendToServer();
    }

    /**
     * Applies a full RGBW snapshot from one packet. Byte 2 is power (1 means on), bytes 3–5 are
     * red, green and blue, byte 6 is the mode, and byte 7 is the dimming level. The existing
     * status row is overwritten field by field, saved, and read back only for logging.
     */
    private void updateRgbwStatus(int deviceId, CommandAttributes commandAttributes) {
        int convertedLevel;
        Device device = deviceRepository.getDevice(deviceId);
        RGBWstatus rgbWstatus = rgbwRepository.getRgbwStatus(device, RGBWstatusType.RGBW_STATUS.getStatusId());
        boolean power = commandAttributes.getByte2ChannelId() == 1;
        boolean mode = commandAttributes.getByte6Data3() == 1;
        // The raw level is converted to 0–100 by CommonTask before it is stored, matching
        // updateRgbwDimming.
        convertedLevel = CommonTask.convertLevelIntoZeroToHundred(commandAttributes.getByte7Data4());

        rgbWstatus.setDevice(device);
        rgbWstatus.setIsPowerOn(power);
        rgbWstatus.setR(commandAttributes.getByte3Data0());
        rgbWstatus.setG(commandAttributes.getByte4Data1());
        rgbWstatus.setB(commandAttributes.getByte5Data2());
        rgbWstatus.setMode(commandAttributes.getByte6Data3());
        rgbWstatus.setDimmingValue(convertedLevel);
        rgbWstatus.setStatusType(RGBWstatusType.RGBW_STATUS.getStatusId());
        CustomLog.print("rgbw sts before db " + rgbWstatus);
        rgbwRepository.updateRgbwStatus(rgbWstatus);
        rgbWstatus = rgbwRepository.getRgbwStatus(device, RGBWstatusType.RGBW_STATUS.getStatusId());
        CustomLog.print("rgbw sts from db " + rgbWstatus);
    }

    /**
     * The hardware level is scaled to 0–100 before storing, so stored RGBW dimming values are
     * always on that scale.
     */
    private void updateRgbwDimming(int deviceId, int statusType, int level) {
        Device device = deviceRepository.getDevice(deviceId);
        int convertedLevel = CommonTask.convertLevelIntoZeroToHundred(level);
        rgbwRepository.updateRgbwDimming(device, statusType, convertedLevel);
        CustomLog.print("rgbw dimming view refresh outside db " + convertedLevel);
    }

    private void updateRgbwMode(int deviceId, int statusType, int mode) {
        Device device = deviceRepository.getDevice(deviceId);
        rgbwRepository.updateRgbwMode(device, statusType, mode);
    }

    /**
     * Bytes 2–7 hold dimming values for channels 1–6. Channels without a configured load are
     * skipped by updateChannelStatus. The list is refreshed once after all six.
     */
    private void processAllChannelStatusesForMqtt(int deviceId, byte[] data) {
        for (int i = 0; i < 6; i++) {
            // The top bit is masked off, so a byte 0x85 becomes 5 before the hardware-to-UI
            // conversion.
            int dimmingValue = (data[i + 2] & 0x7f);

            int uiValue = DimmingUtils.getHardwareToUIConvertedValue(dimmingValue);

            updateChannelStatus(deviceId, i + 1, ChannelStatusType.CHANNEL_DIMMABLE.getStatusType(), uiValue);
        }

        updateHomeActivityViews.refreshDataset();
    }

    /**
     * Byte 3 is a bitmask: bits 0–5 give channels 1–6 on/off, bit 6 the switch indicator, and bit
     * 7 thermal shutdown. For example 0x45 means channels 1 and 3 on, indicator on and no thermal
     * shutdown.
     */
    private void processDeviceStatusForMqtt(int deviceId, byte[] data) {
        byte loadStatusData = data[3];
        for (int i = 0; i < 8; i++) {
            // Isolating bit i and shifting it back yields 0 or 1. For bit 7 the sign extension of
            // the byte does not matter, because only that bit survives the mask.
            int status = (loadStatusData & (1 << i));
            status = status >> i;

            if (i < 6) {
                updateChannelStatus(deviceId, i + 1, ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType(), status);
            } else if (i == 6) {
                int indicatorValue = status;
                updateDeviceStatus(deviceId, StatusType.SMART_SWITCH_INDICATOR.getStatusId(), indicatorValue);
            } else if (i == 7) {
                int thermalShutDownValue = status;
                updateDeviceStatus(deviceId, StatusType.SMART_SWITCH_THERMAL_SHUTDOWN.getStatusId(), thermalShutDownValue);

                // When there is no thermal shutdown, all channel dimming values are requested
                // next; their reply is handled by processAllChannelStatusesForMqtt.
                if (status == 0) {
                    int[] allChannelDimmingValueCommand = LoadStatusApi.getAllChannelDimmingValueCommandForMqtt(deviceRepository.getDevice(deviceId).getFirmwareVersion());
                    MeshCommandSender.sendCommand(deviceId, allChannelDimmingValueCommand, true);
                }
            }
            CustomLog.print("mqtt channel on off and indicator " + (loadStatusData & (1 << i)) + " " + status);
        }
        updateHomeActivityViews.refreshDataset();
    }

    /**
     * Nothing happens for an unknown device. An existing channel gets the new load type. A new
     * channel is created unsynced with zero watts, a load name derived from the load type, and
     * default statuses. Either way the channel and its statuses are then posted to the server, and
     * the outcome is written back through updateDbAndUi.
     */
    private void saveChannelLoad(int deviceId, CommandAttributes commandAttributes) {
        ChannelRepository channelRepo = new ChannelRepository();
        Device device = deviceRepository.getDevice(deviceId);
        Channel ch;

        if (device != null) {
            ch = channelRepo.getSingleChannelData(device, commandAttributes.getByte2ChannelId());
            // Exists in DB
            if (ch != null) {
                ch.setLoadType(commandAttributes.getByte3Data0());

                channelRepo.updateChannel(ch);

                //================== If channel is dimmable ===============//
                if (channelRepo.isChannelDimmable(ch)) {
                    // A changed load on a dimmable channel resets its dimming level to 100.
                    ChannelStatus dimStatus = channelRepo.getChannelStatus(ch, ChannelStatusType.CHANNEL_DIMMABLE.getStatusType());
                    channelRepo.updateChannelStatus(dimStatus, ch, ChannelStatusType.CHANNEL_DIMMABLE.getStatusType(), 100);
                }
                //================== If channel is dimmable ===============//
            } else {
                // New channels start with switch OFF, hardware-dim OFF and, if dimmable, dimming
                // 100.
                ch = new Channel();

                ch.setChannelNo(commandAttributes.getByte2ChannelId());
                ch.setDevice(device);
                ch.setLoadName(ChannelConfigurationLoads.getChannelConfigurationLoadNameFromLoad(commandAttributes.getByte3Data0()));
                ch.setLoadType(commandAttributes.getByte3Data0());
                ch.setWatt(0);
                ch.setIsSynced(false);

                channelRepo.insertChannel(ch);

                channelRepo.insertChannelStatus(ch, ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType(), State.OFF.getState());
                channelRepo.insertChannelStatus(ch, ChannelStatusType.CHANNEL_HARDWARE_DIM_SWITCHABLE.getStatusType(), State.OFF.getState());

                if (channelRepo.isChannelDimmable(ch)) {
                    channelRepo.insertChannelStatus(ch, ChannelStatusType.CHANNEL_DIMMABLE.getStatusType(), 100);
                }
            }

            // ch is reassigned above, so the callbacks need this effectively final copy to capture
            // it.
            Channel finalCh = ch;
            SendToServer apiRequest = DataSendingRequestGenerator.getNewChannelAddedRequest(context, ch, channelRepo.getAllChannelStatusOfAChannel(ch), device, new VolleyResponseActions() {
                @Override
                public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
                    updateDbAndUi(reqId, finalCh, true);
                }

                @Override
                public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
                    new CustomToast(context).showToast("Sorry", "Could not connect to server ", 0);
                    updateDbAndUi(reqId, finalCh, false);
                }

                @Override
                public void onApiCallError(int reqId, VolleyError error) {
                    new CustomToast(context).showToast("Sorry", "Could not connect to server ", 0);
                    updateDbAndUi(reqId, finalCh, false);
                }
            }, 1);
            apiRequest.sendToServer();
        }
    }

    private void updateDbAndUi(int reqId, Channel channel, boolean isSynced) {
        // Only callbacks with reqId 1 are applied. The channel's sync flag records whether the
        // server accepted it, and the list is then redrawn.
        if (reqId == 1) {
            channel.setIsSynced(isSynced);
            new ChannelRepository().updateChannel(channel);
            updateHomeActivityViews.refreshDataset();
        }
    }

    /**
     * Nothing happens when the device or the channel is not in the database. Status rows are
     * deleted before the channel row, then usage data, and only afterwards is the server notified.
     * A failed server call only shows a toast and does not restore the local rows.
     */
    private void removeChannelLoad(int deviceId, CommandAttributes commandAttributes) {
        ChannelRepository channelRepo = new ChannelRepository();
        Device device = deviceRepository.getDevice(deviceId);
        Channel ch;

        if (device != null) {
            ch = channelRepo.getSingleChannelData(device, commandAttributes.getByte2ChannelId());
            // Exists in DB
            if (ch != null) {
                ChannelRepository cr = new ChannelRepository();

                cr.deleteSingleChannelStatus(ch);
                cr.deleteChannel(ch);
                new UsageDataRepository().deleteAllUsageDataOfDeviceAndChannel(device, ch);
                new CustomToast(context).showToast("" + ch.getLoadName(), "Deleted Successfully", 0);

                SendToServer apiRequest = DataSendingRequestGenerator.getChannelRemovedRequest(context, ch, device, new VolleyResponseActions() {
                    @Override
                    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {

                    }

                    @Override
                    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
                        new CustomToast(context).showToast("Sorry", "Could not connect to server ", 0);
                    }

                    @Override
                    public void onApiCallError(int reqId, VolleyError error) {
                        new CustomToast(context).showToast("Sorry", "Could not connect to server ", 0);
                    }
                }, 1);

                apiRequest.sendToServer();
            }
        }
    }

    /**
     * Completes a streamed reply when its final length is known. Only the first pending stream
     * entry of this device is examined, and the loop breaks after it whether or not it matches.
     * Where the request id sits depends on the stream length.
     */
    public void processReceivedDataEnd(int deviceId, int length) {
        int commandLength = 0;
        // The stream's data is copied into this 256-byte buffer; its return value gives the stored
        // length, while the request id is read from getFeedBackData.
        byte[] newData = new byte[256];
        int reqId = -1;

        // A non-matching entry stays in the list, so a later end-of-stream for the same device can
        // complete it.
        Iterator<CommandLog> itr = CommonTask.pendingCommandList.iterator();

        while (itr.hasNext()) {
            CommandLog stream = itr.next();

            // Only the first stream entry of this device is checked
            if (stream.getDeviceId() == deviceId && stream.isStreamFeedbackFlag()) {
                commandLength = stream.getFeedbackData(newData);
                // A 10-byte stream keeps the id at byte 8, a 34-byte stream at byte 32, and
                // streams longer than 50 bytes (router information) at byte 2. Any other length
                // leaves reqId at -1.
                if (commandLength == 10) {
                    reqId = stream.getFeedBackData()[8] & 0xff;

                } else if (commandLength == 34) {
                    reqId = stream.getFeedBackData()[32] & 0xff;

                } else if (commandLength > 50) { // Router Information
                    reqId = stream.getFeedBackData()[2] & 0xff;
                }

                CustomLog.logE("knk", "stream len for :  :" + length + " " + commandLength + " " + stream.getRequestId() + " " + reqId + " " + Arrays.toString(stream.getFeedBackData()));

                // Both the announced length and the request id must match. For example a 34-byte
                // stream whose byte 32 is 23 completes only the entry with request id 23.
                if (commandLength == length && stream.getRequestId() == reqId) {
                    itr.remove();
                    processStreamDataCommand(deviceId, stream.getFeedBackData());
                    if (commandLength < 50) {
                        updateHomeActivityViews.hideLoadRequestProgress();
                    }
                    // The command send delay is set back to 450 after every completed stream.
                    CommonTask.COMMAND_SEND_DELAY = 450;
                }
                break;
            }
        }
    }

    /**
     * Removes the mesh id's entry from the shared RGB/power request map only when one is present.
     */
    public void removeFromRgbReqMap(int meshId) {
        if (CommonTask.rgbAndPowerReqIdMap.get(meshId) != null) {
            CommonTask.rgbAndPowerReqIdMap.remove(meshId);
        }
    }

    /**
     * Handles a completed stream. A current-load-status stream updates thermal, indicator and
     * per-channel state. A router or gateway information stream carries a JSON payload from byte 4
     * onward, which is stored as the broker configuration.
     */
    private void processStreamDataCommand(int deviceId, byte[] receivedBytes) {
        int feedbackCommandId = receivedBytes[1] & 0xff;
        // This check compares the signed byte directly, while the branch below uses the masked
        // value in feedbackCommandId.
        if (receivedBytes[1] == CommandId.DEVICE_CURRENT_LOAD_STATUS_FEEDBACK_COMMAND_ID.getCommandId()) {
            if (CustomScrollLayoutManager.deviceIdMapForActive.containsKey(deviceId))
                updateHomeActivityViews.setValuesInMapForCurrentLoadStatus(deviceId, 1, System.currentTimeMillis());
            updateDeviceStatus(deviceId, StatusType.DEVICE_ACTIVE.getStatusId(), State.ON.getState());
            updateDeviceLoadStatus(deviceId, receivedBytes);
            updateHomeActivityViews.refreshDataset();
            CustomLog.print("xcmd xy command stream data end " + Arrays.toString(receivedBytes));

        } else if (feedbackCommandId == CommandId.SMART_ROUTER_INFORMATION_FEEDBACK_COMMAND_ID.getCommandId()
                || feedbackCommandId == CommandId.SMART_GATEWAY_INFORMATION_FEEDBACK_COMMAND_ID.getCommandId()) {
            try {
                // Progress is shown at 33 while the device's broker credentials are processed.
                updateHomeActivityViews.updateDialogMessage("Please wait... Do not close the app. \n login to " + DeviceType.getDeviceNameTextByTypeId(deviceRepository.getDevice(deviceId).getDeviceType()));
                updateHomeActivityViews.setProgressValue(33);
                // Every byte from offset 4 to the end of the stream is decoded as UTF-8.
                String jsonString = new String(receivedBytes, 4, receivedBytes.length - 4, "UTF-8");
                CustomLog.print(" asso router " + jsonString);
                // A null result from RouterInfoJson skips the rest of the block, leaving the
                // stored broker data and the progress dialog untouched.
                JSONObject jsonObject = RouterInfoJson.getJsonObject(jsonString);
                if (jsonObject != null) {
                    RouterInfo routerInfo = RouterInfoJson.extractRouterInfo(jsonObject);
                    CustomLog.print(routerInfo.toString());

                    BrokerRepository brokerRepository = new BrokerRepository();
                    brokerRepository.setRouterInfo(routerInfo);

                    // Router info is saved and copied into the logged-in user state before the
                    // broker is refreshed, so the refresh can see the new values.
                    CommonTask.setRouterInfoIntoLoggedInClass(routerInfo);

                    CustomLog.print("dh router info after associated " + new BrokerRepository().getRouterInfo());

                    updateHomeActivityViews.refreshSidebarMenus();
                    ConnectivityManager connectivityManager = ConnectivityManager.getInstance(context, updateHomeActivityViews);
                    connectivityManager.refreshBrokerData();

                    // Only the gateway variant renames the device with the broker's external IP;
                    // routers keep their title.
                    if (feedbackCommandId == CommandId.SMART_GATEWAY_INFORMATION_FEEDBACK_COMMAND_ID.getCommandId()) {
                        updateDeviceName(deviceId, routerInfo);
                    }
                    connectivityManager.scanWifi();

                    // A no-argument Handler binds to the calling thread's Looper, so this method
                    // must run on a thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Twenty seconds later, if the default home still has no local broker
                            // IP, association progress is hidden and the user is told the device
                            // was added but not synced. This refers to the local brokerRepository
                            // declared above, not the field.
                            if (brokerRepository.getRouterInfoOfDefaultHome().getLocalBrokerIp() == null) {
                                updateHomeActivityViews.hideAssociationProgress();
                                new CustomToast(context).showToast("Sorry!", "Device is added but not synced", 1);
                            }
                        }
                    }, 20000);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles topics containing esp_status, which carry a device heartbeat with its IP, and topics
     * containing command_ac, which are passed raw to the activity. Topics matching neither are
     * ignored.
     */
    public void processFeedbackForWifiDevice(String topic, byte[] payload) {
        if (topic.contains("esp_status")) {
            String topicParts[] = topic.split("/");
            // The seventh "/"-separated segment of the topic is the device id in hex; for example
            // "1a" gives device 26.
            int deviceId = Integer.valueOf(topicParts[6], 16);
            Device device = deviceRepository.getDevice(deviceId);

            try {
                String s = new String(payload);
                // Malformed JSON is ignored silently. The device is still marked active and the
                // list refreshed below.
                JSONObject jsonObject = new JSONObject(new String(payload));
                String ip = jsonObject.optString("IP");

                // The IP string is converted to an int and stored in the device's uuid field, but
                // only when it differs from the stored value.
                int convertedIp = CommonTask.convertIpToInt(ip);

                if (device.getDeviceUuid() != convertedIp) {
                    device.setDeviceUuid(convertedIp);
                    deviceRepository.updateDevice(device);
                }

            } catch (JSONException e) {
            }
            updateHomeActivityViews.hideLoadRequestProgress();

            if (CustomScrollLayoutManager.deviceIdMapForActive.containsKey(deviceId)) {
                updateHomeActivityViews.setValuesInMapForCurrentLoadStatus(deviceId, 1, System.currentTimeMillis());
            }
            updateDeviceStatus(deviceId, StatusType.DEVICE_ACTIVE.getStatusId(), State.ON.getState());
            updateHomeActivityViews.refreshDataset();

        } else if (topic.contains("command_ac")) {
            // command_ac payloads go to the activity as raw bytes without parsing here.
            updateHomeActivityViews.updateData(topic, payload);
        }
    }

    private void updateDeviceName(int deviceId, RouterInfo routerInfo) {
        Device device = deviceRepository.getDevice(deviceId);
        String deviceTitle = device.getDeviceTitle();
        String changedDeviceTitle = deviceTitle.split(" ")[0];
        changedDeviceTitle = changedDeviceTitle + " " + routerInfo.getLocalBrokerExternalIp();
        device.setDeviceTitle(changedDeviceTitle);
        deviceRepository.updateDevice(device);
        updateHomeActivityViews.refreshDataset();
    }

    /**
     * Appends one chunk of streamed feedback to the first pending stream entry of this device that
     * is not yet complete. That entry is then moved to the end of the pending list. Returns false
     * when no such entry exists, in which case the chunk is dropped.
     */
    public boolean updateCommandLog(int deviceId, byte[] feedBackData, int seq, int length) {
        boolean updated = false;

        Iterator<CommandLog> itr = CommonTask.pendingCommandList.iterator();
        CommandLog commandLog = null;

        while (itr.hasNext()) {
            commandLog = itr.next();

            // Entries flagged as complete or not marked for stream feedback are never extended.
            if (commandLog.getDeviceId() == deviceId && !commandLog.isFeedbackReceived() && commandLog.isStreamFeedbackFlag()) {
                // The entry is removed while iterating so it can be re-appended at the tail
                // without a concurrent-modification error.
                itr.remove();
                commandLog.appendFeedbackData(feedBackData, seq, length);
                updated = true;
                CustomLog.logE("knk", "update cmd log " + Arrays.toString(commandLog.getCommandData()) + " " + Arrays.toString(commandLog.getFeedBackData()));
                break;

            } else {
                // Cleared on each non-match so that a loop ending without a match re-adds nothing.
                commandLog = null;
            }
        }

        if (commandLog != null)
            CommonTask.pendingCommandList.addLast(commandLog);

        return updated;
    }

    /**
     * The UI is told first, then the server removal request is sent through the activity cast to
     * HomeActivity.
     */
    public void deviceRemovedManually(Device device) {
        updateHomeActivityViews.deviceRemovedManually(device);
        CommonTask.sendDeviceRemovedApi((HomeActivity) updateHomeActivityViews, device);
    }

    /**
     * Dependent rows (channel statuses, channel loads, device statuses, RGBW status and usage
     * data) are deleted before the device row itself. Any exception is swallowed, so a failure
     * partway leaves the earlier deletions in place and skips the rest.
     */
    public void removeDevice(Device device) {
        try {
            // The device is also dropped from the list's last-updated and active maps, so its row
            // stops being tracked.
            CustomScrollLayoutManager.deviceIdMapForLastUpdatedTime.remove(device.getDeviceId());
            CustomScrollLayoutManager.deviceIdMapForActive.remove(device.getDeviceId());
            // The success toast is shown once for every room of the logged-in user whose id equals
            // the device's room id.
            for (Room r : LoggedInUser.rooms) {
                if (r.getId() == device.getRoom().getId()) {
                    new CustomToast(context).showToast(device.getDeviceTitle(), " is deleted successfully ", 1);
                }
            }
            if (device.getDeviceType() == DeviceType.ROUTER.getDeviceType() || device.getDeviceType() == DeviceType.SMART_GATEWAY.getDeviceType()) {
                CommonTask.resetRouterInfo(updateHomeActivityViews, device.getDeviceId());
            }
            chRepository.deleteAllChannelStatusOfDevice(device);
            chRepository.deleteAllChannelLoad(device);
            deviceRepository.deleteAllDeviceStatus(device);
            new RGBWrepository().deleteRgbwStatus(device);
            new UsageDataRepository().deleteAllUsageDataOfDevice(device);

            deviceRepository.deleteDevice(device);

            CommonTask.sendDeviceRemovedApi((Context) updateHomeActivityViews, device);
        } catch (Exception e) {
        }
    }

    /**
     * Stream layout: byte 3 is thermal shutdown, byte 7 the switch indicator, and six 4-byte
     * channel records start at bytes 8, 12, 16, 20, 24 and 28.
     */
    private void updateDeviceLoadStatus(int deviceId, byte[] data) {
        int thermalShutdownValue = (data[3] & 0xff);
        int switchIndicatorValue = (data[7] & 0xff);

        updateDeviceStatus(deviceId, StatusType.SMART_SWITCH_THERMAL_SHUTDOWN.getStatusId(), thermalShutdownValue);
        updateDeviceStatus(deviceId, StatusType.SMART_SWITCH_INDICATOR.getStatusId(), switchIndicatorValue);

        // Each record's first three bytes are read, so the last read is byte 30, which fits the
        // 34-byte stream.
        for (int i = 8; i <= 28; i += 4) {
            processChannelStatus(deviceId, i, data);
        }


    }

    /**
     * Sends the mesh reset and flags the device as deleted in the database instead of deleting its
     * row. The listener is notified with the stored list position, and the pending delete request
     * id and position are then cleared to -1 so later feedback no longer matches them.
     */
    public void resetDevice(Device device) {
        ConfigModelApi.resetDevice(device.getDeviceId());
        HomeActivity homeActivity = (HomeActivity) context;
        deviceRepository.updateIsDeviceDeleted(device);
        if (homeActivity.deviceRemoved != null)
            homeActivity.deviceRemoved.deviceRemoved(true, HomeActivity.deletedDevicePosition, device);

        CustomLog.print("zxc in reset device " + HomeActivity.reqIdForDeleteDevice + " " + HomeActivity.deletedDevicePosition);

        HomeActivity.deletedDevicePosition = -1;
        HomeActivity.reqIdForDeleteDevice = -1;

        updateHomeActivityViews.hideAssociationProgress();

        // For routers and gateways the stored router info is reset and the configuration-sent flag
        // is set to "DEFAULT".
        if (device.getDeviceType() == DeviceType.ROUTER.getDeviceType() || device.getDeviceType() == DeviceType.SMART_GATEWAY.getDeviceType()) {
            CommonTask.resetRouterInfo(homeActivity, device.getDeviceId());

            CommonTask.setIsConfigurationSentToRouter(homeActivity, "DEFAULT");
        }
    }

    /**
     * A byte 3 of 0 records thermal shutdown OFF; any other value records ON.
     */
    private void updateSwitchThermalShutdownNotificationFeedback(int deviceId, CommandAttributes commandAttributes) {
        int statusId = StatusType.SMART_SWITCH_THERMAL_SHUTDOWN.getStatusId();

        if (commandAttributes.getByte3Data0() == 0) {
            updateDeviceStatus(deviceId, statusId, State.OFF.getState());

        } else {
            updateDeviceStatus(deviceId, statusId, State.ON.getState());
        }
    }

    private void updateDeviceOnOffFeedback(int deviceId, CommandAttributes commandAttributes) {
        // An on/off state of 2 is recorded as thermal shutdown ON, and no channel state changes.
        if (commandAttributes.getByte3Data0() == 2) {
            int statusId = StatusType.SMART_SWITCH_THERMAL_SHUTDOWN.getStatusId();
            updateDeviceStatus(deviceId, statusId, State.ON.getState());
        } else {
            // For the all-channels id, channels 1 to 6 each receive byte 3 as their switch state.
            // setAllChannelStatuses is then called for the dimmable status with 0 and 100.
            if (commandAttributes.getByte2ChannelId() == ChannelId.SMART_SWITCH_CHANNEL_ALL.getChannelId()) {
                for (int channelId = 1; channelId <= 6; channelId++) {
                    updateChannelStatus(deviceId, channelId, ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType(), commandAttributes.getByte3Data0());
                }
                Device device = deviceRepository.getDevice(deviceId);
                if (device != null) {
                    chRepository.setAllChannelStatuses(device, ChannelStatusType.CHANNEL_DIMMABLE.getStatusType(), 0, 100);
                }
            } else {
                updateChannelStatus(deviceId, commandAttributes.getByte2ChannelId(), ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType(), commandAttributes.getByte3Data0());
            }
        }
    }

    /**
     * The device is looked up on every call with no null check, so the repository receives
     * whatever getDevice returns.
     */
    public void updateDeviceStatus(int deviceId, int statusId, int status) {
        Device device = deviceRepository.getDevice(deviceId);
        deviceRepository.insertOrUpdateDeviceStatus(device, statusId, status);
    }

    /**
     * Reads three consecutive bytes from startingNumber: channel id, on/off state and raw dimming
     * value. The dimming value is converted to the UI scale before it is stored.
     */
    private void processChannelStatus(int deviceId, int startingNumber, byte[] data) {
        int channelId, status, value, uiValue;
        channelId = (data[startingNumber] & 0xff);
        status = (data[startingNumber + 1] & 0xff);
        value = (data[startingNumber + 2] & 0xff);

        updateChannelStatus(deviceId, channelId, ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType(), status);

        uiValue = DimmingUtils.getHardwareToUIConvertedValue(value);

        updateChannelStatus(deviceId, channelId, ChannelStatusType.CHANNEL_DIMMABLE.getStatusType(), uiValue);

    }

    /**
     * Returns null when the device is unknown or the channel has no configured load.
     */
    private ChannelStatus getChannelStatus(int deviceId, int channelId, int statusType) {
        Device device = deviceRepository.getDevice(deviceId);
        ChannelStatus channelStatus;

        if (device != null) {
            // Device channel
            Channel channel = chRepository.getSingleChannelData(device, channelId);
            // Channel is configured with load or not
            if (channel != null) {
                // Returns specific status
                channelStatus = chRepository.getChannelStatus(channel, statusType);
                return channelStatus;
            }
        }
        return null;
    }

    /**
     * Silently does nothing for an unknown device or a channel without a configured load.
     * Otherwise the existing status row for that type is passed to the repository together with
     * the new value.
     */
    private void updateChannelStatus(int deviceId, int channelId, int statusType, int status) {
        Device device = deviceRepository.getDevice(deviceId);
        ChannelStatus channelStatus;

        if (device != null) {
            // Device channel
            Channel channel = chRepository.getSingleChannelData(device, channelId);
            // Channel is configured with load or not
            if (channel != null) {
                // Returns specific status
                channelStatus = chRepository.getChannelStatus(channel, statusType);
                // Sets the current status
                chRepository.updateChannelStatus(channelStatus, channel, statusType, status);
            }
        }
    }

    public void updateRgbwColor(int deviceId, int statusType, int R, int G, int B) {
        Device device = deviceRepository.getDevice(deviceId);
        rgbwRepository.insertOrUpdateRgbwStatus(device, statusType, R, G, B);
    }

    /**
     * Collects one two-part power-consumption reading. The first half covers channels 1–3 and
     * triggers the request for the second half, which covers channels 4–6. Both halves tag their
     * usage rows with the same random identifier, which is regenerated once the reading completes.
     */
    private class PowerConsumptionFeedbackProcessor {
        protected Device device;
        /**
         * 8-character random tag shared by all usage rows from one reading; resetParams replaces
         * it.
         */
        private String identifierForPowerConsumptionCommand = new RandomStringGenerator().randomString(8, false);
        protected boolean powerConsumptionFirstFeedbackReceived = false;
        protected boolean powerConsumptionSecondFeedbackReceived = false;

        /**
         * The second-half request is sent before the first half is processed, because
         * sendCommandForLast3Channels also loads the device field that the processing needs.
         */
        public void firstFeedbackReceived(int deviceId, byte[] data) {
            powerConsumptionFirstFeedbackReceived = true;
            sendCommandForLast3Channels(deviceId);
            long currentTime = System.currentTimeMillis();
            process3ChannelsPowerConsumptionData(data, currentTime);
        }

        /**
         * Loads the device into the shared field and requests the current-month consumption of the
         * last three channels.
         */
        protected void sendCommandForLast3Channels(int deviceId) {
            device = deviceRepository.getDevice(deviceId);
            int[][] cmd = new int[1][];

            cmd[0] = PowerConsumptionApi.getPowerConsumptionCommandForLastThreeChannels(device.getFirmwareVersion());
            MeshCommandSender.sendCommand(device.getDeviceId(), cmd[0], true);
        }

        public void secondFeedbackReceived(int deviceId, byte[] data) {
            // If the second half arrives without a first half, the device is loaded here so
            // processing can still run.
            if (device == null) {
                device = deviceRepository.getDevice(deviceId);
            }

            powerConsumptionSecondFeedbackReceived = true;
            long currentTime = System.currentTimeMillis();
            process3ChannelsPowerConsumptionData(data, currentTime);
            processPowerConsumptionData();
        }

        /**
         * Clears both half flags and issues a new tag, so the next reading starts fresh.
         */
        private void resetParams() {
            identifierForPowerConsumptionCommand = new RandomStringGenerator().randomString(8, false);
            powerConsumptionFirstFeedbackReceived = false;
            powerConsumptionSecondFeedbackReceived = false;
        }

        /**
         * Each of the three byte pairs 2–3, 4–5 and 6–7 gives a duration. During the second half,
         * channel numbering starts at 4 instead of 1; for example the second half maps the pairs
         * to channels 4, 5 and 6.
         */
        protected void process3ChannelsPowerConsumptionData(byte[] data, long currentTime) {
            int channel_no, duration;

            channel_no = 0;

            if (powerConsumptionSecondFeedbackReceived) {
                channel_no = 3;
            }

            for (int i = 2; i < 7; i += 2) {
                channel_no++;
                duration = CommonTask.convertTwoBytesToInt(data[i], data[i + 1]);

                // Switch devices record usage per configured channel; channels with no load are
                // skipped.
                if (device.getDeviceType() != DeviceType.SMART_RAINBOW_12.getDeviceType()) {
                    Channel channel = new ChannelRepository().getSingleChannelData(device, channel_no);

                    if (channel != null) {
                        long previousTime;

                        // The previous reading time comes from the channel's last bill; the first
                        // reading uses the current time, giving a zero-length interval.
                        UsageDataDetails channelUsageDataDetails = usageDataRepository.getChannelBillOfASwitch(device, channel);
                        if (channelUsageDataDetails != null) {
                            previousTime = channelUsageDataDetails.getPreviousTime();
                        } else {
                            previousTime = currentTime;
                        }

                        // The formatter is used only for logging and uses a 12-hour clock.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm");
                        CustomLog.print("bill previous Time " + formatter.format(previousTime) + " " + channel);

                        usageDataRepository.insertBillForSwitch(device, channel, previousTime, currentTime, duration);
                        usageDataRepository.insertOrUpdateUsageDataForSwitch(device, channel, currentTime, duration, identifierForPowerConsumptionCommand, false);
                    }
                } else {
                    // RGBW devices record usage once per packet from the first byte pair; the
                    // break skips the remaining pairs.
                    long previousTime;

                    UsageDataDetails usageDataDetails = usageDataRepository.getBillOfARgbw(device);
                    if (usageDataDetails != null) {
                        previousTime = usageDataDetails.getPreviousTime();
                    } else {
                        previousTime = currentTime;
                    }

                    usageDataRepository.insertBillForRgbw(device, previousTime, currentTime, duration);
                    usageDataRepository.insertOrUpdateUsageDataForRgbw(device, currentTime, duration, identifierForPowerConsumptionCommand);
                    break;
                }
            }
        }

        /**
         * Runs only once both halves are received. A pending channel change from
         * ChannelConfigurationFragment is then sent as a load-assign command. Without one, the UI
         * is told the reading is complete. The state is reset in both cases.
         */
        protected void processPowerConsumptionData() {
            if (getBothPowerConsumptionFeedbackReceived()) {
                // modifiedChannelNo is -1 when no change is pending; it is set back to -1 once the
                // command is sent.
                if (ChannelConfigurationFragment.modifiedChannelNo != -1) {
                    Channel channel = ChannelConfigurationFragment.modifiedChannel;
                    if (channel != null) {
                        chRepository.updateChannel(ChannelConfigurationFragment.modifiedChannel);
                        // The edited channel is saved first, then its load type is assigned to the
                        // device, and the pending channel is cleared.
                        int[] cmd = LoadAssignApi.getLoadAssignCommand(device.getFirmwareVersion(), channel.getChannelNo(), channel.getLoadType(), true);
                        MeshCommandSender.sendCommand(device.getDeviceId(), cmd, true);
                        ChannelConfigurationFragment.modifiedChannel = null;

                    } else {
                        // With no channel object, only a channel number, NO_LOAD is assigned to
                        // that channel.
                        int[] cmd = LoadAssignApi.getLoadAssignCommand(device.getFirmwareVersion(), ChannelConfigurationFragment.modifiedChannelNo, ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad(), true);
                        MeshCommandSender.sendCommand(device.getDeviceId(), cmd, true);
                    }

                    ChannelConfigurationFragment.modifiedChannelNo = -1;
                } else {
                    updateHomeActivityViews.hideLoadRequestProgress();
                    updateHomeActivityViews.isBothPowerConsumptionFeedbackReceived(true);
                }
                resetParams();
            }
        }

        private boolean getBothPowerConsumptionFeedbackReceived() {
            return powerConsumptionFirstFeedbackReceived && powerConsumptionSecondFeedbackReceived;
        }
    }

    /**
     * Handles the previous-month reading with the same two-half flow, using the previous-month
     * request and storing rows dated at the end of the previous month. Completion only resets the
     * state: it sends no load-assign command and gives no UI notification.
     */
    private class PreviousMonthsPowerConsumptionFeedbackProcessor extends PowerConsumptionFeedbackProcessor {

        /**
         * Same as the parent except that it requests the previous-month consumption of the last
         * three channels.
         */
        @Override
        protected void sendCommandForLast3Channels(int deviceId) {
            device = deviceRepository.getDevice(deviceId);
            int[][] cmd = new int[1][];

            cmd[0] = PowerConsumptionApi.getPreviousMonthPowerConsumptionCommandForLastThreeChannels(device.getFirmwareVersion());
            MeshCommandSender.sendCommand(device.getDeviceId(), cmd[0], true);
        }

        @Override
        protected void process3ChannelsPowerConsumptionData(byte[] data, long currentTime) {
            // The IN-clause string selects which channels' existing usage rows are deleted: 1–3
            // for the first half and 4–6 for the second.
            String channelInClause = "(1, 2, 3)";
            if (powerConsumptionSecondFeedbackReceived) {
                channelInClause = "(4, 5, 6)";
            }
            // Old rows are deleted before the parent inserts new ones, so repeating a
            // previous-month read replaces the data instead of adding to it.
            usageDataRepository.deleteAllUsageDataOfDeviceAndChannel(device, channelInClause);
            // The supplied time is ignored; every row is timestamped at the end of the previous
            // month.
            currentTime = TimeUtils.getEndingPreviousMonthInMs(System.currentTimeMillis());
            super.process3ChannelsPowerConsumptionData(data, currentTime);
        }

        @Override
        protected void processPowerConsumptionData() {
            // Only resets the flags and tag, skipping the parent's load-assign and UI steps.
            super.resetParams();
        }
    }
}
