/*
 * Power states that carry integer codes, 0 for off and 1 for on, returned by getPowerState.
 */
package com.solleria.greenhouse.enums;

public enum PowerState {
    POWER_OFF(0), POWER_ON(1);
    private final int powerState;
    private PowerState(int channelId){this.powerState=channelId;}
    public int getPowerState(){return this.powerState;}
}
