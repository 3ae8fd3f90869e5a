/*
 * Shows usage report entries (rooms, devices or channels) in a RecyclerView, using a single row
 * layout. The view type is the entry's report data type. That lets each holder have its
 * channel-only views hidden or shown once, at creation, and recycling only reuses holders of the
 * same type. Binding sends each row through UsageReportRecyclerViewActionAdapterHelper, which
 * shares this adapter's list.
 */
package com.solleria.greenhouse.adapters.usagereport;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.interfaces.PopulateUsageReport;

import java.util.ArrayList;
import java.util.List;

public class UsageReportRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UsageReportRvAdapterDataObject> data;
    private LayoutInflater inflater;
    private UsageReportRecyclerViewActionAdapterHelper usageReportAdapterHelper;

    public UsageReportRecyclerViewAdapter(Context context, List<UsageReportRvAdapterDataObject> usageDatas, PopulateUsageReport populateUsageReport) {
        inflater = LayoutInflater.from(context);
        // The same list reference also goes to the helper, so both see the same entries.
        data = usageDatas;
        usageReportAdapterHelper = new UsageReportRecyclerViewActionAdapterHelper(usageDatas, populateUsageReport);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the report type as the view type keeps recycled holders matched to rows of the
        // same kind, so the visibility set at creation stays right.
        return data.get(position).getReportDataType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.usage_report_custom_row, parent, false);
        ItemHolder holder = new ItemHolder(view);
        // View types: 1 = room, 2 = device, 3 = channel
        switch (viewType){
            // Rows of type 1 or 2 hide the four channel views; rows of type 3 show them.
            case 1: case 2:
                showHideViewForUsageReportType(holder, View.GONE);
                break;
            case 3:
                showHideViewForUsageReportType(holder, View.VISIBLE);
                break;
        }
        // Any type other than 1, 2 or 3 leaves the views as the layout inflates them.
        return holder;
    }

    private void showHideViewForUsageReportType(ItemHolder holder, int visibility) {
        usageReportAdapterHelper.showHideViews(getHideElementsList(holder), visibility);
    }

    /**
     * Builds a new list on each call, holding the four views used only by channel rows.
     */
    private final ArrayList<View> getHideElementsList(ItemHolder holder) {
        return new ArrayList<View>(){{
            add(holder.loadImage);
            add(holder.channelTitle);
            add(holder.hr);
            add(holder.verticalBar1);
        }};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;
        // setObject must come before the helper's setters, because each setter reads the object it
        // selected.
        usageReportAdapterHelper.setObject(position);
        usageReportAdapterHelper.setTitle(itemHolder.title);
        usageReportAdapterHelper.setBdt(itemHolder.bdt);
        usageReportAdapterHelper.setKwh(itemHolder.kwt);
        usageReportAdapterHelper.setUpChannelViewIfReportChannelType(itemHolder.channelTitle, itemHolder.loadImage);
        // The duration text is set for every row, but type 1 and 2 rows have this view hidden.
        usageReportAdapterHelper.setTotalDuration(itemHolder.hr);
        // The listener receives this position's entry directly, so it does not depend on the
        // helper's cursor.
        usageReportAdapterHelper.setTitleOnclickListener(itemHolder.title, data.get(position));
        // The inflater's context is the one given to the constructor; the history listener casts
        // it to an activity to open the fragment.
        usageReportAdapterHelper.setHistoryLinkOnclickListener(inflater.getContext(), itemHolder.historyLink, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * hr shows the duration, kwt the energy in kWh and bdt the cost.
         */
        TextView title, channelTitle, hr, kwt, bdt, verticalBar1, historyLink;
        ImageView loadImage;

        public ItemHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.usage_element_title);
            channelTitle = itemView.findViewById(R.id.usage_element_channel_title);
            hr = itemView.findViewById(R.id.usage_element_duration);
            kwt = itemView.findViewById(R.id.usage_element_kw);
            bdt = itemView.findViewById(R.id.usage_element_cost);
            verticalBar1 = itemView.findViewById(R.id.vertical_bar1);
            historyLink = itemView.findViewById(R.id.usage_element_history);
            loadImage = itemView.findViewById(R.id.usage_element_load_type);
        }
    }
}
