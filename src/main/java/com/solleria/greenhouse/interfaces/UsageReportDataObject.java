/*
 * Wraps an untyped object and tags it with an int report data type.
 */
package com.solleria.greenhouse.interfaces;

public interface UsageReportDataObject {
    /**
     * The grouping codes 1, 2 and 3 mark room, device and channel grouping.
     */
    public static final int TYPE_ROOM_GROUPED = 1;
    public static final int TYPE_DEVICE_GROUPED = 2;
    public static final int TYPE_CHANNEL_GROUPED = 3;

    int getReportDataType();
    void setReportDataType(int reportDataType);
    Object getObject();
    void setObject(Object abstractClass);
}
