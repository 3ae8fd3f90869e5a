/*
 * Builds the manage-home screen. It inflates the layout and asks ContainerViewHelper to fill the
 * view pager through the child fragment manager. It then gets a page-change listener bound to that
 * same adapter and ties the tab strip to the pager. onResume sets the toolbar title each time the
 * screen comes back.
 */
package com.solleria.greenhouse.fragments.managehome;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.viewhelpers.managehome.ContainerViewHelper;

/**
 * Manage home screen: the home, rooms and organize tabs built by ContainerViewHelper, with a tab
 * strip bound to them.
 */
public class ContainerFragment extends Fragment {

    private HomeActivity homeActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_home, container, false);
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        homeActivity = (HomeActivity) getActivity();

        ContainerViewHelper containerViewHelper = new ContainerViewHelper(homeActivity);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.manage_home_view_pager);
        // The child fragment manager ties the tab fragments' lifetime to this fragment rather than
        // to the activity.
        ViewPagerAdapter adapter = containerViewHelper.setupViewPager(viewPager, getChildFragmentManager());
        viewPager.addOnPageChangeListener(containerViewHelper.getOnPageChangeListener(adapter));

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Bound after the adapter is set, so the tabs take the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.nav_manage_home_text);
    }
}
