/*
 * Device status identifiers, each bound to a fixed integer id that getStatusId returns. The ids
 * are sparse and not consecutive, so ordinal() cannot stand in for them.
 */
package com.solleria.greenhouse.enums;

public enum StatusType {
    DEVICE_SWITCHABLE(1), DEVICE_ACTIVE(5), SMART_DOOR_LOCK_LOCK_ON_OFF(41), SMART_DOOR_LOCK_STATUS_OPEN_CLOSE(45),
    SMART_SWITCH_INDICATOR(53), SMART_SWITCH_THERMAL_SHUTDOWN(55), CURTAIN_CLOSE_PERCENTAGE(56), DEVICE_MOTION(60),
    ROOM_TEMPERATURE(62), ROOM_HUMIDITY(64);
    private final int statusId;
    private StatusType(int statusId){this.statusId=statusId;}
    public int getStatusId(){return this.statusId;}
}
