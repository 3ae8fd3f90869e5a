/*
 * Persists a remote-control catalogue in Sugar ORM tables. Types hold brands, and a brand with its
 * type selects HomeApplianceInfo rows. Each info has power entries and modes, modes have elements,
 * and elements have commands, with every child row storing its parent's row id. Lookups go either
 * by external numeric ids or by a parent's row id, and the update methods only save the object
 * passed in.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceBrand;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceCommand;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceInfo;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceMode;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceModeElement;
import com.solleria.greenhouse.entities.HomeAppliance.HomeAppliancePower;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceType;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.entities.database.WifiSubDeviceStatus;

import java.util.ArrayList;
import java.util.List;

public class HomeApplianceRepository {

    /**
     * remoteId is matched against the home_appliance_id column, not the row id. Returns the first
     * match or null.
     */
    public HomeApplianceInfo getHomeApplianceInfoById(int remoteId) {

        List<HomeApplianceInfo> homeApplianceInfoList = HomeApplianceInfo.find(HomeApplianceInfo.class, "home_appliance_id = ?",
                String.valueOf(remoteId));

        return homeApplianceInfoList.size() > 0 ? homeApplianceInfoList.get(0) : null;

    }

    public void updateHomeApplianceInfo(HomeApplianceInfo homeApplianceInfo) {
        homeApplianceInfo.save();
    }

    public void updateHomeApplianceCommand(HomeApplianceCommand homeApplianceCommand) {
        homeApplianceCommand.save();
    }


    public void updateHomeApplianceMode(HomeApplianceMode homeApplianceMode) {
        homeApplianceMode.save();
    }

    public void updateHomeAppliancePower(HomeAppliancePower homeAppliancePower) {
        homeAppliancePower.save();
    }


    public void updateHomeApplianceModeElement(HomeApplianceModeElement homeApplianceModeElement) {
        homeApplianceModeElement.save();
    }

    /**
     * Returns the first power row of this info whatever its command type; the overload at the end
     * narrows the match by command type.
     */
    public HomeAppliancePower getHomeAppliancePowerByHomeApplianceInfo(HomeApplianceInfo homeApplianceInfo) {

        List<HomeAppliancePower> homeAppliancePowerList = HomeAppliancePower.find(HomeAppliancePower.class, "home_appliance_info = ?",
                String.valueOf(homeApplianceInfo.getId()));

        return homeAppliancePowerList.size() > 0 ? homeAppliancePowerList.get(0) : null;

    }


    public List<HomeApplianceType> getAllHomeApplianceType() {

        return HomeApplianceType.listAll(HomeApplianceType.class);

    }


    public List<HomeApplianceBrand> getAllBrandOfAnHomeApplianceType(HomeApplianceType homeApplianceType) {

        return HomeApplianceBrand.find(HomeApplianceBrand.class, "home_appliance_type = ?",
                String.valueOf(homeApplianceType.getId()));

    }

    public HomeApplianceType getHomeApplianceTypeById(int remoteTypeId) {

        // type_id is an external id, separate from the Sugar row id that brands reference.
        List<HomeApplianceType> homeApplianceTypeList = HomeApplianceType.find(HomeApplianceType.class, "type_id = ?",
                String.valueOf(remoteTypeId));

        return homeApplianceTypeList.size() > 0 ? homeApplianceTypeList.get(0) : null;

    }

    public void updateHomeApplianceType(HomeApplianceType homeApplianceType) {
        homeApplianceType.save();
    }


    public HomeApplianceBrand getHomeApplianceBrandById(int brandId, HomeApplianceType homeApplianceType) {


        // Matches both brand_id and the type's row id, so the same brand id can resolve to
        // different rows under different types.
        List<HomeApplianceBrand> homeApplianceTypeList = HomeApplianceBrand.find(HomeApplianceBrand.class, "brand_id = ? and home_appliance_type = ?",
                String.valueOf(brandId), String.valueOf(homeApplianceType.getId()));

        return homeApplianceTypeList.size() > 0 ? homeApplianceTypeList.get(0) : null;

    }


    public void updateHomeApplianceBrand(HomeApplianceBrand homeApplianceBrand) {
        homeApplianceBrand.save();
    }


    public List<HomeApplianceInfo> getAllHomeApplianceInfoOfBrandOfHomeApplianceType(HomeApplianceBrand homeApplianceBrand) {

        // The type comes from the brand's own type link, so that link must be loaded and non-null.
        return HomeApplianceInfo.find(HomeApplianceInfo.class, "home_appliance_brand = ? and home_appliance_type = ?",
                String.valueOf(homeApplianceBrand.getId()), String.valueOf(homeApplianceBrand.getHomeApplianceType().getId()));

    }


    public void deleteAllHomeApplianceRelatedData() {

        // Clears the Wi-Fi sub-device and sub-device status tables first. It then clears the
        // catalogue from commands up through elements, modes, infos and brands to types, so
        // children go before their parents.
        WifiSubDevice.deleteAll(WifiSubDevice.class);
        WifiSubDeviceStatus.deleteAll(WifiSubDeviceStatus.class);
        HomeApplianceCommand.deleteAll(HomeApplianceCommand.class);
        HomeApplianceModeElement.deleteAll(HomeApplianceModeElement.class);
        HomeApplianceMode.deleteAll(HomeApplianceMode.class);
        HomeApplianceInfo.deleteAll(HomeApplianceInfo.class);
        HomeApplianceBrand.deleteAll(HomeApplianceBrand.class);
        HomeApplianceType.deleteAll(HomeApplianceType.class);

    }

    public List<HomeApplianceMode> getAllModeOfAHomeApplianceInfo(HomeApplianceInfo homeApplianceInfo) {


        // The raw list is returned unchanged when it has rows; when it has none, a new empty
        // ArrayList is returned, so the caller never gets a null back.
        List list = HomeApplianceMode.find(HomeApplianceMode.class, "home_appliance_info = ?",
                String.valueOf(homeApplianceInfo.getId()));

        if (list.size() <= 0)
            return new ArrayList<>();
        else
            return list;

    }


    public List<HomeApplianceModeElement> getAllModeElementOfAHomeApplianceMode(HomeApplianceMode homeApplianceMode) {

        List list = HomeApplianceModeElement.find(HomeApplianceModeElement.class, "home_appliance_mode = ?",
                String.valueOf(homeApplianceMode.getId()));

        if (list.size() <= 0)
            return new ArrayList<>();
        else
            return list;

    }


    public List<HomeApplianceCommand> getAllCommandOfAHomeApplianceModeElement(HomeApplianceModeElement homeApplianceModeElement) {

        List list = HomeApplianceCommand.find(HomeApplianceCommand.class, "home_appliance_mode_element = ?",
                String.valueOf(homeApplianceModeElement.getId()));

        if (list.size() <= 0)
            return new ArrayList<>();
        else
            return list;

    }

    public List<HomeApplianceCommand> getAllCommands() {

        List<HomeApplianceCommand> homeApplianceCommandList = HomeApplianceCommand.listAll(HomeApplianceCommand.class);
        return homeApplianceCommandList;
    }


    public List<HomeAppliancePower> getAllPowerOfAHomeApplianceInfo(HomeApplianceInfo homeApplianceInfo) {

        List list = HomeAppliancePower.find(HomeAppliancePower.class, "home_appliance_info = ?",
                String.valueOf(homeApplianceInfo.getId()));

        if (list.size() <= 0)
            return new ArrayList<>();
        else
            return list;

    }


    public HomeApplianceCommand getHomeApplianceCommand(HomeApplianceInfo homeApplianceInfo, int modeType,
                                                        int modeElementType, int commandType) {


        // Walks info to mode to element to command in one join. For example, info row 5 with mode
        // type 1, element type 2 and command type 3 yields the first command of type 3 under an
        // element of type 2 in a mode of type 1 of info 5, or null if there is none.
        List<HomeApplianceCommand> homeApplianceCommandList = HomeApplianceCommand.findWithQuery(HomeApplianceCommand.class,
                "Select t3.* from  home_appliance_info x1 inner join  home_appliance_mode t1 " +
                        "on x1.id = t1.home_appliance_info  " +
                        "inner join home_appliance_mode_element t2 " +
                        "on t1.id = t2.home_appliance_mode " +
                        "inner join home_appliance_command t3 " +
                        "on t2.id = t3.home_appliance_mode_element " +
                        "where x1.id =? and t1.mode_type = ? and t2.mode_element_type = ? and t3.command_type = ?",
                String.valueOf(homeApplianceInfo.getId()),
                String.valueOf(modeType),
                String.valueOf(modeElementType),
                String.valueOf(commandType));


        return homeApplianceCommandList.size() > 0 ? homeApplianceCommandList.get(0) : null;

    }

    public HomeAppliancePower getHomeAppliancePowerByHomeApplianceInfo(HomeApplianceInfo homeApplianceInfo, int power) {

        // The power argument is compared with the command_type column.
        List<HomeAppliancePower> homeAppliancePowerList = HomeAppliancePower.find(HomeAppliancePower.class, "home_appliance_info = ? and command_type = ? "
                , String.valueOf(homeApplianceInfo.getId()), String.valueOf(power));

        return homeAppliancePowerList.size() > 0 ? homeAppliancePowerList.get(0) : null;

    }


}
