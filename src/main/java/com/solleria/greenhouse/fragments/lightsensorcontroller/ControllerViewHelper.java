/*
 * Builds the three pages of the controller pager and the listener that goes with them.
 * setupViewPager serializes the parent device to JSON separately for each page under
 * "parent_device", adds the pages with titles taken from string resources, and attaches the
 * adapter to the pager. getOnPageChangeListener then wraps that same adapter. The activity is used
 * only to reach resources.
 */
package com.solleria.greenhouse.fragments.lightsensorcontroller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.entities.database.Device;

public class ControllerViewHelper
{

    private Activity activity;
    private Device parentDevice;

    public ControllerViewHelper(Activity activity, Device parentDevice)
    {
        this.activity = activity;
        this.parentDevice = parentDevice;
    }

    public ViewPagerAdapter setupViewPager(ViewPager viewPager, FragmentManager fragmentManager)
    {
        // The pages belong to the given fragment manager, the child one of the fragment that
        // shows the pager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentManager);

        //initialize all fragments and set parent device to fragments
        DevicesFragment devicesFragment = new DevicesFragment();
        Bundle bundleDeviceFragment = new Bundle();
        // Each page gets its own Bundle, and the key must match what the page reads, as
        // CurrentDevicesFragment does in onCreateView.
        bundleDeviceFragment.putString("parent_device", new Gson().toJson(parentDevice));
        devicesFragment.setArguments(bundleDeviceFragment);

        ModesFragment modesFragment = new ModesFragment();
        Bundle bundleModesFragment = new Bundle();
        bundleModesFragment.putString("parent_device", new Gson().toJson(parentDevice));
        modesFragment.setArguments(bundleModesFragment);

        CurrentDevicesFragment currentDevicesFragment = new CurrentDevicesFragment();
        Bundle bundleCurrentDevicesFragment = new Bundle();
        bundleCurrentDevicesFragment.putString("parent_device", new Gson().toJson(parentDevice));
        currentDevicesFragment.setArguments(bundleCurrentDevicesFragment);

        //set fragment and tabs to adpters
        adapter.addFragment(devicesFragment, activity.getResources().getString(R.string.controller_device_list));
        adapter.addFragment(modesFragment, activity.getResources().getString(R.string.controller_modes));
        adapter.addFragment(currentDevicesFragment, activity.getResources().getString(R.string.current_devices));

        // The adapter is both set here and returned, so a caller can also read it back with
        // getAdapter(), as ControllerFragment does.
        viewPager.setAdapter(adapter);

        return adapter;
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener(final ViewPagerAdapter adapter)
    {
        final ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener()
        {
            // Scroll events are not used; the empty bodies only satisfy the interface.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // On every selection, whatever the position, the adapter is told its data changed,
                // so the pager queries it again about its pages.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        };

        return viewPageChangeListener;
    }

}
