/*
 * Persists one room of a Home through Sugar ORM and exports it as JSON, with the home reduced to
 * its id. toJson builds the full object, and the two property methods filter that result through
 * CommonTask, so all three require home to be set.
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

public class Room extends SugarRecord implements Jsonable {
    private String name;
    private int roomNumber;
    private boolean isActive;
    private boolean isSynced;
    private Home home;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(int roomNumber) {
        this.roomNumber = roomNumber;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }

    public Home getHome() {
        return home;
    }

    public void setHome(Home home) {
        this.home = home;
    }

    /**
     * Reads home's id and name, so printing a Room whose home is null throws NullPointerException
     * rather than printing null.
     */
    @Override
    public String toString() {
        return "Room {" +
                "name='" + name + "'" +
                ", home='" + home.getId() + "'" +
                ", home name='" + home.getName() + "'" +
                ", roomNumber='" + roomNumber + "'" +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject roomJson = new CustomJsonObject();
        roomJson.put("Id", getId());
        roomJson.put("Home", this.home.getId());
        roomJson.put("Name", this.name);
        roomJson.put("RoomNumber", this.roomNumber);
        // Booleans become State ON/OFF values. isActive is read from the field directly, while
        // IsSynced goes through the getter, which returns the same field.
        roomJson.put("IsActive", isActive ? State.ON.getState() : State.OFF.getState());
        roomJson.put("IsSynced", isSynced() ? State.ON.getState() : State.OFF.getState());
        return roomJson;
    }

    @Override
    public Room fromJson(JSONObject objectToConvert) throws JSONException {
        return null;
    }

    /**
     * Passes the freshly built JSON and the key list to CommonTask.keepProperty. Any change to the
     * keys in toJson changes which names callers must pass.
     */
    @Override
    public JSONObject getWithProperty(ArrayList<String> properties) throws JSONException {
        return CommonTask.keepProperty(toJson(), properties);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> properties) throws JSONException {
        return CommonTask.removeProperty(toJson(), properties);
    }
}
