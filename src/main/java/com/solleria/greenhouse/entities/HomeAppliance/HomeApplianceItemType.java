/*
 * Lists the appliance categories, each with a name and an id from 1 to 3, and maps between name
 * and id by scanning the constants in declaration order.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import java.util.Arrays;
import java.util.List;

public enum HomeApplianceItemType {

    AC("AC",1),
    TV("TV",2),
    OVEN("OVEN",3);

    private final int id;
    private final String name;

    HomeApplianceItemType(String name, int device) {
        this.id = device;
        this.name = name;
    }

    public int getHomeApplianceItemType() {
        return id;
    }

    public String getHomeApplianceItemName(){
        return name;
    }

    public static int getHomeApplianceItemTypeIdByName(String name){
        // No constant uses 0, so a result of 0 means the name matched nothing. The comparison is
        // exact and case-sensitive, so "Tv" or null gives 0.
        int id = 0;
        for (HomeApplianceItemType modeTypeEnum:HomeApplianceItemType.values()){
            if(modeTypeEnum.getHomeApplianceItemName().equals(name)){
                id = modeTypeEnum.id;
                break;
            }
        }
        return id;
    }

    public static String getAcModeElementNameById(int id){
        for (HomeApplianceItemType modeTypeEnum:HomeApplianceItemType.values()){
            if(modeTypeEnum.getHomeApplianceItemType() == id){
                return modeTypeEnum.getHomeApplianceItemName();
            }
        }
        // Returned for any id outside 1 to 3.
        return "";
    }

    public static List<HomeApplianceItemType> getAllAcModeElementEnums(){
        return Arrays.asList(HomeApplianceItemType.values());
    }
}
