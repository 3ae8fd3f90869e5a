package com.solleria.greenhouse.mqttservice.sample;

/**
 * Constants shared by the MQTT screens.
 */
public class ActivityConstants {

    /**
     * Prefix of the MQTT client id; random characters are appended per connection.
     */
    public static final String clientId = "SmartHome";

    /**
     * The empty value, compared with the will topic and message before a will is set.
     */
    public static final String empty = "";
}
