package com.solleria.greenhouse.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solleria.greenhouse.entities.database.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab pager of fragments with their titles, shown in the order they are added. It also carries
 * the user between the two add-user tabs.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();
    /**
     * Null until setUser; both add-user tabs reach the same User through this adapter.
     */
    private User user;

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Both lists grow together, so getPageTitle(i) always names the page getItem(i) returns.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    /**
     * Each fragment's own id names its page, so a pager opened again over the activity's fragment
     * manager shows its new fragments rather than finding the pages of the one before.
     */
    @Override
    public long getItemId(int position) {
        // Keyed by the fragment instance, not by its index, so a new fragment at the same position
        // gets a new id.
        return System.identityHashCode(fragmentList.get(position));
    }

    /**
     * Every page counts as changed, so notifyDataSetChanged rebuilds the pages' views and a tab
     * shows edits made on another tab.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
