/*
 * Builds the three-page pager of the manage-home screen. setupViewPager fills one ViewPagerAdapter
 * with the home, room and organize fragments, each titled from a string resource read through the
 * held activity, and attaches it to the pager. getOnPageChangeListener returns a listener that
 * must be given that same adapter, because it refreshes it whenever a page is selected.
 */
package com.solleria.greenhouse.viewhelpers.managehome;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.fragments.managehome.HomeFragment;
import com.solleria.greenhouse.fragments.managehome.OrganizeFragment;
import com.solleria.greenhouse.fragments.managehome.RoomFragment;

public class ContainerViewHelper {

    private Activity activity;

    public ContainerViewHelper(Activity act) {
        activity = act;
    }

    /**
     * Pages are added in the order home, room, organize, so that is the swipe order. The adapter
     * is also returned so the caller can pass it to getOnPageChangeListener.
     */
    public ViewPagerAdapter setupViewPager (ViewPager viewPager, FragmentManager fragmentManager) {
        // The pages belong to the given fragment manager, the child one of the fragment that
        // shows the pager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentManager);
        adapter.addFragment(new HomeFragment(), this.activity.getResources().getString(R.string.manage_home_text));
        adapter.addFragment(new RoomFragment(), this.activity.getResources().getString(R.string.manage_room_text));
        adapter.addFragment(new OrganizeFragment(), this.activity.getResources().getString(R.string.manage_home_organize_text));
        viewPager.setAdapter(adapter);
        return  adapter;
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener(final ViewPagerAdapter adapter) {
        ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every page selection, including swipes back to a page already seen, so
                // the adapter gets a data-changed notice each time the user lands on a tab.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        return viewPageChangeListener;
    }


}
