/*
 * Holds an app name, app version, auth code and pass phrase as a Sugar ORM record, with a sync
 * flag, and serializes them to JSON under capitalized keys. Callers either pass all four strings
 * to the first constructor or start from the empty defaults and use the setters. toJson reads
 * through the getters, so changing a getter also changes the JSON.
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

public class Version extends SugarRecord implements Jsonable {
    private String appName;
    private String appVersion;
    private String authCode;
    private String passPhrase;
    private boolean isSynced;

    /**
     * Takes the four values as given, with no null or format check; isSynced stays false.
     */
    public Version(String mAppName, String mAppVersion, String mAuthCode, String mPassPhrase) {
        appName = mAppName;
        appVersion = mAppVersion;
        authCode = mAuthCode;
        passPhrase = mPassPhrase;
    }

    /**
     * Sugar ORM also uses this no-argument form when it loads rows. It fills every string with an
     * empty string, so the getters never return null on a fresh instance.
     */
    public Version() {
        appName = "";
        appVersion = "";
        authCode = "";
        passPhrase = "";
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPassPhrase() {
        return passPhrase;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAppName(String mAppName) {
        appName = mAppName;
    }

    public void setAppVersion(String mAppVersion) {
        appVersion = mAppVersion;
    }

    public void setPassPhrase(String mPassPhrase) {
        passPhrase = mPassPhrase;
    }

    public void setAuthCode(String mAuthCode) {
        authCode = mAuthCode;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public String toString() {
        return "Version{" +
                "appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", authCode='" + authCode + '\'' +
                ", passPhrase='" + passPhrase + '\'' +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject versionJson = new CustomJsonObject();
        // Id is the SugarRecord id, which is null until the record is saved. IsSynced is written
        // as the State enum's ON or OFF value, not as a JSON boolean.
        versionJson.put("Id", getId());
        versionJson.put("AppName", getAppName());
        versionJson.put("AppVersion", getAppVersion());
        versionJson.put("AuthCode", getAuthCode());
        versionJson.put("PassPhrase", getPassPhrase());
        versionJson.put("IsSynced", isSynced() ? State.ON.getState() : State.OFF.getState());

        return versionJson;
    }

    @Override
    public Version fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> property) throws JSONException {
        // The filter runs on the full toJson output, so the key list must use the same names, e.g.
        // "AppVersion".
        return CommonTask.keepProperty(toJson(), property);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> property) throws JSONException {
        return CommonTask.removeProperty(toJson(), property);
    }
}
