/*
 * Persists the network and broker connection settings of a Home's router through Sugar ORM. These
 * cover local and external broker addresses and credentials, router Wi-Fi credentials and MAC
 * address, and HTTP server settings. Apart from accessors, toJson maps each field to a fixed key
 * with the home reduced to its id. getWithProperty and getWithoutProperty filter that full object
 * through CommonTask. Home must be set before any JSON method runs.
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

public class RouterInfo extends SugarRecord implements Jsonable {
    /**
     * The port and device id fields are 0 until set, and toJson writes them as they are.
     */
    private int deviceId,localBrokerPort,localBrokerExternalPort,httpdPort;
    /**
     * The string fields start as null and change only through their setters. toJson hands each one
     * to put unchanged.
     */
    private String localBrokerIp,localBrokerExternalIp,routerSsid,routerPassword,routerMacAddress,httpdUserName,httpdPassword,localBrokerUserName,localBrokerPassword,httpdIp;
    /**
     * isExternal can be set through either setExternal or setIsExternal, which perform the same
     * assignment.
     */
    private boolean isExternal,isSynced;
    /**
     * Owning home. Only its id is exported, under the key Home.
     */
    private Home home;

    /**
     * Prints every field and uses Home's own toString for home, whereas toJson writes only the
     * home id.
     */
    @Override
    public String toString() {
        return "RouterInfoFields{" +
                "deviceId=" + deviceId +
                ", localBrokerIp='" + localBrokerIp + '\'' +
                ", localBrokerPort=" + localBrokerPort +
                ", localBrokerExternalIp='" + localBrokerExternalIp + '\'' +
                ", localBrokerExternalPort=" + localBrokerExternalPort +
                ", isExternal=" + isExternal +
                ", localBrokerUserName='" + localBrokerUserName + '\'' +
                ", localBrokerPassword='" + localBrokerPassword + '\'' +
                ", routerSsid='" + routerSsid + '\'' +
                ", routerPassword='" + routerPassword + '\'' +
                ", routerMacAddress='" + routerMacAddress + '\'' +
                ", httpdUserName='" + httpdUserName + '\'' +
                ", httpdPassword='" + httpdPassword + '\'' +
                ", isSynced=" + isSynced +
                ", httpdIp='" + httpdIp + '\'' +
                ", httpdPort=" + httpdPort +
                ", home=" + home +
                '}';
    }

    public String getHttpdIp() {
        return httpdIp;
    }

    public void setHttpdIp(String httpdIp) {
        this.httpdIp = httpdIp;
    }

    public String getLocalBrokerExternalIp() {
        return localBrokerExternalIp;
    }

    public void setLocalBrokerExternalIp(String localBrokerExternalIp) {
        this.localBrokerExternalIp = localBrokerExternalIp;
    }

    public int getLocalBrokerExternalPort() {
        return localBrokerExternalPort;
    }

    public void setLocalBrokerExternalPort(int localBrokerExternalPort) {
        this.localBrokerExternalPort = localBrokerExternalPort;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    public String getHttpdUserName() {
        return httpdUserName;
    }

    public void setHttpdUserName(String httpdUserName) {
        this.httpdUserName = httpdUserName;
    }

    public String getHttpdPassword() {
        return httpdPassword;
    }

    public void setHttpdPassword(String httpdPassword) {
        this.httpdPassword = httpdPassword;
    }

    public int getHttpdPort() {
        return httpdPort;
    }

    public void setHttpdPort(int httpdPort) {
        this.httpdPort = httpdPort;
    }

    public String getLocalBrokerUserName() {
        return localBrokerUserName;
    }

    public void setLocalBrokerUserName(String localBrokerUserName) {
        this.localBrokerUserName = localBrokerUserName;
    }

    public String getLocalBrokerPassword() {
        return localBrokerPassword;
    }

    public void setLocalBrokerPassword(String localBrokerPassword) {
        this.localBrokerPassword = localBrokerPassword;
    }

    public String getRouterSsid() {
        return routerSsid;
    }

    public void setRouterSsid(String routerSsid) {
        this.routerSsid = routerSsid;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsExternal(boolean external) {
        isExternal = external;
    }

    public void setIsSynced(boolean synced) {
        isSynced = synced;
    }

    public Home getHome() {
        return home;
    }

    public void setHome(Home home) {
        this.home = home;
    }

    public String getLocalBrokerIp() {
        return localBrokerIp;
    }

    public void setLocalBrokerIp(String localBrokerIp) {
        this.localBrokerIp = localBrokerIp;
    }

    public int getLocalBrokerPort() {
        return localBrokerPort;
    }

    public void setLocalBrokerPort(int localBrokerPort) {
        this.localBrokerPort = localBrokerPort;
    }

    public String getRouterPassword() {
        return routerPassword;
    }

    public void setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
    }

    public String getRouterMacAddress() {
        return routerMacAddress;
    }

    public void setRouterMacAddress(String routerMacAddress) {
        this.routerMacAddress = routerMacAddress;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Writes 18 keys, and some differ from the field names: routerSsid becomes Ssid,
     * routerPassword becomes SsidPassword, routerMacAddress becomes MacAddress, and the two
     * user-name fields end in Username. Renaming a key here changes what consumers and the
     * property filters see.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject routerInfoJson = new CustomJsonObject();
        // Id is the SugarRecord id. DeviceId is the separate int field deviceId, not a Device
        // reference.
        routerInfoJson.put("Id",getId());
        routerInfoJson.put("DeviceId",deviceId);
        routerInfoJson.put("LocalBrokerIp",localBrokerIp);
        routerInfoJson.put("LocalBrokerPort",localBrokerPort);
        routerInfoJson.put("LocalBrokerUsername",localBrokerUserName);
        routerInfoJson.put("LocalBrokerPassword",localBrokerPassword);
        routerInfoJson.put("LocalBrokerExternalIp",localBrokerExternalIp);
        routerInfoJson.put("LocalBrokerExternalPort",localBrokerExternalPort);
        // Booleans are exported as the ON or OFF value of State, not as JSON booleans.
        routerInfoJson.put("IsExternal",isExternal?State.ON.getState():State.OFF.getState());
        routerInfoJson.put("Ssid",routerSsid);
        routerInfoJson.put("SsidPassword",routerPassword);
        routerInfoJson.put("MacAddress",routerMacAddress);
        routerInfoJson.put("HttpdUsername",httpdUserName);
        routerInfoJson.put("HttpdPassword",httpdPassword);
        routerInfoJson.put("HttpdIp",httpdIp);
        routerInfoJson.put("HttpdPort",httpdPort);
        // home is dereferenced here, so if home is null, toJson, getWithProperty and
        // getWithoutProperty all throw NullPointerException.
        routerInfoJson.put("Home",home.getId());
        routerInfoJson.put("IsSynced",isSynced?State.ON.getState():State.OFF.getState());
        return routerInfoJson;
    }

    @Override
    public RouterInfo fromJson(JSONObject objectToConvert) throws JSONException {
        return null;
    }

    /**
     * Both filter methods rebuild the full object on each call, so the filtered result reflects
     * the current field values.
     */
    @Override
    public JSONObject getWithProperty(ArrayList<String> properties) throws JSONException {
        return CommonTask.keepProperty(toJson(),properties);
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> properties) throws JSONException {
        return CommonTask.removeProperty(toJson(),properties);
    }
}
