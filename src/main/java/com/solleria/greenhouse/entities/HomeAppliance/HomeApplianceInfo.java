/*
 * Describes one configured appliance: its id, type, brand, model id, model name and a
 * creation-type code, saved with Sugar ORM. fromJson fills only the numeric ids, the model name
 * and the creation type. Type and brand are separate records that the caller must attach before
 * toJson, because toJson reads their ids. toJson writes the same keys fromJson reads, so the
 * appliance id, model id and model name survive a round trip, and it also adds the record id and
 * the linked type and brand ids. Modes and power commands point back to this record.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import com.orm.SugarRecord;
import com.solleria.greenhouse.enums.CreationType;
import com.solleria.greenhouse.interfaces.Jsonable;
import com.solleria.greenhouse.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeApplianceInfo extends SugarRecord implements Jsonable {

    private int homeApplianceId;
    private HomeApplianceType homeApplianceType;
    private HomeApplianceBrand homeApplianceBrand;
    private int homeApplianceModelId;
    private String homeApplianceModelName;
    /**
     * Holds a CreationType code. fromJson sets it to PRESET; otherwise it keeps whatever
     * setCreationType last stored, which is 0 by default.
     */
    private int creationType;


    public int getHomeApplianceId() {
        return homeApplianceId;
    }

    public void setHomeApplianceId(int homeApplianceId) {
        this.homeApplianceId = homeApplianceId;
    }

    public HomeApplianceType getHomeApplianceType() {
        return homeApplianceType;
    }

    public void setHomeApplianceType(HomeApplianceType homeApplianceType) {
        this.homeApplianceType = homeApplianceType;
    }

    public HomeApplianceBrand getHomeApplianceBrand() {
        return homeApplianceBrand;
    }

    public void setHomeApplianceBrand(HomeApplianceBrand homeApplianceBrand) {
        this.homeApplianceBrand = homeApplianceBrand;
    }

    public String getHomeApplianceModelName() {
        return homeApplianceModelName;
    }

    public void setHomeApplianceModelName(String homeApplianceModelName) {
        this.homeApplianceModelName = homeApplianceModelName;
    }

    public int getHomeApplianceModelId() {
        return homeApplianceModelId;
    }

    public void setHomeApplianceModelId(int homeApplianceModelId) {
        this.homeApplianceModelId = homeApplianceModelId;
    }

    @Override
    public String toString() {
        return "HomeApplianceInfo{" +
                "homeApplianceId=" + homeApplianceId +
                ", homeApplianceType=" + homeApplianceType +
                ", homeApplianceBrand=" + homeApplianceBrand +
                ", homeApplianceModelId=" + homeApplianceModelId +
                ", homeApplianceModelName='" + homeApplianceModelName + '\'' +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject deviceJson = new CustomJsonObject();
        // "Id" is the Sugar ORM record id from getId and is separate from homeApplianceId, which
        // comes from JSON. It is null for a record that has not yet been saved.
        deviceJson.put("Id", getId());
        deviceJson.put("HomeApplianceId", homeApplianceId);
        // Throws NullPointerException if the type or the brand was never set, which is the state
        // right after fromJson.
        deviceJson.put("HomeApplianceTypeId", homeApplianceType.getTypeId());
        deviceJson.put("HomeApplianceBrandId", homeApplianceBrand.getBrandId());
        deviceJson.put("HomeApplianceModelId", homeApplianceModelId);
        deviceJson.put("HomeApplianceModel", homeApplianceModelName);
        deviceJson.put("HomeApplianceModelCreationType", creationType);
        return deviceJson;
    }

    @Override
    public Object fromJson(JSONObject object) throws JSONException {
        // Missing keys give 0 for the ids and "" for the model name.
        setHomeApplianceId(object.optInt("HomeApplianceId"));
        setHomeApplianceModelId(object.optInt("HomeApplianceModelId"));
        setHomeApplianceModelName(object.optString("HomeApplianceModel"));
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
