/*
 * Builds the request objects the app uses to send account checks, login data, home configuration
 * changes and usage data to the server. Each builder first assembles a plain JSONObject, usually a
 * "Configuration" tag naming the operation, then a one-element "Home" array taken from
 * LoggedInUser.userHomeLink, then one array per entity involved. It serializes that object,
 * encrypts the whole text and wraps it as {"encryptedString": ...} through
 * getEncryptedStringWrappedJson. The wrapped body goes into a POST VolleyApiRequest made by
 * GetNewObject. The account builders near the top attach a progress dialog and return that
 * request, while most builders below wrap it further as a SendToServer carrying the same body
 * string and the endpoint URL as its MQTT topic. Every builder that calls
 * insertHomeJsonIntoFinalJson reads LoggedInUser.userHomeLink, so a logged-in home link must be
 * set before any of them runs.
 */
package com.solleria.greenhouse.utils.dataSendingToServer;

import android.content.Context;

import com.android.volley.Request;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.api.WebApi.WebUrls;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.EmailBody;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceInfo;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.entities.database.CameraConfig;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.ChannelStatus;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.entities.database.UsageData;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.database.UserHomeLink;
import com.solleria.greenhouse.entities.database.UserRoomLink;
import com.solleria.greenhouse.entities.database.WebBrokerInfo;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.NextDeviceRepository;
import com.solleria.greenhouse.utils.EncryptionDecryption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    This class is for creating Data Update Request that will be
    responsible for sending data to server
    This class will create VolleyApiRequest which will be performing Data sending to Server Task
 */
public class DataSendingRequestGenerator {

    /**
     * Asks the IsUserExist endpoint about an email address. The body is {"Email": userEmail},
     * encrypted and wrapped by getUserEmailEncryptedJson and posted. A progress dialog from
     * CommonDialogs is attached before return, and reqId and responseActions are handed to the
     * factory unchanged.
     */
    public static VolleyApiRequest getEmailVerificationVolleyRequest(Context context,
                                                                             String userEmail,
                                                                             VolleyResponseActions responseActions,
                                                                             int reqId){
        //creating user json object wrapped with encrypted string
        JSONObject userJson = getUserEmailEncryptedJson(userEmail);

        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/IsUserExist/", Request.Method.POST, userJson, responseActions, reqId);
        volleyApiRequest.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        return volleyApiRequest;
    }

    //VolleyRequest used to send verification code email
    public static VolleyApiRequest getVerificationCodeEmailSendVolleyRequest(Context context,
                                                                              String fullUserName,
                                                                              String verificationCode,
                                                                              String userEmail,
                                                                             VolleyResponseActions responseActions,
                                                                             int reqId){
        // This User is built only to carry the full name into EmailBody's verification template.
        // It is not stored or serialized as JSON here.
        User user = new User();
        user.setUserName(fullUserName);
        String emailBody = EmailBody.getUserVerificationEmailBody(user, verificationCode);
        // Unlike the other builders, the JSON body is null. Recipient, message text and the
        // localized subject string all travel inside the URL built by WebUrls.getEmailUrl. The
        // factory's NoResponseValidation variant is used instead of getNewVolleyApiRequest.
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequestNoResponseValidation(context, WebUrls.getEmailUrl(userEmail, emailBody, context.getString(R.string.email_verification_subject)), Request.Method.POST, null, responseActions, reqId);
        volleyApiRequest.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        return volleyApiRequest;
    }

    /**
     * Same shape as the email check, an encrypted {"Email": ...} posted with a progress dialog,
     * but aimed at the PasswordRecovery endpoint. The parameter order differs from
     * getEmailVerificationVolleyRequest: responseActions comes before the email here.
     */
    public static VolleyApiRequest getPassRecoveryRequest(Context context, VolleyResponseActions responseActions, String emailAddress, int reqId) {
        JSONObject userJson = getUserEmailEncryptedJson(emailAddress);

        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/PasswordRecovery/", Request.Method.POST, userJson, responseActions, reqId);
        volleyApiRequest.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        return volleyApiRequest;
    }

    /**
     * Posts the email and the new password together as one encrypted object, {"Email":...,
     * "Password":...}, to ChangePassword. The request is only created inside the try after the
     * JSON is built. If a JSONException is thrown, the method prints it and returns null, so
     * callers must handle a null result.
     */
    public static VolleyApiRequest getPassChangeRequest(Context context, VolleyResponseActions responseActions, String emailAddress, String password, int reqId) {
        VolleyApiRequest volleyApiRequest = null;
        try{
            JSONObject userJson = new JSONObject().put("Email", emailAddress).put("Password", password);
            userJson = getEncryptedStringWrappedJson(userJson.toString());

            volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/ChangePassword/", Request.Method.POST, userJson, responseActions, reqId);
            volleyApiRequest.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return volleyApiRequest;
    }

    /**
     * Builds the GetUserInfo login call. The password is placed in the object as received, and
     * then the whole {"Email","Password"} text is encrypted and wrapped. As in
     * getPassChangeRequest, a JSONException leaves volleyApiRequest null, and null is what gets
     * returned.
     */
    public static VolleyApiRequest getLoginVolleyApiRequest(Context context,
                                                            String email, String encryptedPassword,
                                                            VolleyResponseActions responseActions,
                                                            int reqId) {
        VolleyApiRequest volleyApiRequest = null;
        try {
            JSONObject userJson = new JSONObject().put("Email", email).put("Password", encryptedPassword);
            userJson = getEncryptedStringWrappedJson(userJson.toString());

            volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/GetUserInfo/", Request.Method.POST, userJson, responseActions, reqId);
            volleyApiRequest.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        } catch (JSONException e){
            e.printStackTrace();
        }
        return volleyApiRequest;
    }

    /**
     * Takes a caller-supplied JSON string and encrypts it verbatim, adding no Home or
     * Configuration keys, then posts it to ConfigurationProcess with a progress dialog. The string
     * is not parsed here, so its content is whatever the caller serialized.
     */
    public static VolleyApiRequest getLoginInfoSendingVolleyRequest(Context context,
                                                                    String backupAsJson,
                                                                   VolleyResponseActions volleyResponseActions,
                                                                   int reqId) {
        //Getting Json
        JSONObject json = getEncryptedStringWrappedJson(backupAsJson);

        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/ConfigurationProcess/", Request.Method.POST, json, volleyResponseActions, reqId);
        volleyApiRequest.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        return volleyApiRequest;
    }

    /**
     * Sends only the tag UpdateHome and the Home array, which holds the current PassPhrase, Id and
     * Name requested from the logged-in home. No progress dialog is attached; the request is
     * returned inside the SendToServer wrapper.
     */
    public static SendToServer getUpdateHomeCreateRequest(Context context,
                                                          VolleyResponseActions volleyResponseActions,
                                                          int reqId) {
        //Getting Home Json
        JSONObject finalJson = new JSONObject();
        try {
            finalJson.put("Configuration", "UpdateHome");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // This runs after the catch, so if assembly failed partway the partial payload is still
        // encrypted and sent rather than aborted. Every configuration builder below follows the
        // same order.
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        // The same encrypted text is used twice, once as the Volley body and again through
        // json.toString() as the MQTT payload. The endpoint URL string is reused as the topic.
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/UpdateHome", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/UpdateHome");
    }

    //Data Request for Adding New Room
    public static SendToServer getNewRoomCreateRequest(Context context,
                                                        Room room,
                                                        VolleyResponseActions volleyResponseActions,
                                                        int reqId) {
        //Getting Home Json
        JSONObject finalJson = new JSONObject();
        // Payload order is: tag NewRoom, Home, a one-element Room array with the full
        // room.toJson(), UserInfo for the logged-in user, then the UserRoomLink for that user and
        // room. A JSONException at any step leaves the later keys out.
        try {
            finalJson.put("Configuration", "NewRoom");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            //Add Room Json
            JSONArray roomJsonArray = new JSONArray();
            JSONObject roomJson = room.toJson();
            roomJsonArray.put(roomJson);
            // Even a single room is wrapped in an array, which is the list form every section in
            // these payloads uses.
            finalJson.put("Room", roomJsonArray);

            //Add User Json
            finalJson = insertUserJsonIntoFinaJson(finalJson, LoggedInUser.userHomeLink.getUser());

            JSONArray userRoomLinkJsonArray = new JSONArray();
            //Add User Room Link Json
            UserRoomLink userRoomLink = new HomeRepository().getUserRoomLink(LoggedInUser.userHomeLink.getUser(), room);
            JSONObject userRoomLinkJson = userRoomLink.toJson();
            userRoomLinkJsonArray.put(userRoomLinkJson);
            finalJson.put("UserRoomLink", userRoomLinkJsonArray);

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/NewRoom", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/NewRoom");
    }

    //Creating user Create Request
    public static SendToServer getNewUserCreateRequest(Context context,
                                                       User user,
                                                       List<UserHomeLink> userHomeLinks,
                                                       List<UserRoomLink> userRoomLinks,
                                                       VolleyResponseActions volleyResponseActions,
                                                       int reqId) {
        //Getting Home Json
        JSONObject finalJson = new JSONObject();
        // Unlike the builders that use insertUserJsonIntoFinaJson, the new user is sent whole via
        // user.toJson() under UserInfo. The home-link and room-link lists are serialized one entry
        // per element.
        try {
            finalJson.put("Configuration", "NewUser");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            //Add User Json

            JSONObject userJsonObj = user.toJson();
            CustomLog.print("roomJsonUser "+ userJsonObj.toString());
            JSONArray userJsonArray = new JSONArray();
            userJsonArray.put(userJsonObj);
            finalJson.put("UserInfo", userJsonArray);

            //Add User Home Link Json
            JSONArray userHomeLinksJsonArray = new JSONArray();
            // Entries are added in list order. An empty list still produces an empty UserHomeLink
            // array rather than a missing key, and a null list throws NullPointerException outside
            // the JSONException catch.
            for (UserHomeLink userHomeLink : userHomeLinks) {
                JSONObject userHomeLinkJson = userHomeLink.toJson();
                userHomeLinksJsonArray.put(userHomeLinkJson);
            }
            finalJson.put("UserHomeLink", userHomeLinksJsonArray);

            //Add User Room Link Json
            JSONArray userRoomLinksJsonArray = new JSONArray();
            for (UserRoomLink userRoomLink : userRoomLinks) {
                JSONObject userRoomLinkJson = userRoomLink.toJson();
                userRoomLinksJsonArray.put(userRoomLinkJson);
            }
            // UserRoomLink is written even when the list is empty, so the key is present whenever
            // this step is reached.
            finalJson.put("UserRoomLink", userRoomLinksJsonArray);
            CustomLog.print("user create final json " + finalJson.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/NewUser", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/NewUser");
    }

    //Creating device usage data sending request
    public static SendToServer getUsageDataSendRequest(Context context,
                                                       List<Device> devices,
                                                       List<UsageData> usageDataList,
                                                       VolleyResponseActions volleyResponseActions,
                                                       int reqId) {
        //Getting Home Json
        JSONObject finalJson = new JSONObject();
        // Devices are cut down to Id and DeviceHash, while each UsageData record is sent whole.
        // The Device and UsageData arrays are filled from separate lists and can differ in length;
        // nothing here pairs their entries by index.
        try {
            finalJson.put("Configuration", "NewUsageData");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            //Add Device Json
            JSONArray deviceArray = new JSONArray();
            // This uses double-brace initialization: an anonymous ArrayList subclass whose
            // instance initializer adds the two names. Because it sits in a static method it holds
            // no outer instance. The same list is reused for every device in the loop below.
            ArrayList<String> devicePropertiesStrings = new ArrayList<String>(){{
                add("Id");
                add("DeviceHash");
            }};
            for (Device d : devices) {
                JSONObject deviceJson = d.getWithProperty(devicePropertiesStrings);
                deviceArray.put(deviceJson);
            }
            finalJson.put("Device", deviceArray);
            JSONArray usageDataArray = new JSONArray();
            for (UsageData usageData : usageDataList) {
                // Each UsageData is serialized in full. An empty list yields an empty UsageData
                // array rather than no key.
                usageDataArray.put(usageData.toJson());
            }
            finalJson.put("UsageData", usageDataArray);
            CustomLog.print("user create final json " + finalJson.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/NewUsageData", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/NewUsageData");
    }

    //Usage data download request
    public static VolleyApiRequest getUsageDataFromServerRequest(Context context,
                                                                 VolleyResponseActions volleyResponseActions,
                                                                 int reqId) {
        //Getting Home Json
        JSONObject finalJson = new JSONObject();
        // Only the Home array is sent, with no Configuration tag. The request is returned bare,
        // with no progress dialog and no MQTT wrapper, so the caller runs the VolleyApiRequest
        // directly.
        try {
            finalJson = insertHomeJsonIntoFinalJson(finalJson);
        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/GetUsageData/", Request.Method.POST, json, volleyResponseActions, reqId);

        return volleyApiRequest;
    }

    //Creating request for adding new device
    public static SendToServer getNewDeviceAddedRequest(Context context,
                                                        Device device,
                                                        List<DeviceStatus> deviceStatuses,
                                                        VolleyResponseActions volleyResponseActions,
                                                        int reqId) {
        //Getting Home Json
        JSONObject finalJson = new JSONObject();
        // Sends the full device, every one of its statuses, and the current next-device record.
        // The tag NewDevice and Home come first.
        try {
            finalJson.put("Configuration", "NewDevice");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            //Add Device Json
            JSONObject deviceJson = device.toJson();
            JSONArray deviceJsonArray = new JSONArray();
            deviceJsonArray.put(deviceJson);
            finalJson.put("Device", deviceJsonArray);

            //Add Device Status Json
            JSONArray deviceStatusesJsonArray = new JSONArray();
            for (DeviceStatus deviceStatus : deviceStatuses) {
                JSONObject deviceStatusJson = deviceStatus.toJson();
                deviceStatusesJsonArray.put(deviceStatusJson);
            }
            finalJson.put("DeviceStatus", deviceStatusesJsonArray);

            //Add NextDeviceJson
            JSONArray nextDeviceIdArray = new JSONArray();
            // The record is read when this method runs, so the server receives whatever
            // NextDeviceRepository holds at build time, even if the request is sent later. A null
            // record would make toJson throw NullPointerException, which the JSONException catch
            // does not handle.
            JSONObject nextDeviceId = new NextDeviceRepository().getNextDevice().toJson();
            nextDeviceIdArray.put(nextDeviceId);
            finalJson.put("NextAssociatedDeviceId", nextDeviceIdArray);
            CustomLog.print("device added final json " + finalJson.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/NewDevice", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/NewDevice");
    }

    //Creating request for adding new Channel
    public static SendToServer getNewChannelAddedRequest(Context context,
                                                         Channel channel,
                                                         List<ChannelStatus> channelStatuses,
                                                         Device device,
                                                         VolleyResponseActions volleyResponseActions,
                                                         int reqId) {
        //Getting Home Json
        JSONObject finalJson = new JSONObject();
        // Order is: tag, Home, the full channel, its statuses, then the parent device reduced to
        // DeviceHash and Id by insertDeviceJsonIntoFinalJson.
        try {
            finalJson.put("Configuration", "NewChannel");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            //Add Channel Json
            JSONObject channelJson = channel.toJson();
            JSONArray channelJsonArray = new JSONArray();
            channelJsonArray.put(channelJson);
            finalJson.put("Channel", channelJsonArray);

            //Add Channel Status Json
            JSONArray channelStatusesJsonArray = new JSONArray();
            for (ChannelStatus channelStatus : channelStatuses) {
                JSONObject channelStatusJson = channelStatus.toJson();
                channelStatusesJsonArray.put(channelStatusJson);
            }
            finalJson.put("ChannelStatus", channelStatusesJsonArray);

            // insertDeviceJsonIntoFinalJson writes the Device key with put, so calling it twice
            // would replace the array, not append to it.
            finalJson = insertDeviceJsonIntoFinalJson(device, finalJson);
            CustomLog.print("channel added final json " + finalJson.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/NewChannel", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/NewChannel");
    }


    //Creating request to store router and web broker info on server
    public static SendToServer getRouterInfoAddedRequest(Context context,
                                                         RouterInfo routerInfo,
                                                         WebBrokerInfo webBrokerInfo,
                                                         VolleyResponseActions volleyResponseActions,
                                                         int reqId) {
        //Getting Home Json
        JSONObject finalJson = new JSONObject();
        // UserInfo for the logged-in user is added before the RouterInfo and WebBrokerInfo arrays.
        // Each of those is a one-element array holding the object's full toJson().
        try {
            finalJson.put("Configuration", "NewRouter");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            //Add User Json
            finalJson = insertUserJsonIntoFinaJson(finalJson, LoggedInUser.userHomeLink.getUser());

            //Add RouterInfoJson
            JSONObject routerInfoJson = routerInfo.toJson();
            JSONArray routerInfoJsonArray = new JSONArray();
            routerInfoJsonArray.put(routerInfoJson);
            finalJson.put("RouterInfo", routerInfoJsonArray);

            //Add WebBrokerInfoJson
            JSONObject webBrokerInfoJson = webBrokerInfo.toJson();
            JSONArray webBrokerInfoJsonArray = new JSONArray();
            webBrokerInfoJsonArray.put(webBrokerInfoJson);
            finalJson.put("WebBrokerInfo", webBrokerInfoJsonArray);

            CustomLog.print("device added final json " + finalJson.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/NewRouter", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/NewRouter");
    }

    //Creating request for getting home appliance list
    public static SendToServer getHomeApplianceListRequest(Context context,
                                                           VolleyResponseActions volleyResponseActions,
                                                           int reqId) {
        //Getting Home Json
        JSONObject finalJson = new JSONObject();
        // Only Home is sent, again without a Configuration tag. Unlike
        // getUsageDataFromServerRequest, the result is still wrapped as a SendToServer with the
        // URL as its topic.
        try {
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            CustomLog.print("homeAppliance List final json " + finalJson.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/GetHomeApplianceList/", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/GetHomeApplianceList/");
    }

    //Creating request for getting home appliance command list
    public static SendToServer getHomeApplianceCommandRequest(Context context,
                                                              HomeApplianceInfo homeApplianceInfo,
                                                              VolleyResponseActions volleyResponseActions,
                                                              int reqId) {
        //Getting Home Json
        JSONObject finalJson = new JSONObject();
        // Adds the full HomeApplianceInfo as a one-element array after Home, with no Configuration
        // tag.
        try {
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            JSONObject homeApplianceJson = homeApplianceInfo.toJson();
            JSONArray homeApplianceJsonArray = new JSONArray();
            homeApplianceJsonArray.put(homeApplianceJson);
            finalJson.put("HomeApplianceInfo", homeApplianceJsonArray);

            CustomLog.print("homeAppliance command List final json " + finalJson.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/GetHomeApplianceCommandList/", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/GetHomeApplianceCommandList/");
    }

    //Creating Device Removed Request
    public static SendToServer getDeviceRemovedRequest(Context context,
                                                         Device device,
                                                         VolleyResponseActions volleyResponseActions,
                                                         int reqId) {
        //Getting Device Json
        JSONObject finalJson = new JSONObject();
        // A deletion sends only identifiers: Home plus the device's DeviceHash and Id from
        // insertDeviceJsonIntoFinalJson.
        try {
            finalJson.put("Configuration", "DeleteDevice");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);
            finalJson = insertDeviceJsonIntoFinalJson(device, finalJson);

            CustomLog.print("device added final json " + finalJson.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/DeleteDevice", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/DeleteDevice");
    }

    //Creating Channel Removed Request
    public static SendToServer getChannelRemovedRequest(Context context,
                                                        Channel channel,
                                                        Device device,
                                                       VolleyResponseActions volleyResponseActions,
                                                       int reqId) {
        //Getting Channel Json
        JSONObject finalJson = new JSONObject();
        try {
            finalJson.put("Configuration", "DeleteChannel");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            // For DeleteChannel the channel is reduced to Id and ChannelNo, and the parent device
            // is then added with DeviceHash and Id.
            ArrayList<String> jsonProperties = new ArrayList<>();
            jsonProperties.add("Id");
            jsonProperties.add("ChannelNo");
            JSONObject channelJson = channel.getWithProperty(jsonProperties);
            JSONArray channelJsonArray = new JSONArray();
            channelJsonArray.put(channelJson);
            finalJson.put("Channel", channelJsonArray);

            finalJson = insertDeviceJsonIntoFinalJson(device, finalJson);
            CustomLog.print("channel added final json " + finalJson.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/DeleteChannel", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/DeleteChannel");
    }

    //Creating Room Removed Request
    public static SendToServer getRoomRemovedRequest(Context context,
                                                        Room room,
                                                        VolleyResponseActions volleyResponseActions,
                                                        int reqId) {
        //Getting Room Json
        JSONObject finalJson = new JSONObject();
        try {
            finalJson.put("Configuration", "DeleteRoom");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            // Only the room's Id is sent for DeleteRoom. No user or link data is added, unlike the
            // NewRoom payload.
            ArrayList<String> jsonProperties = new ArrayList<>();
            jsonProperties.add("Id");
            JSONObject roomJson = room.getWithProperty(jsonProperties);
            JSONArray roomJsonArray = new JSONArray();
            roomJsonArray.put(roomJson);
            finalJson.put("Room", roomJsonArray);

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/DeleteRoom", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/DeleteRoom");
    }

    //Creating User Removed Request
    public static SendToServer getUserRemovedRequest(Context context,
                                                     User user,
                                                     VolleyResponseActions volleyResponseActions,
                                                     int reqId) {
        //Getting User Json
        JSONObject finalJson = new JSONObject();
        try {
            finalJson.put("Configuration", "DeleteUser");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            // Unlike NewRoom and NewRouter, the user written here is the one passed in, not
            // LoggedInUser's. Only its Email and Id are requested.
            finalJson = insertUserJsonIntoFinaJson(finalJson, user);

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/DeleteUser", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/DeleteUser");
    }

    //Creating Device Room Updated Request
    public static SendToServer getDeviceRoomUpdatedRequest(Context context,
                                                     Device device,
                                                     VolleyResponseActions volleyResponseActions,
                                                     int reqId) {
        //Getting Device Json
        JSONObject finalJson = new JSONObject();
        try {
            finalJson.put("Configuration", "DeviceRoomUpdate");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            // Room is included besides DeviceHash and Id, and it is read when this method builds
            // the payload. The device must therefore carry its new room before the call.
            ArrayList<String> jsonProperties = new ArrayList<>();
            jsonProperties.add("DeviceHash");
            jsonProperties.add("Id");
            jsonProperties.add("Room");
            JSONObject deviceJson = device.getWithProperty(jsonProperties);
            JSONArray deviceJsonArray = new JSONArray();
            deviceJsonArray.put(deviceJson);
            finalJson.put("Device", deviceJsonArray);

            CustomLog.print("device added final json " + finalJson.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/DeviceRoomUpdate", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/DeviceRoomUpdate");
    }


    //Json processing
    private static JSONObject insertHomeJsonIntoFinalJson(JSONObject finalJson) throws JSONException{
        //Getting PassPhrase Json
        ArrayList<String> jsonProperties = new ArrayList<>();
        // Called by every builder after getLoginInfoSendingVolleyRequest. It reads the home of
        // LoggedInUser.userHomeLink and requests only PassPhrase, Id and Name. The object is
        // changed in place and returned, so the reassignment at call sites refers to the same
        // instance.
        jsonProperties.add("PassPhrase");
        jsonProperties.add("Id");
        jsonProperties.add("Name");
        // If userHomeLink or its home is null, this throws NullPointerException, which the
        // callers' JSONException handlers do not catch.
        JSONObject homePassPhraseJson = LoggedInUser.userHomeLink.getHome().getWithProperty(jsonProperties);
        JSONArray homeJsonArray = new JSONArray();
        homeJsonArray.put(homePassPhraseJson);
        // The result looks like {"Home":[{PassPhrase, Id, Name}]}. An existing Home key would be
        // replaced.
        finalJson.put("Home", homeJsonArray);

        return finalJson;
    }

    /**
     * Adds a one-element UserInfo array holding the user's Email and Id. NewRoom and NewRouter
     * pass the logged-in user; DeleteUser passes the user being removed. Any earlier UserInfo
     * value is replaced.
     */
    private static JSONObject insertUserJsonIntoFinaJson(JSONObject finalJson, User user) throws JSONException{
        ArrayList<String> jsonProperties = new ArrayList<>();
        jsonProperties.add("Email");
        jsonProperties.add("Id");
        JSONObject userJson = user.getWithProperty(jsonProperties);
        CustomLog.print("roomJsonUser "+ userJson.toString());
        JSONArray userJsonArray = new JSONArray();
        userJsonArray.put(userJson);
        finalJson.put("UserInfo", userJsonArray);
        return finalJson;
    }

    /**
     * Adds a Device array with only DeviceHash and Id, and is used by NewChannel, DeleteDevice and
     * DeleteChannel. Its device parameter comes first, unlike the other insert helpers, whose JSON
     * object comes first. getDeviceRoomUpdatedRequest builds its own Device entry because it also
     * needs Room.
     */
    private static JSONObject insertDeviceJsonIntoFinalJson(Device device, JSONObject finalJson) throws JSONException{
        //Getting Device Json
        ArrayList<String> jsonProperties = new ArrayList<>();
        jsonProperties.add("DeviceHash");
        jsonProperties.add("Id");
        JSONObject deviceJson = device.getWithProperty(jsonProperties);
        JSONArray deviceJsonArray = new JSONArray();
        deviceJsonArray.put(deviceJson);
        finalJson.put("Device", deviceJsonArray);
        return finalJson;
    }

    /**
     * Builds {"Email": userEmail} and returns its encrypted wrapper. If a JSONException is thrown,
     * the empty object created first is returned instead.
     */
    private static JSONObject getUserEmailEncryptedJson(String userEmail) {
        JSONObject userJson = new JSONObject();
        try {
            userJson = new JSONObject().put("Email", userEmail);
            userJson = getEncryptedStringWrappedJson(userJson.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return userJson;
    }

    /**
     * This method is public, unlike the insert helpers. The whole string, not individual fields,
     * is encrypted by EncryptionDecryption.encryptString with the key literal given here and
     * placed under the single key encryptedString. For example, the text {"Email":...} becomes
     * {"encryptedString": <ciphertext>}. On JSONException an empty object is returned.
     */
    public static JSONObject getEncryptedStringWrappedJson(String string) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject().put("encryptedString",
                    EncryptionDecryption.encryptString(string, "<encryption-key>"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Follows the configuration pattern: tag CameraConfig, Home, then the full cameraConfig JSON
     * in a one-element array, posted to NewCameraConfig and wrapped with that URL as the MQTT
     * topic.
     */
    public static SendToServer getCameraConfigDataSendingRequest(Context context,
                                                                 CameraConfig cameraConfig,
                                                                 VolleyResponseActions volleyResponseActions,
                                                                 int reqId) {
        JSONObject finalJson = new JSONObject();
        try {
            finalJson.put("Configuration", "CameraConfig");
            finalJson = insertHomeJsonIntoFinalJson(finalJson);

            JSONArray cameraConfigJsonArray = new JSONArray();
            // cameraConfig.toJson() goes straight into the array. A null cameraConfig throws
            // NullPointerException, which the JSONException catch does not handle.
            cameraConfigJsonArray.put(cameraConfig.toJson());
            finalJson.put("CameraConfig", cameraConfigJsonArray);
            CustomLog.print("camera config final json " + finalJson.toString());

        }catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = getEncryptedStringWrappedJson(finalJson.toString());

        //Creating VolleyApiRequest
        VolleyApiRequest volleyApiRequest = GetNewObject.getNewVolleyApiRequest(context, "http://api.server.example:20020/api/NewCameraConfig", Request.Method.POST, json, volleyResponseActions, reqId);

        //Wrapping it with data sending request with mqtt topic
        return GetNewObject.getNewDataSendingRequestWithMqttTopic(volleyApiRequest, json.toString(), "http://api.server.example:20020/api/NewCameraConfig");
    }
}
