/*
 * Shared constants for the usage report screens: string keys for the report object, the report
 * type and the chart pager index, DAY and MONTH labels, and the day (0) and month (1) chart page
 * indexes.
 */
package com.solleria.greenhouse.fragments.usagereport;

public final class UsageReportKeys {

    public static final String KEY_OBJECT = "object";
    public static final String KEY_REPORT_TYPE = "reportType";
    public static final String KEY_VIEWPAGER_INDEX = "chartViewPagerIndex";
    public static final String DAY_TEXT = "DAY";
    public static final String MONTH_TEXT = "MONTH";
    public static final int DAY_CHART_VIEW_INDEX = 0;
    public static final int MONTH_CHART_VIEW_INDEX = 1;
}
