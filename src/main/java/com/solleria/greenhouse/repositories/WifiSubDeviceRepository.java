/*
 * Reads and deletes the WifiSubDevice rows linked to a Device and the WifiSubDeviceStatus rows
 * linked to each sub device, keyed by the parent's id passed as a string. List lookups return a
 * new empty list rather than an empty query result, and the single-status lookup returns a new,
 * unsaved status when nothing matches. deleteAllWifiSubDeviceOfADevice removes each sub device's
 * statuses before the sub devices themselves, so no status row found for them is left behind.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.entities.database.WifiSubDeviceStatus;

import java.util.ArrayList;
import java.util.List;

public class WifiSubDeviceRepository {

    /*
    * Wifi Sub Device
    * */
    public List<WifiSubDevice> getSubDeviceOfADevice(Device device){

        List<WifiSubDevice> wifiSubDeviceList = WifiSubDevice.find(WifiSubDevice.class,
                "device = ?",
                String.valueOf(device.getId()));
        // A new empty list is returned when no row matches, so callers can loop over the result
        // without further checks.
        if(wifiSubDeviceList.size() <= 0){
            return new ArrayList<>();
        }
        return wifiSubDeviceList;
    }

    public void saveWifiSubDevice(WifiSubDevice wifiSubDevice){

        wifiSubDevice.save();
    }

    public void deleteWifiSubDevice(WifiSubDevice wifiSubDevice){
        wifiSubDevice.delete();
    }

    /**
     * Removes only the status rows; the sub device itself stays until deleteWifiSubDevice is
     * called.
     */
    public void deleteWifiSubDeviceStatusOfAWifiSubDevice(WifiSubDevice wifiSubDevice){
        WifiSubDeviceStatus.deleteAll(WifiSubDeviceStatus.class,
                "wifi_sub_device = ?",
                String.valueOf(wifiSubDevice.getId()));

    }

    /*
     * Wifi Sub Device Status
     */

    public List<WifiSubDeviceStatus> getAllWifiSubDeviceStatusOfAWifiSubDevice(WifiSubDevice wifiSubDevice){

        List<WifiSubDeviceStatus> wifiSubDeviceStatusList = WifiSubDeviceStatus.find(WifiSubDeviceStatus.class,
        "wifi_sub_device = ?",
         String.valueOf(wifiSubDevice.getId()));
        if(wifiSubDeviceStatusList.size() <= 0){
            return new ArrayList<>();
        }
        return wifiSubDeviceStatusList;
    }

    public WifiSubDeviceStatus getWifiSubDeviceStatus(WifiSubDevice wifiSubDevice, int statusType){

        // Matches both the sub device id and the status type; if several rows match, the first is
        // used.
        List<WifiSubDeviceStatus> wifiSubDeviceStatusList = WifiSubDeviceStatus.find(WifiSubDeviceStatus.class,
        "wifi_sub_device = ? and status_type = ?",
         String.valueOf(wifiSubDevice.getId()), String.valueOf(statusType));
        if(wifiSubDeviceStatusList.size() >0){
            return wifiSubDeviceStatusList.get(0);
        }
        // With no match, the caller gets a new, unsaved status object whose fields this method
        // leaves unset.
        return new WifiSubDeviceStatus();
    }

    public void updateWifiSubDeviceStatus(WifiSubDeviceStatus wifiSubDeviceStatus){

        wifiSubDeviceStatus.save();
    }
    public void deleteAllWifiSubDeviceOfADevice(Device deviceInfo){
        List<WifiSubDevice> wifiSubDeviceList = getSubDeviceOfADevice(deviceInfo);
        for(WifiSubDevice wifiSubDevice : wifiSubDeviceList){
            // The statuses of each sub device are deleted one by one before the bulk delete below
            // removes the sub devices.
            List<WifiSubDeviceStatus> wifiSubDeviceStatusList = getAllWifiSubDeviceStatusOfAWifiSubDevice(wifiSubDevice);
            for(WifiSubDeviceStatus wifiSubDeviceStatus : wifiSubDeviceStatusList){
                wifiSubDeviceStatus.delete();
            }
        }
        WifiSubDevice.deleteAll(WifiSubDevice.class,
                "device = ?", String.valueOf(deviceInfo.getId()));
    }
}
