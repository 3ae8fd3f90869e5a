/*
 * Plain constants naming five model kinds, with no values attached.
 */
package com.solleria.greenhouse.enums;

public enum ModelType {
    DATA_MODEL, POWER_MODEL, LIGHT_MODEL, BATTERY_MODEL, MQTT_MODEL
}
