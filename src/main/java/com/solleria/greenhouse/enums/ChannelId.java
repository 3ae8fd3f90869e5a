/*
 * Maps each smart switch channel constant to an integer id: 0 for the all-channels constant and 1
 * to 6 for the single channels.
 */
package com.solleria.greenhouse.enums;

public enum ChannelId {
    SMART_SWITCH_CHANNEL_ALL(0),
    SMART_SWITCH_CHANNEL_1(1),
    SMART_SWITCH_CHANNEL_2(2),
    SMART_SWITCH_CHANNEL_3(3),
    SMART_SWITCH_CHANNEL_4(4),
    SMART_SWITCH_CHANNEL_5(5),
    SMART_SWITCH_CHANNEL_6(6);

    private final int channelId;

    ChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }
}
