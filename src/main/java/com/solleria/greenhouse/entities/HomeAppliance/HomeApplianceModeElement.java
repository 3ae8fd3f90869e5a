/*
 * Represents one adjustable setting inside a mode, of a kind listed in
 * HomeApplianceModeElementType, saved with Sugar ORM and linked to its HomeApplianceMode. fromJson
 * takes the element name and resolves its numeric type; the parent mode is set separately.
 * Commands point back to an element, which gives the chain appliance, mode, element, command.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import com.orm.SugarRecord;
import com.solleria.greenhouse.interfaces.Jsonable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeApplianceModeElement extends SugarRecord implements Jsonable {

    /**
     * Holds an id from HomeApplianceModeElementType. The value 0 means either "Self" or a name
     * that matched nothing.
     */
    private int modeElementType;
    private String modeElementName;
    private HomeApplianceMode homeApplianceMode;

    public int getModeElementType() {
        return modeElementType;
    }

    public void setModeElementType(int modeElementType) {
        this.modeElementType = modeElementType;
    }

    public String getModeElementName() {
        return modeElementName;
    }

    public void setModeElementName(String modeElementName) {
        this.modeElementName = modeElementName;
    }

    public HomeApplianceMode getHomeApplianceMode() {
        return homeApplianceMode;
    }

    public void setHomeApplianceMode(HomeApplianceMode homeApplianceMode) {
        this.homeApplianceMode = homeApplianceMode;
    }

    @Override
    public String toString() {
        return "HomeApplianceModeElement{" +
                "modeElementType=" + modeElementType +
                ", modeElementName='" + modeElementName + '\'' +
                ", homeApplianceMode=" + homeApplianceMode +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public Object fromJson(JSONObject object) throws JSONException {
        setModeElementName(object.optString("ModeElementName"));
        // Reads the name stored on the line above, so the order of these two calls matters.
        // "Swing" gives 4, while "swing" gives 0 because the match is exact.
        setModeElementType(HomeApplianceModeElementType.getAcModeElementIdByName(getModeElementName()));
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
