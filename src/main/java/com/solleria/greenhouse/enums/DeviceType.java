/*
 * Lists the supported device models, each with a six-letter short code, a display name, a numeric
 * type id and a group number, and offers lookups between these values. Lookups scan values() in
 * declaration order and return 0 or an empty string when nothing matches. A static map ties type
 * ids to drawable or mipmap icons for display.
 */
package com.solleria.greenhouse.enums;

import com.solleria.greenhouse.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public enum DeviceType {
    /**
     * Type ids do not follow declaration order: SMART_RAINBOW_RGB is 7 but is declared third, so
     * ordinal() must never be used as an id. The group constants can be named here before they are
     * declared because they are compile-time constants.
     */
    SMART_SWITCH_6G("SMSW6G", "Switch", 1, DeviceType.SWITCH_GROUP),
    SMART_RAINBOW_12("SMRB12", "RGBW", 2, DeviceType.RGB_GROUP),
    SMART_RAINBOW_RGB("SRGB12", "RGB", 7, DeviceType.RGB_GROUP),
    BLIND_CURTAIN_H("SMWFCC","Horizontal Blind", 3, DeviceType.CURTAIN_GROUP),
    BLIND_CURTAIN_V("SCRTBV","Vertical Blind", 4, DeviceType.CURTAIN_GROUP),
    ROLLER_CURTAIN("SCRTRL","Roller Curtain", 5, DeviceType.CURTAIN_GROUP),
    REGULAR_CURTAIN("SCRTRH","Curtain", 9, DeviceType.CURTAIN_GROUP),
    ROUTER("SMRWTR","Smart Router", 6, DeviceType.ROUTER_GROUP),
    SMART_DOOR_LOCK("SMDRLK","Door Lock", 8, DeviceType.LOCK_GROUP),
    /**
     * These four constants pass group numbers 6 to 9 directly, with no named constant, so each one
     * forms a group of one.
     */
    SMART_GATEWAY("SMGTWY", "Gateway", 10, 6),
    SMART_WIFI_LIGHT_CONTROLLER("SMWFLC", "Light Controller", 11, 7),
    SMART_WIFI_LIGHT_SENSOR("SMWFLS", "Light Sensor", 12, 8),
    SMART_WIFI_AC_CONTROLLER("SMWFAC", "Ac Controller", 13, 9);

    public static final int SWITCH_GROUP = 1;
    public static final int RGB_GROUP = 2;
    public static final int CURTAIN_GROUP = 3;
    public static final int ROUTER_GROUP = 4;
    public static final int LOCK_GROUP = 5;

    private final int device;
    private final String deviceShortName;
    private final String name;
    private final int group;

    DeviceType (String deviceShortName, String Name, int id, int grp) {
        this.device = id;
        this.deviceShortName = deviceShortName;
        this.name = Name;
        this.group = grp;
    }

    public int getDeviceType() {
        return device;
    }

    public String getDeviceShortName() {
        return deviceShortName;
    }

    public String getDeviceNameText() {
        return name;
    }

    public int getGroup() {
        return group;
    }

    /**
     * Matches the short code exactly and case-sensitively: "SCRTRL" gives 5. An unknown name gives
     * 0, and so does null, since equals(null) is false.
     */
    public static int getDeviceIdByShortName(String name) {
        int deviceId = 0;
        for (DeviceType deviceType: DeviceType.values()) {
            if(deviceType.getDeviceShortName().equals(name)) {
                deviceId = deviceType.device;
                break;
            }
        }
        return deviceId;
    }

    /**
     * Reverse of the lookup above: 9 gives "SCRTRH", and an unknown id gives an empty string.
     */
    public static String getDeviceShortNameByTypeId(int id) {
        String deviceShortName = "";
        for (DeviceType deviceType: DeviceType.values()) {
            if(deviceType.getDeviceType() == id) {
                deviceShortName = deviceType.getDeviceShortName();
                break;
            }
        }
        return deviceShortName;
    }

    public static String getDeviceNameTextByTypeId(int id) {
        String deviceName = "";
        for (DeviceType deviceType: DeviceType.values()) {
            if(deviceType.getDeviceType() == id) {
                deviceName = deviceType.getDeviceNameText();
                break;
            }
        }
        return deviceName;
    }

    /**
     * Arrays.asList wraps the fresh array that values() returns, so the list has a fixed size and
     * add or remove throws.
     */
    public static List<DeviceType> getAllDeviceTypeEnums(){
        return Arrays.asList(DeviceType.values());
    }

    /**
     * Builds a new list in declaration order. CURTAIN_GROUP gives the horizontal blind, vertical
     * blind, roller curtain and regular curtain, and a group with no members gives an empty list.
     */
    public static List<DeviceType> getDeviceTypeEnumsOfGroup(int grpId) {
        List<DeviceType> allDeviceTypes = new ArrayList<>();
        for (DeviceType deviceType: DeviceType.values()) {
            if(deviceType.getGroup() == grpId) {
                allDeviceTypes.add(deviceType);
            }
        }
        return allDeviceTypes;
    }

    /**
     * Double-brace initialization fills an anonymous HashMap subclass once, after the enum
     * constants are built, so getDeviceType can be called on them here. The door lock reuses the
     * switch icon and the gateway reuses the router icon. get returns null for an id that has no
     * entry.
     */
    public static final HashMap<Integer, Integer> deviceTypeImageMap = new HashMap<Integer, Integer>() {{
        put(DeviceType.SMART_SWITCH_6G.getDeviceType(), R.drawable.associated_device_switch);
        put(DeviceType.SMART_RAINBOW_12.getDeviceType(), R.mipmap.rgb_icon);
        put(DeviceType.BLIND_CURTAIN_V.getDeviceType(), R.drawable.vertical_blind);
        put(DeviceType.BLIND_CURTAIN_H.getDeviceType(), R.drawable.horizontal_blind);
        put(DeviceType.ROLLER_CURTAIN.getDeviceType(), R.drawable.roller_curtain);
        put(DeviceType.REGULAR_CURTAIN.getDeviceType(), R.drawable.regular_curtain);
        put(DeviceType.ROUTER.getDeviceType(), R.mipmap.router_icon);
        put(DeviceType.SMART_GATEWAY.getDeviceType(), R.mipmap.router_icon);
        put(DeviceType.SMART_DOOR_LOCK.getDeviceType(), R.drawable.associated_device_switch);
        put(DeviceType.SMART_RAINBOW_RGB.getDeviceType(), R.mipmap.rgb_icon);
        put(DeviceType.SMART_WIFI_LIGHT_CONTROLLER.getDeviceType(), R.mipmap.light_controller);
        put(DeviceType.SMART_WIFI_LIGHT_SENSOR.getDeviceType(), R.mipmap.light_sensor);
        put(DeviceType.SMART_WIFI_AC_CONTROLLER.getDeviceType(), R.mipmap.ic_ac);
    }};
}
