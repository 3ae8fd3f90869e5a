/*
 * Shows a three-tab pager of controller pages for one parent device, which arrives as JSON under
 * the "parent_device" argument and is decoded with Gson. The decoded device and the host activity
 * go to ControllerViewHelper, which fills the pager. The fragment then adds the helper's page
 * listener and ties the tab strip to the pager. Each resume sets the toolbar title.
 */
package com.solleria.greenhouse.fragments.lightsensorcontroller;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.database.Device;

public class ControllerFragment extends Fragment
{

    private HomeActivity homeActivity;
    private Device parentDevice;
    private ControllerViewHelper controllerFragmentHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v;

        // Requires arguments that hold this key; with no arguments Bundle set, getArguments()
        // returns null and this line throws.
        String parentDeviceString = getArguments().getString("parent_device");
        parentDevice = new Gson().fromJson(parentDeviceString, Device.class);

        v = inflater.inflate(R.layout.fragment_controller, container, false);
        // Forces left-to-right layout on the whole activity window, not only on this fragment's
        // view.
        getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // The cast fails unless the host is a HomeActivity; onResume relies on this field, which
        // is set here before the fragment resumes.
        homeActivity = (HomeActivity) getActivity();

        controllerFragmentHelper = new ControllerViewHelper(homeActivity, parentDevice);

        ViewPager viewPager = (ViewPager) v.findViewById(R.id.controller_view_pager);
        controllerFragmentHelper.setupViewPager(viewPager, getChildFragmentManager());
        viewPager.addOnPageChangeListener(controllerFragmentHelper.getOnPageChangeListener((ViewPagerAdapter) viewPager.getAdapter()));

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.room_controller_title);
    }

}
