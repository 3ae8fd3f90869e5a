/*
 * Adds an icon id to the device settings fields inherited from DeviceCfg.
 */
package com.solleria.greenhouse.entities;

/**
 * Discovered WIFI devices
 *
 */
public class DiscoveredWifiDeviceInfo extends DeviceCfg {

    public int mIconId;

}
