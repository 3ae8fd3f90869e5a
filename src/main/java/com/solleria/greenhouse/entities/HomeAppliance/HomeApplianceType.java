package com.solleria.greenhouse.entities.HomeAppliance;

import com.orm.SugarRecord;
import com.solleria.greenhouse.interfaces.Jsonable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persisted home-appliance type (AC, TV, ...) from the appliance list payload. Only fromJson fills
 * it; toJson and the property filters return null, as for HomeApplianceBrand.
 */
public class HomeApplianceType extends SugarRecord implements Jsonable {

    /**
     * The server's "Id", kept apart from the row id Sugar gives the record.
     */
    private int typeId;
    private String typeName;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        return "HomeApplianceType{" +
                "typeId=" + typeId +
                ", typeName='" + typeName + '\'' +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public Object fromJson(JSONObject object) throws JSONException {
        // Missing keys do not throw: optInt yields 0 and optString an empty string.
        setTypeId(object.optInt("Id"));
        setTypeName(object.optString("Name"));
        // Returns this instance, filled in, so a caller can cast the result back.
        return this;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> properties) throws JSONException {
        // The filters give null rather than a filtered copy, like toJson.
        return null;
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> properties) throws JSONException {
        return null;
    }
}
