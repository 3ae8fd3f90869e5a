/*
 * Records one status entry (a type and a value) for a Channel as a Sugar ORM row and serialises it
 * to JSON. The channel goes out as its id under ChannelTableId.
 */
package com.solleria.greenhouse.entities.database;

import com.orm.SugarRecord;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.interfaces.Jsonable;
import com.solleria.greenhouse.utils.CustomJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelStatus extends SugarRecord implements Jsonable {

    private Channel channel;
    /**
     * Type and value start at -1 and are written as is until they are set.
     */
    private int statusType = -1;
    private int statusValue = -1;
    private boolean isSynced;

    public List<ChannelStatus> getChannelStatuses(Channel channel) {
        // Runs the same query as Channel.getChannelStatuses for the given channel and ignores this
        // instance's own fields. The channel must be non-null and saved.
        return find(ChannelStatus.class,"channel = ?", String.valueOf(channel.getId()));
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public int getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(int statusValue) {
        this.statusValue = statusValue;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }


    @Override
    public String toString() {
        // Nests the Channel's toString, which in turn nests its Device, so one status prints the
        // whole chain up to the room.
        return "ChannelStatus{" +
                "channel=" + channel +
                ", statusType=" + statusType +
                ", statusValue=" + statusValue +
                ", isSynced=" + isSynced +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject deviceJson = new CustomJsonObject();
        deviceJson.put("Id", getId());
        // channel must be set here. IsSynced is written as State's ON or OFF number.
        deviceJson.put("ChannelTableId", channel.getId());
        deviceJson.put("StatusType", statusType);
        deviceJson.put("StatusValue", statusValue);
        deviceJson.put("IsSynced", isSynced ? State.ON.getState() : State.OFF.getState());
        return deviceJson;
    }

    @Override
    public ChannelStatus fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> requiredFieldProperty) throws JSONException {
        // Both helpers rebuild the object with toJson before passing it on with the given key
        // list.
        return CommonTask.keepProperty(toJson(),requiredFieldProperty);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> unnecessaryFieldProperty) throws JSONException {
        return CommonTask.removeProperty(toJson(),unnecessaryFieldProperty);
    }
}
