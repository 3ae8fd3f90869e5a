/*
 * Records that a User has access to a Room as a Sugar ORM row, carrying only a sync flag besides
 * the two references. It serializes them as the referenced ids rather than as full objects.
 */
package com.solleria.greenhouse.entities.database;

import com.orm.SugarRecord;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.interfaces.Jsonable;
import com.solleria.greenhouse.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRoomLink extends SugarRecord implements Jsonable {
    private User user;
    private Room room;
    private boolean isSynced;

    public User getUser() {
        return user;
    }

    public void setUser(User mUser) {
        user = mUser;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room mRoom) {
        room = mRoom;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject userRoomLinkJson = new CustomJsonObject();
        userRoomLinkJson.put("Id", getId());
        // user and room must both be set first, because their ids are read without a null check.
        // The resulting JSON holds plain ids, e.g. User 3 and Room 7, not the full records.
        userRoomLinkJson.put("User", user.getId());
        userRoomLinkJson.put("Room", room.getId());
        // isSynced defaults to false, so a link that was never marked serializes as IsSynced OFF.
        userRoomLinkJson.put("IsSynced", isSynced ? State.ON.getState() : State.OFF.getState());
        return userRoomLinkJson;
    }

    @Override
    public UserRoomLink fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> property) throws JSONException {
        return CommonTask.keepProperty(toJson(), property);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> property) throws JSONException {
        return CommonTask.removeProperty(toJson(), property);
    }
}
