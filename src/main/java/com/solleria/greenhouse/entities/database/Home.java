/*
 * Stores a home's settings as a Sugar ORM row and turns them into JSON. toJson writes every field
 * under a capitalised key and adds the record id. getWithProperty and getWithoutProperty both
 * filter a fresh toJson result through CommonTask. fromJson builds nothing and returns null.
 * Several fields have setters but no getters, so their values leave the class only through toJson.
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

/**
 * Sugar ORM record for a home: name, time zone in hours, mesh mode, the mesh pass phrase, address
 * fields and the default, active, internet and synced flags. toJson writes the keys that
 * RestoreOperation.getJHomeArray reads back (DatabaseConstraints.HomeFields).
 */
public class Home extends SugarRecord implements Jsonable {
    private String name;
    /**
     * An offset in hours, kept as a float so half-hour zones such as 5.5 fit.
     */
    private float timeZone;
    private int meshMode;
    private String passPhrase;
    private String phone;
    private String address1;
    private String address2;
    private String zone;
    private String block;
    private String city;
    /**
     * Kept as an int, so a postal code with a leading zero, such as 01234, is stored and written
     * out as 1234.
     */
    private int zipCode;
    private String country;
    /**
     * A new Home starts with all four flags false, so toJson writes OFF for each flag until its
     * setter is called.
     */
    private boolean isDefault;
    private boolean isActive;
    private boolean isInternet;
    private boolean isSynced;

    public Home() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimeZone(float timeZone) {
        this.timeZone = timeZone;
    }

    public int getMeshMode() {
        return meshMode;
    }

    public void setMeshMode(int meshMode) {
        this.meshMode = meshMode;
    }

    public String getPassPhrase() {
        return passPhrase;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhrase = passPhrase;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZipCode(int zipCode) {
        this.zipCode = zipCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public boolean isInternet() {
        return isInternet;
    }

    public void setIsInternet(boolean internet) {
        isInternet = internet;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject homeJson = new CustomJsonObject();
        // getId is the Sugar row id, a Long that stays null until the record has been saved.
        homeJson.put("Id", getId());
        homeJson.put("Name", this.name);
        // The cast sends the value through put(String, double). Widening is exact but shows the
        // float's rounding: 5.5f becomes 5.5, while 5.3f becomes 5.300000190734863.
        homeJson.put("TimeZone", (double) this.timeZone);
        homeJson.put("MeshMode", this.meshMode);
        homeJson.put("Phone", this.phone);
        homeJson.put("PassPhrase", this.passPhrase);
        homeJson.put("Address1", this.address1);
        homeJson.put("Address2", this.address2);
        homeJson.put("Zone", this.zone);
        homeJson.put("Block", this.block);
        homeJson.put("City", this.city);
        homeJson.put("ZipCode", this.zipCode);
        homeJson.put("Country", this.country);
        // The flags go out as the State ON or OFF value, not as JSON booleans.
        homeJson.put("IsDefault", isDefault ? State.ON.getState() : State.OFF.getState());
        homeJson.put("IsInternet", isInternet ? State.ON.getState() : State.OFF.getState());
        homeJson.put("IsActive", isActive ? State.ON.getState() : State.OFF.getState());
        homeJson.put("IsSynced", isSynced ? State.ON.getState() : State.OFF.getState());
        return homeJson;
    }

    @Override
    public Home fromJson(JSONObject objectToConvert) throws JSONException {
        // Homes are parsed back by RestoreOperation.getJHomeArray, not here.
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> properties) throws JSONException {
        // Filters a newly built toJson object, so the kept keys carry the field values as they are
        // at the time of the call.
        return CommonTask.keepProperty(toJson(), properties);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> properties) throws JSONException {
        // Each call starts from its own toJson object, so removing keys never changes an object
        // another caller holds.
        return CommonTask.removeProperty(toJson(), properties);
    }
}
