/*
 * Stores channels (per-device slots numbered by channel_no, holding a load type, name and wattage)
 * and channel statuses (type and value pairs linked to a channel) through ORM finds, raw SQL joins
 * and saves. The "active" queries join through device and keep rows whose is_device_deleted column
 * is 0. The "default home" variants also join room and filter on the home from
 * LoggedInUser.userHomeLink, which must be set. A missing channel comes back as null, but a
 * missing status comes back as a new, unsaved ChannelStatus; insertOrUpdateChannelStatus relies on
 * this to insert or update with a single save.
 */
package com.solleria.greenhouse.repositories;

import com.orm.util.NamingHelper;
import com.orm.util.ReflectionUtil;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.ChannelStatus;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.enums.ChannelConfigurationLoads;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ChannelRepository {
    private static String COL_CHANNEL;
    private static String COL_LOAD_TYPE;
    private static String COL_LOAD_NAME;
    private static String COL_DEVICE;
    public ChannelRepository() {
        List<Field> fields = ReflectionUtil.getTableFields(User.class);
        List<String> columnName = new ArrayList<String>();
        for (Field column: fields) {
            columnName.add(NamingHelper.toSQLName(column));
        }
    }
    /**
     * Null when the device has no channel with that number; if duplicates exist, the first match
     * is returned.
     */
    public Channel getSingleChannelData(Device device, int channelNo) {
        List<Channel> channelData = Channel.find(Channel.class, "device = ? and channel_no = ?", String.valueOf(device.getId()), String.valueOf(channelNo));
        return channelData.size() == 0 ? null : channelData.get(0);
    }
    public List<Channel> getAllChannels() {
        return Channel.listAll(Channel.class);
    }
    public Channel getChannelById(int id) {
        List<Channel> channel = Channel.find(Channel.class, "id = ?", String.valueOf(id));
        return channel.size() == 0 ? null : channel.get(0);
    }
    /**
     * Overwrites the three load fields in place and saves, so the same row is updated when the
     * channel was loaded from storage.
     */
    public void updateChannel(Channel channel, int loadType, String loadName, int watt) {
        channel.setLoadType(loadType);
        channel.setLoadName(loadName);
        channel.setWatt(watt);
        channel.save();
    }
    /**
     * Removes every channel row whose device column equals this device's id.
     */
    public void deleteAllChannelLoad(Device device) {
        Channel.deleteAll(Channel.class, "device = ?", String.valueOf(device.getId()));
    }
    public boolean isLoadAssignedToChanel(Device device, int chanelNo) {
        Channel channel = this.getSingleChannelData(device, chanelNo);
        return channel != null;

    }
    /**
     * Counts through the device's own channel list rather than running a count query.
     */
    public int getChannelRowCount(Device device) {
        return  device.getAllChannels().size();
    }

    /**
     * True as soon as one status of this type exists for the channel.
     */
    public boolean isChannelStatusIncluded(Channel channel, int statusType) {
        List<ChannelStatus> channelStatusList = ChannelStatus.find(ChannelStatus.class, "channel = ? and status_type = ?", String.valueOf(channel.getId()), String.valueOf(statusType));
        return  channelStatusList.size() > 0;
    }
    public List<ChannelStatus> getAllChannelStatuses() {
        return ChannelStatus.listAll(ChannelStatus.class);
    }

    public List<ChannelStatus> getAllChannelStatuses(Device device) {
        // The three-table join limits statuses to channels of the given device; only
        // channel_status columns are selected, so each row maps back to a ChannelStatus.
        return ChannelStatus.findWithQuery(ChannelStatus.class, "SELECT t1.* FROM channel_status t1 inner join channel t2 on t1.channel = t2.id inner join device t3 on t2.device = t3.id where t3.id = ?", String.valueOf(device.getId()));
    }

    public List<ChannelStatus> getAllChannelStatusOfAChannel(Channel channel) {
        List<ChannelStatus> status = ChannelStatus.find(ChannelStatus.class, "channel = ?  ", String.valueOf(channel.getId()));
        return status;
    }

    public List<ChannelStatus> getAllChannelStatusesOfActiveDevicesOfDefaultHome() {
        // "0" matches devices not flagged as deleted; the extra join through room restricts the
        // result to rooms of the logged-in user's default home.
        return ChannelStatus.findWithQuery(ChannelStatus.class, "SELECT t1.* FROM channel_status t1 inner join channel t2 on t1.channel = t2.id inner join device t3 on t2.device = t3.id inner join room t4 on t3.room = t4.id where t3.is_device_deleted = ? and t4.home = ?", "0", String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));
    }

    public List<Channel> getActiveDeviceChannels() {
        return Channel.findWithQuery(Channel.class, "SELECT t1.* FROM channel t1 inner join device t2 on t1.device = t2.id where t2.is_device_deleted = ?", "0");
    }

    public List<Channel> getActiveDeviceChannelsOfDefaultHome() {
        return Channel.findWithQuery(Channel.class, "SELECT t1.* FROM channel t1 inner join device t2 on t1.device = t2.id inner join room t3 on t2.room = t3.id where t2.is_device_deleted = ? and t3.home = ?", "0", String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));
    }

    public int getChannelStatusRowCount(Channel channel) {
        return  channel.getChannelStatuses().size();
    }

    public void deleteSingleChannelStatus(Channel channel) {
        ChannelStatus.deleteAll(ChannelStatus.class, "channel = ?", String.valueOf(channel.getId()));
    }
    /**
     * Issues one delete per channel of the device; a device with no channels deletes nothing.
     */
    public void deleteAllChannelStatusOfDevice(Device device) {
        List<Channel> channel = device.getAllChannels();
        for (Channel ch: channel) {
            ChannelStatus.deleteAll(ChannelStatus.class, "channel = ?", String.valueOf(ch.getId()));
        }
    }

    public ChannelStatus getChannelStatus(Channel channel, int statusType) {
        List<ChannelStatus> status = ChannelStatus.find(ChannelStatus.class, "channel = ?  and status_type = ?", String.valueOf(channel.getId()), String.valueOf(statusType));
        // Never null: when no status of this type exists, a new, unsaved ChannelStatus is
        // returned.
        return status.size() == 0 ? new ChannelStatus() : status.get(0);
    }

    public List<ChannelStatus> getActiveDeviceChannelStatuses() {
        return ChannelStatus.findWithQuery(ChannelStatus.class, "SELECT t1.* FROM channel_status t1 inner join channel t2 on t1.channel = t2.id inner join device t3 on t2.device = t3.id where t3.is_device_deleted = ?", "0");
    }

    public void setAllChannelStatuses(Device device, int statusType, int previousValue, int updatedValue) {
        // Only statuses on this device's channels with the given type and current value are
        // changed. For example, statusType 2, previousValue 1 and updatedValue 0 set every type-2
        // status that is 1 to 0 and leave the rest as they are.
        ChannelStatus.executeQuery("update channel_status set status_value=" + updatedValue + " where id in (select t2.id from channel t1 inner join channel_status t2 on t1.id = t2.channel where status_type="+ statusType + " and status_value=" + previousValue + " and device = " + device.getId() + ")");
    }

    public void deleteAllChannelStatus() {
        ChannelStatus.deleteAll(ChannelStatus.class);
    }

    public void deleteAllChannel() {
        Channel.deleteAll(Channel.class);
    }

    public void insertChannelStatus(Channel channel, int statusType, int statusValue) {
        ChannelStatus status = new ChannelStatus();
        status.setStatusType(statusType);
        status.setStatusValue(statusValue);
        status.setChannel(channel);
        status.save();
    }

    /**
     * Builds and saves a new row every time; calling it twice for the same device and number
     * stores two channels with that number.
     */
    public void insertChannel(Device device, Integer chanelNo, int deviceType, String LoadName, int watt) {
        Channel ch = new Channel();
        ch.setLoadName(LoadName);
        ch.setLoadType(deviceType);
        ch.setDevice(device);
        ch.setChannelNo(chanelNo);
        ch.setWatt(watt);
        ch.save();
    }

    public void insertChannel(Channel channel) {
        channel.save();
    }

    public void updateChannelStatus(ChannelStatus channelStatus, Channel channel, int statusType, int statusValue) {
        channelStatus.setChannel(channel);
        channelStatus.setStatusType(statusType);
        channelStatus.setStatusValue(statusValue);
        channelStatus.save();
    }

    public void updateChannelStatus(ChannelStatus channelStatus) {
        channelStatus.save();
    }

    public void updateChannel(Channel channel) {
        channel.save();
    }

    public void deleteChannel(Channel channel) {
        channel.delete();
    }

    public boolean isChannelDimmable(Channel channel) {
        // Only the FAN and DIMMABLE_BULB load codes count as dimmable; every other load type gives
        // false.
        return channel.getLoadType() == ChannelConfigurationLoads.FAN.getChannelConfigurationLoad() ||
                channel.getLoadType() == ChannelConfigurationLoads.DIMMABLE_BULB.getChannelConfigurationLoad();
    }

    public void insertOrUpdateChannelStatus(Channel channel, int statusType, int statusValue) {
        // Reuses the stored status of this type when there is one, otherwise the unsaved one from
        // getChannelStatus, so the save below updates or inserts and one row per channel and type
        // is kept.
        ChannelStatus status = getChannelStatus(channel, statusType);
        status.setStatusType(statusType);
        status.setStatusValue(statusValue);
        status.setChannel(channel);
        status.save();
    }
}
