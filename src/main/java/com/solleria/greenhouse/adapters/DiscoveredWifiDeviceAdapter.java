/*
 * Shows discovered Wi-Fi device entries as rows inflated from custom_row, each with the entry's
 * name and icon, and reports a tapped row to the DeviceWifi listener along with its position.
 * getItemCount, onBindViewHolder and the click handler all read the one list passed in, so they
 * always agree on which entry sits at an index. removeAt shrinks that list and then tells the
 * RecyclerView, so the rows stay in step with the data.
 */
package com.solleria.greenhouse.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.DiscoveredWifiDeviceInfo;

import java.util.List;

/**
 * Lists the Wi-Fi devices found by smart config; tapping one hands it to the listener, which adds
 * it. The Wi-Fi twin of DiscoveredDeviceAdapter.
 */
public class DiscoveredWifiDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told which discovered device the user picked and at which row.
     */
    public interface DeviceWifi {
        void onDeviceWifiSelected(DiscoveredWifiDeviceInfo discoveredWifiDeviceInfo, int position);
    }

    private LayoutInflater inflater;
    private DeviceWifi deviceWifi;
    private List<DiscoveredWifiDeviceInfo> data;

    /**
     * The list is kept by reference, so removeAt changes the caller's list too.
     */
    public DiscoveredWifiDeviceAdapter(Context context, DeviceWifi deviceWifi, List<DiscoveredWifiDeviceInfo> data) {
        inflater = LayoutInflater.from(context);
        this.deviceWifi = deviceWifi;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row, parent, false);
        // Rows are forced left-to-right, so the icon and the text keep the same order under a
        // right-to-left locale.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemHolder instances.
        ItemHolder itemHolder = (ItemHolder) holder;
        DiscoveredWifiDeviceInfo current = data.get(position);
        itemHolder.title.setText(current.name_device);
        itemHolder.icon.setImageResource(current.mIconId);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        ImageView icon;
        RelativeLayout layout;

        public ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.list_text);
            icon = (ImageView) itemView.findViewById(R.id.list_icon);
            layout = (RelativeLayout) itemView.findViewById(R.id.custom_row);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than stored at bind time, so it still
            // matches data after rows are removed. It is NO_POSITION while a row is being removed
            // or before the next layout, and such a tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            deviceWifi.onDeviceWifiSelected(data.get(position), position);
        }
    }

    public void removeAt(int position) {
        // The int overload of List.remove removes by index, and an index outside 0..size-1 throws
        // IndexOutOfBoundsException. The entry leaves the list before the notify calls, so
        // getItemCount already reflects the removal when the RecyclerView asks.
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size());
    }
}
