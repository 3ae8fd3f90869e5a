/*
 * Keeps the settings for a message broker connection as a Sugar ORM record with a sync flag, and
 * serializes them to JSON. The settings are a host, a port, a username, a password and a
 * certificate password. toString and toJson read the fields directly rather than going through the
 * getters.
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

@SuppressWarnings ("unused")
public class WebBrokerInfo extends SugarRecord implements Jsonable {
    private String brokerIp;
    // brokerPort has no initializer, so it is 0 until setBrokerPort is called, and the string
    // fields start as null.
    private int brokerPort;
    private String brokerUsername;
    private String brokerPassword;
    private boolean isSynced;
    private String sslCertificatePassword;

    // Sugar ORM builds loaded records through this empty constructor and then fills the fields
    // from the row.
    public WebBrokerInfo () {

    }

    // Always returns the fixed broker host; the stored brokerIp is not used here.
    public String getBrokerIp () {
        return "broker.host.example";
    }

    // The value stored here still reaches toJson and toString, which read the field directly.
    public void setBrokerIp (String brokerIp) {
        this.brokerIp = brokerIp;
    }

    public int getBrokerPort () {
        return brokerPort;
    }

    public void setBrokerPort (int brokerPort) {
        this.brokerPort = brokerPort;
    }

    public String getBrokerUsername () {
        return brokerUsername;
    }

    public void setBrokerUsername (String brokerUsername) {
        this.brokerUsername = brokerUsername;
    }

    public String getBrokerPassword () {
        return brokerPassword;
    }

    public void setBrokerPassword (String brokerPassword) {
        this.brokerPassword = brokerPassword;
    }

    public boolean isSynced () {
        return isSynced;
    }

    public void setIsSynced (boolean synced) {
        isSynced = synced;
    }

    public String getSslCertificatePassword () {
        return sslCertificatePassword;
    }

    public void setSslCertificatePassword (String sslCertificatePassword) {
        this.sslCertificatePassword = sslCertificatePassword;
    }

    @Override
    public String toString () {
        return "brokerInfo {" +
                "brokerIp='" + brokerIp +
                "'brokerPort='" + brokerPort +
                "'brokerUserName='" + brokerUsername +
                "', brokerPassword='" + brokerPassword +
                "', isSynced='" + isSynced +
                "'}";
    }


    @Override
    public JSONObject toJson () throws JSONException {
        JSONObject deviceJson = new CustomJsonObject ();
        // Each field is put exactly as it is stored, so a port that was never set is written as 0,
        // and BrokerIp carries the stored field rather than the value getBrokerIp returns.
        deviceJson.put ("Id", getId ());
        deviceJson.put ("BrokerIp", brokerIp);
        deviceJson.put ("BrokerPort", brokerPort);
        deviceJson.put ("BrokerUsername", brokerUsername);
        deviceJson.put ("BrokerPassword", brokerPassword);
        deviceJson.put ("SslCertificatePassword", sslCertificatePassword);
        deviceJson.put ("IsSynced", isSynced ? State.ON.getState () : State.OFF.getState ());
        return deviceJson;
    }

    @Override
    public WebBrokerInfo fromJson (JSONObject object) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithProperty (ArrayList<String> property) throws JSONException {
        // Passes the full toJson output, whose BrokerIp is the stored field, to
        // CommonTask.keepProperty along with the caller's key list, e.g. ["BrokerIp",
        // "BrokerPort"].
        return CommonTask.keepProperty (toJson (), property);
    }

    @Override
    public JSONObject getWithoutProperty (ArrayList<String> property) throws JSONException {
        return CommonTask.removeProperty (toJson (), property);
    }
}
