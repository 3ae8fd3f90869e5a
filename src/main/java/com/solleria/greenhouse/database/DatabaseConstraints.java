/*
 * Gathers the table and column names as string constants, with one nested class per table, and
 * each class holds TABLE_NAME plus its column names. Code that names a table or column through
 * these constants gets one spelling for each name. Many strings repeat across tables: "Id" appears
 * in every group, and "IsSynced" is in 18 of the 20 groups, missing only from ModeFields and
 * HomeApplianceInfoFields. Several constant names differ from the strings they hold, so the string
 * value is what counts.
 */
package com.solleria.greenhouse.database;

public final class DatabaseConstraints {

    /**
     * Sits outside the per-table groups and is neither a table nor a column name.
     */
    public static final String KEY_DATABASE_VERSION = "DatabaseVersion";

    /**
     * The stored column names drop the USER_ prefix used by the constant names, e.g.
     * COLUMN_USER_MOBILE_NUMBER holds "MobileNumber".
     */
    public static class UserInfoFields {
        public static final String TABLE_NAME = "UserInfo";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_USER_EMAIL = "Email";
        public static final String COLUMN_USER_PASSWORD = "Password";
        public static final String COLUMN_USER_NAME = "UserName";
        public static final String COLUMN_USER_MOBILE_NUMBER = "MobileNumber";
        public static final String COLUMN_USER_SEX = "Sex";
        public static final String COLUMN_USER_COUNTRY = "Country";
        public static final String COLUMN_USER_REG_STATUS = "RegStatus";
        public static final String COLUMN_USER_LOGIN_STATUS = "LoginStatus";

        /**
         * A loop that sets this flag on every group would find no such constant in ModeFields or
         * HomeApplianceInfoFields.
         */
        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }

    /**
     * The table string is "Device", not a form of the class name, so only TABLE_NAME gives the
     * right name.
     */
    public static class AssociatedDeviceFields {
        public static final String TABLE_NAME = "Device";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_DEVICE_ID = "DeviceId";
        /**
         * The constant says UUID, but the column string is "DeviceHash".
         */
        public static final String COLUMN_DEVICE_UUID = "DeviceHash";
        /**
         * The constant says TITLE, but the column string is "DeviceName".
         */
        public static final String COLUMN_DEVICE_TITLE = "DeviceName";
        public static final String COLUMN_DEVICE_WATT = "Watt";
        public static final String COLUMN_DEVICE_TYPE = "DeviceType";
        public static final String COLUMN_MAC_ADDRESS = "MacAddress";
        public static final String COLUMN_LOCAL_IP = "LocalIp";
        public static final String COLUMN_DEVICE_VERSION = "Version";
        public static final String COLUMN_DEVICE_IS_DELETED = "IsDeleted";
        /**
         * The string "Room" equals RoomFields.TABLE_NAME.
         */
        public static final String COLUMN_ROOM = "Room";

        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }

    /**
     * The class name and the table string "NextAssociatedDeviceId" differ. Besides Id and
     * IsSynced, the table holds one value column.
     */
    public static class NextDevicedIdFields {
        public static final String TABLE_NAME = "NextAssociatedDeviceId";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_NEXT_DEVICE_ID = "NextDeviceId";

        public static final String COLUMN_IS_SYNCED = "IsSynced";

    }

    /**
     * COLUMN_DEVICE holds "DeviceTableId", the same string used by RgbwStatusFields,
     * UsageDataFields, ChannelConfigFields and DevicesInLightControllerFields, and
     * StatusType/StatusValue also appear in ChannelStatusFields.
     */
    public static class DeviceStatusFields {
        public static final String TABLE_NAME = "DeviceStatus";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_DEVICE = "DeviceTableId";
        public static final String COLUMN_STATUS_TYPE = "StatusType";
        public static final String COLUMN_STATUS_VALUE = "StatusValue";

        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }

    /**
     * "PassPhrase" is also a column string in HomeFields.
     */
    public static class Version {
        public static final String TABLE_NAME = "Version";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_AUTH_CODE = "AuthCode";
        public static final String COLUMN_PASS_PHRASE = "PassPhrase";
        public static final String COLUMN_APP_NAME = "AppName";
        public static final String COLUMN_APP_VERSION = "AppVersion";

        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }

    /**
     * "DeviceType" is also a column string in AssociatedDeviceFields, and VersionId is the only
     * column here named after another table.
     */
    public static class VersionDetails {
        public static final String TABLE_NAME = "VersionDetails";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_VERSION_ID = "VersionId";
        public static final String COLUMN_DEVICE_TYPE = "DeviceType";
        public static final String COLUMN_HARDWARE_VERSION = "HardwareVersion";

        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }

    /**
     * The device column is "DeviceId" while the channel column is "ChannelTableId", so the two
     * references follow different naming patterns within one table.
     */
    public static class ChannelStatusFields {
        public static final String TABLE_NAME = "ChannelStatus";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_DEVICE_ID = "DeviceId";
        public static final String COLUMN_CHANNEL = "ChannelTableId";
        public static final String COLUMN_STATUS_TYPE = "StatusType";
        public static final String COLUMN_STATUS_VALUE = "StatusValue";

        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }

    public static class RgbwStatusFields {
        public static final String TABLE_NAME = "RgbwStatus";

        public static final String COLUMN_ID = "Id";
        /**
         * The constant has the same name as ChannelStatusFields.COLUMN_DEVICE_ID, but this one
         * holds "DeviceTableId", not "DeviceId".
         */
        public static final String COLUMN_DEVICE_ID = "DeviceTableId";
        public static final String COLUMN_IS_POWER_ON = "IsPowerOn";
        public static final String COLUMN_IS_WHITE_ENABLED = "IsWhiteEnabled";
        /**
         * Each color component has its own column, together with separate power, white and dimming
         * columns.
         */
        public static final String COLUMN_COLOR_R = "ColorR";
        public static final String COLUMN_COLOR_G = "ColorG";
        public static final String COLUMN_COLOR_B = "ColorB";
        public static final String COLUMN_DIMMING_VALUE = "DimmingValue";
        public static final String COLUMN_STATUS_TYPE = "StatusType";

        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }

    /**
     * The widest group here: identity and flags, seven address columns, time zone, mesh mode and
     * pass phrase, a phone number, and the sync and internet flags.
     */
    public static class HomeFields {
        public static final String TABLE_NAME = "Home";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_IS_ACTIVE = "IsActive";
        /**
         * The constant is COLUMN_DEFAULT, but the string is "IsDefault".
         */
        public static final String COLUMN_DEFAULT = "IsDefault";

        public static final String COLUMN_ADDRESS_1 = "Address1";
        public static final String COLUMN_ADDRESS_2 = "Address2";
        public static final String COLUMN_ZONE = "Zone";
        public static final String COLUMN_BLOCK = "Block";
        public static final String COLUMN_CITY = "City";
        public static final String COLUMN_ZIP_CODE = "ZipCode";
        public static final String COLUMN_COUNTRY = "Country";

        public static final String COLUMN_TIME_ZONE = "TimeZone";
        public static final String COLUMN_MESH_MODE = "MeshMode";
        public static final String COLUMN_PASS_PHRASE = "PassPhrase";

        public static final String COLUMN_PHONE = "Phone";

        public static final String COLUMN_IS_SYNCED = "IsSynced";

        public static final String COLUMN_IS_INTERNET = "IsInternet";
    }

    /**
     * COLUMN_HOME holds "Home", the same string as HomeFields.TABLE_NAME.
     */
    public static class RoomFields {
        public static final String TABLE_NAME = "Room";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_IS_ACTIVE = "IsActive";
        public static final String COLUMN_ROOM_NUMBER = "RoomNumber";
        public static final String COLUMN_HOME = "Home";

        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }

    /**
     * The link columns are plainly "User" and "Home", while the user table string is "UserInfo",
     * so the column name does not repeat that table name.
     */
    public static class UserHomeLinkFields {
        public static final String TABLE_NAME = "UserHomeLink";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_USER = "User";
        public static final String COLUMN_HOME = "Home";
        public static final String COLUMN_IS_ADMIN = "IsAdmin";

        public static final String COLUMN_IS_SYNCED = "IsSynced";

    }

    /**
     * Follows the UserHomeLinkFields pattern, pairing "User" with "Room" instead of "Home", and
     * has no admin flag.
     */
    public static class UserRoomLinkFields {
        public static final String TABLE_NAME = "UserRoomLink";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_USER = "User";
        public static final String COLUMN_ROOM = "Room";

        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }

    /**
     * Columns fall into groups: router identity and home, Wi-Fi SSID and password, an httpd
     * endpoint with credentials, and a local broker endpoint with credentials plus a separate
     * external IP and port.
     */
    public static class RouterInfoFields {
        public static final String TABLE_NAME = "RouterInfo";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_DEVICE_ID = "DeviceId";
        public static final String COLUMN_IS_EXTERNAL = "IsExternal";
        public static final String COLUMN_HOME = "Home";

        /**
         * The constant is COLUMN_MAC, yet the string "MacAddress" equals
         * AssociatedDeviceFields.COLUMN_MAC_ADDRESS.
         */
        public static final String COLUMN_MAC = "MacAddress";
        public static final String COLUMN_SSID = "Ssid";
        public static final String COLUMN_SSID_PASSWORD = "SsidPassword";

        public static final String COLUMN_HTTPD_IP = "HttpdIp";
        public static final String COLUMN_HTTPD_PORT = "HttpdPort";
        public static final String COLUMN_HTTPD_USERNAME = "HttpdUsername";
        public static final String COLUMN_HTTPD_PASSWORD = "HttpdPassword";

        public static final String COLUMN_LOCAL_BROKER_IP = "LocalBrokerIp";
        public static final String COLUMN_LOCAL_BROKER_PORT = "LocalBrokerPort";
        public static final String COLUMN_LOCAL_BROKER_USERNAME = "LocalBrokerUsername";
        public static final String COLUMN_LOCAL_BROKER_PASSWORD = "LocalBrokerPassword";

        public static final String COLUMN_LOCAL_BROKER_EXTERNAL_IP = "LocalBrokerExternalIp";
        public static final String COLUMN_LOCAL_BROKER_EXTERNAL_PORT = "LocalBrokerExternalPort";

        public static final String COLUMN_IS_SYNCED = "IsSynced";

    }

    /**
     * Unlike RouterInfoFields and CameraConfigFields, this group has no Home column.
     */
    public static class WebBrokerInfoFields {
        public static final String TABLE_NAME = "WebBrokerInfo";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_BROKER_IP = "BrokerIp";
        public static final String COLUMN_BROKER_PORT = "BrokerPort";
        public static final String COLUMN_BROKER_USERNAME = "BrokerUsername";
        public static final String COLUMN_BROKER_PASSWORD = "BrokerPassword";
        public static final String COLUMN_SSL_CERTIFICATE_PASSWORD = "SslCertificatePassword";

        public static final String COLUMN_IS_SYNCED = "IsSynced";

    }


    /**
     * "UserName" and "Password" are the same column strings as in UserInfoFields.
     */
    public static class CameraConfigFields {
        public static final String TABLE_NAME = "CameraConfig";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_HOME = "Home";

        public static final String COLUMN_IP = "Ip";
        public static final String COLUMN_PORT = "Port";
        public static final String COLUMN_USERNAME = "UserName";
        public static final String COLUMN_PASSWORD = "Password";

        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }

    /**
     * Repeats four ChannelConfigFields strings (ChannelNo, LoadType, LoadName, LoadWatt), so the
     * same column names come up in both tables.
     */
    public static class UsageDataFields {
        public static final String TABLE_NAME = "UsageData";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_DEVICE = "DeviceTableId";
        public static final String COLUMN_IDENTIFIER = "Identifier";
        public static final String COLUMN_COST = "Cost";
        /**
         * The string is upper-case "KWT", unlike the mixed-case names around it.
         */
        public static final String COLUMN_KWT = "KWT";
        public static final String COLUMN_DURATION = "Duration";
        public static final String COLUMN_PREVIOUS_TIME = "PreviousTime";
        public static final String COLUMN_POST_TIME = "PostTime";
        public static final String COLUMN_CHANNEL_LOAD_TYPE = "LoadType";
        public static final String COLUMN_CHANNEL_LOAD_NAME = "LoadName";
        public static final String COLUMN_CHANNEL_NO = "ChannelNo";
        public static final String COLUMN_CHANNEL_LOAD_WATT = "LoadWatt";

        public static final String COLUMN_IS_SYNCED = "IsSynced";

    }

    /**
     * The table string is "Channel", not "ChannelConfig".
     */
    public static class ChannelConfigFields {
        public static final String TABLE_NAME = "Channel";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_DEVICE = "DeviceTableId";
        public static final String COLUMN_CHANNEL_NO = "ChannelNo";
        public static final String COLUMN_CHANNEL_LOAD_TYPE = "LoadType";
        public static final String COLUMN_CHANNEL_LOAD_NAME = "LoadName";
        public static final String COLUMN_CHANNEL_LOAD_WATT = "LoadWatt";

        public static final String COLUMN_IS_SYNCED = "IsSynced";

    }

    /**
     * This group has no IsSynced column.
     */
    public static class HomeApplianceInfoFields {
        public static final String TABLE_NAME = "HomeApplianceInfo";

        public static final String COLUMN_ID = "Id";

        public static final String HOME_APPLIANCE_ID = "HomeApplianceId";

        /**
         * HOME_APPLIANCE_TYPE_ID and HOME_APPLIANCE_BRAND_ID both hold "Id", like COLUMN_ID, so
         * all three give the same key and cannot name different columns of one row.
         */
        public static final String HOME_APPLIANCE_TYPE_ID = "Id";
        /**
         * HOME_APPLIANCE_TYPE_NAME and HOME_APPLIANCE_BRAND_NAME both hold "Name".
         */
        public static final String HOME_APPLIANCE_TYPE_NAME = "Name";
        public static final String HOME_APPLIANCE_TYPE = "HomeApplianceTypeId";

        public static final String HOME_APPLIANCE_BRAND_ID = "Id";
        public static final String HOME_APPLIANCE_BRAND_NAME = "Name";
        public static final String HOME_APPLIANCE_BRAND = "HomeApplianceBrandId";

        public static final String HOME_APPLIANCE_MODEL_ID = "HomeApplianceModelId";
        /**
         * The constant ends in NAME, but the string is "HomeApplianceModel" with no "Name" suffix.
         */
        public static final String HOME_APPLIANCE_MODEL_NAME = "HomeApplianceModel";

        public static final String HOME_APPLIANCE_MODEL_CREATION_TYPE = "HomeApplianceModelCreationType";

    }

    /**
     * Has no IsSynced column, and "ParentDeviceTableId" is also a column string in
     * DevicesInLightControllerFields.
     */
    public static class ModeFields {
        public static final String TABLE_NAME = "Mode";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_PARENT_DEVICE = "ParentDeviceTableId";
        public static final String COLUMN_INDOOR = "Indoor";
        public static final String COLUMN_OUTDOOR = "Outdoor";
        public static final String COLUMN_TITLE = "Title";
        public static final String COLUMN_IS_ACTIVE = "IsActive";
    }

    /**
     * The table string is the short "DevicesInLC". Its device, channel and parent-device columns
     * all end in "TableId".
     */
    public static class DevicesInLightControllerFields {
        public static final String TABLE_NAME = "DevicesInLC";

        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_DEVICE = "DeviceTableId";
        public static final String COLUMN_CHANNEL = "ChannelTableId";
        public static final String COLUMN_PARENT_DEVICE = "ParentDeviceTableId";

        public static final String COLUMN_IS_SYNCED = "IsSynced";
    }
}
