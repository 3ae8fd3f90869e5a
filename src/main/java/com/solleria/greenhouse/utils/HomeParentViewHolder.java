package com.solleria.greenhouse.utils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.solleria.greenhouse.R;

/**
 * Home row of the permission list (layout list_item_home_parent): the home name and the checkbox
 * for all its rooms. isChecked1 is the state the home checkbox is bound with.
 */
public class HomeParentViewHolder extends ParentViewHolder {
    public TextView mCrimeTitleTextView;
    public CheckBox mCrimeSolvedCheckBox;
    /**
     * Not set here; it is only carried with the holder for binding.
     */
    public boolean isChecked1;

    public HomeParentViewHolder(View itemView) {
        super(itemView);
        // Views are looked up once per holder, so each bind skips the search.
        mCrimeTitleTextView = (TextView) itemView.findViewById(R.id.crime_title_text_view);
        mCrimeSolvedCheckBox = (CheckBox) itemView.findViewById(R.id.crime_solved_check_box);
    }
}
