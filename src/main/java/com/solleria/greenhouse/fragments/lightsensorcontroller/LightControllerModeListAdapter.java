/*
 * Binds each Mode to a simple text row whose right-hand drawable shows whether its isActive value
 * is 1, and handles taps on those rows. A tap runs toggleMode on the mode at the tapped position.
 * toggleMode walks the whole list so that at most one mode ends at 1, saves only the modes that
 * changed, redraws every row and passes the toggled mode's id to UpdateHomeActivityViews. Modes
 * are matched by object identity, not by id.
 */
package com.solleria.greenhouse.fragments.lightsensorcontroller;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.Mode;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;

import java.util.List;

/**
 * The modes of a light controller on its dashboard card, each with its active badge. Tapping a
 * mode makes it the controller's one active mode, or turns it off when it already is; the change
 * is saved and the home screen told.
 */
public class LightControllerModeListAdapter extends RecyclerView.Adapter<LightControllerModeListAdapter.ViewHolder> {

    private List<Mode> modeList;
    private UpdateHomeActivityViews updateHomeActivityViews;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so the mode chosen matches the row as it is
            // currently shown.
            toggleMode(modeList.get(getAdapterPosition()));
        }
    }

    public LightControllerModeListAdapter(List<Mode> modeList, UpdateHomeActivityViews updateHomeActivityViews) {
        this.modeList = modeList;
        this.updateHomeActivityViews = updateHomeActivityViews;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The card's list gets no layout manager from its holder.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Mode mode = modeList.get(position);
        holder.title.setText(mode.getTitle());
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                mode.getIsActive() == 1 ? R.drawable.mode_active : R.drawable.mode_inactive, 0);
    }

    @Override
    public int getItemCount() {
        return modeList.size();
    }

    private void toggleMode(Mode toggledMode) {
        // Tapping the mode that is already active gives false, which sets every mode to 0. Tapping
        // any other mode gives true.
        boolean activate = toggledMode.getIsActive() != 1;
        for (Mode mode : modeList) {
            // Example: A is 1, B is 0 and C is 0, and the user taps B. activate is true, so A
            // becomes 0 and B becomes 1, while C stays 0. A and B are saved and C is not written.
            int isActive = (activate && mode == toggledMode) ? 1 : 0;
            if (mode.getIsActive() != isActive) {
                mode.setIsActive(isActive);
                // Only modes whose value changed are saved, so unchanged modes cost no database
                // write.
                mode.save();
            }
        }
        // The whole list is redrawn because one tap can change two rows: the old active mode and
        // the new one.
        notifyDataSetChanged();
        updateHomeActivityViews.modeToggled(toggledMode.getId());
    }
}
