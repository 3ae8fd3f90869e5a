/*
 * Plain holder of a device's string settings: id, shMac, type, name, communication mode and local
 * IP. All are public fields that stay null until assigned.
 */
package com.solleria.greenhouse.entities;

/**
 * Device configuration
 *
 */
public class DeviceCfg {

    public String strId;
    public String shMac;
    public String type_device;
    public String name_device;
    public String com_mode_device;
    public String local_ip;

}
