/*
 * Stores one app user account as a Sugar ORM record, with profile strings, registration and login
 * flags and a sync flag, and turns it into a JSON object for transfer. Each boolean goes into the
 * JSON as the State enum's ON or OFF value rather than true or false. The two property filters
 * first build that full JSON and then narrow it, so they always reflect the current field values.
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

@SuppressWarnings("unused")
public class User extends SugarRecord implements Jsonable {
    /**
     * Every string field starts as an empty string, so a freshly built User serializes without
     * null strings until a setter stores null.
     */
    private String userName = "";
    private String email = "";
    private String mobileNumber = "";
    private String password = "";
    private String country = "";
    private String sex = "";
    private boolean regStatus = false;
    private boolean loginStatus = false;
    /**
     * isSynced has no initializer, so Java defaults it to false, the same as the explicitly
     * initialized regStatus and loginStatus.
     */
    private boolean isSynced;

    /**
     * Sugar ORM needs a public no-argument constructor to create the records it reads back from
     * the database.
     */
    public User() {

    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(boolean regStatus) {
        this.regStatus = regStatus;
    }

    public boolean getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public String toString() {
        // The password is masked, so a log of this string never carries it.
        return "User{" +
                "userName='" + userName + '\'' +
                ", email='" + email + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", password='***'" +
                ", country='" + country + '\'' +
                ", sex='" + sex + '\'' +
                ", regStatus=" + regStatus +
                ", loginStatus=" + loginStatus +
                ", isSynced=" + isSynced +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Id comes from SugarRecord.getId(), which stays null until the record has been saved. The
        // keys are capitalized, so key lists given to the filters must match them exactly, e.g.
        // "Email" and not "email".
        JSONObject userJson = new CustomJsonObject();
        userJson.put("Id", getId());
        userJson.put("UserName", userName);
        userJson.put("Email", email);
        userJson.put("Password", password);
        userJson.put("MobileNumber", mobileNumber);
        userJson.put("Country", country);
        userJson.put("Sex", sex);
        // Each flag maps true to State.ON.getState() and false to State.OFF.getState(). For
        // example, a logged-in user that has not been synced gets LoginStatus as ON and IsSynced
        // as OFF.
        userJson.put("LoginStatus", loginStatus ? State.ON.getState() : State.OFF.getState());
        userJson.put("RegStatus", regStatus ? State.ON.getState() : State.OFF.getState());
        userJson.put("IsSynced", isSynced ? State.ON.getState() : State.OFF.getState());
        return userJson;
    }

    @Override
    public User fromJson(JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> property) throws JSONException {
        // Builds the whole JSON through toJson and hands it, with the key list, to
        // CommonTask.keepProperty, so any change to toJson's keys changes what a caller's list can
        // pick out.
        return CommonTask.keepProperty(toJson(), property);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> property) throws JSONException {
        return CommonTask.removeProperty(toJson(), property);
    }
}
