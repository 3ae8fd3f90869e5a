/*
 * Holds one camera's connection settings (ip, port, user name, password) as a Sugar ORM record
 * linked to a Home, and maps it to and from JSON. fromJson reads back the keys that toJson writes,
 * and both property helpers hand a fresh toJson result to CommonTask.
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

public class CameraConfig extends SugarRecord implements Jsonable{

    private String ip = "";
    private int port;
    private String userName = "";
    private String password = "";
    private Home home;
    private boolean isSynced = false;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Home getHome() {
        return home;
    }

    public void setHome(Home home) {
        this.home = home;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject cameraConfigJson = new CustomJsonObject();
        cameraConfigJson.put("Id", getId());
        cameraConfigJson.put("Ip", ip);
        cameraConfigJson.put("Port", port);
        cameraConfigJson.put("UserName", userName);
        cameraConfigJson.put("Password", password);
        // home must be set before this call, because only its id is written here.
        cameraConfigJson.put("Home", home.getId());
        cameraConfigJson.put("IsSynced", isSynced ? State.ON.getState() : State.OFF.getState());
        return cameraConfigJson;
    }

    @Override
    public CameraConfig fromJson(JSONObject object) throws JSONException {
        // Id is optional and becomes 0 when absent. Every other key except IsSynced is required,
        // and a missing one throws after the earlier setters have already run.
        setId(object.optLong("Id"));
        setIp(object.getString("Ip"));
        setPort(object.getInt("Port"));
        setUserName(object.getString("UserName"));
        setPassword(object.getString("Password"));
        long homeId = object.getLong("Home");
        // The Home gets only its id and is not loaded from the database.
        Home home = new Home();
        home.setId(homeId);
        setHome(home);
        // A missing IsSynced reads as 0. It counts as synced only if 0 equals State.ON's number,
        // which is the value toJson writes for true.
        setIsSynced(object.optInt("IsSynced") == State.ON.getState());
        return this;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> requiredFieldProperty) throws JSONException {
        // Names in the list must match the keys toJson writes, such as "Ip" or "Home".
        return CommonTask.keepProperty(toJson(),requiredFieldProperty);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> unnecessaryFieldProperty) throws JSONException {
        return CommonTask.removeProperty(toJson(),unnecessaryFieldProperty);
    }
}
