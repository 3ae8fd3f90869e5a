/*
 * Holds one appliance brand as a Sugar ORM record, with a numeric brand id, a display name, a link
 * to an appliance type and a creation-type code. Only fromJson fills the object from JSON; the
 * other Jsonable methods return null.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import com.orm.SugarRecord;
import com.solleria.greenhouse.enums.CreationType;
import com.solleria.greenhouse.interfaces.Jsonable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeApplianceBrand extends SugarRecord implements Jsonable {

    private int brandId;
    private String brandName;
    private HomeApplianceType homeApplianceType;
    /**
     * Holds an integer code from CreationType. fromJson always writes the PRESET code here, so
     * every brand read from JSON is marked as preset; toString leaves this field out.
     */
    private int creationType;


    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public HomeApplianceType getHomeApplianceType() {
        return homeApplianceType;
    }

    public void setHomeApplianceType(HomeApplianceType homeApplianceType) {
        this.homeApplianceType = homeApplianceType;
    }

    @Override
    public String toString() {
        return "HomeApplianceBrand{" +
                "brandId=" + brandId +
                ", brandName='" + brandName + '\'' +
                ", homeApplianceType=" + homeApplianceType +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public Object fromJson(JSONObject object) throws JSONException {
        // optInt and optString return 0 and "" when "Id" or "Name" is missing, so a partial object
        // gives a brand with id 0 and an empty name instead of an exception. The appliance type is
        // not touched here and must be set by the caller.
        setBrandId(object.optInt("Id"));
        setBrandName(object.optString("Name"));
        setCreationType(CreationType.PRESET.getCreationType());
        return this;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> properties) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> properties) throws JSONException {
        return null;
    }

    public int getCreationType() {
        return creationType;
    }

    public void setCreationType(int creationType) {
        this.creationType = creationType;
    }
}
