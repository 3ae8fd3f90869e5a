/*
 * Holds a single next-device number with a sync flag as a Sugar ORM row and serialises it to JSON.
 * Unlike the other toJson methods here, this one writes no Id key, so the output carries only
 * NextDeviceId and IsSynced.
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

public class NextDevice extends SugarRecord implements Jsonable {
    private int nextDeviceId;
    private boolean isSynced;

    public int getNextDeviceId() {
        return nextDeviceId;
    }
    public void setNextDeviceId(int nextDeviceId) {
        this.nextDeviceId = nextDeviceId;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }

    @Override
    public String toString() {
        // Prints only the number, wrapped in quotes, and leaves out the sync flag and the row id.
        return "NextDevice{" +
                "nextDeviceId='" + nextDeviceId + '\'' +
                '}';
    }


    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject nextDeviceIdJson = new CustomJsonObject();
        nextDeviceIdJson.put("NextDeviceId",getNextDeviceId());
        // The flag is written as State's ON or OFF number and is read through the getters rather
        // than the fields.
        nextDeviceIdJson.put("IsSynced",isSynced() ? State.ON.getState() : State.OFF.getState());
        return nextDeviceIdJson;
    }

    @Override
    public NextDevice fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> requiredFieldProperty) throws JSONException {
        // Key lists can only name NextDeviceId or IsSynced, the two keys toJson writes.
        return CommonTask.keepProperty(toJson(),requiredFieldProperty);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> unnecessaryFieldProperty) throws JSONException {
        return CommonTask.removeProperty(toJson(),unnecessaryFieldProperty);
    }
}
