package com.solleria.greenhouse.entities.abstractFactoryImplementation;

/**
 ***********************************************************************
 * This class contains constraint string constants for the access,
 * management or modification of data/argument values of the class
 * <code>AbstractFactoryImplementation</code>
 ***********************************************************************
 */
public class FactoryStringConstraints {

    /**
     ***********************************************************************
     * Constraint string constants for object type values
     ***********************************************************************
     */
    public static class ObjectType {

        /**
         ***********************************************************************
         * Constraint string constant for new user insertion object type
         ***********************************************************************
         */
        public static final String NEW_USER_INSERT = "userJson";

        /**
         ***********************************************************************
         * Constraint string constant for new Volley requester object type
         ***********************************************************************
         */
        public static final String NEW_SEND_VOLLEY_REQUEST = "volleyRequestSend";

        /**
         ***********************************************************************
         * Constraint string constant for new Volley requester object without
         * response validation type
         ***********************************************************************
         */
        public static final String NEW_SEND_VOLLEY_REQUEST_NO_RESPONSE_VALIDATION =
                "volleyRequestNoResponseValidation";

        /**
         ***********************************************************************
         * Constraint string constant for new MESH connection observer
         * object type
         ***********************************************************************
         */
        public static final String NEW_MESH_CONNECTION_OBSERVER = "meshObserver";

        /**
         ***********************************************************************
         * Constraint string constant for new MQTT connection observer
         * object type
         ***********************************************************************
         */
        public static final String NEW_MQTT_CONNECTION_OBSERVER = "mqttConnectionObserver";

        /**
         ***********************************************************************
         * Constraint string constant for new hardware software version
         * update manager type
         ***********************************************************************
         */
        public static final String NEW_HARDWARE_UPDATE_MANAGER = "hardwareUpdateManager";

        /**
         ***********************************************************************
         * Constraint string constant for firmware download observer type
         ***********************************************************************
         */
        public static final String NEW_FIRMWARE_DOWNLOAD_OBSERVER = "firmwareDownloadObserver";

        /**
         ***********************************************************************
         * Constraint string constant for new hardware firmware restore
         * manager type
         ***********************************************************************
         */
        public static final String NEW_FIRMWARE_RESTORE_MANAGER = "firmwareUpdateManager";

        /**
         ***********************************************************************
         * Constraint string constant for new hardware firmware restore
         * observer type
         ***********************************************************************
         */
        public static final String NEW_FIRMWARE_RESTORE_OBSERVER = "firmwareRestoreObserver";


        /**
         ***********************************************************************
         * Constraint string constant for new File downloader over HTTP type
         ***********************************************************************
         */
        public static final String NEW_FILE_DOWNLOADER = "fileDownloader";

        /**
         ***********************************************************************
         * Constraint string constant for new File downloader over FTP type
         ***********************************************************************
         */
        public static final String NEW_FILE_DOWNLOADER_FTP = "fileDownloaderFtp";

        /**
         ***********************************************************************
         * Constraint string constant for new progress dialog manager
         ***********************************************************************
         */
        public static final String NEW_DIALOG_MANAGER = "progressDialogManager";

        /**
         ***********************************************************************
         * Constraint string constant for new camera
         * view surface object
         ***********************************************************************
         */
        public static final String NEW_CAMERA_VIEW_SURFACE = "cameraSurface";

        /**
         ***********************************************************************
         * Constraint string constant for new data reader
         * object
         ***********************************************************************
         */
        public static final String NEW_DATA_READER = "dataReader";

        /**
         ***********************************************************************
         * Constraint string constant for new bar chart handler
         * object
         ***********************************************************************
         */
        public static final String NEW_BARCHART = "barChart";

        /**
         ***********************************************************************
         * Constraint string constant for new data sending request
         * object
         ***********************************************************************
         */
        public static final String NEW_DATA_SENDING_REQUEST = "dataSendingRequest";

        /**
         ***********************************************************************
         * Constraint string constant for new data sending request with MQTT topic
         * object
         ***********************************************************************
         */
        public static final String NEW_DATA_SENDING_REQUEST_MQTT_TOPIC = "dataSendingRequestMqttTopic";


    }

    /**
     ***********************************************************************
     * Constraint string constants for common objects arguments
     ***********************************************************************
     */
    public static class CommonObjectArguments {

        /**
         ***********************************************************************
         * Constraint string constant for context object argument
         ***********************************************************************
         */
        public static final String CONTEXT = "context";

        /**
         ***********************************************************************
         * Constraint string constant for ImageView object argument
         ***********************************************************************
         */
        public static final String IMAGEVIEW = "imageView";

    }

    /**
     ***********************************************************************
     * Constraint string constants for <code>SendVolleyApiRequest</code> and
     * <code>SendVolleyApiRequestNoResponseValidation</code> objects
     * arguments
     ***********************************************************************
     */
    public static class SendVolleyReqObjectArguments {

        /**
         ***********************************************************************
         * Constraint string constant for URL object argument
         ***********************************************************************
         */
        public static final String URL = "url";

        /**
         ***********************************************************************
         * Constraint string constant for request JSON object argument
         ***********************************************************************
         */
        public static final String JSON = "jsonObject";

        /**
         ***********************************************************************
         * Constraint string constant for request method object argument
         ***********************************************************************
         */
        public static final String REQUEST_METHOD = "requestMethod";

        /**
         ***********************************************************************
         * Constraint string constant for response actions based on
         * different cases object argument
         ***********************************************************************
         */
        public static final String VOLLEY_RESPONSE_ACTIONS = "volleyResponseMethods";

        /**
         ***********************************************************************
         * Constraint string constant for Volley request id object argument
         ***********************************************************************
         */
        public static final String VOLLEY_REQUEST_ID = "reequestId";

    }

    /**
     ***********************************************************************
     * Constraint string constants for camera view object arguments
     ***********************************************************************
     */
    public static class CameraViewObjectArguments {

        /**
         ***********************************************************************
         * Constraint string constant for surface view object argument
         ***********************************************************************
         */
        public static final String VIEW = "view";

    }

    /**
     ***********************************************************************
     * Constraint string constants for bar chart object arguments
     ***********************************************************************
     */
    public static class BarChartObjectArguments {

        /**
         ***********************************************************************
         * Constraint string constant for view object argument
         ***********************************************************************
         */
        public static final String VIEW = "view";

        /**
         ***********************************************************************
         * Constraint string constant for color object argument
         ***********************************************************************
         */
        public static final String COLOR = "color";

    }

    /**
     ***********************************************************************
     * Constraint string constants for file downloader object arguments
     ***********************************************************************
     */
    public static class FileDownloaderObjectArguments {

        /**
         ***********************************************************************
         * Constraint string constant for file downloader object
         * argument
         ***********************************************************************
         */
        public static final String FILE_DOWNLOADER = "fileDownloader";

    }

    /**
     ***********************************************************************
     * Constraint string constants for file downloader observer
     * object arguments
     ***********************************************************************
     */
    public static class FileDownloaderObserverObjectArguments {

        /**
         ***********************************************************************
         * Constraint string constant for file downloader observer
         * object argument
         ***********************************************************************
         */
        public static final String DOWNLOAD_OBSERVER = "downloadObserver";

    }

    /**
     ***********************************************************************
     * Constraint string constants for firmware restore
     * object arguments
     ***********************************************************************
     */
    public static class FirmwareRestoreObjectArguments {

        /**
         ***********************************************************************
         * Constraint string constant for device type
         * object argument
         ***********************************************************************
         */
        public static final String DEVICE_TYPE = "deviceType";

    }

    /**
     ***********************************************************************
     * Constraint string constants for data sending request
     * object arguments
     ***********************************************************************
     */
    public static class DatSendingRequestObjectArguments {

        /**
         ***********************************************************************
         * Constraint string constant for data sending volley API request
         * object argument
         ***********************************************************************
         */
        public static final String VOLLEY_API_REQUEST = "volleyRequest";

        /**
         ***********************************************************************
         * Constraint string constant for data sending encrypted content
         * object argument
         ***********************************************************************
         */
        public static final String ENCRYPTED_CONTENT = "encryptedJson";

        /**
         ***********************************************************************
         * Constraint string constant for data sending URL
         * object argument
         ***********************************************************************
         */
        public static final String URL = "url";

    }

}
