/*
 * Enumerates the kinds of setting within a mode, with names and ids 0 to 5. It offers name-to-id
 * and id-to-name lookups by linear scan, and the full list in declaration order.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import java.util.Arrays;
import java.util.List;

public enum HomeApplianceModeElementType {

    SELF("Self",0),

    TEMPERATURE("Temperature",1),
    SPEED("Speed",2),
    DIRECTION("Direction",3),
    SWING("Swing",4),
    POWER("Power",5);

    private final int id;
    private final String name;

    HomeApplianceModeElementType(String name, int device) {
        this.id = device;
        this.name = name;
    }

    public int getAcModeElementType() {
        return id;
    }

    public String getAcModeElementName(){
        return name;
    }

    public static int getAcModeElementIdByName(String name){
        // The default 0 equals SELF's id, so "Self", null and unknown names all return 0.
        int id = 0;
        for (HomeApplianceModeElementType modeTypeEnum:HomeApplianceModeElementType.values()){
            if(modeTypeEnum.getAcModeElementName().equals(name)){
                id = modeTypeEnum.id;
                break;
            }
        }
        return id;
    }

    public static String getAcModeElementNameById(int id){
        for (HomeApplianceModeElementType modeTypeEnum:HomeApplianceModeElementType.values()){
            if(modeTypeEnum.getAcModeElementType() == id){
                return modeTypeEnum.getAcModeElementName();
            }
        }
        return "";
    }

    public static List<HomeApplianceModeElementType> getAllAcModeElementEnums(){
        // values() returns a new array on each call, so this fixed-size list wraps a fresh copy
        // and changing it leaves the enum untouched.
        return Arrays.asList(HomeApplianceModeElementType.values());
    }
}
