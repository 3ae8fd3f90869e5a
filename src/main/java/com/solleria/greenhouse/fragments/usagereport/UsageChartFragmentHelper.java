/*
 * Loads usage data for one room, device or channel and plots it as kWh bars: per hour of today for
 * pager index 0, per day of the current month for any other index. setupChart must run first,
 * since it creates the chart handler and fixes the pager index and default range;
 * setupRangeSeekBar then attaches the range bar, and setDataObjectsForPlot picks the entity. Each
 * populate method stores a Runnable in plotData that re-queries the repository with the current
 * minMaxValues and redraws. Later range changes or refreshes therefore rerun the last query, and
 * the chart, range text and usage and cost summaries all read this shared state.
 */
package com.solleria.greenhouse.fragments.usagereport;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.interfaces.DataVisualiser;
import com.solleria.greenhouse.interfaces.DataVisualiserContainer;
import com.solleria.greenhouse.interfaces.PopulateUsageReport;
import com.solleria.greenhouse.repositories.UsageDataRepository;
import com.solleria.greenhouse.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class UsageChartFragmentHelper implements PopulateUsageReport, DataVisualiserContainer {
    private DataVisualiser chartHandler;
    private UsageDataRepository usageDataRepository = new UsageDataRepository();

    /**
     * The last plotting action; null until a room, device or channel report has been started.
     */
    private Runnable plotData;

    private TextView valuesTV;
    /**
     * Selected range as {min, max}: hours in the hour view, days of the month in the day view.
     */
    private int[] minMaxValues = new int[2];

    private RangeSeekBar rangeSeekBar;

    private View layoutView;

    /**
     * -1 until setupChart runs; any value other than 0 is treated as the day view.
     */
    private int viewPagerIndex = -1;

    private final int animTime = 2000;

    public UsageChartFragmentHelper(View layoutView) {
        this.layoutView = layoutView;
        valuesTV = (TextView) this.layoutView.findViewById(R.id.usageHistoryRangeBarValuesTextView);
    }

    @Override
    public void setDataObjectsForPlot(Bundle intentArguments) {
         // reportType 1, 2 and 3 select room, device and channel, and the "object" string is
         // parsed by Gson into that type. Any other value plots nothing and leaves plotData
         // unchanged.
         int report_type = intentArguments.getInt("reportType");
         String obj = intentArguments.getString("object");
        if(report_type == 1) {
            Room room = new Gson().fromJson(obj, Room.class);
            populateUsageReportForRoom(room);
        }

        else if(report_type == 2) {
            Device device = new Gson().fromJson(obj, Device.class);
            populateUsageReportForDevice(device);
        }

        else if(report_type == 3) {
            Channel channel = new Gson().fromJson(obj, Channel.class);
            populateUsageReportForChannel(channel);
        }
    }

    /**
     * Default range: 0-23 hours for the hour view; otherwise day 1 up to the last day of the
     * current month by Calendar, e.g. 1-30 in a 30-day month.
     */
    private int[] getDefaultMinMaxValues() {
        int[] minMaxVal = new int[2];
        if(viewPagerIndex == 0) {
            minMaxVal[0] = 0;
            minMaxVal[1] = 23;
        }
        else {
            minMaxVal[0] = 1;
            minMaxVal[1] = Calendar.getInstance().getActualMaximum(Calendar.DATE);
        }
        return minMaxVal;
    }

    @Override
    public void setupChart(int viewPagerIndex) {
        // Creates a new handler on each call, bound to this layout's chart view, drawing in the
        // primary color with "kWh" as the data set label.
        chartHandler = GetNewObject.getNewBarChartHandler(layoutView.findViewById(R.id.usageHistoryBarChart),
                layoutView.getContext().getResources().getColor(R.color.colorPrimary));
        chartHandler.setUnitText("kWh");
        chartHandler.setAnimTime(animTime);

        this.viewPagerIndex = viewPagerIndex;
        // The pager index must be stored before the defaults are computed, because
        // getDefaultMinMaxValues reads it.
        minMaxValues = getDefaultMinMaxValues();

        valuesTV.setText(minMaxValues[0] + "-" + minMaxValues[1]);
    }

    @Override
    public void setupRangeSeekBar() {
        rangeSeekBar = (RangeSeekBar) this.layoutView
                .findViewById(R.id.usageHistoryNavigateRangeSeekBar);

        // Only the selected maximum is set from the defaults; the selected minimum is left as the
        // bar provides it.
        rangeSeekBar.setSelectedMaxValue(minMaxValues[1]);
        rangeSeekBar.getAbsoluteMaxValue();
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                useRangeBarValues(minValue, maxValue);
            }
        });

    }

    /**
     * Clamps the range: if max exceeds the default upper bound (e.g. 25 in the hour view), the
     * whole range resets to the defaults and the bar's max is moved back. Otherwise, if min is
     * below the lower bound (e.g. 0 in the day view), it resets and the bar's min is moved back.
     * Otherwise both values are taken as given. Values are cast to Integer, so the bar must
     * deliver Integer values.
     */
    private void useRangeBarValues(Object minValue, Object maxValue) {
        int[] defaultMinMaxValues = getDefaultMinMaxValues();
        if((Integer) maxValue > defaultMinMaxValues[1]) {
            minMaxValues = getDefaultMinMaxValues();
            rangeSeekBar.setSelectedMaxValue(minMaxValues[1]);
        }
        else if((Integer) minValue < defaultMinMaxValues[0]) {
            minMaxValues = getDefaultMinMaxValues();
            rangeSeekBar.setSelectedMinValue(minMaxValues[0]);
        }
        else {
            minMaxValues[1] = (Integer) maxValue;
            minMaxValues[0] = (Integer) minValue;
        }

        // Replots with the updated minMaxValues through getStartEndTimeMs; this does nothing until
        // an entity report has been started.
        populateCurrentUsageReport();

        valuesTV.setText(minMaxValues[0]
                + "-"
                + minMaxValues[1]);
    }

    /**
     * Returns the last plotting action, or null before any populate call.
     */
    public Runnable getOnRefreshRunnable() {
        return plotData;
    }
    public void populateCurrentUsageReport() {
        if(plotData != null)
            plotData.run();
    }

    @Override
    public void populateUsageReportForHome(Home home) {
    }

    @Override
    public void populateUsageReportForRoom(final Room room) {
        // The Runnable captures the room and is run at once so the chart fills immediately; it
        // stays stored so range changes and refreshes rerun the same query.
        plotData = new Runnable() {
            @Override
            public void run() {
                List<UsageReportPlotDataObject> usagePlotDataList = getUsageDataObjectsForPlotRoom(room);
                plotChartWithQueryData(usagePlotDataList);
            }
        };
        plotData.run();
    }

    private List<UsageReportPlotDataObject> getUsageDataObjectsForPlotRoom(Room room) {
        long[] startEndTimeMs = getStartEndTimeMs();
        // The hour view groups by identifier, the day view by day, both within the same
        // millisecond window.
        return viewPagerIndex == 0 ?
            usageDataRepository.getUsageDataOfRoomGroupByIdentifier(room, startEndTimeMs[0], startEndTimeMs[1])
            :
            usageDataRepository.getUsageDataOfRoomGroupByDay(room, startEndTimeMs[0], startEndTimeMs[1]);
    }

    @Override
    public void populateUsageReportForDevice(final Device device) {
        plotData = new Runnable() {
            @Override
            public void run() {
                List<UsageReportPlotDataObject> usagePlotDataList = getUsageDataObjectsForPlotDevice(device);
                plotChartWithQueryData(usagePlotDataList);
            }
        };


        plotData.run();
    }

    private List<UsageReportPlotDataObject> getUsageDataObjectsForPlotDevice(Device device) {
        long[] startEndTimeMs = getStartEndTimeMs();
        return viewPagerIndex == 0 ?
                usageDataRepository
                    .getUsageDataOfDeviceGroupByIdentifier(device, startEndTimeMs[0], startEndTimeMs[1])
                :
                usageDataRepository
                    .getUsageDataOfDeviceGroupByDay(device, startEndTimeMs[0], startEndTimeMs[1]);
    }


    @Override
    public void populateUsageReportForChannel(final Channel channel) {
        plotData = new Runnable() {
            @Override
            public void run() {
                List<UsageReportPlotDataObject> usagePlotDataList = getUsageDataObjectsForPlotChannel(channel);
                plotChartWithQueryData(usagePlotDataList);
            }
        };

        plotData.run();
    }

    private List<UsageReportPlotDataObject> getUsageDataObjectsForPlotChannel(Channel channel) {
        long[] startEndTimeMs = getStartEndTimeMs();
        // For channels the hour view uses the ungrouped query, unlike rooms and devices.
        return viewPagerIndex == 0 ?
                usageDataRepository.getUsageDataOfChannel(channel, startEndTimeMs[0], startEndTimeMs[1])
                :
                usageDataRepository.getUsageDataOfChannelGroupByDay(channel, startEndTimeMs[0], startEndTimeMs[1]);
    }

    /**
     * Converts minMaxValues to a millisecond window: in the hour view, today's hours (e.g. 0 and
     * 23); in the day view, from the start of the first day to the end of the last day.
     */
    private long[] getStartEndTimeMs() {
        long[] startEndTimeMs = new long[2];
        if(viewPagerIndex == 0) {
            startEndTimeMs[0] = TimeUtils.getTodaysHourInMs(minMaxValues[0]);
            startEndTimeMs[1] = TimeUtils.getTodaysHourInMs(minMaxValues[1]);
        }
        else {
            startEndTimeMs[0] = TimeUtils.getStartingHourOfDayInMs(minMaxValues[0]);
            startEndTimeMs[1] = TimeUtils.getEndingHourOfDayInMs(minMaxValues[1]);
        }
        return startEndTimeMs;
    }

    private void plotChartWithQueryData(List<UsageReportPlotDataObject> usagePlotDataList) {
        List<BarEntry> barEntryList = new ArrayList<>();
        List<String> xAxis = new ArrayList<>();

        for (int i = 0; i < usagePlotDataList.size(); i++) {
            // The bar's x index is its position in the result list, not the hour or date; the
            // label at the same index carries the real hour or date, so gaps in the data produce
            // no empty bars.
            barEntryList.add(new BarEntry((float) usagePlotDataList.get(i).getKwh(), i));
            if(viewPagerIndex == 0)
                xAxis.add(String.valueOf(TimeUtils.getHourFromMs(usagePlotDataList.get(i).getPostTime())));
            else
                xAxis.add(String.valueOf(TimeUtils.getDateFromMs(usagePlotDataList.get(i).getPostTime())));
        }
        // Labels are set before setupChartData because the handler reads them while rebuilding the
        // chart.
        chartHandler.setXAxis(xAxis);
        chartHandler.setupChartData((List) barEntryList);

        setSummaryText(usagePlotDataList);
    }


    private void setSummaryText(List<UsageReportPlotDataObject> usagePlotDataList) {
        // Totals are taken from the first row only; an empty result leaves the previous summary
        // text unchanged.
        if (usagePlotDataList.size() > 0) {
            setTotalUsageSummary(usagePlotDataList.get(0).getTotalUsage());
            setTotalCostSummary(usagePlotDataList.get(0).getTotalCost());
        }
    }

    /**
     * Looks the TextView up again on each call and appends " kWh" to the raw double.
     */
    private void setTotalUsageSummary(double totalKwh) {
        TextView totalUsageTv = (TextView) layoutView.findViewById(R.id.usage_report_total_usage);
        totalUsageTv.setText(totalKwh + " kWh");
    }

    private void setTotalCostSummary(double totalCost) {
        TextView totalCostTv = (TextView) layoutView.findViewById(R.id.usage_report_total_bill);
        totalCostTv.setText(totalCost + " BDT");
    }

}
