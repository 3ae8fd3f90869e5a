/*
 * Builds the app's main helper objects from a type string and a JSONObject of constructor
 * arguments, behind one shared factory instance. getInstance creates that instance on first use,
 * and getNewObject compares the type string with the ObjectType constants in turn. It reads each
 * argument under its FactoryStringConstraints key, casts it to the constructor's parameter type,
 * and returns the new object as Object, so the caller must cast it to the expected interface. The
 * JSONObject works as a keyed bag that holds live objects such as Context, views and listeners,
 * not only JSON values.
 */
package com.solleria.greenhouse.entities.abstractFactoryImplementation;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.solleria.greenhouse.dvr.CameraViewSurface;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.FactoryStringConstraints.BarChartObjectArguments;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.FactoryStringConstraints.CameraViewObjectArguments;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.FactoryStringConstraints.CommonObjectArguments;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.FactoryStringConstraints.DatSendingRequestObjectArguments;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.FactoryStringConstraints.FileDownloaderObjectArguments;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.FactoryStringConstraints.FileDownloaderObserverObjectArguments;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.FactoryStringConstraints.FirmwareRestoreObjectArguments;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.FactoryStringConstraints.ObjectType;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.FactoryStringConstraints.SendVolleyReqObjectArguments;
import com.solleria.greenhouse.entities.insertCompleteDataSet.InsertNewUserData;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.fragments.usagereport.BarChartHandler;
import com.solleria.greenhouse.interfaces.AbstractFactory;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.mesh.MeshConnectionObserver;
import com.solleria.greenhouse.mqtt.MqttConnectionObserver;
import com.solleria.greenhouse.ota.FirmwareRestoreManager;
import com.solleria.greenhouse.ota.FirmwareRestoreObserver;
import com.solleria.greenhouse.ota.HardwareVersionUpdateManager;
import com.solleria.greenhouse.utils.FileContentReader;
import com.solleria.greenhouse.utils.FileDownloader;
import com.solleria.greenhouse.utils.FileDownloaderFTP;
import com.solleria.greenhouse.utils.FirmwareDownloadObserver;
import com.solleria.greenhouse.utils.ProgressDialogManagerImpl;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequest;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestWithMqttTopic;
import com.solleria.greenhouse.volley.SendVolleyApiRequest;
import com.solleria.greenhouse.volley.SendVolleyApiRequestNoResponseValidation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 ***********************************************************************
 * This is an abstract factory for creating a new object of main
 * resources of the application.
 * This is a singleton class
 ***********************************************************************
 */
public class AbstractFactoryImplementation implements AbstractFactory {

    /**
     ***********************************************************************
     * The only instance of this class
     ***********************************************************************
     */
    private static AbstractFactory absFactoryImpl = null;

    /**
     ***********************************************************************
     * Private constructor to avoid instantiation
     ***********************************************************************
     */
    private AbstractFactoryImplementation(){}

    /**
     ***********************************************************************
     * Returns the only instance of this class
     * @return Only instance of this class
     ***********************************************************************
     */
    public static AbstractFactory getInstance() {
        // The instance is built only on the first call; every later call returns that same object,
        // so the factory holds no per-call state.
        if(absFactoryImpl == null) {
            absFactoryImpl = new AbstractFactoryImplementation();
        }
        return absFactoryImpl;
    }

    /**
     ***********************************************************************
     * This method returns a new object of the desired class
     * @param objectType object type
     * @param argumentObject argument object of the desired object
     * @return new object of the desired class
     ***********************************************************************
     */
    @Override
    public Object getNewObject(String objectType, JSONObject argumentObject)
                                                        throws JSONException {
        // Each branch assigns newObject exactly once, so only the first matching type string is
        // ever used.
        Object newObject;

        // A null objectType throws NullPointerException here, before any branch is tried; the
        // comparison is case-sensitive and exact.
        if(objectType.equals(ObjectType.NEW_USER_INSERT)) {
            // The whole argument object is handed on unchanged, so here it holds the user data
            // itself rather than named constructor arguments.
            newObject = new InsertNewUserData(argumentObject);
        }
        else if(objectType.equals(ObjectType.NEW_SEND_VOLLEY_REQUEST)) {
            // The context, response actions and id must all be present, since get and getInt throw
            // JSONException on a missing key. The request body is read with optJSONObject, so an
            // absent or non-object value becomes a null body instead of an error.
            newObject = new SendVolleyApiRequest((Context) argumentObject.get(CommonObjectArguments.CONTEXT),
                    argumentObject.getString(SendVolleyReqObjectArguments.URL),
                    argumentObject.optJSONObject(SendVolleyReqObjectArguments.JSON),
                    argumentObject.getInt(SendVolleyReqObjectArguments.REQUEST_METHOD),
                    (VolleyResponseActions) argumentObject.get(SendVolleyReqObjectArguments.VOLLEY_RESPONSE_ACTIONS),
                    argumentObject.getInt(SendVolleyReqObjectArguments.VOLLEY_REQUEST_ID)
            );
        }
        else if(objectType.equals(ObjectType.NEW_SEND_VOLLEY_REQUEST_NO_RESPONSE_VALIDATION)) {
            // Reads the same keys in the same order as the branch above; only the class
            // constructed differs.
            newObject = new SendVolleyApiRequestNoResponseValidation((Context) argumentObject.get(CommonObjectArguments.CONTEXT),
                    argumentObject.getString(SendVolleyReqObjectArguments.URL),
                    argumentObject.optJSONObject(SendVolleyReqObjectArguments.JSON),
                    argumentObject.getInt(SendVolleyReqObjectArguments.REQUEST_METHOD),
                    (VolleyResponseActions) argumentObject.get(SendVolleyReqObjectArguments.VOLLEY_RESPONSE_ACTIONS),
                    argumentObject.getInt(SendVolleyReqObjectArguments.VOLLEY_REQUEST_ID)
            );
        }
        else if(objectType.equals(ObjectType.NEW_MESH_CONNECTION_OBSERVER)) {
            // The context and image view are cast back from plain get results, so storing an
            // object of another type under these keys fails with ClassCastException, not
            // JSONException.
            newObject = new MeshConnectionObserver((Context) argumentObject.get(CommonObjectArguments.CONTEXT),
                    (ImageView) argumentObject.get(CommonObjectArguments.IMAGEVIEW));
        }
        else if(objectType.equals(ObjectType.NEW_MQTT_CONNECTION_OBSERVER)) {
            // Uses the same two common keys as the mesh observer branch, so one argument object
            // can build either observer.
            newObject = new MqttConnectionObserver((Context) argumentObject.get(CommonObjectArguments.CONTEXT),
                    (ImageView) argumentObject.get(CommonObjectArguments.IMAGEVIEW));
        }
        else if(objectType.equals(ObjectType.NEW_HARDWARE_UPDATE_MANAGER)) {
            // Needs only the context key; any extra keys in the argument object are ignored.
            newObject = new HardwareVersionUpdateManager((Context) argumentObject.get(CommonObjectArguments.CONTEXT));
        }
        else if(objectType.equals(ObjectType.NEW_FIRMWARE_DOWNLOAD_OBSERVER)) {
            // The DOWNLOAD_OBSERVER key must hold a JSONArray, not an Observer, despite its name;
            // the restore observer below reads the same key the same way.
            newObject = new FirmwareDownloadObserver((Context) argumentObject.get(CommonObjectArguments.CONTEXT),
                    (JSONArray) argumentObject.get(FileDownloaderObserverObjectArguments.DOWNLOAD_OBSERVER));
        }
        else if(objectType.equals(ObjectType.NEW_FIRMWARE_RESTORE_MANAGER)) {
            // The device type must be stored as the DeviceType enum value itself, because it is
            // cast back directly with no string parsing.
            newObject = new FirmwareRestoreManager((Context) argumentObject.get(CommonObjectArguments.CONTEXT),
                    (DeviceType) argumentObject.get(FirmwareRestoreObjectArguments.DEVICE_TYPE));
        }
        else if(objectType.equals(ObjectType.NEW_FIRMWARE_RESTORE_OBSERVER)) {
            newObject = new FirmwareRestoreObserver((Context) argumentObject.get(CommonObjectArguments.CONTEXT),
                    (JSONArray) argumentObject.get(FileDownloaderObserverObjectArguments.DOWNLOAD_OBSERVER));
        }
        else if(objectType.equals(ObjectType.NEW_FILE_DOWNLOADER)) {
            // Under the FILE_DOWNLOADER key the code expects the Observer that the downloader will
            // report to; the FTP branch below reads the same keys.
            newObject = new FileDownloader((Context) argumentObject.get(CommonObjectArguments.CONTEXT),
                    (Observer) argumentObject.get(FileDownloaderObjectArguments.FILE_DOWNLOADER));
        }
        else if(objectType.equals(ObjectType.NEW_FILE_DOWNLOADER_FTP)) {
            newObject = new FileDownloaderFTP((Context) argumentObject.get(CommonObjectArguments.CONTEXT),
                    (Observer) argumentObject.get(FileDownloaderObjectArguments.FILE_DOWNLOADER));
        }
        else if(objectType.equals(ObjectType.NEW_DIALOG_MANAGER)) {
            // This branch never reads argumentObject, so a null argument object works here; the
            // data reader branch below behaves the same way.
            newObject = new ProgressDialogManagerImpl();
        }
        else if(objectType.equals(ObjectType.NEW_CAMERA_VIEW_SURFACE)) {
            // The view is cast to SurfaceView here, so a general View stored under this key must
            // actually be a SurfaceView. This key shares its "view" string with the bar chart key,
            // which causes no clash because each call reads only one branch.
            newObject = new CameraViewSurface((SurfaceView) argumentObject.get(CameraViewObjectArguments.VIEW));
        }
        else if(objectType.equals(ObjectType.NEW_DATA_READER)) {
            newObject = new FileContentReader();
        }
        else if(objectType.equals(ObjectType.NEW_BARCHART)) {
            // The colour is cast to Integer, so it must be stored as a boxed int; putting an int
            // into a JSONObject stores it as Integer, but a Long or a String would throw
            // ClassCastException.
            newObject = new BarChartHandler((View) argumentObject.get(BarChartObjectArguments.VIEW),
                    (Integer) argumentObject.get(BarChartObjectArguments.COLOR));
        }
        else if(objectType.equals(ObjectType.NEW_DATA_SENDING_REQUEST)) {
            // Both values are cast with plain get, so a missing volley request or content key
            // throws JSONException before anything is constructed.
            newObject = new DataSendingRequest((VolleyApiRequest) argumentObject.get(
                    DatSendingRequestObjectArguments.VOLLEY_API_REQUEST), (String) argumentObject.get(
                            DatSendingRequestObjectArguments.ENCRYPTED_CONTENT));
        }
        else if(objectType.equals(ObjectType.NEW_DATA_SENDING_REQUEST_MQTT_TOPIC)) {
            // The third argument is read from the URL key, so whatever string the caller stores
            // under "url" becomes the last constructor argument.
            newObject = new DataSendingRequestWithMqttTopic((VolleyApiRequest) argumentObject.get(
                    DatSendingRequestObjectArguments.VOLLEY_API_REQUEST), (String) argumentObject.get(
                            DatSendingRequestObjectArguments.ENCRYPTED_CONTENT),
                            (String) argumentObject.get(DatSendingRequestObjectArguments.URL));
        }
        else {
            // An unrecognised type string yields null rather than an exception, so callers that
            // cast the result must be ready for null.
            newObject = null;
        }

        // The result is returned as Object; a caller that casts it to the wrong interface gets a
        // ClassCastException at its own call site.
        return newObject;
    }
}
