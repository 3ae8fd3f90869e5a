/*
 * Binds one list row for a light controller device: the constructor caches the row's views, and
 * syncData fills them from the Device given at construction. syncData lists that device's modes in
 * a nested RecyclerView through a new adapter and shows the device title. It then reads the
 * device's entry in the shared static active-state map on CustomScrollLayoutManager to decide
 * whether the whole row is tinted and disabled, or cleared and enabled. The
 * UpdateHomeActivityViews callback is only passed on to the mode adapter.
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
import com.solleria.greenhouse.fragments.lightsensorcontroller.LightControllerModeListAdapter;
import com.solleria.greenhouse.interfaces.UpdateDeviceData;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.repositories.ModeRepository;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;

public class LCItemHolder extends RecyclerView.ViewHolder implements UpdateDeviceData {

    Device device;
    RecyclerView recyclerView;
    TextView topViewTitle;
    RelativeLayout rlLayoutDisabled;
    View itemView;
    UpdateHomeActivityViews updateHomeActivityViews;

    public LCItemHolder(View itemView, Device device, UpdateHomeActivityViews updateHomeActivityViews) {
        super(itemView);
        this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        topViewTitle = (TextView) itemView.findViewById(R.id.topViewTitle);
        rlLayoutDisabled = (RelativeLayout) itemView.findViewById(R.id.rlLayoutDisabled);
        this.device = device;
        this.itemView = itemView;
        this.updateHomeActivityViews = updateHomeActivityViews;
    }

    @Override
    public void syncData() {
        // A new repository and adapter are built on each call, so every sync replaces the nested
        // list with the modes returned at that moment for this device's getId().
        ModeRepository modeRepository = new ModeRepository();
        LightControllerModeListAdapter adapter = new LightControllerModeListAdapter(modeRepository.getModeListByParentDeviceId(device.getId()), updateHomeActivityViews);
        recyclerView.setAdapter(adapter);

        topViewTitle.setText(device.getDeviceTitle());
        // An entry of 0 marks the device inactive. The map is keyed by getDeviceId(), not by the
        // getId() used for the mode lookup above.
        if (CustomScrollLayoutManager.deviceIdMapForActive.get(device.getDeviceId()) == 0) {
            rlLayoutDisabled.setBackgroundColor(Color.parseColor("#3000FF00"));
            enableDisableViews(itemView, false);
        } else {
            rlLayoutDisabled.setBackgroundColor(0);
            enableDisableViews(itemView, true);
        }
    }

    /**
     * Walks the view tree depth-first and sets every descendant before the view itself. Because it
     * is called on itemView, the whole row changes state, including the nested mode list.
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
}
