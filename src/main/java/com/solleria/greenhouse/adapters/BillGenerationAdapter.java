/*
 * Shows one row per electricity-usage record, each listing its channel, load name, start and end
 * time, active duration, kWh and cost, each behind a localized label. Each ItemHolder looks up the
 * row's seven text views once, and onBindViewHolder fills them from the record at that position.
 * The list passed in is kept by reference, so removeAt, clear and addAll change the caller's list
 * and then tell the RecyclerView what changed. Labels are read from the resources captured when a
 * holder is created, so binding uses what onCreateViewHolder stored.
 */
package com.solleria.greenhouse.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.UsageDataDetails;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class BillGenerationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<UsageDataDetails> data = Collections.emptyList();
    /**
     * Uses HH, the 24-hour clock, so 09:30 and 21:30 show differently.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");
    private LayoutInflater inflater;
    private HomeActivity parentAcitivity;
    Resources resources;

    public BillGenerationAdapter(Context context, List<UsageDataDetails> data, HomeActivity parentAcitivity) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.parentAcitivity = parentAcitivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bill_custom_row1, parent, false);
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Stores the resources that onBindViewHolder reads its labels from. RecyclerView creates a
        // holder before it binds one, so the field is set before the first bind.
        resources = view.getContext().getResources();

        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;
        UsageDataDetails current = data.get(position);
        // Duration is split into whole hours and remaining minutes. For example, 135 gives hour 2
        // and min 15, which shows as "2h 15m".
        int hour = current.getDuration() / 60;
        int min = current.getDuration() % 60;
        itemHolder.channelNoTv.setText(" " + resources.getString(R.string.channel_no_text) + " " + String.valueOf(current.getChannelNo()));
        itemHolder.loadNameTv.setText(" " + resources.getString(R.string.load_name_text) + " " + current.getLoadName());
        // Both times go through the shared formatter, so a start time on 5 March at 21:30 shows as
        // "05/03 21:30". There is no year, so records from different years can look the same.
        itemHolder.previousTimeTv.setText(" " + resources.getString(R.string.from_text) + " " + formatter.format(current.getPreviousTime()));
        itemHolder.postTimeTv.setText(" " + resources.getString(R.string.to_text) + " " + formatter.format(current.getPostTime()));
        itemHolder.durationTv.setText(" " + resources.getString(R.string.active_text) + " " + hour + "h " + min + "m");
        itemHolder.kwHTv.setText(" " + resources.getString(R.string.kwh_text) + " " + String.valueOf(current.getkWh()));
        itemHolder.costTv.setText(" " + resources.getString(R.string.cost_text) + " " + String.valueOf(current.getCost()));
    }



    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each text view once per inflated row, so binding only sets text and never searches
     * the view tree again.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        TextView channelNoTv;
        TextView loadNameTv;
        TextView previousTimeTv;
        TextView postTimeTv;
        TextView durationTv;
        TextView kwHTv;
        TextView costTv;
        RelativeLayout layout;

        public ItemHolder(View itemView) {
            super(itemView);
            channelNoTv = (TextView) itemView.findViewById(R.id.channel_no_textView);
            loadNameTv = (TextView) itemView.findViewById(R.id.load_type_textView);
            previousTimeTv = (TextView) itemView.findViewById(R.id.begin_time_textView);
            postTimeTv = (TextView) itemView.findViewById(R.id.end_time_textView);
            durationTv = (TextView) itemView.findViewById(R.id.duration_textView);
            kwHTv = (TextView) itemView.findViewById(R.id.kwh_textView);
            costTv = (TextView) itemView.findViewById(R.id.cost_textView);

        }
    }

    /**
     * Removes the record from the shared list and animates the removal. It then marks rows from
     * position onward as changed, so the rows that moved up rebind with their new data.
     */
    public void removeAt(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size());
    }

    /**
     * Empties the same list object the caller passed in and redraws every row.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the shared list. Existing entries stay, so calling this twice with the same list
     * shows each record twice.
     */
    public void addAll(List<UsageDataDetails> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

}
