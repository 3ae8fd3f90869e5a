/*
 * Mesh modes with fixed integer codes: WIFI 0, BLE 1, NONE 2.
 */
package com.solleria.greenhouse.enums;

public enum MeshMode{
    BLE(1), WIFI(0), NONE(2);
    private final int meshMode;
    private MeshMode(int meshMode){this.meshMode=meshMode;}
    public int getMode(){return this.meshMode;}
}
