/*
 * Fills in and wires up the views of a curtain row for one device. setupViewControls attaches
 * click listeners once, turning left, right and stop presses into firmware-specific command arrays
 * from CurtainApi, which MeshCommandSender sends to the device id. Blind up and down listeners are
 * attached only for the two blind types. setupViewOnCurtainType redraws the texts and icons from
 * the device type and from the device's stored statuses, which are read fresh from
 * DeviceRepository on each call. Every view is looked up by id inside the row view given to the
 * constructor.
 */
package com.solleria.greenhouse.adapters.holders.curtain;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.api.CurtainApi;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.repositories.DeviceRepository;

import java.util.HashMap;
import java.util.List;

/**
 * Helper class to set up Curtain Item in the main device list
 */
public class CurtainItemHolderHelper {

    /**
     * The row's root view; every findViewById in this class searches inside it, so it must hold
     * the curtain layout ids.
     */
    private View view;
    private Device device;

    public CurtainItemHolderHelper(Device device, View view){
        this.view = view;
        this.device = device;
    }

    /**
     * Sets up the curtain type
     */
    public void setupViewOnCurtainType() {

        setTitleText( (TextView) view.findViewById(R.id.curtain_title));
        setStoppedAtText((TextView) view.findViewById(R.id.stopped_at_value));

        // The type image comes from the shared type-to-image map, and the Integer it returns is
        // unboxed into the int parameter.
        setImageResource(DeviceType.deviceTypeImageMap.get(device.getDeviceType()), (ImageView) view.findViewById(R.id.curtain_type_image));

        setVisibilityOnCurtainType();
        setLeftRightIconOnCurtainType();

    }

    private void setTitleText(TextView titleText){
        titleText.setText(this.device.getDeviceTitle());
    }
    private void setStoppedAtText(TextView stoppedAtText){
        // If the device has no close-percentage status, the map lookup yields null, the
        // NullPointerException is caught and the previous text stays. For example, a stored value
        // of 40 shows the string resource, then a space, then 40.
        try {
            stoppedAtText.setText(
                    view.getContext().getString(R.string.curtain_stopped_at_text) +
                            " " +
                            String.valueOf(getDeviceStatusOfDevice().get(StatusType.CURTAIN_CLOSE_PERCENTAGE.getStatusId()).getStatusValue()));
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * The tag mirrors the drawn resource id, because ImageView offers no getter for the resource
     * it was given.
     */
    private void setImageResource(int resourceId, ImageView imageView){
        imageView.setImageResource(resourceId);
        imageView.setTag(resourceId);
    }
    private void setLeftRightIconOnCurtainType(){
        // Roller and horizontal blind curtains get left and right arrows, while regular and
        // vertical blind curtains get up and down arrows. Any other type leaves both icons
        // unchanged.
        if (this.device.getDeviceType() == DeviceType.ROLLER_CURTAIN.getDeviceType() ||
                this.device.getDeviceType() == DeviceType.BLIND_CURTAIN_H.getDeviceType()) {
            setImageResource(R.mipmap.curtain_left,(ImageView)this.view.findViewById(R.id.left_side_control_btn));
            setImageResource(R.mipmap.curtain_right,(ImageView)this.view.findViewById(R.id.right_side_control_btn));
        }
        else if(this.device.getDeviceType() == DeviceType.REGULAR_CURTAIN.getDeviceType() ||
                this.device.getDeviceType() == DeviceType.BLIND_CURTAIN_V.getDeviceType()){
            setImageResource(R.mipmap.curtain_up,(ImageView)this.view.findViewById(R.id.left_side_control_btn));
            setImageResource(R.mipmap.curtain_down,(ImageView)this.view.findViewById(R.id.right_side_control_btn));
        }
    }
    private void setVisibilityOnCurtainType(){
        // Only roller and regular curtains hide the blind buttons; every other type, both blind
        // types included, shows them.
        if (this.device.getDeviceType() == DeviceType.ROLLER_CURTAIN.getDeviceType() ||
                this.device.getDeviceType() == DeviceType.REGULAR_CURTAIN.getDeviceType()) {
            this.view.findViewById(R.id.blind_up_btn).setVisibility(View.GONE);
            this.view.findViewById(R.id.blind_down_btn).setVisibility(View.GONE);
        }
        else{
            this.view.findViewById(R.id.blind_up_btn).setVisibility(View.VISIBLE);
            this.view.findViewById(R.id.blind_down_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the buttons and its listener
     */
    public void setupViewControls(){
        final ImageView leftControlBtn = (ImageView) view.findViewById(R.id.left_side_control_btn);
        final ImageView rightControlBtn = (ImageView) view.findViewById(R.id.right_side_control_btn);
        final ImageView blindUp = (ImageView) view.findViewById(R.id.blind_up_btn);
        final ImageView blindDown = (ImageView) view.findViewById(R.id.blind_down_btn);
        final ImageView stopButton = (ImageView) view.findViewById(R.id.curtain_stop_btn);

        leftControlBtn.setOnClickListener(getLeftControlOnClickListener());
        rightControlBtn.setOnClickListener(getRightControlOnClickListener());
        stopButton.setOnClickListener(getStopBtnOnClickListener());

        // Clearing the listeners for non-blind types means a press on the blind buttons sends
        // nothing.
        if(this.device.getDeviceType() == DeviceType.BLIND_CURTAIN_H.getDeviceType() ||
                this.device.getDeviceType() == DeviceType.BLIND_CURTAIN_V.getDeviceType()){
            blindDown.setOnClickListener(getBlindDownOnClickListener());
            blindUp.setOnClickListener(getBlindUpOnClickListener());
        }
        else{
            blindDown.setOnClickListener(null);
            blindUp.setOnClickListener(null);
        }
    }

    /**
     * Builds a status-type-to-status map from a fresh repository query; if a status type appears
     * twice in the list, the later entry wins.
     */
    private HashMap<Integer, DeviceStatus> getDeviceStatusOfDevice(){
        HashMap<Integer, DeviceStatus> deviceStatusHashMap = new HashMap<>();
        List<DeviceStatus> deviceStatusList = new DeviceRepository().getAllDeviceStatusOfADevice(this.device);
        for (DeviceStatus deviceStatus: deviceStatusList){
            deviceStatusHashMap.put(deviceStatus.getStatusType(), deviceStatus);
        }
        return deviceStatusHashMap;
    }
    /**
     * Set up the listeners for the buttons
     */
    private View.OnClickListener getLeftControlOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button sends open/close with true and the right button, in the next
                // listener, with false. CurtainApi decides what each flag does for the device's
                // firmware.
                curtainOpenCloseCommand(device.getDeviceId(),true);
            }
        };
    }
    private View.OnClickListener getRightControlOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curtainOpenCloseCommand(device.getDeviceId(),false);
            }
        };
    }
    private View.OnClickListener getBlindUpOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curtainBlindUpCommand(device.getDeviceId());
            }
        };
    }
    private View.OnClickListener getBlindDownOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curtainBlindDownCommand(device.getDeviceId());
            }
        };
    }
    private View.OnClickListener getStopBtnOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curtainStopCommand(device.getDeviceId());
            }
        };
    }

    /**
     * Sets up curtainOpenClose command
     */
    private void curtainOpenCloseCommand(int deviceId, boolean onOff) {
        // The command array depends on the firmware version, so devices on different firmware can
        // receive different arrays for the same press.
        int[] sendingCommandOpenClose = CurtainApi.getCurtainOpenCloseCommand(this.device.getFirmwareVersion(),onOff);
        MeshCommandSender.sendCommand(deviceId, sendingCommandOpenClose, true);
    }

    /**
     * Sets up curtainStop command
     */
    private void curtainStopCommand(int deviceId){
        int[] sendingCommandStop = CurtainApi.getCurtainStopCommand(this.device.getFirmwareVersion());
        MeshCommandSender.sendCommand(deviceId, sendingCommandStop, true);
    }

    /**
     * Blind up command; not implemented, does nothing
     */
    private void curtainBlindUpCommand(int deviceId){
    }

    /**
     * Blind down command; not implemented, does nothing
     */
    private void curtainBlindDownCommand(int deviceId){
    }

}
