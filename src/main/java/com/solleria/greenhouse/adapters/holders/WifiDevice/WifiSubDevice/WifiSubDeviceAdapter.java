/*
 * Adapter for the appliance rows nested under one Wi-Fi device; it inflates one row layout per
 * item and binds it through WifiSubDeviceItemHolder. The list passed to the constructor is used
 * directly and is changed in place by removeAt, addItem, addAll and clear, with each change
 * followed by RecyclerView notifications. The remover callback is passed into every holder, so a
 * row can report its own removal back to the owning device holder.
 */
package com.solleria.greenhouse.adapters.holders.WifiDevice.WifiSubDevice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.interfaces.WifiSubDeviceRemover;

import java.util.Collections;
import java.util.List;

public class WifiSubDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Empty list until the constructor replaces it with the caller's list.
     */
    List<WifiSubDevice> data= Collections.emptyList();
    Context context;
    private LayoutInflater inflater;
    int position;
    WifiSubDeviceRemover wifiSubDeviceRemover;

    public  WifiSubDeviceAdapter(Context context, List<WifiSubDevice> data,WifiSubDeviceRemover wifiSubDeviceRemover)
    {
        this.inflater=LayoutInflater.from(context);
        this.data=data;
        this.context=context;
        this.wifiSubDeviceRemover=wifiSubDeviceRemover;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= inflater.inflate(R.layout.home_appliance_info_custom_row, parent, false);
        // Forces left-to-right layout on each row, whatever the layout direction of the app's
        // locale.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        WifiSubDeviceItemHolder viewHolder=new WifiSubDeviceItemHolder(view,wifiSubDeviceRemover);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
        WifiSubDeviceItemHolder myHolder=(WifiSubDeviceItemHolder)holder;
        // The holder must receive its position and sub-device before setDataToViews, which reads
        // that sub-device.
        myHolder.initDataAndListeners(position,data.get(position));
        myHolder.setDataToViews();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position is returned as its own view type, and RecyclerView only reuses a holder
        // for the same type, so a holder made for one position is never reused for another.
        this.position=position;
        return position;
    }

    public void removeAt(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        // The rows after the removed one are rebound so each holder gets its new position; for
        // example, removing index 1 from five items leaves four and rebinds from index 1 onward.
        notifyItemRangeChanged(position, data.size());
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addItem(WifiSubDevice device) {
        data.add(device);
        this.notifyDataSetChanged();
        notifyItemInserted(data.size()-1);
        notifyItemRangeChanged(0,data.size());

    }

    public void addAll(List<WifiSubDevice> list) {
        data.addAll(list);
        this.notifyDataSetChanged();
    }
}
