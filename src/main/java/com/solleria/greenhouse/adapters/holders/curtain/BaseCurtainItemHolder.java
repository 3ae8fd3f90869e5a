/*
 * Binds one curtain device to a row of the device list and redraws that row on request. The
 * constructor finds the row's views and has a CurtainItemHolderHelper attach the button listeners
 * once. Each syncData call then redraws the title, the type-specific icons, the mode indicator and
 * the row's enabled state. The mode indicator comes from repository lookups: the room's first
 * wi-fi light controller, whether this curtain is linked to it, and whether any of its modes is
 * active.
 */
package com.solleria.greenhouse.adapters.holders.curtain;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DevicesInLC;
import com.solleria.greenhouse.entities.database.Mode;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.UpdateDeviceData;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.DevicesInLCRepository;
import com.solleria.greenhouse.repositories.ModeRepository;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;

import java.util.List;

public class BaseCurtainItemHolder extends RecyclerView.ViewHolder implements UpdateDeviceData {

    /**
     * The repositories are queried on every syncData call, so each sync reads the stored data as
     * it is at that moment.
     */
    DeviceRepository deviceRepository= new DeviceRepository();
    ModeRepository modeRepository = new ModeRepository();
    DevicesInLCRepository devicesInLCRepository = new DevicesInLCRepository();
    TextView topViewTitle;
    ImageView modeActiveInactive;

    RelativeLayout rlLayoutDisabled;
    View itemView;
    Device device;
    /**
     * Shares itemView and device with this holder; setupViewControls runs once here, while
     * setupViewOnCurtainType runs on every sync.
     */
    CurtainItemHolderHelper curtainHelper;

    public BaseCurtainItemHolder(View itemView, Device device) {
        super(itemView);

        this.itemView=itemView;
        this.device = device;
        topViewTitle = (TextView) itemView.findViewById(R.id.curtain_title);
        rlLayoutDisabled = (RelativeLayout) itemView.findViewById(R.id.rlLayoutDisabled);
        modeActiveInactive=(ImageView) itemView.findViewById(R.id.activeInactive);
        curtainHelper = new CurtainItemHolderHelper(device, itemView);
        curtainHelper.setupViewControls();
    }

    @Override
    public void syncData() {
        takeOnMode();
        curtainHelper.setupViewOnCurtainType();
        topViewTitle.setText(device.getDeviceTitle());

        // A value of 0 for this device in the shared active map marks it inactive: the row gets a
        // translucent green tint and every view in it is disabled. Any other value clears the tint
        // and enables the views again.
        if(CustomScrollLayoutManager.deviceIdMapForActive.get(device.getDeviceId()) == 0){
            rlLayoutDisabled.setBackgroundColor(Color.parseColor("#3000FF00"));
            enableDisableViews(itemView,false);
        }else{
            rlLayoutDisabled.setBackgroundColor(0);
            enableDisableViews(itemView,true);
        }

    }
    /**
     * Shows the active icon only when the room has a light controller, this curtain is one of its
     * linked devices and at least one of its modes has isActive 1. With no controller, or a linked
     * controller with no modes, the icon is left as it was.
     */
    void takeOnMode(){

        Device lcDevice=null;

        //Find a wi-fi light controller among the active devices of this room
        List<Device> deviceList  = deviceRepository.getActiveDevicesOfRoom(device.getRoom());
        for(Device eachDevice : deviceList){
            if(eachDevice.getDeviceType() == DeviceType.SMART_WIFI_LIGHT_CONTROLLER.getDeviceType()){
                lcDevice=eachDevice;
                break;
            }
        }

        if(lcDevice != null){ //means  a wi-fi light controller exist, now find the current mode of the room.

            boolean isThisCurtainInLC=false;
            List<DevicesInLC> devicesInLCList = devicesInLCRepository.getDevicesInLCByParentId(lcDevice.getId());
            for(DevicesInLC devicesInLC : devicesInLCList){
                // Calling longValue makes this a numeric comparison rather than one between boxed
                // Long references.
                if(devicesInLC.getDeviceTableId() == device.getId().longValue()){
                    isThisCurtainInLC = true;
                    break;
                }
            }
            if(isThisCurtainInLC==false){
                modeActiveInactive.setImageResource(R.drawable.mode_inactive);
            }else{
                List<Mode> modeList = modeRepository.getModeListByParentDeviceId(lcDevice.getId());
                // Returns at the first active mode; if no mode is active, the last pass through
                // the loop leaves the inactive icon.
                for(Mode eachMode : modeList){
                    if(eachMode.getIsActive()==1){
                        modeActiveInactive.setImageResource(R.drawable.mode_active);
                        return;
                    }
                    else{
                        modeActiveInactive.setImageResource(R.drawable.mode_inactive);
                    }
                }

            }

        }

    }
    /**
     * Walks the view tree depth-first and sets every descendant before the group itself, so views
     * inside nested layouts are also covered.
     */
    private void enableDisableViews(View v, boolean enableDisable) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                enableDisableViews(vg.getChildAt(i), enableDisable);  //loops to enable disable if there are more views, we took over child views
            }
        }
        v.setEnabled(enableDisable);
    }
}
