/*
 * Lists the channels of one device as checkable rows and keeps each box in step with a DevicesInLC
 * record keyed by parent device id, device id and channel id. Binding looks the record up to set
 * the box. Checking inserts a record when none exists, and unchecking deletes the existing one.
 * DeviceListAdapter creates one of these per switch row and passes only its dimmable-bulb
 * channels.
 */
package com.solleria.greenhouse.fragments.lightsensorcontroller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DevicesInLC;
import com.solleria.greenhouse.repositories.DevicesInLCRepository;

import java.util.ArrayList;

public class DeviceChildListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    Context context;
    Device parentDevice, device;
    /**
     * Row positions index into this list, so it must not change without notifying the adapter.
     */
    ArrayList<Channel> channelArrayList;
    DevicesInLCRepository devicesInLCRepository;

    public DeviceChildListAdapter(Context context, Device parentDevice, Device device, ArrayList<Channel> channelArrayList)
    {
        this.context = context;
        this.device = device;
        this.parentDevice = parentDevice;
        this.channelArrayList = channelArrayList;
        // Each adapter builds its own repository instance.
        devicesInLCRepository = new DevicesInLCRepository();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.row_light_sensor_controller_switch_channel, parent, false);
        RecyclerView.ViewHolder holder = new ChannelViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        viewHolder.title.setText(channelArrayList.get(position).getLoadName());

        Channel channel = channelArrayList.get(position);

        // Each bind runs one repository query; a null result means the channel is not linked to
        // the parent.
        DevicesInLC devicesInLC = devicesInLCRepository.getDevicesInLCById(parentDevice.getId(), device.getId(), channel.getId());
        CustomLog.print(new Gson().toJson(devicesInLC));

        // detach the listener of a recycled row so restoring the state does not touch the database
        viewHolder.checkBox.setOnCheckedChangeListener(null);

        if (devicesInLC == null)
        {
            viewHolder.checkBox.setChecked(false);
        } else
        {
            CustomLog.print(devicesInLC.toString());
            viewHolder.checkBox.setChecked(true);
        }

        // The listener reads the channel again by the position captured at bind time and queries
        // the database again, rather than relying on the box's previous state.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Channel channel = channelArrayList.get(position);

                if (isChecked)
                {
                    // The record is checked again before inserting, so a repeated checked event
                    // does not add a second record for the same key.
                    DevicesInLC devicesInLC = devicesInLCRepository.getDevicesInLCById(parentDevice.getId(), device.getId(), channel.getId());
                    if (devicesInLC == null)
                    {
                        // The fourth argument is 0, the same value DeviceListAdapter passes for
                        // its single-checkbox rows.
                        devicesInLCRepository.insertDeviceInLC(parentDevice.getId(), device.getId(), channel.getId(), 0);
                    }
                } else
                {
                    DevicesInLC devicesInLC = devicesInLCRepository.getDevicesInLCById(parentDevice.getId(), device.getId(), channel.getId());

                    // Unchecking a channel that has no record does nothing.
                    if (devicesInLC != null)
                    {
                        CustomLog.print("deleted " + devicesInLC.toString());
                        devicesInLC.delete();
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount()
    {
        // An empty channel list gives an empty nested list.
        return channelArrayList.size();
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder
    {
        final TextView title;
        final CheckBox checkBox;

        public ChannelViewHolder(View itemView)
        {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.channel_title);
            checkBox = (CheckBox) itemView.findViewById(R.id.channel_checkbox);
        }
    }
}
