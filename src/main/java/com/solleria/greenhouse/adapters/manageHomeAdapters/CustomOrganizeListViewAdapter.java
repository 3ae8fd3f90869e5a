/*
 * Shows a list of devices, one row each with the device title, its room's name and an icon chosen
 * by device type. When the adapter is built with the long-touch flag set, a long press on a row
 * starts a drag. The drag's clip data carries the device as Gson JSON, and the row's position is
 * stored in the public dragViewPosition field for whatever code handles the drop.
 */
package com.solleria.greenhouse.adapters.manageHomeAdapters;

import android.content.ClipData;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class CustomOrganizeListViewAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, not a copy, so changes the caller makes to that list
     * change what the adapter reports.
     */
    public List<Device> data = new ArrayList<>();
    /**
     * Stays -1 until the first long press, then holds the position of the row dragged most
     * recently; nothing in this class resets it.
     */
    public int dragViewPosition = -1;
    private Context context;
    /**
     * When false, no long-click listener is ever installed, so rows cannot be dragged.
     */
    private boolean longTouchListener = false;
    private static LayoutInflater inflater = null;

    public CustomOrganizeListViewAdapter(Context context, List<Device> data, boolean longTouchListener) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.longTouchListener = longTouchListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Device getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow row order and not device identity.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            convertView = inflater.inflate(R.layout.custom_row_organize, null);
        }

        TextView text = convertView.findViewById(R.id.list_text);
        TextView textSubtitle = convertView.findViewById(R.id.list_text_subtitle);
        ImageView icon = convertView.findViewById(R.id.list_icon);

        final Device presentDevice = data.get(position);
        text.setText(presentDevice.getDeviceTitle());
        textSubtitle.setText(presentDevice.getRoom().getName());
        // The map needs an entry for every device type that is shown; a missing entry gives null,
        // which cannot be unboxed into the int resource id.
        icon.setImageResource(DeviceType.deviceTypeImageMap.get(presentDevice.getDeviceType()));

        if(longTouchListener){
            setupOnLongClickListener(convertView, presentDevice, position);
        }

        return convertView;
    }

    private void setupOnLongClickListener(View v, final Device device, final int position) {
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The third startDrag argument passes the row view as local state, so a drop
                // target can reach the dragged view as well as the JSON.
                ClipData data = ClipData.newPlainText("device", new Gson().toJson(device));
                dragViewPosition = position;
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(data, shadowBuilder, view, 0);
                // Returning true consumes the long click.
                return true;
            }
        });
    }

}
