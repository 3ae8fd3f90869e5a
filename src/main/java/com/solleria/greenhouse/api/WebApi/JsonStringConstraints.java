/*
 * Groups the string keys and names used to build or read JSON and HTTP messages into nested holder
 * classes of constants, one class per concern: router HTTP login and broker settings, general API
 * call fields, user fields, and entity or action names. Each constant is a fixed literal. Several
 * differ only by case, such as "password" and "PASSWORD", so the constant chosen decides the exact
 * key text.
 */
package com.solleria.greenhouse.api.WebApi;

public class JsonStringConstraints {

    /**
     * Keys for the router's HTTP login and its reply: the login user and password, the cookie
     * header and its auth field, the session and token fields, and the local and web broker
     * settings.
     */
    public static class SmartRouterHttpRequestStrings {
        public static final String KEY_HTTP_LOGIN_USER = "user";
        public static final String KEY_HTTP_LOGIN_PASSWORD = "password";
        public static final String KEY_HEADER_COOKIE = "Cookie";
        public static final String KEY_HEADER_AUTH_FIELD = "sysauth";
        public static final String KEY_MAC = "mac";
        public static final String KEY_SID = "sid";
        public static final String KEY_TOKEN = "token";
        public static final String KEY_SECRET = "secret";
        public static final String KEY_USER_HTTP_RESPONSE = "dbUser";
        public static final String KEY_PASSWORD = "PASSWORD";
        public static final String KEY_IP = "IP";
        public static final String KEY_PORT = "PORT";
        public static final String KEY_USER = "USER";
        public static final String KEY_LOCAL_BROKER_ADDRESS = "local_broker_address";
        public static final String KEY_LOCAL_BROKER_EXTERNAL_ADDRESS = "local_broker_external_address";
        public static final String KEY_LOCAL_BROKER_USER = "local_broker_user";
        public static final String KEY_WEB_BROKER_ADDRESS = "web_broker_address";
        public static final String KEY_WEB_BROKER_USER = "web_broker_user";


    }

    /**
     * Field names for API call results; STRING_MESSAGE and HTTP_STATUS_CODE lack the KEY_ prefix
     * but hold key strings like the rest.
     */
    public static class ApiCallFields {
        public static final String KEY_MESSAGE = "MESSAGE";
        public static final String KEY_ENCRYPTED_DATA = "encryptedString";
        public static final String STRING_MESSAGE = "HTTP_MESSAGE";
        public static final String HTTP_STATUS_CODE = "HTTP_STATUS";
        public static final String KEY_DATA = "data";
    }

    /**
     * Capitalised field names for user records, separate from the lowercase router login keys
     * above.
     */
    public static class UserJsonStrings {
        public static final String USERNAME = "UserName";
        public static final String PASSWORD = "Password";
        public static final String EMAIL = "Email";
    }

    /**
     * Names of entities such as device, room, home and router, and of the actions New, Delete and
     * Update, plus All.
     */
    public static class CommonStrings {
        public static final String DEVICE_ROOM = "DeviceRoom";
        public static final String HOME = "Home";
        public static final String USER = "User";
        public static final String CAMERA_CONFIG = "CameraConfig";
        public static final String CHANNEL = "Channel";
        public static final String DEVICE = "Device";
        public static final String ROOM = "Room";
        public static final String ROUTER = "Router";
        public static final String USAGE_DATA = "UsageData";
        public static final String NEW = "New";
        public static final String DELETE = "Delete";
        public static final String UPDATE = "Update";
        public static final String CONFIGURATION = "Configuration";
        public static final String ALL = "All";
    }
}
