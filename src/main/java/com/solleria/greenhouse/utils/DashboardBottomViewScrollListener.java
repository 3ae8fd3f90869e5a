/*
 * Scroll listener for a RecyclerView backed by DashboardRecyclerViewAdapter. When scrolling enters
 * the settling state, it logs the adapter's position field.
 */
package com.solleria.greenhouse.utils;

import android.support.v7.widget.RecyclerView;

import com.solleria.greenhouse.adapters.DashboardRecyclerViewAdapter;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;

public class DashboardBottomViewScrollListener extends RecyclerView.OnScrollListener {


    private UpdateHomeActivityViews updateHomeActivityViews;


    public DashboardBottomViewScrollListener(UpdateHomeActivityViews updateHomeActivityViews) {

        this.updateHomeActivityViews = updateHomeActivityViews;

    }

    @Override
    public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int dx) {
        int pos;
        // The second parameter is the new scroll state, not a distance: 2 is
        // SCROLL_STATE_SETTLING. The cast requires the adapter to be a
        // DashboardRecyclerViewAdapter.
        if(recyclerView.getAdapter() != null && dx==2){
            pos = ((DashboardRecyclerViewAdapter)recyclerView.getAdapter()).position;
            CustomLog.print("position dashboard scrollListener "+pos);
        }
    }
}
