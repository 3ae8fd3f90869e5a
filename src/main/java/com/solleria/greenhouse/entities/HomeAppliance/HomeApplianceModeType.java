/*
 * Names the operating modes with ids 11 to 15 and converts between name and id by scanning the
 * constants in declaration order.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import java.util.Arrays;
import java.util.List;

public enum HomeApplianceModeType {

    AUTO("Auto",11),
    COOL("Cool",12),
    DRY("Dry",13),
    FAN("Fan",14),
    DEHUMIDIFY("Dehumidify",15);

    private final int id;
    private final String name;

    HomeApplianceModeType(String name, int device) {
        this.id = device;
        this.name = name;
    }

    public int getAcModeType() {
        return id;
    }

    public String getAcModeName(){
        return name;
    }

    public static int getAcModeIdByName(String name){
        // No mode has id 0, so 0 signals that the name matched none. "Dry" gives 13, while "dry"
        // gives 0.
        int id = 0;
        for (HomeApplianceModeType modeTypeEnum:HomeApplianceModeType.values()){
            if(modeTypeEnum.getAcModeName().equals(name)){
                id = modeTypeEnum.id;
                break;
            }
        }
        return id;
    }

    public static String getAcModeNameById(int id){
        for (HomeApplianceModeType modeTypeEnum:HomeApplianceModeType.values()){
            if(modeTypeEnum.getAcModeType() == id){
                return modeTypeEnum.getAcModeName();
            }
        }
        // Returned for any id outside 11 to 15, including 0.
        return "";
    }

    public static List<HomeApplianceModeType> getAllAcModeTypeEnums(){
        // The list is fixed-size over a fresh values() array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(HomeApplianceModeType.values());
    }
}
