/*
 * RGBW status identifiers with integer codes: 98 for the status itself and 1 to 4 for the custom
 * colours.
 */
package com.solleria.greenhouse.enums;

public enum RGBWstatusType {
    RGBW_STATUS(98), CUSTOM_COLOR1(1), CUSTOM_COLOR2(2), CUSTOM_COLOR3(3), CUSTOM_COLOR4(4);
    private final int statusId;
    private RGBWstatusType(int statusId){this.statusId=statusId;}
    public int getStatusId(){return this.statusId;}
}
