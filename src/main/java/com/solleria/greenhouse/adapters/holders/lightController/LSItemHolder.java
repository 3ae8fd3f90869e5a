/*
 * Binds one list row for a light sensor device and receives its readings through UpdateLSData.
 * syncData shows the title and reads the device's entry in CustomScrollLayoutManager's static
 * active-state map. An entry of 0 tints the overlay and disables every view in the row, and any
 * other value clears the tint and enables them. Only indoor readings are displayed; outdoor and
 * battery updates are accepted and ignored.
 */
package com.solleria.greenhouse.adapters.holders.lightController;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.interfaces.UpdateDeviceData;
import com.solleria.greenhouse.interfaces.UpdateLSData;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;

public class LSItemHolder extends RecyclerView.ViewHolder implements UpdateDeviceData, UpdateLSData {

    Device device;
    TextView topViewTitle;
    RelativeLayout rlLayoutDisabled;
    View itemView;
    TextView indoor;

    public LSItemHolder(View itemView, Device device) {
        super(itemView);
        this.device = device;
        this.itemView = itemView;
        topViewTitle = (TextView) itemView.findViewById(R.id.topViewTitle);
        rlLayoutDisabled = (RelativeLayout) itemView.findViewById(R.id.rlLayoutDisabled);
        indoor = (TextView) itemView.findViewById(R.id.indoor_lux_value);
    }

    @Override
    public void syncData() {
        topViewTitle.setText(device.getDeviceTitle());
        if (CustomScrollLayoutManager.deviceIdMapForActive.get(device.getDeviceId()) == 0) {
            rlLayoutDisabled.setBackgroundColor(Color.parseColor("#3000FF00"));
            enableDisableViews(itemView, false);
        } else {
            // 0 is the fully transparent color int, so this removes the inactive tint.
            rlLayoutDisabled.setBackgroundColor(0);
            enableDisableViews(itemView, true);
        }
    }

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
    public void updateIndoorData(int value) {
        // Concatenating with an empty string renders the int in decimal, e.g. 412 becomes "412",
        // with no unit added.
        indoor.setText(value + "");
    }

    @Override
    public void updateOutdoorData(int value) {

    }

    @Override
    public void updateBatteryData(int value) {

    }
}
