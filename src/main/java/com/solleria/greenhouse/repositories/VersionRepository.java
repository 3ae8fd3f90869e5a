/*
 * Records the app version and the supported hardware versions for each device type in the local
 * database, using the Version and VersionDetails entities' own find, save and listAll calls. The
 * static supportedVersions map is the source list. insertVersion creates or refreshes the single
 * Version row, and insertAllVersionDetails then writes one VersionDetails row, linked to that
 * Version, for each supported pair. Lookups build their query strings from the column-name
 * constants joined with LIKE_CLAUSE and pass each argument as a string. isDeviceVersionSupported
 * answers from saved rows, not from the map, so it only reflects pairs that have already been
 * inserted.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.commonvalues.AppInfo;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Version;
import com.solleria.greenhouse.entities.database.VersionDetails;
import com.solleria.greenhouse.enums.DeviceType;

import java.util.HashMap;
import java.util.List;

public class VersionRepository {

    /**
     * All the supported version should be added to this array
     * according to version compatible for multiple/single device.
     */
    final static private String[] versions = {"00", "01", "02","03"};

    /**
     * All the supported versions should be included a key/value pair here.
     * There is no rule of priority. If one version is compatible for a
     * particular device it should be added to the respective device
     * in the supported versions map.
     */
    private static final HashMap<DeviceType, String[]> supportedVersions = new HashMap<DeviceType, String[]>(){{
            // Maps to the shared versions array itself, so this device type gets all four codes,
            // "00" to "03".
            put(DeviceType.SMART_SWITCH_6G, versions);
            put(DeviceType.SMART_RAINBOW_12, new String[]{versions[1], versions[2]});
            // For example, ROUTER resolves to "00", "01" and "02"; device types with no entry here
            // get no VersionDetails rows.
            put(DeviceType.ROUTER, new String[]{versions[0], versions[1], versions[2]});
            put(DeviceType.BLIND_CURTAIN_H, new String[]{versions[2]});
            put(DeviceType.BLIND_CURTAIN_V, new String[]{versions[2]});
            put(DeviceType.ROLLER_CURTAIN, new String[]{versions[2]});
            put(DeviceType.REGULAR_CURTAIN, new String[]{versions[1], versions[2]});
            put(DeviceType.SMART_DOOR_LOCK, new String[]{versions[2]});
            put(DeviceType.SMART_RAINBOW_RGB, new String[]{versions[2]});
            put(DeviceType.SMART_GATEWAY, new String[]{versions[2]});
            put(DeviceType.SMART_WIFI_AC_CONTROLLER, new String[]{versions[1]});
        }
    };

    private final String TABLE_VERSION_COLUMN_APP_NAME = "app_name";
    private final String TABLE_VERSION_COLUMN_APP_VERSION = "app_version";

    private final String TABLE_VERSION_DETAILS_COLUMN_HARDWARE_VERSION = "hardware_version";
    private final String TABLE_VERSION_DETAILS_COLUMN_DEVICE_TYPE = "device_type";

    /**
     * Appended after a column name to form "column = ? ", so each argument binds to its own
     * placeholder.
     */
    private final String LIKE_CLAUSE = " = ? ";


    /**
     * Returns the live static map, not a copy, so a caller that changes it also changes what
     * insertAllVersionDetails writes.
     */
    public static HashMap getSupportedVersions(){
        return supportedVersions;
    }

    /**
     * Only the row with id 1 is read. When that row is missing, it is created with the app name,
     * the auth code and an empty pass phrase. It is saved with AppInfo.APP_VERSION when it was
     * missing or when the stored version compares unequal with !=; otherwise the stored row is
     * returned without saving.
     */
    public Version insertVersion(){
        Version version = null;
        Version lastVersion = Version.findById(Version.class, 1);

        if( lastVersion == null ||
                lastVersion.getAppVersion() != AppInfo.APP_VERSION){
            if(null == lastVersion){
                version = new Version();
                version.setAppName(AppInfo.APP_NAME);
                version.setAuthCode(AppInfo.AUTH_CODE);
                version.setPassPhrase("");
            }else {
                version = lastVersion;
            }

            version.setAppVersion(AppInfo.APP_VERSION);
            version.save();
        }else{
            version = lastVersion;
        }

        return version;
    }

    public Version getVersionByAppVersion(String appVersion){
        // Expects at least one row with this app version; an empty result makes get(0) throw.
        return (Version) Version.find(Version.class,
                TABLE_VERSION_COLUMN_APP_VERSION + LIKE_CLAUSE, appVersion).get(0);
    }

    public Version getVersionByAppName(String appName){
        // If several rows share the name, the first match is returned; no match makes get(0)
        // throw.
        Version version = (Version) Version.find(Version.class,
                TABLE_VERSION_COLUMN_APP_NAME + LIKE_CLAUSE, appName).get(0);
        return version;
    }

    public void updatePassPhraseInVersion(Version version, String passPhrase){
        version.setPassPhrase(passPhrase);
        version.save();
    }

    public void insertAllVersionDetails(Version version){

        List<DeviceType> deviceTypes = DeviceType.getAllDeviceTypeEnums();
        for(DeviceType deviceType : deviceTypes){
            // Device types without a map entry return null here and are skipped.
            String versionCodes[] = supportedVersions.get(deviceType);
            if(null != versionCodes){
                for (int i=0; i<versionCodes.length; i++){
                    // Pairs already stored are skipped, so running this again inserts only pairs
                    // newly added to the map: for example, ROUTER with "00" already saved gets
                    // rows for "01" and "02" only.
                    if(!isDeviceVersionSupported(versionCodes[i], deviceType.getDeviceType())){
                        insertVersionDetails(version, versionCodes[i], deviceType.getDeviceType());

                        CustomLog.print("versions x "+versionCodes[i]+" "
                                + deviceType.getDeviceType() + " "+deviceType.getDeviceShortName());
                    }
                }
            }
        }
    }

    private void insertVersionDetails(Version version, String hardwareVersion, int deviceType){
        VersionDetails versionDetails = new VersionDetails();
        versionDetails.setHardwareVersion(hardwareVersion);
        versionDetails.setDeviceType(deviceType);
        versionDetails.setVersion(version);
        versionDetails.save();
    }

    /**
     * Matches on both hardware version and device type; any matching row, including duplicates,
     * gives true.
     */
    public boolean isDeviceVersionSupported(String versionNumber, int deviceTypeId){
        List<VersionDetails> versionDetailsList = VersionDetails.find(VersionDetails.class,
        TABLE_VERSION_DETAILS_COLUMN_HARDWARE_VERSION + LIKE_CLAUSE + " AND " +
        TABLE_VERSION_DETAILS_COLUMN_DEVICE_TYPE + LIKE_CLAUSE, versionNumber, String.valueOf(deviceTypeId));
        if(versionDetailsList.size() > 0)
            return true;
        return false;
    }

    public List<VersionDetails> getAllVersionDetails(){
        return VersionDetails.listAll(VersionDetails.class);
    }

    /**
     * Returns the hardware version of the first row for this type; with no row, it returns
     * whatever a fresh, unsaved VersionDetails reports.
     */
    public String getHardwareVersionDetails(int deviceType){
        List<VersionDetails> versionDetails = VersionDetails.find(VersionDetails.class,
        TABLE_VERSION_DETAILS_COLUMN_DEVICE_TYPE + LIKE_CLAUSE, String.valueOf(deviceType));
        if(versionDetails.size() > 0){
            return versionDetails.get(0).getHardwareVersion();
        }else{
            return new VersionDetails().getHardwareVersion();
        }
    }

    public List<VersionDetails> getVersionDetailsByDeviceType(int deviceType){
        return VersionDetails.find(VersionDetails.class,
        TABLE_VERSION_DETAILS_COLUMN_DEVICE_TYPE + LIKE_CLAUSE, String.valueOf(deviceType));
    }

    public List<Version> getAllVersions(){
        return Version.listAll(Version.class);
    }
}
