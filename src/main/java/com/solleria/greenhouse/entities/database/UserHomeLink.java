/*
 * Records that a User belongs to a Home, with an admin flag, as a Sugar ORM row. It serializes the
 * link by writing only the ids of the two referenced records, not the nested objects.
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

public class UserHomeLink extends SugarRecord implements Jsonable {
    private User user;
    private Home home;
    /**
     * Both booleans default to false, so a new link is a non-admin, unsynced membership until a
     * setter changes it.
     */
    private boolean isAdmin;
    private boolean isSynced;

    public User getUser() {
        return user;
    }

    public void setUser(User mUser) {
        user = mUser;
    }

    public Home getHome() {
        return home;
    }

    public void setHome(Home mHome) {
        home = mHome;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean mIsAdmin) {
        isAdmin = mIsAdmin;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject userHomeLinkJson = new CustomJsonObject();
        // user and home must both be set before this call, because their getId() values are read
        // directly. A null reference throws a NullPointerException here, and a referenced record
        // that was never saved gives a null id.
        userHomeLinkJson.put("Id", getId());
        userHomeLinkJson.put("User", user.getId());
        userHomeLinkJson.put("Home", home.getId());
        // IsAdmin uses the State enum's ON or OFF value, matching how every other flag in these
        // records is written.
        userHomeLinkJson.put("IsAdmin", isAdmin ? State.ON.getState() : State.OFF.getState());
        userHomeLinkJson.put("IsSynced", isSynced ? State.ON.getState() : State.OFF.getState());
        return userHomeLinkJson;
    }

    @Override
    public UserHomeLink fromJson(JSONObject object) throws JSONException {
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
