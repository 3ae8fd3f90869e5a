/*
 * Hosts two UsageChartFragment pages, DAY and MONTH, in a ViewPager linked to a tab layout. Each
 * page receives a clone of this fragment's arguments plus its own chartViewPagerIndex, 0 for day
 * and 1 for month, so both pages share the report arguments and differ only by that index.
 * setupViewPager runs on every onCreateView and builds a new adapter and page fragments each time.
 */
package com.solleria.greenhouse.fragments.usagereport;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;

public class UsageHistoryFragment extends Fragment {
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView  = inflater.inflate(R.layout.fragment_usage_history, container, false);
        // rootView must be assigned first, because setupViewPager looks up the pager and tabs
        // inside it.
        setupViewPager();
        return rootView;
    }

    private void setupViewPager() {
        // The child fragment manager is used, so the pages are managed by this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Indices 0 and 1 match the order in which the pages are added below.
        UsageChartFragment usageChartFragmentDay = getUsageChartFragment(0);
        UsageChartFragment usageChartFragmentMonth = getUsageChartFragment(1);

        adapter.addFragment(usageChartFragmentDay, "DAY");
        adapter.addFragment(usageChartFragmentMonth, "MONTH");

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.UsageHistoryChartViewPager);
        viewPager.setAdapter(adapter);
        // The true flag draws pages in reverse order while the zoom-out transformer animates them.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.addOnPageChangeListener(getOnPageChangeListener());

        setupTabLayoutWithPager(viewPager);
    }

    @NonNull
    private UsageChartFragment getUsageChartFragment(int viewPagerIndex) {
        // getArguments must be non-null here; cloning gives each page its own Bundle, so putInt
        // changes neither this fragment's arguments nor the other page's.
        Bundle fragmentBundle = (Bundle) getArguments().clone();
        fragmentBundle.putInt("chartViewPagerIndex", viewPagerIndex);
        UsageChartFragment usageChartFragment = new UsageChartFragment();
        usageChartFragment.setArguments(fragmentBundle);
        return usageChartFragment;
    }

    private void setupTabLayoutWithPager(ViewPager viewPager) {
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Links tabs and pager so that selecting one switches the other.
        tabLayout.setupWithViewPager(viewPager);
    }

    private ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
