package com.solleria.greenhouse.utils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.solleria.greenhouse.R;

/**
 * Room row of the permission list (layout list_item_room_child): the room name and its checkbox.
 */
public class RoomChildViewHolder extends ChildViewHolder {
    public TextView mCrimeDateText;
    public CheckBox mCrimeSolvedCheckBox;

    public RoomChildViewHolder(View itemView) {
        super(itemView);
        // Same id as the home row's checkbox; each lookup is limited to its own row view.
        mCrimeDateText = (TextView) itemView.findViewById(R.id.crime_date_text);
        mCrimeSolvedCheckBox = (CheckBox) itemView.findViewById(R.id.crime_solved_check_box);
    }
}
