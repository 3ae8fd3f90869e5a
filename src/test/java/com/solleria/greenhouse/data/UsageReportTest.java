/*
 * Drives the usage report screen as a user would and checks each number it shows against a known
 * load. The clock is set to half past noon and the language to German, and the switch is put in
 * range, all before sign-in so that the app starts with them. Heater minutes exist only after the
 * bridge connects and the heater runs; a pull then reports them and sends them to the server. The
 * helpers read the screen directly: layout forces the rows to be measured before they are read,
 * bars reads the chart's entries, and drag sends touch events to the seek bar.
 */
package com.solleria.greenhouse.data;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.fragments.usagereport.UsageHistoryFragment;
import com.solleria.greenhouse.fragments.usagereport.UsageReportFragment;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubs.mesh.SimulatedMesh;
import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Usage report from the drawer: a pull to refresh asks the switch over the mesh for its minutes on, the
 * report shows home → room → device → channel totals and cost, the result goes to NewUsageData, and the
 * channel's history shows DAY / MONTH bar charts whose range seek bar narrows the bars.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {

    @Test
    public void refreshDrillDownAndHistory() throws Exception {
        // The phone's clock reads half past noon, so the hour before lies on the same day.
        long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
        // The offset is the minutes from UTC to a 12:30 local time, kept within -720 to 719
        // minutes. The +1440 keeps the dividend positive. For example, at 10:00 UTC the minute is
        // 600, (750 - 600 + 2160) % 1440 = 870, and 870 - 720 = 150, so local time is 12:30.
        long offset = (12 * 60 + 30 - minuteOfDay + 1440 + 720) % 1440 - 720;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "Noon"));
        // The phone's language is German, whose decimal separator is a comma.
        Locale.setDefault(Locale.GERMANY);
        SimulatedMesh.Device kitchenSwitch = DataHome.switchInRange();
        HomeActivity home = DataHome.signIn();
        DataHome.drawer(home, R.id.nav_usage_report);
        View report = DataHome.fragment(home, UsageReportFragment.class).getView();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) report.findViewById(R.id.swipe_container_usage_report);
        // No bridge and no MQTT: a pull asks nothing and the spinner stops.
        DataHome.pull(swipe);
        // With no link to the switch, the spinner must stop on its own instead of waiting for an
        // answer.
        assertFalse(swipe.isRefreshing());

        DataHome.connectBridge(kitchenSwitch);
        DataHome.runHeater(kitchenSwitch, 60);
        // The bridge must connect before the heater runs and before the pull, so that the request
        // can reach the switch.
        DataHome.pull(swipe);
        DataHome.runUntil(() -> ApiServer.calls().contains("NewUsageData"));
        // 600 W for 60 minutes gives 0.6 kWh. The cost shown is ten times the kWh, and both texts
        // use a dot although the default locale is German.
        assertReport(report, "Green House", "0.6 kWh", "6.0 BDT");
        assertFalse(swipe.isRefreshing());
        JSONArray sent = ApiServer.dataSet(Session.EMAIL).getJSONArray("UsageData");
        int minutes = 0;
        // The minutes are summed over all the rows sent, because the hour can be split into
        // several rows; only the total must be 60.
        for (int i = 0; i < sent.length(); i++) minutes += sent.getJSONObject(i).getInt("Duration");
        assertEquals(60, minutes);

        // Drill down: room, then device, then its channels.
        RecyclerView rows = (RecyclerView) report.findViewById(R.id.usage_data_recyclerView);
        assertEquals("Kitchen", rowText(rows, 0, R.id.usage_element_title));
        layout(rows).getChildAt(0).findViewById(R.id.usage_element_title).performClick();
        assertReport(report, "Kitchen", "0.6 kWh", "6.0 BDT");
        assertEquals("Kitchen switch", rowText(rows, 0, R.id.usage_element_title));
        layout(rows).getChildAt(0).findViewById(R.id.usage_element_title).performClick();
        assertReport(report, "Kitchen switch", "0.6 kWh", "6.0 BDT");
        // The switch has two channels, the 600 W heater and the 100 W fan; the fan never ran, so
        // its row reads 0.0 kWh.
        assertEquals(2, layout(rows).getChildCount());
        assertEquals("Heater", rowText(rows, 0, R.id.usage_element_title));
        assertEquals("Channel 1", rowText(rows, 0, R.id.usage_element_channel_title));
        assertEquals("6.0 BDT", rowText(rows, 0, R.id.usage_element_cost));
        assertEquals("0.0 kWh", rowText(rows, 1, R.id.usage_element_kw));

        // The spinners: an empty room reads zero.
        select((Spinner) report.findViewById(R.id.sp_bill_room), "Bedroom");
        ((Button) report.findViewById(R.id.bt_DeviceOk)).performClick();
        // The Bedroom has no devices, so both totals read zero.
        assertReport(report, "Bedroom", "0.0 kWh", "0.0 BDT");

        // History of the heater: the hour before and this hour on DAY, one day on MONTH.
        select((Spinner) report.findViewById(R.id.sp_bill_room), "All Rooms");
        ((Button) report.findViewById(R.id.bt_DeviceOk)).performClick();
        // Two clicks step from the home to Kitchen and then to Kitchen switch, leaving the heater
        // as the first row.
        for (int level = 0; level < 2; level++) layout(rows).getChildAt(0).findViewById(R.id.usage_element_title).performClick();
        layout(rows).getChildAt(0).findViewById(R.id.usage_element_history).performClick();
        DataHome.runUntil(() -> true);
        View history = DataHome.fragment(home, UsageHistoryFragment.class).getView();
        ViewPager pager = (ViewPager) history.findViewById(R.id.UsageHistoryChartViewPager);
        TabLayout tabs = (TabLayout) history.findViewById(R.id.tabs);
        assertEquals("DAY", tabs.getTabAt(0).getText());
        assertEquals("MONTH", tabs.getTabAt(1).getText());
        View day = page(pager, 0);
        assertEquals("0-23", ((TextView) day.findViewById(R.id.usageHistoryRangeBarValuesTextView)).getText().toString());
        // The hour that ends at 12:30 spans hours 11 and 12, so those are the only bars with
        // usage.
        assertEquals("[11, 12]", bars(day).toString());
        assertEquals("0.6 kWh", ((TextView) day.findViewById(R.id.usage_report_total_usage)).getText().toString());
        tabs.getTabAt(1).select();
        DataHome.runUntil(() -> true);
        assertEquals(1, pager.getCurrentItem());
        // All the usage falls on one day, so the MONTH page has a single bar.
        assertEquals(1, bars(page(pager, 1)).size());

        // The seek bar's low thumb dragged from hour 0 to hour 12 leaves this hour's bar alone.
        tabs.getTabAt(0).select();
        DataHome.runUntil(() -> true);
        drag((RangeSeekBar<?>) day.findViewById(R.id.usageHistoryNavigateRangeSeekBar), 0, 12);
        assertEquals("12-23", ((TextView) day.findViewById(R.id.usageHistoryRangeBarValuesTextView)).getText().toString());
        // With the range starting at 12, the bar for hour 11 falls outside it.
        assertEquals("[12]", bars(day).toString());
        // Dragged back to hour 6, within the day, the range widens again.
        drag((RangeSeekBar<?>) day.findViewById(R.id.usageHistoryNavigateRangeSeekBar), 12, 6);
        assertEquals("6-23", ((TextView) day.findViewById(R.id.usageHistoryRangeBarValuesTextView)).getText().toString());
        assertEquals("[11, 12]", bars(day).toString());
    }

    private static void assertReport(View report, String title, String kwh, String cost) {
        // Session.waitFor is called with a condition that already holds and no wait before the
        // three header texts are read.
        Session.waitFor(() -> true, 0);
        assertEquals(title, ((TextView) report.findViewById(R.id.usage_report_type_tv)).getText().toString());
        assertEquals(kwh, ((TextView) report.findViewById(R.id.usage_report_total_usage)).getText().toString());
        assertEquals(cost, ((TextView) report.findViewById(R.id.usage_report_total_bill)).getText().toString());
    }

    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each item whose label matches is selected, so with duplicate labels the last one
            // wins; the assert below fails if none matched.
            if (label.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        }
        assertEquals(label, spinner.getSelectedItem().toString());
        Session.waitFor(() -> true, 0);
    }

    private static RecyclerView layout(RecyclerView rows) {
        // The rows get a fixed 1080×1500 size and a layout pass, so that getChildAt returns bound
        // row views. It is redone on every call so that rows read after a click show the new
        // level.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1500);
        return rows;
    }

    private static String rowText(RecyclerView rows, int row, int id) {
        return ((TextView) layout(rows).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static View page(ViewPager pager, int index) {
        // The adapter returns the page's fragment at that index, and its view holds the chart.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    /** The x labels of the bars drawn (hours on DAY, days on MONTH). */
    private static List<String> bars(View page) {
        BarChart chart = (BarChart) page.findViewById(R.id.usageHistoryBarChart);
        List<String> labels = new ArrayList<>();
        // Each entry must have a positive value; its x index is mapped to the chart's x labels,
        // which are hours on DAY and days on MONTH.
        for (BarEntry entry : chart.getData().getDataSets().get(0).getEntries()) {
            assertTrue(entry.getVal() > 0);
            labels.add(chart.getData().getXVals().get(entry.getXIndex()));
        }
        return labels;
    }

    /** Drags a thumb of the seek bar from one value to another. */
    private static void drag(RangeSeekBar<?> bar, int from, int to) throws Exception {
        // The private padding is read by reflection, so that a value can be turned into the x
        // position the bar draws it at.
        Field padding = RangeSeekBar.class.getDeclaredField("padding");
        padding.setAccessible(true);
        float pad = (Float) padding.get(bar);
        // These are pixels per unit of value, on a range that starts at 0. For example, a width of
        // 1000, pad 20 and max 23 give 960 / 23 ≈ 41.7, so hour 12 sits at about x = 520.
        float span = (bar.getWidth() - 2 * pad) / bar.getAbsoluteMaxValue().floatValue();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down lands on the thumb at the from value, a move passes the midpoint, and up lets go at
        // the to value, all at the bar's vertical middle.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pad + from * span, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, pad + (from + to) / 2f * span, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, pad + to * span, y, 0));
        Session.waitFor(() -> true, 0);
    }
}
