package com.solleria.greenhouse.fragments.usagereport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solleria.greenhouse.R;

/**
 * One page of the usage history: the day (hourly) or month (daily) bar chart of the room, device
 * or channel in its arguments, with a range seek bar; UsageChartFragmentHelper does the work.
 */
public class UsageChartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usage_chart, container, false);

        // The chart is rebuilt each time the view is created, for example when the pager brings
        // the page back.
        UsageChartFragmentHelper chartHelper = new UsageChartFragmentHelper(view);
        // The chart sets the page's range, which the seek bar then reads; the data come last.
        chartHelper.setupChart(getArguments().getInt(UsageReportKeys.KEY_VIEWPAGER_INDEX));
        chartHelper.setupRangeSeekBar();
        chartHelper.setDataObjectsForPlot(getArguments());

        return view;
    }
}
