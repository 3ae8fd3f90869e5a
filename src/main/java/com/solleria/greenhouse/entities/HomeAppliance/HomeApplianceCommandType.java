/*
 * Fixed list of command kinds, each pairing a name used in JSON with a numeric id, with linear
 * lookups in both directions. Ids 0 to 9 cover switching, speed and direction, and ids 16 to 30
 * cover whole-degree temperatures.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import java.util.Arrays;
import java.util.List;

public enum HomeApplianceCommandType {

    SELF("Self",0),

    ON("On",1),
    OFF("Off",2),

    AUTO("Auto",3),
    HIGH("High",4),
    NORMAL("Normal",5),
    LOW("Low",6),

    UP("Up",7),
    MIDDLE("Middle",8),
    DOWN("Down",9),

    C16("16C",16),
    C17("17C",17),
    C18("18C",18),
    C19("19C",19),
    C20("20C",20),
    C21("21C",21),
    C22("22C",22),
    C23("23C",23),
    C24("24C",24),
    C25("25C",25),
    C26("26C",26),
    C27("27C",27),
    C28("28C",28),
    C29("29C",29),
    C30("30C",30);

    private final int id;
    private final String name;

    /**
     * The second argument becomes the id. For the temperature constants it equals the degree, so
     * C24 has id 24 and name "24C".
     */
    HomeApplianceCommandType(String name, int device) {
        this.id = device;
        this.name = name;
    }

    public int getAcCommandType() {
        return id;
    }

    public String getAcCommandName(){
        return name;
    }

    public static int getAcCommandIdByName(String name){
        // Starts at 0, so a null or unmatched name returns SELF's id. The match is exact and
        // case-sensitive.
        int id = 0;
        for (HomeApplianceCommandType modeTypeEnum:HomeApplianceCommandType.values()){
            if(modeTypeEnum.getAcCommandName().equals(name)){
                id = modeTypeEnum.id;
                break;
            }
        }
        return id;
    }

    public static String getAcCommandNameById(int id){
        for (HomeApplianceCommandType modeTypeEnum:HomeApplianceCommandType.values()){
            if(modeTypeEnum.getAcCommandType() == id){
                return modeTypeEnum.getAcCommandName();
            }
        }
        // Returned for ids that no constant uses, for example 10 through 15 or 31.
        return "";
    }

    public static List<HomeApplianceCommandType> getAllAcCommandTypeEnums(){
        return Arrays.asList(HomeApplianceCommandType.values());
    }
}
