/*
 * Lists devices that can be linked to a light sensor controller parent and picks one of three row
 * kinds from each device's type. Switch rows hold a nested list of the device's dimmable-bulb
 * channels, handled by DeviceChildListAdapter, plus an indicator that expands or collapses that
 * list. Light sensor and curtain rows have one checkbox that mirrors a DevicesInLC record for the
 * parent and device with channel id -1; checking inserts that record if it is missing, and
 * unchecking deletes it. getItemViewType decides the row kind, and onCreateViewHolder and
 * onBindViewHolder both branch on that value.
 */
package com.solleria.greenhouse.fragments.lightsensorcontroller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DevicesInLC;
import com.solleria.greenhouse.enums.ChannelConfigurationLoads;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.repositories.DevicesInLCRepository;
import com.solleria.greenhouse.utils.ExpandCollapseAnimation;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    Context context;
    Device parentDevice;
    /**
     * Rows map one-to-one to this list, and each row's kind comes from its device's type.
     */
    ArrayList<Device> deviceArrayList;
    DevicesInLCRepository devicesInLCRepository;

    public DeviceListAdapter(Context context, Device parentDevice,  ArrayList<Device> deviceArrayList)
    {
        this.context = context;
        this.parentDevice = parentDevice;
        this.deviceArrayList = deviceArrayList;
        devicesInLCRepository = new DevicesInLCRepository();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        RecyclerView.ViewHolder holder;

        // viewType comes from getItemViewType: 0 means switch, 1 means light sensor, and any other
        // value means curtain.
        if (viewType == 0)
        {
            view = LayoutInflater.from(context).inflate(R.layout.row_light_sensor_controller_switch, parent, false);
            holder = new SwitchViewHolder(view);
        } else if (viewType == 1)
        {
            // Light sensor and curtain rows share one layout, and both holders look up the same
            // view ids in it.
            view = LayoutInflater.from(context).inflate(R.layout.row_light_sensor_controller_curtain, parent, false);
            holder = new LightSensorViewHolder(view);
        } else
        {
            view = LayoutInflater.from(context).inflate(R.layout.row_light_sensor_controller_curtain, parent, false);
            holder = new CurtainViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final Device device = deviceArrayList.get(position);
        // This is the same type check as in onCreateViewHolder, so the cast matches the holder
        // created for this view type.
        if (getItemViewType(position) == 0)
        {
            final SwitchViewHolder viewHolder = (SwitchViewHolder) holder;
            viewHolder.title.setText(deviceArrayList.get(position).getDeviceTitle());

            // Only channels whose load type is dimmable bulb are shown, so a switch with none gets
            // an empty nested list.
            List<Channel> channelList = deviceArrayList.get(position).getAllChannels();
            ArrayList<Channel> selectedChannelList = new ArrayList<>();

            for (Channel channel: channelList)
            {
                if (channel.getLoadType() == ChannelConfigurationLoads.DIMMABLE_BULB.getChannelConfigurationLoad())
                    selectedChannelList.add(channel);
            }

            // A new child adapter is built on every bind, with the same parent, so its records
            // share the parent id used here.
            DeviceChildListAdapter adapter = new DeviceChildListAdapter(context, parentDevice, deviceArrayList.get(position), selectedChannelList);
            RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context);
            // Auto-measure lets the nested list take the height of its content inside the row.
            linearLayoutManager.setAutoMeasureEnabled(true);
            viewHolder.recyclerViewChannelContainer.setLayoutManager(linearLayoutManager);
            viewHolder.recyclerViewChannelContainer.setAdapter(adapter);


            //set expandable behavior

            viewHolder.indicator.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag tracks expansion, with 0 for collapsed and 1 for expanded, and
                    // starts at 0 from the holder constructor. It lives on the recycled view, so a
                    // reused row keeps the state and icon left by the device bound before.
                    if ((Integer) viewHolder.recyclerViewChannelContainer.getTag() == 0)
                    {
                        // The last constructor argument follows the branch: 1 when expanding here
                        // and 0 when collapsing below.
                        ExpandCollapseAnimation expandAnimation = new ExpandCollapseAnimation(viewHolder.recyclerViewChannelContainer, 50, 1);
                        viewHolder.recyclerViewChannelContainer.startAnimation(expandAnimation);
                        viewHolder.recyclerViewChannelContainer.setTag(1);
                        viewHolder.indicator.setImageResource(R.mipmap.ic_add);
                    } else
                    {
                        ExpandCollapseAnimation expandAnimation = new ExpandCollapseAnimation(viewHolder.recyclerViewChannelContainer, 50, 0);
                        viewHolder.recyclerViewChannelContainer.startAnimation(expandAnimation);
                        viewHolder.recyclerViewChannelContainer.setTag(0);
                        viewHolder.indicator.setImageResource(R.mipmap.ic_remove);
                    }
                }
            });
        } else if (getItemViewType(position) == 1)
        {
            final LightSensorViewHolder viewHolder = (LightSensorViewHolder) holder;
            viewHolder.title.setText(device.getDeviceTitle());
            viewHolder.icon.setImageResource(R.mipmap.light_sensor);

            // Light sensor and curtain rows are keyed with channel id -1 instead of a real channel
            // id.
            DevicesInLC devicesInLC = devicesInLCRepository.getDevicesInLCById(parentDevice.getId(), device.getId(), -1);

            // detach the listener of a recycled row so restoring the state does not touch the database
            viewHolder.checkBox.setOnCheckedChangeListener(null);

            // A missing record shows as unchecked, and any record, whatever its fields, shows as
            // checked.
            if (devicesInLC == null)
            {
                viewHolder.checkBox.setChecked(false);
            } else
            {
                viewHolder.checkBox.setChecked(true);
            }

            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        // The record is looked up again, so checking a device that is already
                        // linked inserts nothing.
                        DevicesInLC devicesInLC = devicesInLCRepository.getDevicesInLCById(parentDevice.getId(), device.getId(), -1);
                        if (devicesInLC == null)
                        {
                            // The record is inserted with channel id -1 and fourth argument 0, the
                            // same key the bind lookup above reads.
                            devicesInLCRepository.insertDeviceInLC(parentDevice.getId(), device.getId(), -1, 0);
                        }
                    } else
                    {
                        DevicesInLC devicesInLC = devicesInLCRepository.getDevicesInLCById(parentDevice.getId(), device.getId(), -1);

                        // Unchecking a device that has no record does nothing.
                        if (devicesInLC != null)
                            devicesInLC.delete();
                    }
                }
            });
        } else
        {
            // Curtain rows behave like light sensor rows and differ only in the icon; this branch
            // also covers every device type that is neither a switch nor a sensor.
            final CurtainViewHolder viewHolder = (CurtainViewHolder) holder;
            viewHolder.title.setText(deviceArrayList.get(position).getDeviceTitle());
            viewHolder.icon.setImageResource(R.mipmap.curtain);

            // This uses the same -1 key as light sensor rows, so each curtain's link is one record
            // per device.
            DevicesInLC devicesInLC = devicesInLCRepository.getDevicesInLCById(parentDevice.getId(), device.getId(), -1);

            // detach the listener of a recycled row so restoring the state does not touch the database
            viewHolder.checkBox.setOnCheckedChangeListener(null);

            if (devicesInLC == null)
            {
                viewHolder.checkBox.setChecked(false);
            } else
            {
                viewHolder.checkBox.setChecked(true);
            }

            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        DevicesInLC devicesInLC = devicesInLCRepository.getDevicesInLCById(parentDevice.getId(), device.getId(), -1);
                        if (devicesInLC == null)
                        {
                            // This inserts the same key that the bind lookup above reads, so the
                            // box stays checked when the row is bound again.
                            devicesInLCRepository.insertDeviceInLC(parentDevice.getId(), device.getId(), -1, 0);
                        }
                    } else
                    {
                        DevicesInLC devicesInLC = devicesInLCRepository.getDevicesInLCById(parentDevice.getId(), device.getId(), -1);

                        if (devicesInLC != null)
                            devicesInLC.delete();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        // The count equals the device list size, with no header or footer rows.
        return deviceArrayList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Worked case: a SMART_SWITCH_6G device gives 0, a SMART_WIFI_LIGHT_SENSOR gives 1, and
        // every other type, not only curtains, gives 2.
        return deviceArrayList.get(position).getDeviceType() == DeviceType.SMART_SWITCH_6G.getDeviceType() ? 0 :
                (deviceArrayList.get(position).getDeviceType() == DeviceType.SMART_WIFI_LIGHT_SENSOR.getDeviceType() ? 1 : 2);
    }

    public class SwitchViewHolder extends RecyclerView.ViewHolder
    {
        final TextView title;
        final RecyclerView recyclerViewChannelContainer;
        final ImageView indicator;

        public SwitchViewHolder(View itemView)
        {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            indicator = (ImageView) itemView.findViewById(R.id.expand_indicator);
            recyclerViewChannelContainer = (RecyclerView) itemView.findViewById(R.id.recyclerView_channel_container);
            // The expansion tag starts at 0 once for each created holder, and binding never resets
            // it.
            recyclerViewChannelContainer.setTag(0);

        }
    }

    public class LightSensorViewHolder extends RecyclerView.ViewHolder
    {
        final TextView title;
        final CheckBox checkBox;
        final ImageView icon;

        public LightSensorViewHolder(View itemView)
        {
            super(itemView);

            // This holder uses the curtain ids because it is built on the shared curtain row
            // layout.
            title = (TextView) itemView.findViewById(R.id.curtain_title);
            checkBox = (CheckBox) itemView.findViewById(R.id.curtain_checkbox);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    public class CurtainViewHolder extends RecyclerView.ViewHolder
    {
        final TextView title;
        final ImageView icon;
        final CheckBox checkBox;

        public CurtainViewHolder(View itemView)
        {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.curtain_title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.curtain_checkbox);
        }
    }

}
