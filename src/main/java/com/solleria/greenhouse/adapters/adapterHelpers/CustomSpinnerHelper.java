/*
 * Builds lists of CustomSpinnerObject entries, each an int id, a label, a tag string and a payload
 * object. Entries come from the logged-in user's rooms, from devices, device types and DVR channel
 * numbers, and from the home appliance type, brand and model data held by the repositories. Every
 * builder except getAllDeviceTypes appends to one list owned by the instance and returns that same
 * list. Calling several builders on one helper therefore accumulates their entries, and a select
 * entry added by the second constructor stays at index 0. The tag on each entry tells a consumer
 * which source the entry and its payload came from.
 */
package com.solleria.greenhouse.adapters.adapterHelpers;

import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceBrand;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceInfo;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceType;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.HomeApplianceRepository;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinnerHelper {
    public static final String DEVICE_TAG = "device";
    public static final String ROOM_TAG = "room";
    public static final String DEVICE_TYPE_TAG = "deviceType";
    public static final String DVR_CHANNEL_TAG = "cameraChannel";
    public static final String SELECT_TEXT_TAG = "select";
    public static final String HOME_APPLIANCE_TYPE_TAG = "homeApplianceType" ;
    public static final String HOME_APPLIANCE_BRAND_TAG = "homeApplianceBrand" ;
    public static final String HOME_APPLIANCE_MODEL_TAG = "homeApplianceModel" ;
    /**
     * Id of the placeholder entry; that entry also carries SELECT_TEXT_TAG and a null payload, so
     * it has no backing object.
     */
    public static final int SELECT_TEXT_TAG_ID = -1 ;
    /**
     * Returned by reference from most builders, so a list a caller already holds keeps growing
     * when another builder runs on the same helper.
     */
    private List<CustomSpinnerObject> spinnerObjectList = new ArrayList<>() ;


    /**
     * Starts with an empty list and no placeholder entry.
     */
    public CustomSpinnerHelper(){}

    //Use this constructor to add a SELECT text as the first selectable element
    public CustomSpinnerHelper(boolean showSelectText, String text){
        // The placeholder is added here, before any builder can run, which is what keeps it first
        // in the list.
        if(showSelectText){
            spinnerObjectList.add(new CustomSpinnerObject(SELECT_TEXT_TAG_ID, text, SELECT_TEXT_TAG, null));
        }
    }

    /**
     * Returns the shared list unchanged, e.g. only the placeholder entry if no builder has been
     * called yet.
     */
    public List<CustomSpinnerObject> getCustomSpinnerObject() {
        return spinnerObjectList;
    }

    /**
     * Rooms come from the static LoggedInUser.rooms, not from a repository, so the result reflects
     * whatever that field holds when this is called.
     */
    public List<CustomSpinnerObject> getRoomSpinnerObject(){
        List<Room> rooms = LoggedInUser.rooms;
        for(Room room : rooms){
            CustomSpinnerObject spinnerObject = new CustomSpinnerObject(room.getId().intValue(), room.getName(), ROOM_TAG, room);
            spinnerObjectList.add(spinnerObject);
        }
        return spinnerObjectList;
    }

    /**
     * Only the devices that DeviceRepository returns as active for the room are added, each tagged
     * DEVICE_TAG with the Device itself as payload.
     */
    public List<CustomSpinnerObject> getDevicesOfRoomSpinnerObject(Room room){
        List<Device> devices = new DeviceRepository().getActiveDevicesOfRoom(room);
        for(Device device : devices){
            CustomSpinnerObject spinnerObject = new CustomSpinnerObject(device.getId().intValue(), device.getDeviceTitle(), DEVICE_TAG, device);
            spinnerObjectList.add(spinnerObject);
        }
        return spinnerObjectList;
    }

    /**
     * Same mapping as for the devices of a room, but over a caller-supplied list with no
     * filtering.
     */
    public List<CustomSpinnerObject> getDevicesSpinnerObject(List<Device> devices){
        for(Device device : devices){
            CustomSpinnerObject spinnerObject = new CustomSpinnerObject(device.getId().intValue(), device.getDeviceTitle(), DEVICE_TAG, device);
            spinnerObjectList.add(spinnerObject);
        }
        return spinnerObjectList;
    }


    public List<CustomSpinnerObject> getAllDeviceTypes(){
        // this method converts named DeviceType enums to CustomSpinnerObject entries
        List<DeviceType> allDeviceTypes = DeviceType.getAllDeviceTypeEnums();
        // A fresh list is built here, so neither the placeholder entry nor entries from earlier
        // builders appear in this result, and the shared list is left untouched.
        List<CustomSpinnerObject> deviceTypeSpinnerObjects = new ArrayList<>();
        for(DeviceType deviceType : allDeviceTypes){
            if(!deviceType.getDeviceNameText().equals("")) {
                CustomSpinnerObject spinnerObject = new CustomSpinnerObject(deviceType.getDeviceType(), deviceType.getDeviceNameText(), DEVICE_TYPE_TAG, deviceType);
                deviceTypeSpinnerObjects.add(spinnerObject);
            }
        }
        return deviceTypeSpinnerObjects;
    }

    public List<CustomSpinnerObject> getDvrChannelsSpinnerObject(int channelCount){
        // Channels are numbered 1 to channelCount inclusive; e.g. 4 adds "Channel 1" to "Channel
        // 4" with ids 1 to 4, while 0 or a negative count adds nothing.
        for(int i = 1 ; i <= channelCount ; i++){
            spinnerObjectList.add(new CustomSpinnerObject(i, "Channel " + i, DVR_CHANNEL_TAG, null));
        }
        return spinnerObjectList;
    }

    public List<CustomSpinnerObject> getAllHomeApplianceTypes(){
        List<HomeApplianceType> allHomeApplianceTypes = new HomeApplianceRepository().getAllHomeApplianceType() ;
        for(HomeApplianceType homeApplianceType: allHomeApplianceTypes ){
            // Types with an empty name are skipped, as for device types, but here the entries go
            // into the shared list.
            if(!homeApplianceType.getTypeName().equals("")) {
                CustomSpinnerObject spinnerObject = new CustomSpinnerObject(
                        homeApplianceType.getTypeId(),
                        homeApplianceType.getTypeName(),
                        HOME_APPLIANCE_TYPE_TAG,
                        homeApplianceType);
                spinnerObjectList.add(spinnerObject);
            }
        }
        return spinnerObjectList ;
    }

    public List<CustomSpinnerObject> getBrandsOfHomeApplianceTypeSpinnerObject(HomeApplianceType homeApplianceType){
        // The brands offered depend on the appliance type passed in, so this normally follows a
        // type selection.
        List<HomeApplianceBrand> homeApplianceBrandList = new HomeApplianceRepository().getAllBrandOfAnHomeApplianceType(homeApplianceType) ;
        for(HomeApplianceBrand homeApplianceBrand : homeApplianceBrandList){
            CustomSpinnerObject spinnerObject = new CustomSpinnerObject(
                    homeApplianceBrand.getId().intValue(),
                    homeApplianceBrand.getBrandName(),
                    HOME_APPLIANCE_BRAND_TAG,
                    homeApplianceBrand);
            spinnerObjectList.add(spinnerObject);
        }
        return spinnerObjectList;
    }

    public List<CustomSpinnerObject> getModelsOfBrandOfHomeApplianceTypeSpinnerObject(HomeApplianceBrand homeApplianceBrand){
        // Each entry's id is the appliance info's id and its label is the model name, with the
        // whole HomeApplianceInfo kept as payload.
        List<HomeApplianceInfo> homeApplianceInfoList = new HomeApplianceRepository().getAllHomeApplianceInfoOfBrandOfHomeApplianceType(homeApplianceBrand);
        for(HomeApplianceInfo homeApplianceInfo : homeApplianceInfoList){
            CustomSpinnerObject customSpinnerObject = new CustomSpinnerObject(
                    homeApplianceInfo.getId().intValue(),
                    homeApplianceInfo.getHomeApplianceModelName(),
                    HOME_APPLIANCE_MODEL_TAG,
                    homeApplianceInfo
                    );
            spinnerObjectList.add(customSpinnerObject );
        }
        return spinnerObjectList;
    }
}
