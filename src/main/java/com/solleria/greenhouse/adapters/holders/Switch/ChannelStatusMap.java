/*
 * Pairs one channel with its statuses keyed by status type; only classes in this package can build
 * one, through the package-private constructor.
 */
package com.solleria.greenhouse.adapters.holders.Switch;

import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.ChannelStatus;

import java.util.HashMap;

public class ChannelStatusMap {
    public HashMap<Integer, ChannelStatus> statuses;
    public Channel channel;
    ChannelStatusMap(Channel channel, HashMap<Integer, ChannelStatus> statuses)
    {
        this.channel = channel;
        this.statuses = statuses;
    }
}
