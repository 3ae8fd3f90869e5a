/*
 * Fills a usage report, either the current one or one scoped to a single Device, Channel, Home or
 * Room entity.
 */
package com.solleria.greenhouse.interfaces;

import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.Room;

public interface PopulateUsageReport {
    void populateCurrentUsageReport();
    void populateUsageReportForDevice(Device device);
    void populateUsageReportForChannel(Channel channel);
    void populateUsageReportForHome(Home home);
    void populateUsageReportForRoom(Room room);
    /**
     * Supplies a Runnable for refresh handling; what it runs is left to the implementer.
     */
    Runnable getOnRefreshRunnable();
}
