/*
 * Keeps track of devices that announce themselves, in three static maps keyed by an integer id
 * that other classes read and change. A mesh appearance message carries a "shortname-version"
 * string and a UUIDHASH31 value. A new hash whose version is supported goes into
 * mapDiscoveredDevice, and any stored Device with that hash is then removed through
 * HandlerFunctions while the home views are refreshed. A Wi-Fi configuration is copied into a
 * DiscoveredWifiDeviceInfo whose icon and display name come from its type prefix, and it is keyed
 * by its hexadecimal id.
 */
package com.solleria.greenhouse.mesh;

import android.content.Context;
import android.os.Message;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.DeviceCfg;
import com.solleria.greenhouse.entities.DiscoveredDeviceInfo;
import com.solleria.greenhouse.entities.DiscoveredWifiDeviceInfo;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.fragments.DiscoverdDeviceFragment;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.VersionRepository;

import java.util.HashMap;
import java.util.Map;

public class DeviceAppearanceManager {
    UpdateHomeActivityViews updateHomeActivityViews;
    /**
     * Keyed by UUID hash and shared statically: DeviceAssociator reads entries from it and removes
     * them once a device is associated.
     */
    public static Map<Integer, DiscoveredDeviceInfo> mapDiscoveredDevice = new HashMap<>();
    public static Map<Integer, DiscoveredWifiDeviceInfo> mapDiscoveredWifiDevice = new HashMap<>();
    /**
     * Keyed by mesh device id, not by hash; DeviceAssociator.deviceAssociated fills it.
     */
    public static Map<Integer, Device> mapAssociatedDevice = new HashMap<>();

    HandlerFunctions functions;

    public DeviceAppearanceManager(Context context, HandlerFunctions functions) {
        updateHomeActivityViews = (UpdateHomeActivityViews) context;
        this.functions = functions;
    }

    /**
     * Leaves updateHomeActivityViews and functions null, and the mesh overload calls both once a
     * new supported device appears.
     */
    public DeviceAppearanceManager() {

    }

    public void processDeviceAppearanceMessage(Message msg) {
        // Splits on every dash, so "AB-02" gives ["AB", "02"]; a name with no dash or with two
        // dashes gives a length other than 2, and the message is then dropped.
        String[] shortNameAndVersion = msg.getData().getString("SHORTNAME").split("-");
        CustomLog.print("device appearence  " + msg.getData().getString("SHORTNAME"));
        if (shortNameAndVersion.length == 2) {
            String shortName = shortNameAndVersion[0];
            String version = shortNameAndVersion[1];

            int uuidHash = msg.getData().getInt("UUIDHASH31");

            int deviceTypeId = DeviceType.getDeviceIdByShortName(shortName);

            VersionRepository versionRepository = new VersionRepository();
            boolean versionFound = versionRepository.isDeviceVersionSupported(version, deviceTypeId);

            // Skipping hashes that are already known keeps repeated announcements from adding
            // duplicates or running the removal below again.
            if (!mapDiscoveredDevice.containsKey(uuidHash) && versionFound) {
                int imageResource = DeviceType.deviceTypeImageMap.get(deviceTypeId);
                // The title joins name, version and hash: short name "AB", version "02" and hash
                // 123 give "AB-02 123".
                DiscoveredDeviceInfo d = new DiscoveredDeviceInfo(imageResource, shortName, shortName + "-" + version + " " + uuidHash,
                        uuidHash, version);
                mapDiscoveredDevice.put(uuidHash, d);

                // The count goes to the views only while the add-device screen has its flag set.
                if (DiscoverdDeviceFragment.isUserTryingToAddDevice) {
                    updateHomeActivityViews.numberOfDeviceAppeared(mapDiscoveredDevice.size());
                }
                DeviceRepository deviceRepository = new DeviceRepository();
                int id = uuidHash;
                // A stored device that carries the announcing hash is removed through functions,
                // the top and bottom views reload, and the views are told it was removed manually.
                Device device = deviceRepository.getDeviceByUUIDhash(id);

                if (device != null) {
                    functions.removeDevice(device);
                    updateHomeActivityViews.loadTopAndBottomViewData();
                    updateHomeActivityViews.deviceRemovedManually(device);
                }
            }
        }
    }

    public void processDeviceAppearanceMessage(DeviceCfg deviceData) {
        DiscoveredWifiDeviceInfo mDiscoveredWifiDeviceInfo = new DiscoveredWifiDeviceInfo();
        mDiscoveredWifiDeviceInfo.com_mode_device = deviceData.com_mode_device;
        mDiscoveredWifiDeviceInfo.local_ip = deviceData.local_ip;
        mDiscoveredWifiDeviceInfo.name_device = deviceData.name_device;
        mDiscoveredWifiDeviceInfo.shMac = deviceData.shMac;
        mDiscoveredWifiDeviceInfo.strId = deviceData.strId;
        mDiscoveredWifiDeviceInfo.type_device = deviceData.type_device;
        // Only the prefix before the first dash is compared, checked against each short name in
        // turn, and the first match wins.
        if (DeviceType.SMART_WIFI_LIGHT_CONTROLLER.getDeviceShortName().equals(deviceData.type_device.split("-")[0])) {
            mDiscoveredWifiDeviceInfo.mIconId = R.mipmap.light_controller;
            mDiscoveredWifiDeviceInfo.name_device = "Light Controller " + deviceData.strId;
        } else if (DeviceType.SMART_WIFI_LIGHT_SENSOR.getDeviceShortName().equals(deviceData.type_device.split("-")[0])) {
            mDiscoveredWifiDeviceInfo.mIconId = R.mipmap.light_sensor;
            mDiscoveredWifiDeviceInfo.name_device = "Light Sensor " + deviceData.strId;
        } else if (DeviceType.BLIND_CURTAIN_H.getDeviceShortName().equals(deviceData.type_device.split("-")[0])) {
            mDiscoveredWifiDeviceInfo.mIconId = R.drawable.horizontal_blind;
            mDiscoveredWifiDeviceInfo.name_device = "Curtain Controller " + deviceData.strId;
        } else {
            // Any other type is taken as the AC controller.
            mDiscoveredWifiDeviceInfo.mIconId = R.mipmap.ic_ac;
            mDiscoveredWifiDeviceInfo.name_device = "AC controller " + deviceData.strId;
            // Only this fallback rewrites type_device, to the AC short name plus "-01"; the other
            // branches keep the type as received.
            mDiscoveredWifiDeviceInfo.type_device = DeviceType.SMART_WIFI_AC_CONTROLLER.getDeviceShortName() + "-01";
        }

        // strId is parsed as hexadecimal, so "1A" becomes key 26; a later device with the same id
        // replaces the earlier entry, and a non-hex strId throws NumberFormatException before
        // anything is stored.
        mapDiscoveredWifiDevice.put(Integer.valueOf(mDiscoveredWifiDeviceInfo.strId, 16), mDiscoveredWifiDeviceInfo);

    }

    /**
     * Only logs the UUID parcelable and changes no state.
     */
    public void deviceDiscovered(Message msg) {
        CustomLog.print("before uuid " + msg.getData().getParcelable("UUID"));
    }
}
