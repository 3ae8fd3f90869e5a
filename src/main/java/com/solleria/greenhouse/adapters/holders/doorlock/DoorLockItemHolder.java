/*
 * Binds a door-lock row once, at construction, by building a DoorLockHolderHelper, drawing its
 * views and attaching its button listener. syncData does nothing, so the row keeps the statuses
 * read at construction.
 */
package com.solleria.greenhouse.adapters.holders.doorlock;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.interfaces.UpdateDeviceData;

/**
 * View Holder for door lock Item
 */
public class DoorLockItemHolder extends RecyclerView.ViewHolder
    implements UpdateDeviceData{

    public DoorLockItemHolder(View itemView, Device device) {
        super(itemView);
        DoorLockHolderHelper lockHelper = new DoorLockHolderHelper(device, itemView);
        lockHelper.setupView();
        lockHelper.setupViewControls();
    }

    @Override
    public void syncData() {
        return;
    }
}
