/*
 * Binds one Wi-Fi device row. It shows the device title, lists the appliances stored under that
 * device in a nested RecyclerView, and greys out the row while MQTT is disconnected or the
 * device's active status is off. syncData must run first, because it builds the status map and
 * creates the nested adapter that later callbacks use. Adding an appliance goes through a
 * selection dialog that is handed this holder as its downloader; homeApplianceDownloaded then
 * saves a new sub-device and appends it to the nested adapter. Removal and refresh callbacks from
 * the nested rows are forwarded to that same adapter.
 */
package com.solleria.greenhouse.adapters.holders.WifiDevice;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.holders.WifiDevice.WifiSubDevice.WifiSubDeviceAdapter;
import com.solleria.greenhouse.dialogs.HomeApplianceSelection;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceInfo;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.interfaces.HomeApplianceDownloader;
import com.solleria.greenhouse.interfaces.UpdateDeviceData;
import com.solleria.greenhouse.interfaces.WifiSubDeviceRemover;
import com.solleria.greenhouse.repositories.WifiSubDeviceRepository;

import java.util.HashMap;
import java.util.List;

public class WifiDeviceItemHolder extends RecyclerView.ViewHolder implements UpdateDeviceData, HomeApplianceDownloader, WifiSubDeviceRemover{

    private View itemView;
    private Device device;
    /**
     * Statuses of the device keyed by status type, rebuilt on every syncData; a later status with
     * the same type replaces an earlier one.
     */
    private HashMap<Object,DeviceStatus> deviceStatusHashMap;
    private FrameLayout addApplianceButton;
    private TextView addApplianceText;
    private TextView deviceTitle;
    private RecyclerView wifiSubDeviceRecyclerView;
    private WifiSubDeviceAdapter wifiSubDeviceAdapter;
    private RelativeLayout disableLayout;
    /**
     * One repository per row holder, used both to load the sub-devices and to save new ones.
     */
    private WifiSubDeviceRepository wifiSubDeviceRepository=new WifiSubDeviceRepository();

    /**
     * Views are looked up before listeners are attached, because initListeners needs
     * addApplianceButton to exist.
     */
    public WifiDeviceItemHolder(View itemView, Device device) {
        super(itemView);
        this.device=device;
        this.itemView=itemView;
        initViews();
        initListeners();
    }

    private void initListeners() {
        addApplianceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new selection dialog is made on each click, with this holder as its
                // HomeApplianceDownloader, the interface through which homeApplianceDownloaded
                // adds the chosen appliance as a row.
                HomeApplianceSelection homeApplianceSelection=new HomeApplianceSelection();
                homeApplianceSelection.setHomeApplianceDownloader(WifiDeviceItemHolder.this);
                Button button=homeApplianceSelection.showHomeApplianceSelectionAlertDialog(itemView.getContext());
                // Clicking the button returned by the dialog runs setActionOnClick on that same
                // dialog instance, which is why the dialog is captured here.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        homeApplianceSelection.setActionOnClick();

                    }
                });
            }
        });
    }

    private void initViews()
    {
        //Getting the add appliance button and setting its text
        addApplianceButton = (FrameLayout)itemView.findViewById(R.id.button_add);
        addApplianceText= (TextView) itemView.findViewById(R.id.add_button);
        addApplianceText.setText("+ Add Appliance");

        deviceTitle=(TextView)itemView.findViewById(R.id.bottomViewTitle);
        wifiSubDeviceRecyclerView=(RecyclerView)itemView.findViewById(R.id.added_wifi_device_list);
        disableLayout=(RelativeLayout)itemView.findViewById(R.id.rlLayoutDisabled);
    }

    @Override
    public void syncData() {

        // Order matters: initData fills deviceStatusHashMap, which freezeViewOnStateChange reads
        // at the end of setDataToViews.
        initData();
        setDataToViews();
    }

    private void initData()
    {
        //creating a hashmap of device statuses for getting required status values with type
        List<DeviceStatus> deviceStatuses=device.getDeviceStatuses();
        deviceStatusHashMap=new HashMap<Object, DeviceStatus>();
        for(DeviceStatus status:deviceStatuses)
        {
            deviceStatusHashMap.put(status.getStatusType(),status);
        }
    }

    private void setDataToViews()
    {
        deviceTitle.setText(device.getDeviceTitle());
        // Sub-devices are read from the repository on every sync, and a fresh adapter replaces the
        // old one, so the nested list reflects what is stored at that moment.
        List<WifiSubDevice> wifiSubDeviceList=wifiSubDeviceRepository.getSubDeviceOfADevice(device);
        if(wifiSubDeviceList!=null || wifiSubDeviceList.size()>0) {
            wifiSubDeviceAdapter = new WifiSubDeviceAdapter(itemView.getContext(), wifiSubDeviceList, this);
            wifiSubDeviceRecyclerView.setAdapter(wifiSubDeviceAdapter);
            wifiSubDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }
        freezeViewOnStateChange();
    }

    //freezing if MQTT is disconnected or the device is powered off
    private void freezeViewOnStateChange()
    {
        // The row is frozen when either condition holds: the shared MQTT flag is false, or the
        // DEVICE_ACTIVE status value equals the OFF state.
        if(!ConnectivityManager.isMqttConnected || deviceStatusHashMap.get(StatusType.DEVICE_ACTIVE.getStatusId()).getStatusValue()==State.OFF.getState())
        {
            // A semi-transparent tint marks the disabled row; setting 0 below makes the background
            // fully transparent again.
            disableLayout.setBackgroundColor(Color.parseColor("#3000FF00"));
            enableDisableViews(itemView, false);
        }
        else
        {
            disableLayout.setBackgroundColor(0);
            enableDisableViews(itemView, true);
        }
    }


    /**
     * Walks the view tree depth first, setting every descendant and then the view itself, so
     * nested controls such as the add button and the sub-device rows follow the row's state.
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
    public void homeApplianceDownloaded(HomeApplianceInfo homeApplianceInfo) {
        WifiSubDevice wifiSubDevice= createWifiSubDevice(homeApplianceInfo);
        wifiSubDeviceAdapter.addItem(wifiSubDevice);
    }

    private WifiSubDevice createWifiSubDevice(HomeApplianceInfo homeApplianceInfo)
    {
        WifiSubDevice wifiSubDevice=new WifiSubDevice();
        wifiSubDevice.setSubDeviceTitle(homeApplianceInfo.getHomeApplianceBrand().getBrandName()+" "+homeApplianceInfo.getHomeApplianceModelName());
        wifiSubDevice.setSubDeviceType(homeApplianceInfo.getHomeApplianceType().getTypeId());
        wifiSubDevice.setDevice(device);
        wifiSubDevice.setCreationType(homeApplianceInfo.getCreationType());
        wifiSubDevice.setHomeApplianceInfo(homeApplianceInfo);
        // The first save comes before the id is read and appended to the title; the second save
        // stores the extended title.
        wifiSubDeviceRepository.saveWifiSubDevice(wifiSubDevice);
        //Title becomes <brand_name> <model_name> <sub_device_id> so that two identical appliances
        //can be told apart
        wifiSubDevice.setSubDeviceTitle(wifiSubDevice.getSubDeviceTitle()+" "+wifiSubDevice.getId());
        wifiSubDeviceRepository.saveWifiSubDevice(wifiSubDevice);
        return wifiSubDevice;
    }

    @Override
    public void wifiSubDeviceRemoved(int position) {
        // Called from a sub-device row after removal; the adapter drops the item and rebinds the
        // rows after it so their positions stay correct.
        wifiSubDeviceAdapter.removeAt(position);
    }

    @Override
    public void refreshDataSet() {
        // Rebinds every nested row from the adapter's current list, without reloading from the
        // repository.
        wifiSubDeviceAdapter.notifyDataSetChanged();
    }
}
