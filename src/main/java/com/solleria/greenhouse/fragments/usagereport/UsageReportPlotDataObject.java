/*
 * Holds one plotted usage point behind the UsageReportDataObject interface: a kWh value with its
 * post time, plus total usage and cost. The report type starts at -1 until setReportDataType is
 * called. No linked object is kept, since getObject always returns null and setObject ignores its
 * argument.
 */
package com.solleria.greenhouse.fragments.usagereport;

import com.solleria.greenhouse.interfaces.UsageReportDataObject;

public class UsageReportPlotDataObject implements UsageReportDataObject {

    private int reportType = -1;

    /**
     * kwh is this point's own value, while totalUsage and totalCost are set separately; nothing
     * here derives one from the other.
     */
    private double kwh;
    private long postTime;
    private double totalUsage;
    private double totalCost;

    @Override
    public int getReportDataType() {
        return reportType;
    }

    @Override
    public void setReportDataType(int reportDataType) {
        reportType = reportDataType;
    }

    public double getKwh() {
        return kwh;
    }

    public void setKwh(double kwh) {
        this.kwh = kwh;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public double getTotalUsage() {
        return totalUsage;
    }

    public void setTotalUsage(double totalUsage) {
        this.totalUsage = totalUsage;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public void setObject(Object object) {

    }
}
