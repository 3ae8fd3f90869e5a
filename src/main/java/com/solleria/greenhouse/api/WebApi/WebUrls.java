/*
 * Holds the fixed addresses of the remote web API and builds addresses for router HTTP endpoints,
 * local file downloads and the e-mail service. Router methods get their base from routerUrl, which
 * a system property can override, and log the full address through CustomLog before returning it.
 * getEmailUrl turns the recipient, subject and body into JSON, encrypts it with
 * EncryptionDecryption and URL-encodes the result into the query string.
 */
package com.solleria.greenhouse.api.WebApi;

import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebUrls {
    // api urls

    public static final String BASE_API_URL = "http://api.example:20020/api/";
    /**
     * Built by plain concatenation when the class loads, so changing BASE_API_URL moves every
     * endpoint built on it.
     */
    public static final String LOGIN_API = BASE_API_URL + "GetUserInfo/";

    public static final String REGISTRATION_API = BASE_API_URL + "RegisterUser/";

    public static final String USER_CHECK_API = BASE_API_URL + "IsUserExist/";

    public static final String PASS_CHANGE_API = BASE_API_URL + "ChangePassword/";

    public static final String NEW_USER_API = BASE_API_URL + "NewUser";

    public static final String NEW_ROUTER_API = BASE_API_URL + "NewRouter";

    public static final String NEW_DEVICE_API = BASE_API_URL + "NewDevice";

    public static final String NEW_CHANNEL_API = BASE_API_URL + "NewChannel";

    public static final String NEW_ROOM_API = BASE_API_URL + "NewRoom";

    public static final String REMOVE_ROOM_API = BASE_API_URL + "DeleteRoom";

    public static final String USAGE_DATA_GET_API = BASE_API_URL + "GetUsageData/";

    public static final String NEW_USAGE_DATA_API = BASE_API_URL + "NewUsageData";

    public static final String PASS_RECOVERY_API = BASE_API_URL + "PasswordRecovery/";

    public static final String UPDATE_DEVICE_ROOM_API = BASE_API_URL + "DeviceRoomUpdate";

    public static final String UPDATE_HOME_API = BASE_API_URL + "UpdateHome";

    public static final String UPDATE_CAMERA_CONFIG_API = BASE_API_URL + "NewCameraConfig";

    /**
     * Read once when the class loads, so setting greenhouse.local.url later has no effect on this
     * constant.
     */
    public static final String BASE_API_URL_LOCAL = System.getProperty("greenhouse.local.url", "http://192.168.11.236/");

    /**
     * The path is appended as given, with no encoding or checks.
     */
    public static String getFileDownloadUrl(String path) {
        return BASE_API_URL_LOCAL + "/" + path;
    }

    public static final String HOME_APPLIANCE_LIST_API = BASE_API_URL + "GetHomeApplianceList/";

    public static final String HOME_APPLIANCE_COMMAND_LIST_API = BASE_API_URL + "GetHomeApplianceCommandList/";

    public static final String REMOVE_USER_API = BASE_API_URL + "DeleteUser";

    public static final String USER_DATA_UPDATE_API = BASE_API_URL + "ConfigurationProcess/";

    public static final String REMOVE_CHANNEL_API = BASE_API_URL + "DeleteChannel";

    public static final String REMOVE_DEVICE_API = BASE_API_URL + "DeleteDevice";

    public static final String HARDWARE_VERSION_CHECK = BASE_API_URL + "GetFirmwareUpdate/";

    /**
     * A host name only, with no scheme or path, unlike the other base addresses.
     */
    public static final String BASE_API_URL_FTP = "files.example";


    // A run points the router's HTTP address at a local stand-in: -Dgreenhouse.router.url=http://127.0.0.1:PORT
    private static String routerUrl(String routerIp, int routerPort) {
        // Unlike BASE_API_URL_LOCAL, this property is read on every call, so when it is set it
        // replaces routerIp and routerPort entirely.
        return System.getProperty("greenhouse.router.url", "http://" + routerIp + ":" + routerPort);
    }

    public static String getRouterHttpLoginUrl(String routerIp, int routerPort) {
        // The address is built twice, once for the log line and once for the return, so the
        // property is read twice per call.
        CustomLog.print(routerUrl(routerIp, routerPort) + "/cgi-bin/luci/login");
        return routerUrl(routerIp, routerPort) + "/cgi-bin/luci/login";
    }

    public static String getInfoFromRouterHttpUrl(String routerIp, int routerPort, String pathVariableString) {
        CustomLog.print(routerUrl(routerIp, routerPort) + "/cgi-bin/luci/admin/smarthome/command");
        return routerUrl(routerIp, routerPort) + "/cgi-bin/luci/admin/smarthome/command";
    }

    public static String getInfoFromRalinkSdkRouterHttpUrl(String routerIp, int routerPort) {
        CustomLog.print(routerUrl(routerIp, routerPort) + "/cgi-bin/smarthomeapi.sh");
        return routerUrl(routerIp, routerPort) + "/cgi-bin/smarthomeapi.sh";
    }

    // the e-mail request is sent as encrypted, url-encoded JSON in the query string
    public static String getEmailUrl(String email, String body, String subject) {
        // If a put throws, the stack trace is printed and the method carries on with whatever
        // fields were already added.
        JSONObject emailObject = new JSONObject();

        try {
            emailObject.put("to", email);
            emailObject.put("subject", subject);
            emailObject.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The encrypted text is URL-encoded next, so any +, / or = in it becomes %2B, %2F or %3D
        // in the query.
        String encodedStringJSON = EncryptionDecryption.encryptString(emailObject.toString(), "YOUR_16_CHAR_KEY");
        // If encoding throws, this initial value stays and the returned URL ends right after
        // message=.
        String urlEncodedJson = "";

        try {
            urlEncodedJson = URLEncoder.encode(encodedStringJSON, StandardCharsets.UTF_8.displayName());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "http://api.example:8025/EmailService.svc/SendEmail?message=" + urlEncodedJson;
    }

}
