/*
 * Sub-device status identifiers numbered 1 to 6 in declaration order, so each id equals the
 * ordinal plus one.
 */
package com.solleria.greenhouse.enums;

public enum SubDeviceStatusType {
    POWER(1), MODE(2), SWING(3), TEMPERATURE(4), SPEED(5), DIRECTION(6);
    private final int statusId;
    private SubDeviceStatusType(int statusId){this.statusId=statusId;}
    public int getStatusId(){return this.statusId;}

}
