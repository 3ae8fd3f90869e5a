/*
 * Holds one usage report row's values as plain fields with getters and setters, and has no logic
 * of its own. reportType and object come from the UsageReportDataObject interface: they let the
 * code that builds the row record what kind of entity it describes and carry that entity along.
 */
package com.solleria.greenhouse.adapters.usagereport;

import com.solleria.greenhouse.interfaces.UsageReportDataObject;

/**
 * One usage report row for a room, device or channel: summed cost (BDT), kWh, duration in minutes
 * and post time, plus the channel's number, name and load icon for channel rows.
 */
public class UsageReportRvAdapterDataObject implements UsageReportDataObject {

    /**
     * Reads -1 until setReportDataType is called.
     */
    private int reportType = -1;
    /**
     * Untyped, so whoever reads it back must cast it.
     */
    private Object object;

    private String title;
    private double totalCost;
    private double totalKwh;
    private long timestamp;
    private int duration;
    private String channelName;
    private int channelNum;
    private int channelImage;

    public UsageReportRvAdapterDataObject() {
    }

    @Override
    public int getReportDataType() {
        return reportType;
    }

    @Override
    public void setReportDataType(int reportDataType) {
        reportType = reportDataType;
    }

    @Override
    public Object getObject() {
        return object;
    }

    @Override
    public void setObject(Object object) {
        this.object = object;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getTotalCost() {
        return totalCost;
    }

    /**
     * setCost and setKwh do not match the names of their getters, getTotalCost and getTotalKwh,
     * but they write the same fields those getters return.
     */
    public void setCost(double cost) {
        totalCost = cost;
    }

    public double getTotalKwh() {
        return totalKwh;
    }

    public void setKwh(double kwh) {
        totalKwh = kwh;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getChannelImage() {
        return channelImage;
    }

    public void setChannelImage(int channelImage) {
        this.channelImage = channelImage;
    }
}
