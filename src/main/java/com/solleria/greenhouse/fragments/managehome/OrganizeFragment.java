/*
 * Builds a screen of two spinners over two lists, all wired once in onCreateView on the freshly
 * inflated view. OrganizeViewHelper supplies everything: the adapters for both spinners, a
 * selection listener per spinner that is bound to one of the lists, and a separate drag listener
 * for each list. Dragging between the lists is handled entirely by those two listeners.
 */
package com.solleria.greenhouse.fragments.managehome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.viewhelpers.managehome.OrganizeViewHelper;

public class OrganizeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu, so the host calls its menu
        // callbacks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.organize_layout, container, false);

        // This forces left-to-right layout on the whole activity window, not just this fragment's
        // view, so it also affects every other view in that window.
        getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        final Spinner spRoomAndDevice = (Spinner) view.findViewById(R.id.sp_roomAndDevice);
        Spinner spRoom = (Spinner) view.findViewById(R.id.sp_room);

        ListView listViewFrom = (ListView) view.findViewById(R.id.listViewFrom);
        ListView listViewTo = (ListView) view.findViewById(R.id.listViewTo);

        // One helper instance supplies every adapter and listener below, so they all work with the
        // same helper state.
        OrganizeViewHelper fragmentHelper = new OrganizeViewHelper(getActivity());

        spRoomAndDevice.setAdapter(fragmentHelper.getRoomAndDeviceSpinnerAdapter());
        spRoom.setAdapter(fragmentHelper.getRoomSpinnerAdapter());

        // The boolean differs between the two spinners (true for the from list, false for the to
        // list); its meaning is defined inside the helper.
        spRoomAndDevice.setOnItemSelectedListener(fragmentHelper.getRoomAndDeviceItemSelectedListener(listViewFrom, true));
        spRoom.setOnItemSelectedListener(fragmentHelper.getRoomItemSelectedListener(listViewTo, false));

        listViewFrom.setOnDragListener(fragmentHelper.getDragFromListener());
        listViewTo.setOnDragListener(fragmentHelper.getDragToListener());

        return view;
    }

}
