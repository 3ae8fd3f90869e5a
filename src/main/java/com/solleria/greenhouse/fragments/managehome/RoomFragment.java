/*
 * Shows the home's rooms in a recycler view set up by RoomViewHelper and wires an add button to
 * it. The adapter returned by setRecyclerView is passed to the add-room click listener, so the
 * list must be set up before the button is wired.
 */
package com.solleria.greenhouse.fragments.managehome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.manageHomeAdapters.RoomRecyclerviewAdapter;
import com.solleria.greenhouse.viewhelpers.managehome.RoomViewHelper;

public class RoomFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.manage_room_layout, container, false);

        // Forces left-to-right layout on the whole activity window, not only on this fragment's
        // view.
        getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        RoomViewHelper manageRoomHelper = new RoomViewHelper(view, getActivity());

        // setRecyclerView both configures the list and returns its adapter; that same adapter
        // instance goes to the add listener, so the listener works on the list actually shown.
        RoomRecyclerviewAdapter roomAdapter = manageRoomHelper.setRecyclerView();

        FrameLayout addBtn = (FrameLayout)view.findViewById(R.id.button_add);

        addBtn.setOnClickListener(manageRoomHelper.getAddRoomButtonOnclickListener(roomAdapter));

        // The helper fills in the add button label and the home name on views from this layout.
        manageRoomHelper.setAddButtonText((TextView) view.findViewById(R.id.add_button));
        manageRoomHelper.setHomeText((TextView)view.findViewById(R.id.home_name));

        return view;
    }

}
