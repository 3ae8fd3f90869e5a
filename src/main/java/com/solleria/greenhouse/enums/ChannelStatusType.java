/*
 * Numbers the three channel control kinds, switchable, dimmable and hardware dim-switchable, as 1,
 * 2 and 3.
 */
package com.solleria.greenhouse.enums;

public enum ChannelStatusType {
    CHANNEL_SWITCHABLE(1),
    CHANNEL_DIMMABLE(2),
    CHANNEL_HARDWARE_DIM_SWITCHABLE(3);

    private final int statusId;

    ChannelStatusType(int id) {
        this.statusId = id;
    }

    public int getStatusType() {
        return statusId;
    }
}
