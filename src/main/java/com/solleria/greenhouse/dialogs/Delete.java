/*
 * Carries out a confirmed delete chosen by a code: it removes a device or a user through the home
 * activity, or clears a channel by sending a command over the mesh and then refreshing a channel
 * configuration fragment. Each constructor fills only the fields one of those codes reads, so the
 * code passed to deleteDevice must match the constructor used; the other references stay null.
 */
package com.solleria.greenhouse.dialogs;

import android.app.AlertDialog;

import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.api.LoadAssignApi;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.ChannelConfigurationLoads;
import com.solleria.greenhouse.fragments.ChannelConfigurationFragment;
import com.solleria.greenhouse.fragments.ChannelConfigurationFragment1;
import com.solleria.greenhouse.mesh.MeshCommandSender;

public class Delete {

    /**
     * Action codes accepted by deleteDevice; any other value does nothing.
     */
    public static final int DELETE_DEVICE=1;
    public static final int DELETE_CHANNEL=2;
    public static final int DELETE_USER=3;
    public static final int DELETE_CHANNEL1 = 4;

    private ChannelConfigurationFragment channelConfigurationFragment;
    private ChannelConfigurationFragment1 channelConfigurationFragment1;
    private HomeActivity parentAcitivity;
    private Device deviceInfo;
    private int position;
    private Device device;
    private String devicename;
    private AlertDialog editAlertDialog;
    private int chanelCount;
    /**
     * Used with DELETE_DEVICE: keeps the device and its list position for
     * HomeActivity.removeDevice.
     */
    public Delete(HomeActivity parentAcitivity, Device deviceInfo, int position){
        this.parentAcitivity=parentAcitivity;
        this.deviceInfo=deviceInfo;
        this.position=position;
    }
    /**
     * Used with DELETE_CHANNEL: chanelCount is the channel number that the clearing command
     * targets and that is marked as syncing.
     */
    public Delete(ChannelConfigurationFragment activity,Device device, String devicename, AlertDialog editAlertDialog, int chanelCount){
        channelConfigurationFragment = activity;
        this.device = device;
        this.devicename = devicename;
        this.editAlertDialog = editAlertDialog;
        this.chanelCount = chanelCount;
    }

    /**
     * Used with DELETE_CHANNEL1, holding the same data as the other fragment constructor.
     */
    public Delete(ChannelConfigurationFragment1 activity,Device device, String devicename, AlertDialog editAlertDialog, int chanelCount){
        channelConfigurationFragment1 = activity;
        this.device = device;
        this.devicename = devicename;
        this.editAlertDialog = editAlertDialog;
        this.chanelCount = chanelCount;
    }

    /**
     * Used with DELETE_USER; only the activity and the position are kept.
     */
    public Delete(HomeActivity parentAcitivity, String userMail, int position){
        this.position=position;
       this.parentAcitivity = parentAcitivity;
    }

    public void deleteDevice(int which) {
        if (which == DELETE_DEVICE)
            parentAcitivity.removeDevice(deviceInfo,true,position);
        else if (which == DELETE_CHANNEL) {
            // The channel path sends the clearing command, starts the fragment's progress task,
            // marks channel chanelCount as syncing, then closes the edit dialog and rebuilds the
            // fragment's dialog.
            channelConfigurationFragment.isDeviceReadyToDelete = false;
            sendPowerCmdOrLoadCmd();
            channelConfigurationFragment.startChannelUpdateInProgressTask();
            channelConfigurationFragment.assignSyncingImageToLoad(chanelCount);
            editAlertDialog.dismiss();
            channelConfigurationFragment.initAlertDialogue();
        }else if (which == DELETE_USER){
            CustomLog.print("position user in delete "+position);
            parentAcitivity.userRemoved.userRemoved(true,position);
        }
        else if(which == DELETE_CHANNEL1){
            // Same as DELETE_CHANNEL but without the progress task or the syncing image.
            channelConfigurationFragment1.isDeviceReadyToDelete = false;
            sendPowerCmdOrLoadCmd();
            editAlertDialog.dismiss();
            channelConfigurationFragment1.initAlertDialogue();
        }
    }

    /**
     * Firmware "03" gets a power consumption command. Any other firmware gets a load-assign
     * command that sets the channel to NO_LOAD, built for that firmware. For example, with
     * chanelCount 2 on firmware "04", the NO_LOAD array for channel 2 is sent to the device id.
     */
    private void sendPowerCmdOrLoadCmd() {
        if (device.getFirmwareVersion().equals("03")){
            CommonTask.sendPowerConsumptionCommand(device);
        }else{
            int[] data = LoadAssignApi.getLoadAssignCommand(device.getFirmwareVersion(),chanelCount, ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad(),true);
            MeshCommandSender.sendCommand(device.getDeviceId(),data,true);
        }
    }


}
