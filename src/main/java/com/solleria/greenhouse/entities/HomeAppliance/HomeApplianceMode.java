/*
 * Stores one operating mode of an appliance, named in JSON and given the matching
 * HomeApplianceModeType id, and linked to its HomeApplianceInfo record for Sugar ORM. fromJson
 * sets only the name and the type, so the owning appliance must be attached afterwards. Mode
 * elements refer back to this record.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import com.orm.SugarRecord;
import com.solleria.greenhouse.interfaces.Jsonable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeApplianceMode extends SugarRecord implements Jsonable {

    private String modeName;
    /**
     * Holds an id from HomeApplianceModeType, from 11 to 15, or 0 when the name matched no mode.
     */
    private int modeType;
    private HomeApplianceInfo homeApplianceInfo;

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public int getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public HomeApplianceInfo getHomeApplianceInfo() {
        return homeApplianceInfo;
    }

    public void setHomeApplianceInfo(HomeApplianceInfo homeApplianceInfo) {
        this.homeApplianceInfo = homeApplianceInfo;
    }

    @Override
    public String toString() {
        return "HomeApplianceMode{" +
                "modeName='" + modeName + '\'' +
                ", modeType=" + modeType +
                ", homeApplianceInfo=" + homeApplianceInfo +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public Object fromJson(JSONObject object) throws JSONException {
        setModeName(object.optString("ModeName"));
        // Must run after setModeName, because it reads the stored name back. "Cool" gives 12,
        // while a missing "ModeName" becomes "" and therefore gives 0.
        setModeType(HomeApplianceModeType.getAcModeIdByName(getModeName()));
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
}
