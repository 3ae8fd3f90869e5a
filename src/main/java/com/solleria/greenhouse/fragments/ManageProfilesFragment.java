/*
 * Shows the profile management screen for the current home. It forces left-to-right layout on the
 * whole activity window and hands the list, the add button and the header texts to a
 * ProfileViewHelper built on the inflated view. The adapter returned by setRecyclerView is passed
 * to the add button's listener, so both work on the same list. onResume sets the toolbar title
 * each time the screen returns to the foreground.
 */
package com.solleria.greenhouse.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.ProfileRecyclerviewAdapter;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.viewhelpers.ProfileViewHelper;

public class ManageProfilesFragment extends Fragment {
    HomeActivity homeActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manage_profiles_layout, container, false);
        // Sets the window's decor view to left-to-right for the whole activity, not just this
        // fragment.
        getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        homeActivity = (HomeActivity) getActivity();
        ProfileViewHelper profileViewHelper=new ProfileViewHelper(view,getActivity());
        // setRecyclerView must run before the add listener is created, because the listener is
        // given the adapter that this call returns.
        ProfileRecyclerviewAdapter profileAdapter=profileViewHelper.setRecyclerView();
        FrameLayout  addBtn = (FrameLayout)view. findViewById(R.id.button_add);
        addBtn.setOnClickListener(profileViewHelper.getAddProfileButtonOnclickListener(profileAdapter));
        profileViewHelper.setAddButtonText((TextView)view.findViewById(R.id.add_button));
        profileViewHelper.setHomeText((TextView)view.findViewById(R.id.home_name));
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.nav_manage_profiles_text);
    }
}
