/*
 * Shows one card per device, choosing the layout and holder class from the device's type code.
 * getItemViewType records the position it was asked about, and onCreateViewHolder reads that field
 * to choose the device for the new holder. This relies on the type being requested just before the
 * holder is created. Each holder gets its device at creation and is never recycled, so binding
 * only asks the holder to refresh itself through syncData. The device list can be appended to or
 * replaced, but neither method notifies the RecyclerView.
 */
package com.solleria.greenhouse.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.holders.Switch.SmartSwitchItemHolder;
import com.solleria.greenhouse.adapters.holders.WifiDevice.WifiDeviceItemHolder;
import com.solleria.greenhouse.adapters.holders.curtain.BaseCurtainItemHolder;
import com.solleria.greenhouse.adapters.holders.doorlock.DoorLockItemHolder;
import com.solleria.greenhouse.adapters.holders.lightController.LCItemHolder;
import com.solleria.greenhouse.adapters.holders.lightController.LSItemHolder;
import com.solleria.greenhouse.adapters.holders.rgb.RGBItemHolder;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.UpdateDeviceData;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;

import java.util.List;

public class DashboardRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Last position passed to getItemViewType. onCreateViewHolder uses it to pick which device the
     * new holder represents.
     */
    public int position;
    public UpdateHomeActivityViews updateHomeActivityViews;
    private List<Device> devices;

    public DashboardRecyclerViewAdapter(List<Device> associatedDeviceInfo, UpdateHomeActivityViews updateHomeActivityViews) {
        this.devices = associatedDeviceInfo;
        this.updateHomeActivityViews = updateHomeActivityViews;
    }

    @Override
    public int getItemViewType(int position) {
        this.position = position;
        // The view type is the device's own type id, so all devices of one type share a view type.
        // The chain in onCreateViewHolder then maps that id to a layout.
        return devices.get(position).getDeviceType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        RecyclerView.ViewHolder viewHolder;
        CustomLog.print("rgbw dimming recycler " + viewType);
        // SMART_RAINBOW_12 and SMART_RAINBOW_RGB both get bottom_view_rgb with RGBItemHolder. Any
        // type the chain does not match falls through to the smart-switch layout and holder.
        if (viewType == DeviceType.SMART_SWITCH_6G.getDeviceType()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_view, parent, false);
            viewHolder = new SmartSwitchItemHolder(v, devices.get(position));
        } else if (viewType == DeviceType.SMART_RAINBOW_12.getDeviceType()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_view_rgb, parent, false);
            viewHolder = new RGBItemHolder(v, devices.get(position));
        } else if (viewType == DeviceType.BLIND_CURTAIN_H.getDeviceType()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_view_curtain_base, parent, false);
            viewHolder = new BaseCurtainItemHolder(v, devices.get(position));
        } else if (viewType == DeviceType.SMART_DOOR_LOCK.getDeviceType()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_view_lock, parent, false);
            viewHolder = new DoorLockItemHolder(v, devices.get(position));
        } else if (viewType == DeviceType.SMART_RAINBOW_RGB.getDeviceType()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_view_rgb, parent, false);
            viewHolder = new RGBItemHolder(v, devices.get(position));
        } else if(viewType == DeviceType.SMART_WIFI_LIGHT_CONTROLLER.getDeviceType()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_light_controller, parent, false);
            // Only the light-controller holder is given the UpdateHomeActivityViews callback.
            viewHolder = new LCItemHolder(v, devices.get(position), updateHomeActivityViews);
        } else if(viewType == DeviceType.SMART_WIFI_LIGHT_SENSOR.getDeviceType()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_light_sensor, parent, false);
            viewHolder = new LSItemHolder(v, devices.get(position));
        } else if(viewType == DeviceType.SMART_WIFI_AC_CONTROLLER.getDeviceType()) {
            v= LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_device_view, parent,false);
            viewHolder = new WifiDeviceItemHolder(v,devices.get(position));
            }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_view, parent, false);
            viewHolder = new SmartSwitchItemHolder(v, devices.get(position));
        }
        // Every branch assigns v, so each holder is marked non-recyclable. A holder therefore
        // keeps the device it was built with and is never rebound to another.
        if (v != null) {
            viewHolder.setIsRecyclable(false);
        }
        // Forces left-to-right layout on the whole list, not just this card.
        parent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        return viewHolder;
    }

    /**
     * Appends to the held list without notifying. The new card appears only after the caller
     * notifies the adapter.
     */
    public void updateAdapterData(Device device) {
        this.devices.add(device);
    }

    /**
     * Swaps in a new list reference without notifying. Holders already created keep the devices
     * they were built with.
     */
    public void replaceAdapterData(List<Device> devices) {
        this.devices = devices;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Assumes every holder implements UpdateDeviceData. Any exception here, including a failed
        // cast, is printed and the card keeps what it showed before.
        try {
            ((UpdateDeviceData)holder).syncData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return devices.size();
    }

    public Device getItem(int position) {
        return this.devices.get(position);
    }
}
