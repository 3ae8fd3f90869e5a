package com.solleria.greenhouse.fragments.lightsensorcontroller;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.Mode;

import java.util.List;

/**
 * Rows are shown from modeList; the owning fragment may replace the list and call
 * notifyDataSetChanged.
 */
public class ModeListAdapter extends RecyclerView.Adapter<ModeListAdapter.ViewHolder> {

    public List<Mode> modeList;
    CreatedOrUpdated createdOrUpdated;

    /**
     * Callbacks from the create/update dialog and from a row's edit icon to the hosting screen.
     */
    public interface CreatedOrUpdated {
        void updated();

        void created();

        void editClicked(Mode mode);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        EditText title;
        ImageView imgEdit;
        ImageView imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (EditText) itemView.findViewById(R.id.mode_title);
            imgEdit = (ImageView) itemView.findViewById(R.id.edit_icon);
            imgDelete = (ImageView) itemView.findViewById(R.id.delete_icon);
        }
    }

    public ModeListAdapter(CreatedOrUpdated createdOrUpdated, List<Mode> modeList) {
        this.createdOrUpdated = createdOrUpdated;
        this.modeList = modeList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_light_sensor_mode, parent, false);

        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(modeList.get(position).getTitle());

        // position is captured at bind time; notifyItemRangeChanged rebinds the rows after it, so
        // their listeners get the shifted positions.
        holder.imgDelete.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The row is deleted from the database before it leaves the list, so the
                        // two stay in step.
                        modeList.get(position).delete();

                        modeList.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount());
                    }
                }
        );

        holder.imgEdit.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        createdOrUpdated.editClicked(modeList.get(position));
                    }
                }
        );
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return modeList.size();
    }
}
