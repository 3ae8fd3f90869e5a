package com.solleria.greenhouse.entities.abstractFactoryImplementation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.CameraView;
import com.solleria.greenhouse.interfaces.ConnectionObserver;
import com.solleria.greenhouse.interfaces.DataReader;
import com.solleria.greenhouse.interfaces.DataVisualiser;
import com.solleria.greenhouse.interfaces.DownloadFile;
import com.solleria.greenhouse.interfaces.InsertDataFromJson;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.interfaces.ProgressDialogManager;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.UpdateManager;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 **********************************************************************************
 * This class contains the static methods to create various types of objects through
 * abstract factory so that the implemented methods can easily be decoupled with the
 * newly created objects.
 *
 * Even, you can choose different argument from different objects although, all are
 * instances of same class or interface capable for argument through which a particular
 * methods of requesting objects deals with
 **********************************************************************************
 */
public class GetNewObject {

    /**
     **********************************************************************************
     * This method creates an object capable to insert data from JSON object
     * @param userJsonObj JSON object containing data to insert
     * @return an object capable to insert data from JSON object
     **********************************************************************************
     */
    public static InsertDataFromJson getNewInsertNewUser(JSONObject userJsonObj) {
        InsertDataFromJson newObject;
        try {
            // The user JSON is passed straight through as the factory's argument object.
            newObject = (InsertDataFromJson) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_USER_INSERT, userJsonObj);
        } catch (JSONException e) {
            // A JSONException from missing or badly typed fields is swallowed here, and the method
            // returns null instead.
            e.printStackTrace();
            newObject = null;
        }

        return newObject;
    }

    /**
     **********************************************************************************
     * This method returns an object capable to insert data from JSON object with
     * progress dialog
     * @return an object capable to insert data from JSON object with
     * progress dialog
     **********************************************************************************
     */
    public static InsertDataFromJson getNewInsertNewUserWithProgressDialog(
            JSONObject userJsonObj, Context context) {

        // The dialog manager is created and given its dialog before the inserter exists, so the
        // inserter receives a ready-to-use manager.
        ProgressDialogManager dialogManager = getNewProgressDialogManager();
        dialogManager.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));

        // setProgressDialog is called only when the insert object was created successfully;
        // otherwise null is returned, as in getNewInsertNewUser.
        InsertDataFromJson insertDataset = getNewInsertNewUser(userJsonObj);
        if (insertDataset != null) {
            insertDataset.setProgressDialog(dialogManager);
        }

        return insertDataset;
    }

    /**
     * ******************************************************************************
     * This method creates an object that can provide a way for MESH connection
     * whenever a device is powered on
     * @param context context of the object
     * @param connectionIconMesh imageView of which the image is to be set
     * @return an object that can provide a way for MESH connection whenever a
     * device is powered on
     * ******************************************************************************
     */
    public static ConnectionObserver getNewConnectionObserverMesh(Context context,
                                                        ImageView connectionIconMesh) {
        ConnectionObserver newObject;
        try {
            // org.json's put removes a key when its value is null. A null context or ImageView
            // therefore makes the factory's get throw JSONException, which is caught below and
            // turns into a null return.
            JSONObject argumentJson = new JSONObject().put(
                    FactoryStringConstraints.CommonObjectArguments.CONTEXT, context).put(
                            FactoryStringConstraints.CommonObjectArguments.IMAGEVIEW,
                            connectionIconMesh);

            // The cast assumes the MESH branch returns a ConnectionObserver. An unknown type would
            // reach this point as null, and casting null succeeds.
            newObject = (ConnectionObserver) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_MESH_CONNECTION_OBSERVER, argumentJson);

        } catch (JSONException e) {
            // Any JSONException, whether raised while building the arguments or inside the
            // factory, ends here and gives null.
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     **********************************************************************************
     * This method performs the following two tasks:
     *          * Create new Api request depending on user input, and
     *          * This request sends data in JSON format or simply sends request without
     *            sending data
     * @param url url to be hit while sending data
     * @param requestMethod request method either GET or POST etc.
     * @param json API content
     * @param context context of the object
     * @param requestWhenServiceExpires actions to be taken on the response
     * @param volleyRequestId to determine the appropriate response method type at the instant of
     *                        getting response,i.e., success or error
     * @return an object capable for performing the above tasks
     **********************************************************************************
     */
    public static VolleyApiRequest getNewVolleyApiRequest(Context context,
                                        String url,
                                        int requestMethod,
                                        JSONObject json,
                                        VolleyResponseActions requestWhenServiceExpires,
                                        int volleyRequestId) {
        VolleyApiRequest newObject;
        try {
            // The request method and id are stored as ints for getInt. A null json is removed by
            // put, and the factory reads that body with optJSONObject, so a request with no body
            // still builds.
            JSONObject argumentsJson = new JSONObject()
                    .put(FactoryStringConstraints.CommonObjectArguments.CONTEXT, context)
                    .put(FactoryStringConstraints.SendVolleyReqObjectArguments.URL, url)
                    .put(FactoryStringConstraints.SendVolleyReqObjectArguments.JSON, json)
                    .put(FactoryStringConstraints.SendVolleyReqObjectArguments.REQUEST_METHOD, requestMethod)
                    .put(FactoryStringConstraints.SendVolleyReqObjectArguments.VOLLEY_RESPONSE_ACTIONS, requestWhenServiceExpires)
                    .put(FactoryStringConstraints.SendVolleyReqObjectArguments.VOLLEY_REQUEST_ID, volleyRequestId);

            // Only the type constant differs from getNewVolleyApiRequestNoResponseValidation. The
            // arguments are built the same way.
            newObject = (VolleyApiRequest) (AbstractFactoryImplementation.getInstance()).getNewObject(
                        FactoryStringConstraints.ObjectType.NEW_SEND_VOLLEY_REQUEST,
                            argumentsJson);
        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }

        return newObject;
    }

    /**
     **********************************************************************************
     * This method performs the following two tasks:
     *          * Create new Api request depending on user input, and
     *          * This request sends data in JSON format or simply sends request without
     *            sending data
     *
     * The difference of this API request with the upper one( i.e., without suffix) is
     * only in terms of response validations, i.e., this request validate response in
     * different manner which is suitable for specific cases
     * @param url url to be hit while sending data
     * @param requestMethod request method either GET or POST etc.
     * @param json API content
     * @param context context of the object
     * @param requestWhenServiceExpires actions to be taken on the response
     * @param volleyRequestId id of the request
     * @return an object capable for performing the above tasks
     **********************************************************************************
     */
    public static VolleyApiRequest getNewVolleyApiRequestNoResponseValidation(
                                        Context context,
                                        String url,
                                        int requestMethod,
                                        JSONObject json,
                                        VolleyResponseActions requestWhenServiceExpires,
                                        int volleyRequestId) {
        VolleyApiRequest newObject;
        try {
            // This builds the same argument layout as getNewVolleyApiRequest, so a change to
            // either must keep both key sets in step.
            JSONObject argumentsJson = new JSONObject()
                    .put(FactoryStringConstraints.CommonObjectArguments.CONTEXT, context)
                    .put(FactoryStringConstraints.SendVolleyReqObjectArguments.URL, url)
                    .put(FactoryStringConstraints.SendVolleyReqObjectArguments.JSON, json)
                    .put(FactoryStringConstraints.SendVolleyReqObjectArguments.REQUEST_METHOD, requestMethod)
                    .put(FactoryStringConstraints.SendVolleyReqObjectArguments.VOLLEY_RESPONSE_ACTIONS, requestWhenServiceExpires)
                    .put(FactoryStringConstraints.SendVolleyReqObjectArguments.VOLLEY_REQUEST_ID, volleyRequestId);

            // The type constant picks the request class that handles responses without validation.
            newObject = (VolleyApiRequest) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_SEND_VOLLEY_REQUEST_NO_RESPONSE_VALIDATION,
                    argumentsJson);
        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }

        return newObject;
    }

    /**
     * ******************************************************************************
     * This method returns the object of {@link UpdateManager} which is responsible
     * to possibly initiate/modify upgrading firmware version of the devices
     * @param context context of the object
     * @return an object responsible for upgrading firmware version of the devices
     * if possible
     * ******************************************************************************
     */
    public static UpdateManager getNewHardWareUpdateManager(Context context) {
        UpdateManager newObject;
        try {
            // Only the Context is needed. If it is null, put removes the key, the factory throws
            // JSONException, and this method returns null.
            JSONObject hardwareUpdateManagerArguments = new JSONObject().put(
                    FactoryStringConstraints.CommonObjectArguments.CONTEXT, context);

            newObject = (UpdateManager) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_HARDWARE_UPDATE_MANAGER,
                    hardwareUpdateManagerArguments);
        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     * ******************************************************************************
     * This method returns the object of {@link UpdateManager} which is responsible
     * to possibly initiate/modify to restore the firmware version to its
     * original version
     * @param context context of the object
     * @param deviceType type of device for which the restore is requested
     * @return an object responsible to restore the firmware version to its
     * original version if possible
     * ******************************************************************************
     */
    public static UpdateManager getNewHardWareRestoreManager(Context context,
                                                             DeviceType deviceType) {
        UpdateManager newObject;
        try {
            // The DeviceType enum is stored as it is so that the factory can cast it back.
            JSONObject hardwareRestoreManagerArguments = new JSONObject()
                    .put(FactoryStringConstraints.CommonObjectArguments.CONTEXT, context)
                    .put(FactoryStringConstraints.FirmwareRestoreObjectArguments.DEVICE_TYPE, deviceType);

            newObject = (UpdateManager) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_FIRMWARE_RESTORE_MANAGER,
                    hardwareRestoreManagerArguments);
        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     * ******************************************************************************
     * This method returns the object of {@link Observer} which is responsible observe if
     * and how the downloading files notifies progress states
     * @param context context of the object
     * @param updatableDeviceInfo the information of the device that can be upgraded
     *                            with respect to its last current version
     * @return an observer that is responsible to observe a request if the firmware
     * of the devices can be upgraded
     * ******************************************************************************
     */
    public static Observer getNewFirmwareDownloadObserver(Context context,
                                                          JSONArray updatableDeviceInfo) {
        Observer newObject;
        try {
            // The device array goes under DOWNLOAD_OBSERVER, the key both firmware observer
            // branches read.
            JSONObject firmwareDownloadObserverArguments = new JSONObject().put(
                    FactoryStringConstraints.CommonObjectArguments.CONTEXT, context).put(
                            FactoryStringConstraints.FileDownloaderObserverObjectArguments.DOWNLOAD_OBSERVER,
                            updatableDeviceInfo);

            newObject = (Observer) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_FIRMWARE_DOWNLOAD_OBSERVER,
                    firmwareDownloadObserverArguments);
        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     * ******************************************************************************
     * This method returns the object of {@link Observer} which is responsible observe if
     * and how the restoring files notifies progress states
     * @param context context of the object
     * @param updatableDeviceInfo the information of the device that can be upgraded
     *                            with respect to its last current version
     * @return an observer that is responsible to observe a request if the firmware
     * of the devices can be downgraded
     * ******************************************************************************
     */
    public static Observer getNewFirmwareRestoreObserver(Context context,
                                                         JSONArray updatableDeviceInfo) {
        Observer newObject;
        try {
            // The argument layout is identical to getNewFirmwareDownloadObserver; only the type
            // constant below differs.
            JSONObject firmwareDownloadObserverArguments = new JSONObject().put(
                    FactoryStringConstraints.CommonObjectArguments.CONTEXT, context).put(
                    FactoryStringConstraints.FileDownloaderObserverObjectArguments.DOWNLOAD_OBSERVER,
                    updatableDeviceInfo);

            newObject = (Observer) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_FIRMWARE_RESTORE_OBSERVER,
                    firmwareDownloadObserverArguments);
        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     * ******************************************************************************
     * This method returns the object of {@link DownloadFile} for downloading
     * files over HTTP
     * @param context context of the object
     * @param downloadObserver the observer for downloading file
     * @return {@link DownloadFile} for downloading files over HTTP
     * ******************************************************************************
     */
    public static DownloadFile getNewFileDownloaderHTTP(Context context,
                                                        Observer downloadObserver) {
        DownloadFile newObject;
        try {
            // The observer is stored under FILE_DOWNLOADER, the key the factory reads for the
            // download observer.
            JSONObject fileDownloaderArguments = new JSONObject().put(
                            FactoryStringConstraints.CommonObjectArguments.CONTEXT, context).put(
                            FactoryStringConstraints.FileDownloaderObjectArguments.FILE_DOWNLOADER, downloadObserver);

            newObject = (DownloadFile) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_FILE_DOWNLOADER,
                    fileDownloaderArguments);
        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     * ******************************************************************************
     * This method returns the object of {@link DownloadFile} for downloading
     * files over FTP
     * @param context context of the object
     * @param downloadObserver the observer for downloading file
     * @return {@link DownloadFile} for downloading files over FTP
     * ******************************************************************************
     */
    public static DownloadFile getNewFileDownloaderFTP(Context context,
                                                       Observer downloadObserver) {
        DownloadFile newObject;
        try {
            // These are the same arguments as the HTTP downloader, and only the type constant
            // chooses FTP.
            JSONObject fileDownloaderArguments = new JSONObject().put(
                    FactoryStringConstraints.CommonObjectArguments.CONTEXT, context).put(
                    FactoryStringConstraints.FileDownloaderObjectArguments.FILE_DOWNLOADER, downloadObserver);

            newObject = (DownloadFile) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_FILE_DOWNLOADER_FTP,
                    fileDownloaderArguments);
        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     **********************************************************************************
     * This method creates an object that can provide a way for MQTT connection
     * whenever a device is powered on
     * @param context context of the object
     * @param connectionIcon imageView of which the image is to be set
     * @return an object that can provide a way for MQTT connection whenever a
     * device is powered on
     **********************************************************************************
     */
    public static ConnectionObserver getNewConnectionObserverMqtt(Context context,
                                                              ImageView connectionIcon) {
        ConnectionObserver newObject;
        try {
            // These are the same keys as the MESH observer, so either observer can share this
            // argument shape.
            JSONObject argumentJson = new JSONObject().put(
                    FactoryStringConstraints.CommonObjectArguments.CONTEXT, context).put(
                            FactoryStringConstraints.CommonObjectArguments.IMAGEVIEW,
                            connectionIcon);

            newObject = (ConnectionObserver) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_MQTT_CONNECTION_OBSERVER, argumentJson);

        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     **********************************************************************************
     * This method creates an object that can maintain dialog through a
     * ProgressDialogManager object that controls dialog on and off
     * @return an object that can maintain dialog through a
     * ProgressDialogManager
     **********************************************************************************
     */
    public static ProgressDialogManager getNewProgressDialogManager() {
        ProgressDialogManager newObject;
        try {
            // Null is passed because this branch of the factory reads no arguments.
            newObject = (ProgressDialogManager) (AbstractFactoryImplementation
                    .getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_DIALOG_MANAGER, null);
        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     **********************************************************************************
     * This method creates an object that can handle camera view
     * @param view camera view of which the image is to be set
     * @return an object that can handle camera view
     **********************************************************************************
     */
    public static CameraView getNewCameraView(View view) {
        CameraView newObject;
        try {
            // The view must actually be a SurfaceView even though the parameter type is View.
            // Otherwise the factory throws ClassCastException, which is not caught here.
            JSONObject cameraViewArguments = new JSONObject().put(
                    FactoryStringConstraints.CameraViewObjectArguments.VIEW, view);

            newObject = (CameraView) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_CAMERA_VIEW_SURFACE,
                    cameraViewArguments);

        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     **********************************************************************************
     * This method creates an object that can read data from file
     * @return an object that can read data from file
     **********************************************************************************
     */
    public static DataReader getNewDataReader() {
        DataReader newObject;
        try {
            // No arguments are needed, so null is passed as the argument object.
            newObject = (DataReader) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_DATA_READER, null);

        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     **********************************************************************************
     * This method creates an object that can handle a bar chart of data
     * @param barChartView view for bar chart
     * @param color color of the bar
     * @return an object that can handle a bar chart of data
     **********************************************************************************
     */
    public static DataVisualiser getNewBarChartHandler(View barChartView,
                                                       int color) {
        DataVisualiser newObject;
        try {
            // The int color is boxed to Integer by put, matching the factory's Integer cast. For
            // example, 0xFFFF0000 is stored as the Integer -65536.
            JSONObject barChartArgs = new JSONObject().put(
                    FactoryStringConstraints.BarChartObjectArguments.VIEW, barChartView).put(
                    FactoryStringConstraints.BarChartObjectArguments.COLOR, color);

            newObject = (DataVisualiser) (AbstractFactoryImplementation.getInstance())
                    .getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_BARCHART, barChartArgs);

        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     **********************************************************************************
     * This method creates a new object that can send encrypted data to the server
     * @param volleyRequest API request object for which encrypted data is to be sent
     * @param encryptedData encrypted data for data sending
     * @return an object that can send encrypted data to the server
     **********************************************************************************
     */
    public static SendToServer getNewDataSendingRequest(
            VolleyApiRequest volleyRequest,
            String encryptedData) {

        SendToServer newObject;
        try {
            // The encrypted data is stored as a String. If it is null, put removes the key and
            // this method returns null.
            JSONObject dataSendingReqArgs = new JSONObject().put(
                    FactoryStringConstraints.DatSendingRequestObjectArguments.VOLLEY_API_REQUEST,
                    volleyRequest).put(
                            FactoryStringConstraints.DatSendingRequestObjectArguments.ENCRYPTED_CONTENT,
                            encryptedData);

            newObject = (SendToServer) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_DATA_SENDING_REQUEST,
                    dataSendingReqArgs);

        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     **********************************************************************************
     * This method creates a new object that can send encrypted data to the server
     * together with an MQTT topic tail
     * @param volleyRequest API request object for which encrypted data is to be sent
     * @param encryptedData encrypted data for data sending
     * @param topicTail tail part of the topic name
     * @return an object that can send encrypted data to the server
     **********************************************************************************
     */
    public static SendToServer getNewDataSendingRequestWithMqttTopic(
                                                VolleyApiRequest volleyRequest,
                                                String encryptedData,
                                                String topicTail) {

        SendToServer newObject;
        try {
            // The topic tail is stored under the URL key because that is where the factory reads
            // the third argument for this type.
            JSONObject dataSendingReqArgs = new JSONObject().put(
                    FactoryStringConstraints.DatSendingRequestObjectArguments.VOLLEY_API_REQUEST,
                    volleyRequest).put(
                    FactoryStringConstraints.DatSendingRequestObjectArguments.ENCRYPTED_CONTENT,
                    encryptedData).put(
                            FactoryStringConstraints.DatSendingRequestObjectArguments.URL,
                            topicTail);

            // Any ClassCastException from a mismatched stored value is not a JSONException, so it
            // is not caught here and reaches the caller.
            newObject = (SendToServer) (AbstractFactoryImplementation.getInstance()).getNewObject(
                    FactoryStringConstraints.ObjectType.NEW_DATA_SENDING_REQUEST_MQTT_TOPIC,
                    dataSendingReqArgs);

        } catch (JSONException e) {
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

}
