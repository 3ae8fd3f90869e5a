/*
 * Binds one appliance row under a Wi-Fi device: its title, a fixed AC icon, the power switch and
 * the temperature, all taken from the sub-device's stored statuses. initDataAndListeners must be
 * called before setDataToViews, because it sets the sub-device that setDataToViews and the freeze
 * check read. Each bind builds a new AcDialog, which supplies the power switch's click listener
 * and opens the control dialog when the row is double-tapped. The row is disabled while MQTT is
 * disconnected or the parent device's active status is off.
 */
package com.solleria.greenhouse.adapters.holders.WifiDevice.WifiSubDevice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.entities.database.WifiSubDeviceStatus;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.enums.SubDeviceStatusType;
import com.solleria.greenhouse.interfaces.WifiSubDeviceRemover;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.repositories.WifiSubDeviceRepository;
import com.solleria.greenhouse.utils.CustomToast;

import java.util.HashMap;
import java.util.List;

class WifiSubDeviceItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
    TextView title;
    TextView temperatureText;
    ImageView icon;
    SwitchCompat indicatorButton;
    RelativeLayout layout;
    WifiSubDevice wifiSubDevice;
    /**
     * Adapter position from the last bind, also handed to AcDialog; it changes only when the
     * adapter rebinds this row.
     */
    int position;
    AcDialog acDialog;
    WifiSubDeviceRemover wifiSubDeviceRemover;
    View itemView;
    Context context;

    /**
     * Views are looked up once here; data and listeners are attached later, on each bind.
     */
    public WifiSubDeviceItemHolder(View itemView, WifiSubDeviceRemover wifiSubDeviceRemover) {
        super(itemView);
        // get the reference of item view's
        this.itemView=itemView;
        this.wifiSubDeviceRemover=wifiSubDeviceRemover;
        context=itemView.getContext();
        initViews();

    }


    public void setDataToViews()
    {
        title.setText(wifiSubDevice.getSubDeviceTitle());
        //Setting the icon
        icon.setImageResource(R.mipmap.ic_ac);
        // Statuses are read from the repository on each bind and indexed by status type, the last
        // one winning when two share a type.
        List<WifiSubDeviceStatus> wifiSubDeviceStatusList=new WifiSubDeviceRepository().getAllWifiSubDeviceStatusOfAWifiSubDevice(wifiSubDevice);
        if(wifiSubDeviceStatusList.size()>0)
        {
            HashMap<Integer,WifiSubDeviceStatus> statusHashMap=new HashMap<Integer,WifiSubDeviceStatus>();
            for(WifiSubDeviceStatus wifiSubDeviceStatus:wifiSubDeviceStatusList)
            {
                statusHashMap.put(wifiSubDeviceStatus.getStatusType(),wifiSubDeviceStatus);
            }

            WifiSubDeviceStatus wifiSubDeviceStatus=statusHashMap.get(SubDeviceStatusType.POWER.getStatusId());
            // The switch is on only for a POWER value of exactly 1; a missing POWER status or any
            // other value turns it off.
            if (wifiSubDeviceStatus!=null && wifiSubDeviceStatus.getStatusValue() == 1)
                indicatorButton.setChecked(true);
            else
                indicatorButton.setChecked(false);

            WifiSubDeviceStatus wifiSubDeviceStatus1=statusHashMap.get(SubDeviceStatusType.TEMPERATURE.getStatusId());
            // Without a TEMPERATURE status the temperature text is left as it was; the same holds
            // in the else branch below, where no statuses exist at all and only the switch is
            // reset.
            if(wifiSubDeviceStatus1!=null) {
                int temperature = statusHashMap.get(SubDeviceStatusType.TEMPERATURE.getStatusId()).getStatusValue();
                temperatureText.setText(temperature + "");
            }
        }
        else
            indicatorButton.setChecked(false);

        freezeViewOnStateChange();

    }

    private void freezeViewOnStateChange()
    {
        // Stays 0 when the device has no active DEVICE_ACTIVE status; the row is then frozen only
        // if 0 equals the OFF state value.
        int deviceActiveStatusValue=0;
        List<DeviceStatus> deviceStatusList=wifiSubDevice.getDevice().getActiveDeviceStatus(StatusType.DEVICE_ACTIVE.getStatusId());
        if(deviceStatusList!=null&&deviceStatusList.size()>0){
            // Only the first status in the returned list is used.
            deviceActiveStatusValue=deviceStatusList.get(0).getStatusValue();
        }

        if(!ConnectivityManager.isMqttConnected || deviceActiveStatusValue==State.OFF.getState())
        {
            enableDisableViews(itemView, false);
        }
        else
        {
            enableDisableViews(itemView, true);
        }
    }

    public void initDataAndListeners(int position,WifiSubDevice wifiSubDevice)
    {
        this.position=position;
        this.wifiSubDevice=wifiSubDevice;

        //Initializing Ac Dialog for functionalities
        acDialog=new AcDialog(itemView.getContext(),position,wifiSubDevice,wifiSubDeviceRemover);
        // initPowerMap is called before the power listener is requested from the dialog below.
        acDialog.initPowerMap();

        //Setting the power indicator toggle button listener
        indicatorButton.setOnClickListener(acDialog.getPowerClickListener(indicatorButton));

        //Double click
        layout.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                CustomLog.print("double click first");
                acDialog.openControlDialog();
            }

            @Override
            public void onSingleClick(View v) {

            }
        });
    }

    private void initViews()
    {
        //Getting the views on xml
        title=(TextView)itemView.findViewById(R.id.list_text);
        icon=(ImageView)itemView.findViewById(R.id.list_icon);
        temperatureText=(TextView)itemView.findViewById(R.id.temp_textView);
        indicatorButton=(SwitchCompat)itemView.findViewById(R.id.powerIndicatorToggle);
        layout=(RelativeLayout)itemView.findViewById(R.id.custom_row);
    }

    /**
     * Depth-first walk that sets every descendant and then the view itself, so the switch and text
     * follow the row's enabled state.
     */
    private void enableDisableViews(View v, boolean enableDisable) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;

            for (int i = 0; i < vg.getChildCount(); i++) {
                enableDisableViews(vg.getChildAt(i), enableDisable);
            }
        }
        v.setEnabled(enableDisable);
    }

    @Override
    public void onClick(View v) {
        // The toast is shown whenever the bridge is down, whichever view was clicked.
        if(!BridgeConnector.isBridgeConnected) {
            (new CustomToast(context)).showToast("Cannot Add",context.getText(R.string.network_connection_toast_description).toString(), Toast.LENGTH_LONG);
        }
        else if(v.equals(indicatorButton))
        {

        }
    }

    @Override
    public boolean onLongClick(View v) {

        // Only a long press on the row layout opens the control dialog; true is returned in every
        // case, marking the press as handled so no click follows it.
        if(v.equals(layout))
        {
            acDialog.openControlDialog();
        }

        return true;
    }

    /**
     * Tells single taps from double taps by the time between consecutive clicks. Clicks at 1000 ms
     * and 1250 ms are 250 apart, under 300, so the second is a double; at 1000 and 1300 the gap
     * equals 300 and counts as single. The time is stored after every click, so a third click 150
     * ms after a double is another double.
     */
    public abstract class DoubleClickListener implements View.OnClickListener {

        private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

        /**
         * Starting at 0 makes the first click a single one, since the current time is far more
         * than 300 ms past it.
         */
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
                onDoubleClick(v);
            } else {
                onSingleClick(v);
            }
            lastClickTime = clickTime;
        }

        public abstract void onDoubleClick(View v);
        public abstract void onSingleClick(View v);
    }



}
