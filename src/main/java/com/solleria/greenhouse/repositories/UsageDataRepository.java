/*
 * Stores and reads electricity usage records for devices and their channels, through the Sugar ORM
 * and raw SQLite cursors. It keeps two kinds of record. UsageDataDetails rows are saved as one
 * snapshot per switch-channel or RGBW bill. UsageData rows are kept per clock hour by the
 * insertOrUpdate methods through the getUsageDataOf... lookups, which move the part of a duration
 * that reaches back before the current hour into the previous hour through a recursive save. The
 * report methods sum UsageData per room, device, channel, identifier or day and map each cursor
 * row through shared readers that expect fixed column aliases.
 */
package com.solleria.greenhouse.repositories;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.orm.SugarRecord;
import com.orm.util.NamingHelper;
import com.orm.util.ReflectionUtil;
import com.solleria.greenhouse.adapters.holders.Switch.ResourceListAndMap;
import com.solleria.greenhouse.adapters.usagereport.UsageReportRvAdapterDataObject;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.RawDb;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.UsageData;
import com.solleria.greenhouse.entities.database.UsageDataDetails;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.fragments.usagereport.UsageCostCalculator;
import com.solleria.greenhouse.fragments.usagereport.UsageReportPlotDataObject;
import com.solleria.greenhouse.utils.TimeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no state, so every method works directly against the database and instances are
 * interchangeable.
 */
public class UsageDataRepository {


    /**
     * Only logs the SQL column names that Sugar derives from the UsageDataDetails fields,
     * converting each reflected field with NamingHelper; it creates and changes nothing.
     */
    public UsageDataRepository() {

        List<Field> tableFields = ReflectionUtil.getTableFields(UsageDataDetails.class);
        List<String> columnName = new ArrayList<>();
        for (Field column:tableFields) {
            columnName.add(NamingHelper.toSQLName(column));
        }
        CustomLog.print("sugar usageData table columns "+columnName.toString());
    }

    /**
     * Copies the channel number, load type, load name and watt of the channel into a new row, so
     * the bill keeps the values in force when it was written; preT and postT are stored as given
     * and play no part in computing dur.
     */
    public void insertBillForSwitch(Device device , Channel channel , long preT , long postT , int dur) {
        // this method will calculate the bill for a channel and insert in db

        UsageCostCalculator costCalculator = new UsageCostCalculator();
        // kWh comes from dur minutes at the channel's watt, e.g. 90 min at 100 W gives 9000 /
        // 60000 = 0.15 kWh, and the cost calculator prices that figure.
        double total_kwh = getKwhFromDurationMinutes(dur, channel.getWatt());

        UsageDataDetails usageDataDetails = new UsageDataDetails();
        usageDataDetails.setDevice(device);
        usageDataDetails.setChannelNo(channel.getChannelNo());
        usageDataDetails.setLoadType(channel.getLoadType());
        usageDataDetails.setLoadName(channel.getLoadName());
        usageDataDetails.setPreviousTime(preT);
        usageDataDetails.setPostTime(postT);
        usageDataDetails.setWatt(channel.getWatt());
        usageDataDetails.setDuration(dur);
        usageDataDetails.setkWh(total_kwh);
        usageDataDetails.setCost(costCalculator.getCostPerUnit(total_kwh));

        usageDataDetails.save();
        CustomLog.print("double insert "+usageDataDetails);
    }

    /**
     * Works like the switch bill but for a single-load device: the channel number is fixed at 1,
     * the load name is the device title and the watt is the device's own; no load type is set.
     */
    public void insertBillForRgbw(Device device , long preT , long postT , int dur) {
        // this method will calculate the bill for the device and insert in db
        UsageCostCalculator costCalculator = new UsageCostCalculator();
        double total_kwh = getKwhFromDurationMinutes(dur, device.getDeviceWatt());

        UsageDataDetails usageDataDetails = new UsageDataDetails();
        usageDataDetails.setDevice(device);
        usageDataDetails.setChannelNo(1);
        usageDataDetails.setLoadName(device.getDeviceTitle());
        usageDataDetails.setPreviousTime(preT);
        usageDataDetails.setPostTime(postT);
        usageDataDetails.setWatt(device.getDeviceWatt());
        usageDataDetails.setkWh(total_kwh);
        usageDataDetails.setDuration((int) dur);
        usageDataDetails.setCost(costCalculator.getCostPerUnit(total_kwh));

        usageDataDetails.save();
    }

    /**
     * Minutes times watts gives watt-minutes, and dividing by 60,000 (1000 W per kW times 60 min
     * per hour) gives kWh, e.g. 30 min at 60 W is 1800 / 60000 = 0.03; the result then passes
     * through CommonTask.convertDoubleTo2DecimalPoints, and zero minutes or zero watts give 0.
     */
    private double getKwhFromDurationMinutes (int dur, int watt) {
        return CommonTask.convertDoubleTo2DecimalPoints(dur*watt/(1000*60.0));
    }

    /**
     * Returns one row per distinct load type, watt and channel number of the device, ordered by
     * channel number and then by newest post_time; HAVING drops groups whose latest post_time is
     * zero or null, and an empty list means the device has no bills.
     */
    public List<UsageDataDetails> getAllChannelBillsOfASwitch (Device device) {
        List<UsageDataDetails> channelsUsageDataDetails = UsageDataDetails.findWithQuery(UsageDataDetails.class ,
                "select * from usage_data_details where device = ? group by load_type, watt , channel_no having max(post_time)  order by channel_no asc , post_time desc  " ,
                String.valueOf(device.getId()));
        return channelsUsageDataDetails;
    }

    /**
     * The aggregate HAVING without GROUP BY treats all of the device's rows as one group, so the
     * query returns at most one row.
     */
    public UsageDataDetails getBillOfARgbw (Device device) {
        List<UsageDataDetails> usageDataDetailses = UsageDataDetails.findWithQuery(
                UsageDataDetails.class ,
                "select * from usage_data_details  where device = ? having max(post_time) " ,
                String.valueOf(device.getId())
        );

        // Null when the device has no bill rows yet.
        return usageDataDetailses.size() > 0 ? usageDataDetailses.get(0) : null;
    }

    public List<UsageDataDetails> getAllBills () {
        List<UsageDataDetails> usageDataDetailses = UsageDataDetails.listAll(UsageDataDetails.class);
        for (UsageDataDetails usageData : usageDataDetailses) {
            CustomLog.print("usageData "+usageData);
        }
        return usageDataDetailses;
    }

    /**
     * Filters on device, channel number, load type and watt, so the grouping leaves at most one
     * row; the result is null when no bill matches the channel's current settings.
     */
    public UsageDataDetails getChannelBillOfASwitch (Device device , Channel channel) {
        List<UsageDataDetails> channelsUsageDataDetails = UsageDataDetails.findWithQuery(UsageDataDetails.class,
                "select * from usage_data_details where device = ? and channel_no = ? and load_type = ? and watt = ? group by load_type, watt , channel_no having min(post_time) order by channel_no asc , previous_time desc  ",
                String.valueOf(device.getId()), String.valueOf(channel.getChannelNo()), String.valueOf(channel.getLoadType()), String.valueOf(channel.getWatt()));
        return channelsUsageDataDetails.size()>0?channelsUsageDataDetails.get(0):null;
    }

    /**
     * Sums kWh, cost and minutes of UsageData per room of the home by joining each usage row to
     * its device and each device to its room, so rooms without usage rows do not appear. Each
     * entry carries report type 1 and a Room built from the cursor with only its id and name set.
     */
    public List<UsageReportRvAdapterDataObject> getAllRoomsUsageDataOfHome (Home home) {
        List<UsageReportRvAdapterDataObject> usageReportDataObjects = new ArrayList<>();;
        String roomQuery = "select t3.id as room_id, " +
                "t3.name as room_name," +
                " sum(t1.k_Wh) as total_kwh," +
                " sum(t1.cost) as total_cost," +
                " sum(t1.duration) as duration," +
                " t1.post_time as post_time from usage_data t1 inner join device t2 on t1.device = t2.id inner join room t3 on t2.room = t3.id where t3.home = ? group by t2.room";
        Cursor cursor = RawDb.executeQuery(roomQuery , new String[]{String.valueOf(home.getId())});
        if (cursor.getCount()>0) {
            do {
                Room room = getRoomFromCursor(cursor);
                UsageReportRvAdapterDataObject usageReportDataObject = getUsageReportCommonPropertiesDataObject(cursor);
                usageReportDataObject.setTitle(room.getName());
                usageReportDataObject.setObject(room);
                usageReportDataObject.setReportDataType(1);
                usageReportDataObjects.add(usageReportDataObject);

            } while (cursor.moveToNext());
            cursor.close();
        }

        return usageReportDataObjects;
    }

    /**
     * Does the same aggregation one level down: one entry per device of the room that has usage
     * rows, each with report type 2 and a Device that holds only its id and title.
     */
    public List<UsageReportRvAdapterDataObject> getAllDevicesUsageDataOfRoom (Room room) {
        List<UsageReportRvAdapterDataObject> usageReportDataObjects = new ArrayList<>();
        String deviceQuery = "select t2.id as device_id," +
                " t2.device_title as device_name," +
                " sum(t1.k_Wh) as total_kwh," +
                " sum(t1.cost) as total_cost," +
                " sum(t1.duration) as duration," +
                " t1.post_time as post_time from usage_data t1 inner join device t2 on t1.device = t2.id where t2.room = ? group by t1.device";

        Cursor cursor = RawDb.executeQuery(deviceQuery , new String[]{String.valueOf(room.getId())});
        if (cursor.getCount()>0) {
            do {
                Device device = getDeviceFromCursor(cursor);
                UsageReportRvAdapterDataObject usageReportDataObject = getUsageReportCommonPropertiesDataObject(cursor);
                usageReportDataObject.setTitle(device.getDeviceTitle());
                usageReportDataObject.setObject(device);
                usageReportDataObject.setReportDataType(2);
                usageReportDataObjects.add(usageReportDataObject);

            } while (cursor.moveToNext());
            cursor.close();
        }
        return usageReportDataObjects;

    }
    /**
     * Builds one entry per channel of the device that has usage rows, with report type 3 and the
     * channel's name, number and OFF-state image.
     */
    public List<UsageReportRvAdapterDataObject> getAllChannelUsageDataOfDevice (Device device) {
        List<UsageReportRvAdapterDataObject> usageReportDataObjects = new ArrayList<>();
        UsageData.find(UsageData.class,
                "device = ? ",
                String.valueOf(device.getId()));
        Channel.listAll(Channel.class);
        Device.listAll(Device.class);
        // Usage rows are matched to channel rows on both channel number and device, since channel
        // numbers repeat across devices, and the result has one row per channel number of the
        // device.
        String channelquery = "select sum(t1.k_Wh) as total_kwh, " +
                "sum(t1.cost) as total_cost, " +
                "sum(t1.duration) as duration, " +
                "t1.post_time as post_time, " +
                "t2.device_title as device_name, " +
                "t2.id as device_id, " +
                "t3.id as channel_id, " +
                "t3.channel_no as channel_num, " +
                "t3.load_name as channel_name, " +
                "t3.load_type as channel_type " +
                "from usage_data t1 inner join device t2 on t1.device = t2.id inner join channel t3 on t1.channel_no = t3.channel_no " +
                "and t1.device = t3.device where t1.device = ? group by t1.channel_no";
        Cursor cursor = RawDb.executeQuery(channelquery , new String[]{String.valueOf(device.getId())});
        if (cursor.getCount()>0) {
            do {
                Channel channel = getChannelFromCursor(cursor);
                UsageReportRvAdapterDataObject usageReportDataObject = getUsageReportCommonPropertiesDataObject(cursor);
                usageReportDataObject.setTitle(channel.getLoadName());
                usageReportDataObject.setChannelName(channel.getLoadName());
                usageReportDataObject.setChannelNum(channel.getChannelNo());
                // The image is looked up by load type and then by the OFF state key; a load type
                // with no entry in the map makes the chained get throw NullPointerException.
                usageReportDataObject.setChannelImage(ResourceListAndMap
                        .getLoadTypeResourceMap()
                        .get(channel.getLoadType())
                        .get(State.OFF.getState()));
                usageReportDataObject.setObject(channel);
                usageReportDataObject.setReportDataType(3);
                usageReportDataObjects.add(usageReportDataObject);

            } while (cursor.moveToNext());
            cursor.close();
        }
        return usageReportDataObjects;

    }

    /**
     * Builds a Channel from the channel query's aliases; its Device is a new object with only the
     * id set, not a record loaded from the database.
     */
    @NonNull
    private Channel getChannelFromCursor(Cursor cursor) {
        Channel channel = new Channel();
        Device device = new Device();
        device.setId(cursor.getLong(cursor.getColumnIndex("device_id")));
        channel.setId(cursor.getLong(cursor.getColumnIndex("channel_id")));
        channel.setChannelNo(cursor.getInt(cursor.getColumnIndex("channel_num")));
        channel.setLoadName(cursor.getString(cursor.getColumnIndex("channel_name")));
        channel.setLoadType(cursor.getInt(cursor.getColumnIndex("channel_type")));
        channel.setDevice(device);
        return channel;
    }

    private Device getDeviceFromCursor(Cursor cursor) {
        Device device = new Device();
        device.setId(cursor.getLong(cursor.getColumnIndex("device_id")));
        device.setDeviceTitle(cursor.getString(cursor.getColumnIndex("device_name")));
        return device;
    }


    public List<UsageData> getAllUsageDatas () {
        List<UsageData> usageDataList = UsageData.listAll(UsageData.class);
        for (int i = 0; i < usageDataList.size(); i++) {
            CustomLog.print("all usage data "+usageDataList.get(i).toString());
            
        }
        return usageDataList;
    }

    /**
     * Keeps only rows of devices whose room is among LoggedInUser.rooms; the room ids are joined
     * into the IN clause as text and are not bound as arguments.
     */
    public List<UsageData> getAllUsageDataOfDefaultHome () {
        List<UsageData> usageDataList = UsageData.findWithQuery(UsageData.class,
                "select t1.* from usage_data t1 inner join device t2 on t1.device = t2.id where t2.room in ("+CommonTask.getCommaSeparatedStringFromSugarList((List)LoggedInUser.rooms)+")");
        return usageDataList;
    }

    /**
     * Shared by the room, device and channel summaries, so each of their queries must alias its
     * columns total_cost, total_kwh, post_time and duration; a missing alias makes getColumnIndex
     * return -1 and the value cannot be read.
     */
    private UsageReportRvAdapterDataObject getUsageReportCommonPropertiesDataObject (Cursor cursor) {
        UsageReportRvAdapterDataObject usageReportDataObject = new UsageReportRvAdapterDataObject();
        usageReportDataObject.setCost(CommonTask.convertDoubleTo2DecimalPoints(cursor.getDouble(cursor.getColumnIndex("total_cost"))));
        usageReportDataObject.setKwh(CommonTask.convertDoubleTo2DecimalPoints(cursor.getDouble(cursor.getColumnIndex("total_kwh"))));
        usageReportDataObject.setTimestamp(cursor.getLong(cursor.getColumnIndex("post_time")));
        usageReportDataObject.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        return usageReportDataObject;
    }

    private Room getRoomFromCursor(

            Cursor cursor) {
        Room room = new Room();
        room.setId(cursor.getLong(cursor.getColumnIndex("room_id")));
        room.setName(cursor.getString(cursor.getColumnIndex("room_name")));
        return room;
    }

    /**
     * Removes every UsageDataDetails bill of the device, across all of its channels.
     */
    public void DeleteAllChannelsBillOfASwitch (Device device) {
        UsageDataDetails.deleteAll(UsageDataDetails.class , "device = ?" , String.valueOf(device.getId()));
    }

    public void deleteAllUsageDataDetails () {
        UsageDataDetails.deleteAll(UsageDataDetails.class);
    }

    public void deleteAllUsageData () {
        UsageData.deleteAll(UsageData.class);
    }

    public void saveUsageData (UsageData usageData) {
        usageData.save();
    }

    public void saveUsageDataDetails (UsageDataDetails usageDataDetails) {
        usageDataDetails.save();
    }

    /**
     * Takes the device's record for the current hour, or one with the same duration, or else a new
     * one. It then overwrites that record's post time, duration, identifier, kWh and cost with
     * this call's values and saves it, so calls within the same hour update the matched row.
     */
    public void insertOrUpdateUsageDataForRgbw (Device device , long currentTime , int duration , String commandIdentifier) {
        UsageCostCalculator costCalculator = new UsageCostCalculator();
        double total_kwh = getKwhFromDurationMinutes(duration, device.getDeviceWatt());

        UsageData usageData = getUsageDataOfDevice(device , currentTime , duration);
        usageData.setPostTime(currentTime);
        usageData.setDuration(duration);
        usageData.setIdentifier(commandIdentifier);
        usageData.setkWh(total_kwh);
        usageData.setCost(costCalculator.getCostPerUnit(total_kwh));
        usageData.save();
    }
    /**
     * Unlike the RGBW version, kWh is computed from the duration the lookup left on the record,
     * which can be smaller than the argument once earlier-hour minutes are subtracted; this
     * overload never splits a duration across hours.
     */
    public void insertOrUpdateUsageDataForSwitch (Device device , Channel channel , long currentTime , int duration, String commandIdentifier) {
        UsageCostCalculator costCalculator = new UsageCostCalculator();
        UsageData usageData = getUsageDataOfDeviceAndChannel(device, channel , currentTime , duration);
        double total_kwh = getKwhFromDurationMinutes(usageData.getDuration(), channel.getWatt());
        usageData.setPostTime(currentTime);
        usageData.setkWh(total_kwh);
        usageData.setIdentifier(commandIdentifier);
        usageData.setCost(costCalculator.getCostPerUnit(total_kwh));
        usageData.save();
    }

    /**
     * Used for both normal and recursive saves: the lookup may first save the part of the duration
     * that belongs to the previous hour by calling back into this method with isRecursive true.
     */
    public void insertOrUpdateUsageDataForSwitch (Device device , Channel channel , long currentTime , int duration, String commandIdentifier, boolean isRecursive) {
        UsageCostCalculator costCalculator = new UsageCostCalculator();
        UsageData usageData = getUsageDataOfDeviceAndChannel(device, channel , currentTime , duration, commandIdentifier, isRecursive);
        double total_kwh = getKwhFromDurationMinutes(usageData.getDuration(), channel.getWatt());
        usageData.setPostTime(currentTime);
        usageData.setkWh(total_kwh);
        usageData.setIdentifier(commandIdentifier);
        usageData.setCost(costCalculator.getCostPerUnit(total_kwh));
        usageData.save();
    }

    /**
     * A record matches on its device and on either the same duration or a post_time inside the
     * current hour window; the first match is reused, otherwise an unsaved record for the device
     * is returned.
     */
    public UsageData getUsageDataOfDevice(Device device, long currentTime, int duration) {
        // need to query hour to hour and find whether there has been any usage data record found of the hour
        // as system only takes hourly usage data of a device
        long[] startEndHour = {TimeUtils.getHourInMsFromMsTimeStamp(currentTime) , TimeUtils.addHourToMsAndGetHourMs(currentTime , 1)};
        List<UsageData> usageDataList = UsageData.find(UsageData.class,
                "device = ? and (duration = ? or post_time between ? and ?)",
                String.valueOf(device.getId()) , String.valueOf(duration), String.valueOf(startEndHour[0]), String.valueOf(startEndHour[1]));
        UsageData data;
        if (usageDataList.size() == 0) {
            data = new UsageData();
            data.setDevice(device);
        } else {
            data = usageDataList.get(0);
        }
        return data;
    }

    public UsageData getUsageDataOfDeviceAndChannel(Device device, Channel channel , long currentTime, int duration, String commandIdentifier, boolean isRecursive) {
        // The window runs from the start of the hour of currentTime to the hour one later, as
        // computed by TimeUtils.
        long[] startEndHour = {TimeUtils.getHourInMsFromMsTimeStamp(currentTime) , TimeUtils.addHourToMsAndGetHourMs(currentTime , 1)};
        List<UsageData> usageDataList = getUsageDataList(device, channel, duration, startEndHour);
        UsageData usageData = null;
        if (usageDataList.size() > 0) {
            usageData = usageDataList.get(0);
        }

        // A new record is made when nothing matched, when the stored record already holds more
        // minutes than this call reports, or when the channel's load type or watt differ from the
        // stored ones; the size check comes first, so the later getters run only when a record is
        // present.
        if (usageDataList.size()==0 || (usageData!=null && usageData.getDuration() > duration) || usageData.getLoadType() != channel.getLoadType() || usageData.getWatt() != channel.getWatt()) {
            usageData = getNewUsageData(device, channel, currentTime, duration, commandIdentifier, startEndHour[0]);
        } else {
            usageData = getStoredUsageData(device, channel, duration, isRecursive, usageData);
        }


        return usageData;
    }

    private UsageData getNewUsageData(Device device, Channel channel, long currentTime, int duration, String commandIdentifier, long startHour) {
        // Counts the minutes from the start of the hour to currentTime, including the minute
        // already begun: at 20 min 30 s past the hour, 1,230,000 ms / 60,000 = 20, plus 1 gives
        // 21.
        int currentDuration = (int) ((currentTime-startHour)/(1000*60)+1);
        UsageData usageData;
        // When the reported minutes fit inside the elapsed part of this hour, all of them go on
        // the new record.
        if (duration<=currentDuration){
            CustomLog.print(duration+" st "+startHour+" et "+currentTime);
            usageData = createNewUsageData(device, channel, duration);
        } else {
            // the part of the duration that falls before the current hour is stored in the previous hour
            int durationOfPreviousHour = duration-currentDuration;

            // Continuing the example, a duration of 50 leaves 29 minutes for the earlier hour.
            // They are saved by a recursive call at one second before startHour, so that call
            // computes its hour window from a time before this hour, and it may split again if the
            // remainder reaches further back. The new record then gets only the 21 minutes of this
            // hour.
            insertOrUpdateUsageDataForSwitch(device, channel, startHour-1000, durationOfPreviousHour, commandIdentifier, true);
            int k = (int) startHour/(1000*60);
            int m = (int) currentTime/(1000*60);
            CustomLog.print(currentDuration+" dst "+k+" et "+m);
            usageData = createNewUsageData(device, channel, currentDuration);

        }

        return usageData;
    }

    /**
     * Reuses the matched record, replacing its duration with the argument minus the minutes
     * already recorded in earlier hours with the same settings.
     */
    private UsageData getStoredUsageData(Device device, Channel channel, int duration, boolean isRecursive, UsageData usageData) {
        duration = getDurationOfPreviousHours(device, channel, duration);
        usageData.setDuration(duration);
        return usageData;
    }

    /**
     * Fetches all records of the device's channel, newest first, and drops the newest as the
     * current hour's. It then adds up the durations of the following records while their watt and
     * load type equal the channel's, stopping at the first that differs. The sum is subtracted
     * only when the duration is larger: 150 with earlier records of 60 and 45 gives 150 - 105 =
     * 45, while 100 stays 100. With one record or none, the duration comes back unchanged.
     */
    private int getDurationOfPreviousHours(Device device, Channel channel, int duration) {
        List<UsageData> usageDataListPreviousHours = UsageData.find(UsageData.class,
                "device = ? and channel_no = ?  order by post_time desc",
                String.valueOf(device.getId()) ,
                String.valueOf(channel.getChannelNo()));
        if (usageDataListPreviousHours.size()>1) {
            // as the first one is for current hour , so ignoring it
            usageDataListPreviousHours.remove(0);
            int durationPreviousHour = 0;
            for (UsageData usageData1 : usageDataListPreviousHours) {
                if (usageData1.getWatt() == channel.getWatt() && usageData1.getLoadType() == channel.getLoadType() ) {
                    durationPreviousHour += usageData1.getDuration();
                } else {
                    break;
                }
            }
            if (duration > durationPreviousHour)
                duration -= durationPreviousHour;

        }
        return duration;
    }

    /**
     * Orders by newest post_time first, so the caller's first element is the most recent match.
     */
    private List<UsageData> getUsageDataList(Device device, Channel channel, int duration, long[] startEndHour) {
        return UsageData.find(UsageData.class,
                        "device = ? and channel_no = ? and (duration = ? or post_time between ? and ?) order by post_time desc",
                        String.valueOf(device.getId()) ,
                        String.valueOf(channel.getChannelNo()) ,
                        String.valueOf(duration), String.valueOf(startEndHour[0]), String.valueOf(startEndHour[1]));
    }

    /**
     * Builds an unsaved record that copies the channel's number, load type and watt; the caller
     * sets the times, identifier, kWh and cost and then saves it.
     */
    private UsageData createNewUsageData(Device device, Channel channel, int duration) {
        UsageData usageData;
        usageData = new UsageData();
        usageData.setDevice(device);
        usageData.setChannelNo(channel.getChannelNo());
        usageData.setLoadType(channel.getLoadType());
        usageData.setWatt(channel.getWatt());
        usageData.setDuration(duration);
        return usageData;
    }

    /**
     * Makes the same new-or-stored choice and earlier-hour subtraction as the six-argument
     * overload, but inline and without splitting across the hour boundary, so a new record always
     * takes the full duration.
     */
    public UsageData getUsageDataOfDeviceAndChannel(Device device, Channel channel , long currentTime, int duration) {
        // need to query hour to hour and find whether there has been any usage data record found of the hour
        // as system only takes hourly usage data of a device
        long[] startEndHour = {TimeUtils.getHourInMsFromMsTimeStamp(currentTime) , TimeUtils.addHourToMsAndGetHourMs(currentTime , 1)};
        List<UsageData> usageDataList = UsageData.find(UsageData.class,
                "device = ? and channel_no = ? and (duration = ? or post_time between ? and ?) order by post_time desc",
                String.valueOf(device.getId()) ,
                String.valueOf(channel.getChannelNo()) ,
                String.valueOf(duration), String.valueOf(startEndHour[0]), String.valueOf(startEndHour[1]));
        UsageData usageData = null;
        if (usageDataList.size()>0) {
            usageData = usageDataList.get(0);
        }

        if (usageDataList.size()==0 || (usageData!=null && usageData.getDuration() > duration) || usageData.getLoadType() != channel.getLoadType() || usageData.getWatt() != channel.getWatt()) {
            usageData = new UsageData();
            usageData.setDevice(device);
            usageData.setChannelNo(channel.getChannelNo());
            usageData.setLoadType(channel.getLoadType());
            usageData.setWatt(channel.getWatt());
            usageData.setDuration(duration);
        } else {
            List<UsageData> usageDataListPreviousHours = UsageData.find(UsageData.class,
                    "device = ? and channel_no = ?  order by post_time desc",
                    String.valueOf(device.getId()) ,
                    String.valueOf(channel.getChannelNo()));
            if (usageDataListPreviousHours.size()>1) {
                // as the first one is for current hour , so ignoring it
                usageDataListPreviousHours.remove(0);
                int durationPreviousHour = 0;
                for (UsageData usageData1 : usageDataListPreviousHours) {
                    if (usageData1.getWatt() == channel.getWatt() && usageData1.getLoadType() == channel.getLoadType() ) {
                        durationPreviousHour += usageData1.getDuration();
                    } else {
                        break;
                    }
                }
                if (duration > durationPreviousHour)
                    duration -= durationPreviousHour;

            }
            usageData.setDuration(duration);
        }


        return usageData;
    }

    /**
     * Removes every hourly UsageData row of the device.
     */
    public void deleteAllUsageDataOfDevice (Device device) {

        UsageData.deleteAll(UsageData.class , "device = ?" , String.valueOf(device.getId()));
    }

    public void deleteAllUsageDataOfDeviceAndChannel (Device device, Channel ch) {

    }

    public void deleteAllUsageDataOfDeviceAndChannel (Device device, String channelInClause) {

    }

    /**
     * Returns one plot point per stored hourly record of the channel between the two times, oldest
     * first, each tagged with report type 3.
     */
    public List<UsageReportPlotDataObject> getUsageDataOfChannel (Channel channel, long startTimeMs, long endTimeMs) {

        List<UsageReportPlotDataObject> usageReportDataObjects = new ArrayList<>();
        // Each joined subquery returns one row and has no join condition, so every result row
        // carries the channel's all-time kWh and cost totals next to its own k_wh. The subqueries
        // put the channel number and device id into the SQL text, while the bound arguments fill
        // channel number, device, start and end, in that order.
        String channelQuery = "select k_wh as k_wh, " +
                "post_time as post_time, " +
                "total_kwh, total_cost from usage_data "+getTotalQueryStringChannel("sum(k_wh) as total_kwh " ,
                String.valueOf(channel.getChannelNo()), String.valueOf(channel.getDevice().getId()))
        +getTotalQueryStringChannel("sum(cost) as total_cost ", String.valueOf(channel.getChannelNo()), String.valueOf(channel.getDevice().getId())) +
                "where channel_no = ? and device = ? and post_time between ?  and ? order by post_time asc";

        Cursor cursor = RawDb.executeQuery(channelQuery ,
                new String[]{
                        String.valueOf(channel.getChannelNo()),
                        String.valueOf(channel.getDevice().getId()),
                        String.valueOf(startTimeMs),
                        String.valueOf(endTimeMs)
                });
        if (cursor.getCount()>0) {
            do {
                UsageReportPlotDataObject usageReportDataObject = getCommonPlotDataObjectFromCursor(cursor);
                usageReportDataObject.setReportDataType(3);
                usageReportDataObject.setObject(channel);
                usageReportDataObjects.add(usageReportDataObject);

            } while (cursor.moveToNext());
            cursor.close();
        }
        return usageReportDataObjects;
    }

    public List<UsageReportPlotDataObject> getUsageDataOfChannelGroupByDay (Channel channel, long startTimeMs, long endTimeMs) {
        // Without GROUP BY the sum gives one row per queried day; the day bounds are not in args
        // yet and are added for each day by getPlotDataObjectsGroupByDay.
        String channelQuery = "select sum(k_wh) as k_wh, " +
                "post_time as post_time, " +
                "total_kwh, total_cost from usage_data "+getTotalQueryStringChannel("sum(k_wh) as total_kwh " , String.valueOf(channel.getChannelNo()), String.valueOf(channel.getDevice().getId()))
                +getTotalQueryStringChannel("sum(cost) as total_cost ", String.valueOf(channel.getChannelNo()), String.valueOf(channel.getDevice().getId())) +
                "where channel_no = ? and device = ? and post_time between ?  and ? order by post_time asc";
        // Arrays.asList is wrapped in an ArrayList because the day helper adds and removes bounds,
        // which a fixed-size list would reject.
        List<String> args = new ArrayList<>(Arrays.asList(new String[]{String.valueOf(channel.getChannelNo()), String.valueOf(channel.getDevice().getId())}));
        List<UsageReportPlotDataObject> usageReportDataObjects =
                getPlotDataObjectsGroupByDay(startTimeMs, endTimeMs, args, channel,channelQuery);

        return usageReportDataObjects;

    }

    public List<UsageReportPlotDataObject> getUsageDataOfDeviceGroupByIdentifier (Device device, long startTimeMs, long endTimeMs) {
        List<UsageReportPlotDataObject> usageReportDataObjects = new ArrayList<>();
        // Sums the rows in the range per command identifier, so each point is the usage saved
        // under one identifier; post_time is not aggregated.
        String deviceQuery = "select sum(k_wh) as k_wh, " +
                "post_time as post_time, " +
                "total_kwh, total_cost from usage_data "+getTotalQueryStringDevice("sum(k_wh) as total_kwh " , String.valueOf(device.getId()))
                +getTotalQueryStringDevice("sum(cost) as total_cost ", String.valueOf(device.getId())) +
                " where device = ? and post_time between ?  and ? group by identifier  order by post_time asc";

        Cursor cursor = RawDb.executeQuery(deviceQuery ,
                new String[]{
                        String.valueOf(device.getId()),
                        String.valueOf(startTimeMs),
                        String.valueOf(endTimeMs)
                });
        if (cursor.getCount()>0) {
            do {
                UsageReportPlotDataObject usageReportDataObject = getCommonPlotDataObjectFromCursor(cursor);
                usageReportDataObject.setReportDataType(2);
                usageReportDataObject.setObject(device);
                usageReportDataObjects.add(usageReportDataObject);

            } while (cursor.moveToNext());
            cursor.close();
        }
        return usageReportDataObjects;

    }

    /**
     * Gives day-by-day totals of the device over the range through the shared day helper, with
     * only the device id as the leading argument.
     */
    public List<UsageReportPlotDataObject> getUsageDataOfDeviceGroupByDay (Device device, long startTimeMs, long endTimeMs) {
        String deviceQuery = "select sum(k_wh) as k_wh, " +
                "post_time as post_time, " +
                "total_kwh, total_cost from usage_data "+getTotalQueryStringDevice("sum(k_wh) as total_kwh " , String.valueOf(device.getId()))
                +getTotalQueryStringDevice("sum(cost) as total_cost ", String.valueOf(device.getId())) +
                " where device = ? and post_time between ?  and ?  order by post_time asc";
        List<String> args = new ArrayList<>(Arrays.asList(new String[]{String.valueOf(device.getId())}));
        List<UsageReportPlotDataObject> usageReportDataObjects =
                getPlotDataObjectsGroupByDay(startTimeMs, endTimeMs, args, device,deviceQuery);

        return usageReportDataObjects;

    }

    public List<UsageReportPlotDataObject> getUsageDataOfRoomGroupByIdentifier (Room room, long startTimeMs, long endTimeMs) {
        List<UsageReportPlotDataObject> usageReportDataObjects = new ArrayList<>();
        // The totals from getTotalQueryStringRoom are summed over the whole usage_data table, not
        // over this room's rows only.
        String roomQuery = "select sum(k_wh) as k_wh, " +
                "post_time as post_time, " +
                "total_kwh, total_cost from usage_data t1 inner join device t2 on t1.device = t2.id "+getTotalQueryStringRoom("sum(k_wh) as total_kwh " )
                +getTotalQueryStringRoom("sum(cost) as total_cost ") +
                " where t2.room = ? and post_time between ?  and ? group by identifier  order by post_time asc";

        Cursor cursor = RawDb.executeQuery(roomQuery ,
                new String[]{
                        String.valueOf(room.getId()),
                        String.valueOf(startTimeMs),
                        String.valueOf(endTimeMs)
                });
        if (cursor.getCount()>0) {
            do {
                UsageReportPlotDataObject usageReportDataObject = getCommonPlotDataObjectFromCursor(cursor);
                usageReportDataObject.setReportDataType(1);
                usageReportDataObject.setObject(room);
                usageReportDataObjects.add(usageReportDataObject);

            } while (cursor.moveToNext());
            cursor.close();
        }
        return usageReportDataObjects;

    }

    /**
     * Gives day-by-day totals of the room through the shared day helper, joining usage rows to
     * devices so they can be filtered by t2.room.
     */
    public List<UsageReportPlotDataObject> getUsageDataOfRoomGroupByDay (Room room, long startTimeMs, long endTimeMs) {
        String roomQuery = "select sum(k_wh) as k_wh, " +
                "post_time as post_time, " +
                "total_kwh, total_cost from usage_data t1 inner join device t2 on t1.device = t2.id "+getTotalQueryStringRoom("sum(k_wh) as total_kwh " )
                +getTotalQueryStringRoom("sum(cost) as total_cost ") +
                " where t2.room = ? and post_time between ?  and ?  order by post_time asc";
        List<String> args = new ArrayList<>(Arrays.asList(new String[]{String.valueOf(room.getId())}));
        List<UsageReportPlotDataObject> usageReportDataObjects =
                getPlotDataObjectsGroupByDay(startTimeMs, endTimeMs, args, room,roomQuery);

        return usageReportDataObjects;

    }

    /**
     * Runs the query once per calendar day, from the day of startTimeMs up to the day that
     * contains endTimeMs, binding each day's start and end after the caller's arguments. It keeps
     * only points with a non-zero kWh and tags each of them with report type 1. The loop always
     * runs at least once, and a range over three calendar days makes three queries.
     */
    private List<UsageReportPlotDataObject> getPlotDataObjectsGroupByDay(long startTimeMs, long endTimeMs, List<String> args, SugarRecord argObjectAsObject, String query) {
        List<UsageReportPlotDataObject> usageReportDataObjects = new ArrayList<>();
        long startOfDay;
        long endOfDay;
        do {
            // the day bounds are appended as the last two query arguments and removed again afterwards
            startOfDay = TimeUtils.getStartingOfDayInMs(startTimeMs);
            endOfDay = TimeUtils.getEndingOfDayInMs(startTimeMs);
            args.add(String.valueOf(startOfDay));
            args.add(String.valueOf(endOfDay));

            Cursor cursor = RawDb.executeQuery(query,
                    args.toArray(new String[args.size()]));
            if (cursor.getCount()>0) {
                do {
                    UsageReportPlotDataObject usageReportDataObject = getCommonPlotDataObjectFromCursor(cursor);
                    if (usageReportDataObject.getKwh()!=0) {
                        usageReportDataObject.setReportDataType(1);
                        usageReportDataObject.setObject(argObjectAsObject);
                        usageReportDataObjects.add(usageReportDataObject);

                    }

                } while (cursor.moveToNext());
                cursor.close();
            }
            CustomLog.print("start time: "+startOfDay+" end time: "+endOfDay);
            // Moving 100 ms past the day's end puts the next pass in the following day, and
            // removing the two bounds returns args to the caller's leading arguments for the next
            // query.
            startTimeMs = endOfDay+100;
            args.remove(String.valueOf(startOfDay));
            args.remove(String.valueOf(endOfDay));
        } while (endTimeMs>endOfDay);
        return usageReportDataObjects;
    }

    /**
     * The returned join clause goes directly after FROM usage_data, and condition is the aggregate
     * select list, such as a sum aliased total_kwh.
     */
    private String getTotalQueryStringChannel(String condition ,String channelNum , String idOfDevice) {
        return "inner join (select "+condition+" from usage_data where channel_no = "+channelNum+" and device = "+idOfDevice+")";
    }

    private String getTotalQueryStringDevice(String condition ,String idOfDevice) {
        return "inner join (select "+condition+" from usage_data where device = "+idOfDevice+")";
    }

    private String getTotalQueryStringRoom(String condition ) {
        return "inner join (select "+condition+" from usage_data)";
    }


    /**
     * Every plot query must provide the aliases total_kwh, total_cost, k_wh and post_time; the
     * three amounts pass through CommonTask.convertDoubleTo2DecimalPoints.
     */
    private UsageReportPlotDataObject getCommonPlotDataObjectFromCursor(Cursor cursor) {
        // get the usage report plot data object from the query
        // which column of query corresponds to object variable
        // will tell

        UsageReportPlotDataObject usageReportDataObject = new UsageReportPlotDataObject();
        usageReportDataObject.setTotalUsage(CommonTask.convertDoubleTo2DecimalPoints(cursor.getDouble(cursor.getColumnIndex("total_kwh"))));
        usageReportDataObject.setTotalCost(CommonTask.convertDoubleTo2DecimalPoints(cursor.getDouble(cursor.getColumnIndex("total_cost"))));
        usageReportDataObject.setKwh(CommonTask.convertDoubleTo2DecimalPoints(cursor.getDouble(cursor.getColumnIndex("k_wh"))));
        usageReportDataObject.setPostTime(cursor.getLong(cursor.getColumnIndex("post_time")));
        return usageReportDataObject;
    }

}
