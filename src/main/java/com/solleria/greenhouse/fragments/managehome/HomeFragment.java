/*
 * Uses a bare RecyclerView, created in code, as its whole view and hands it to HomeViewHelper to
 * set up. setHasOptionsMenu lets this fragment add to the activity's options menu.
 */
package com.solleria.greenhouse.fragments.managehome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solleria.greenhouse.viewhelpers.managehome.HomeViewHelper;

/**
 * Home tab of manage home: lists the logged-in user's default home, renamed in place through
 * HomeViewHelper's adapter.
 */
public class HomeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView homeList = new RecyclerView(getActivity());

        // This sets the direction of the activity's whole window, not just this list, and the
        // setting stays after this fragment is gone.
        getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        new HomeViewHelper(getActivity()).setRecyclerView(homeList);

        return homeList;
    }
}
