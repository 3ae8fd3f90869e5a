/*
 * Draws and wires a door-lock row for one device. The constructor loads the device's statuses into
 * a DoorLockStatusProperties, which turns them into texts and image ids. setupView copies those
 * values into the row's views, and setupViewControls attaches the lock button listener. A press
 * shows the syncing lock image at once and sends a command over the mesh that is the opposite of
 * the stored lock state.
 */
package com.solleria.greenhouse.adapters.holders.doorlock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.api.DoorLockOnOffApi;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.repositories.DeviceRepository;

import java.util.List;

/**
 * Helper class to set up Door Lock Item in the main device list
 */
public class DoorLockHolderHelper {

    private View view;
    private Device device;
    /**
     * Created on the first refresh and reinitialised in place afterwards, so a reference returned
     * by the getter stays current.
     */
    private DoorLockStatusProperties doorLockStatusProperties;

    public DoorLockHolderHelper(Device device, View view){
        this.view = view;
        this.device = device;
        // Loading here means setupView never sees a null properties object.
        refreshDoorLockStatusProperties();
    }

    public void refreshDoorLockStatusProperties() {
        List<DeviceStatus> deviceStatusList = new DeviceRepository().getAllDeviceStatusOfADevice(this.device);
        if (doorLockStatusProperties == null){
            doorLockStatusProperties = new DoorLockStatusProperties(deviceStatusList);
        }
        else{
            doorLockStatusProperties.initProperties(deviceStatusList);
        }
    }

    public DoorLockStatusProperties getDoorLockStatusProperties() {
        return doorLockStatusProperties;
    }

    /**
     * Shows the cached properties; call refreshDoorLockStatusProperties first to display newer
     * stored statuses.
     */
    public void setupView(){
        setTitleText( (TextView) view.findViewById(R.id.lock_title) );
        setDoorStatusText( (TextView) view.findViewById(R.id.door_status) );
        setLockStatusText( (TextView) view.findViewById(R.id.lock_status) );
        setImageResource((ImageView) view.findViewById(R.id.lock_door_status_image),doorLockStatusProperties.getDoorLockStatusTypeImage());
        setImageResource((ImageView) view.findViewById(R.id.lock_action_btn),doorLockStatusProperties.getLockImage());
    }

    private void setTitleText(TextView titleText){
        titleText.setText(this.device.getDeviceTitle());
    }
    private void setLockStatusText(TextView lockStatusTxtView){
        try {
            lockStatusTxtView.setText(
                    view.getContext().getString(R.string.lock_status_text) +
                            " " +
                            this.doorLockStatusProperties.getLockText());
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }
    private void setDoorStatusText(TextView doorStatusTxtView){
        try {
            doorStatusTxtView.setText(
                    view.getContext().getString(R.string.door_status_text) +
                            " " +
                            this.doorLockStatusProperties.getDoorText());
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    private void setImageResource(ImageView imageView, int resourceId){
        imageView.setImageResource(resourceId);
        imageView.setTag(resourceId);
    }

    /**
     * Sets up the buttons and its listener
     */
    public void setupViewControls(){
        ImageView lockBtn = (ImageView) view.findViewById(R.id.lock_action_btn);
        lockBtn.setOnClickListener(getLockOnClickListener());
    }

    /**
     * Set up the listeners for the buttons
     */
    private View.OnClickListener getLockOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The syncing image is shown before the command is sent, and it stays until the
                // view is redrawn from new statuses.
                setImageResource(
                        (ImageView) v,
                        doorLockStatusProperties.getLockImageByStatus(State.INTERMEDIATE.getState()));
                // Toggles the lock: if the stored lock status equals ON the command flag is false,
                // otherwise it is true. This relies on the lock status being among the loaded
                // statuses.
                Boolean onOff = (doorLockStatusProperties.getDeviceStatuses(StatusType.SMART_DOOR_LOCK_LOCK_ON_OFF.getStatusId())
                        == State.ON.getState()) ? false: true;
                sendDoorLockUnlockCommand(device.getDeviceId(), onOff);
            }
        };
    }

    /**
     * Sets up sendingDoorLockUnlockCommand command
     */
    private void sendDoorLockUnlockCommand(int deviceId, boolean onOff) {
        // DoorLockOnOffApi supplies the command contents for the device's firmware version.
        int[] sendingCommandLockUnlock = DoorLockOnOffApi.
                getDoorLockOnOffCommand(this.device.getFirmwareVersion(), onOff);
        MeshCommandSender.sendCommand(deviceId, sendingCommandLockUnlock, true);
    }
}
