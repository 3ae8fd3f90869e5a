/*
 * Stores one meter as a Sugar ORM record keyed by the unique strId, holding energy readings,
 * timestamps, relay state, network settings and an optional owning User. setUser keeps isAssigned
 * in step with whether a user is attached, and getMeterByStrId loads a saved meter through Sugar's
 * find. METER_COM_MODES maps each communication mode to the string code its toString returns.
 */
package com.solleria.greenhouse.database;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;
import com.solleria.greenhouse.entities.database.User;

import java.sql.Timestamp;
import java.util.List;

public class Meter extends SugarRecord {
    /**
     * Sugar maps this field to the str_id column that getMeterByStrId queries.
     */
    @Unique
    String strId;
    double kwhr;
    double allocatedKwhr;
    double dueAmount;
    Timestamp lastUpdatedAt;
    Timestamp expiredAt;
    Timestamp activatedAt;
    Timestamp lastLoggedInAt;
    boolean relay;
    String SSID;
    String Pass;
    String local_ip;
    String meter_com_mode;

    public String getMeter_com_mode() {
        return meter_com_mode;
    }

    public void setMeter_com_mode(String meter_com_mode) {
        this.meter_com_mode = meter_com_mode;
    }

    public String getLocal_ip() {
        return local_ip;
    }

    public void setLocal_ip(String local_ip) {
        this.local_ip = local_ip;
    }

    public double getKwhr() {
        return kwhr;
    }

    public double getAllocatedKwhr() {
        return allocatedKwhr;
    }

    public void setAllocatedKwhr(double allocatedKwhr) {
        this.allocatedKwhr = allocatedKwhr;
    }

    public boolean getRelay() {
        return relay;
    }

    public void setRelay(boolean relay) {
        this.relay = relay;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPass() {
        return Pass;
    }

    public void setPass(String pass) {
        Pass = pass;
    }

    public Timestamp getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public void setLastUpdatedAt(Timestamp lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }

    /**
     * isAssigned is written only by the constructors and setUser, so it tracks whether user was
     * last set to a non-null value.
     */
    User user;
    boolean isAssigned;

    public User getUser()  {
        return user;
    }

    public void setUser(User user)  {
        this.user = user;
        if (user != null) {
            isAssigned = true;
        } else {
            isAssigned = false;
        }
    }

    /**
     * Sugar builds loaded records through this no-argument constructor before filling the fields.
     */
    public Meter() {
        isAssigned = false;
    }

    public Meter(String str_id)  {
        strId = str_id;
        isAssigned = false;
    }

    public String getStrId() { return strId; }

    public void setStrId(String str_id){ strId = str_id; }

    /**
     * Returns the first match for str_id, or null when no saved meter has that id.
     */
    public static Meter getMeterByStrId(String str_id)  {
        Meter meter = null;
        List<Meter> meters = Meter.find(Meter.class, "str_id = ?", str_id);
        if (!meters.isEmpty()) {
            meter = meters.get(0);
        }
        return meter;
    }
    /**
     * Each constant's toString gives its code: MODE_SOFTAP is "0", MODE_STA "1", MODE_MESH "2".
     */
    public enum METER_COM_MODES {

        MODE_SOFTAP("0"),
        MODE_STA("1"),
        MODE_MESH("2");

        private final String text;

        METER_COM_MODES(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
