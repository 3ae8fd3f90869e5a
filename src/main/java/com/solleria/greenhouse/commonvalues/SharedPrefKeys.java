/*
 * Holds string constants: a configuration key, five connection-state values, keys for the MQTT and
 * mesh connection entries, yes/no values and a BLE key.
 */
package com.solleria.greenhouse.commonvalues;

public class SharedPrefKeys {
    public static final String HOME_CONFIGURATION = "home_configuration";

    public static final String STATE_CONNECTED = "connected";
    public static final String STATE_CONNECTING = "connecting";
    public static final String STATE_FAILED = "failed";
    /**
     * This value is upper case while the other states are lower case, and String.equals is
     * case-sensitive, so compare against the constant rather than a typed literal.
     */
    public static final String STATE_DEFAULT = "DEFAULT";
    public static final String STATE_DISCONNECTED = "disconnected";

    public static final String MQTT_SHARED_PREF_CONNECTION_KEY = "mqtt_connection";
    public static final String MESH_SHARED_PREF_CONNECTION_KEY = "connection";
    public static final String VALUE_POSITIVE = "yes";
    public static final String VALUE_NEGATIVE = "no";
    /**
     * The stored string is spelled "BLE_COMPETABLE", so only that exact spelling matches an entry
     * saved under this key.
     */
    public static final String BLE_COMPATIBLE = "BLE_COMPETABLE";
}
