/*
 * Holds one Bluetooth scan result with its name, address and signal strength, and orders results
 * so that stronger signals sort first.
 */
package com.solleria.greenhouse.entities;

/**
 * Bluetooth Scan Info Entity
 *
 */
public class BluetoothScanInfo implements Comparable<BluetoothScanInfo> {

    public String name;
    public String address;
    public int rssi;
    public int sampleCount;
    /**
     * Package-private, and set only by the second constructor; objects built with the sampleCount
     * constructor leave it false, and those built with this flag leave sampleCount at 0.
     */
    boolean isMeshDevice;

    public BluetoothScanInfo(String name, String address, int rssi, int sampleCount){
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.sampleCount = sampleCount;
    }

    public BluetoothScanInfo(String name, String address, int rssi, boolean isMeshDevice){
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.isMeshDevice = isMeshDevice;
    }

    @Override
    public int compareTo(BluetoothScanInfo another) {
        int ret = 0;
        if(rssi != another.rssi){
            ret = rssi < another.rssi ? 1 : rssi > another.rssi ? -1 : 0;
        }
        return  ret;
    }

}
