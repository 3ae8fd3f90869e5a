/*
 * Stores a named mode as a Sugar ORM row and serialises it to JSON. The mode is owned by a parent
 * device, kept as its raw table id, and has indoor, outdoor and active values. All values are
 * plain ints and strings that go into JSON unchanged, and the property helpers hand a fresh toJson
 * result to CommonTask.
 */
package com.solleria.greenhouse.entities.database;

import com.orm.SugarRecord;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.interfaces.Jsonable;
import com.solleria.greenhouse.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Mode extends SugarRecord implements Jsonable {
    /**
     * The parent is a long id rather than a Device reference, so toJson needs no related object to
     * be set.
     */
    private long parentDeviceTableId = 0;
    private String title = "";
    private int indoor = 0;
    private int outdoor = 0;
    /**
     * isActive is an int, not a boolean, and goes out as IsActive without mapping through State.
     */
    private int isActive = 0;


    public void setTitle(String title) {
        this.title = title;
    }
    public void setParentDeviceTableId(long parentDeviceTableId) {
        this.parentDeviceTableId = parentDeviceTableId;
    }
    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }
    public void setOutdoor(int outdoor) {
        this.outdoor = outdoor;
    }
    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }


    public String getTitle() {
        return this.title;
    }
    public long getParentDeviceTableId() {
        return this.parentDeviceTableId;
    }
    public int getIndoor() {
        return this.indoor;
    }
    public int getOutdoor() {
        return this.outdoor;
    }
    public int getIsActive() {
        return this.isActive;
    }

    @Override
    public String toString() {
        // title is printed without quotes, unlike the title in Device's toString.
        return "Mode{" +
                "id=" + getId() +
                ", ParentDeviceTableId=" + parentDeviceTableId +
                ", title=" + title +
                ", indoor=" + indoor +
                ", outdoor=" + outdoor +
                ", isActive=" + isActive +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject deviceJson = new CustomJsonObject();
        deviceJson.put("Id", getId());
        deviceJson.put("ParentDeviceTableId", parentDeviceTableId);
        // The keys are the capitalised field names, so a key list would use Title, Indoor, Outdoor
        // or IsActive.
        deviceJson.put("Title", title);
        deviceJson.put("Indoor", indoor);
        deviceJson.put("Outdoor", outdoor);
        deviceJson.put("IsActive", isActive);
        return deviceJson;
    }

    @Override
    public Mode fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> requiredFieldProperty) throws JSONException {
        return CommonTask.keepProperty(toJson(),requiredFieldProperty);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> unnecessaryFieldProperty) throws JSONException {
        return CommonTask.removeProperty(toJson(),unnecessaryFieldProperty);
    }
}
