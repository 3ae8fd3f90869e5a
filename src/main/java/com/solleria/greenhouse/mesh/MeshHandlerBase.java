package com.solleria.greenhouse.mesh;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.csr.mesh.MeshService;
import com.csr.mesh.sensor.SensorValue;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Home;

//This is the base instance of the all mesh related objects
public class MeshHandlerBase extends MeshObjectInstances {


    /**
     * The constructor fills the shared static instances, so building a new object replaces
     * whatever an earlier one set.
     */
    private MeshHandlerBase(Context context) {

        MeshObjectInstances.mMeshHandler = new MeshHandler(context);
        MeshObjectInstances.commandSendingRunnable = new CommandThread(context);
        MeshObjectInstances.bridgeConnector = new BridgeConnector(context);

        MeshObjectInstances.mServiceConnection = new ServiceConnection() {
            // Once the service binds, the home passphrase is set first, then the message handler,
            // then listening mode.
            public void onServiceConnected(ComponentName className, IBinder rawBinder) {
                MeshObjectInstances.mService = ((MeshService.LocalBinder) rawBinder).getService();
                if (MeshObjectInstances.mService != null) {
                    CustomLog.print("in service connected");
                    // This needs a logged-in user with a home link, or it throws inside the
                    // service callback.
                    Home home = LoggedInUser.userHomeLink.getHome();
                    setNetworkPassPhrase(home);
                    MeshObjectInstances.mService.setHandler(MeshObjectInstances.mMeshHandler);
                    MeshObjectInstances.mService.setMeshListeningMode(true, true);
                }
            }


            public void onServiceDisconnected(ComponentName classname) {

            }
        };

    }

    public static void setNetworkPassPhrase(Home h) {
        MeshObjectInstances.mService.setNetworkPassPhrase(h.getPassPhrase());
        CustomLog.print("dd passphrase after restore and set");
    }

    private static MeshHandlerBase meshHandlerBase = null;

    /**
     * The singleton is not synchronized, so calls are expected from the main thread. A context
     * passed after the first call is ignored until setMeshInstancesNull runs.
     */
    public static MeshHandlerBase getInstance(Context context) {
        if (meshHandlerBase == null) meshHandlerBase = new MeshHandlerBase(context);
        return meshHandlerBase;
    }

    /**
     * Clears the singleton along with every shared mesh object, so getInstance can rebuild them
     * all.
     */
    public static void setMeshInstancesNull() {
        meshHandlerBase = null;
        MeshObjectInstances.bridgeConnector = null;
        MeshObjectInstances.mMeshHandler = null;
        MeshObjectInstances.mServiceConnection = null;
        MeshObjectInstances.commandSendingRunnable = null;
        MeshObjectInstances.mService = null;
    }


    //Handler for different messages received from the mesh service
    public static class MeshHandler extends Handler {

        private Context context;
        private DeviceAppearanceManager deviceAppearanceManager;
        public HandlerFunctions functions;
        public DeviceAssociator deviceAssociator;
        private ConnectionFeedback connectionFeedback;
        private FeedbackProcessor feedbackProcessor;


        /**
         * The sub-handlers share one HandlerFunctions instance, so appearance and feedback
         * processing work on the same state.
         */
        public MeshHandler(Context contex) {
            this.context = contex;
            functions = new HandlerFunctions(context);
            connectionFeedback = new ConnectionFeedback(contex);
            deviceAppearanceManager = new DeviceAppearanceManager(contex, functions);
            deviceAssociator = new DeviceAssociator(contex);
            feedbackProcessor = new FeedbackProcessor(functions, context);
        }

        /**
         * The switch dispatches on the mesh service's numeric message codes. Codes not listed here
         * are ignored without any action.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:                         // LE has connected to the mesh node
                    connectionFeedback.leConnected(msg);
                    break;

                case 2:                         // LE has disconnected from the mesh node
                    connectionFeedback.leDisconnected(msg);
                    break;

                case 3:                         // LE disconnection has completed
                    connectionFeedback.leDisconnectedComplete();
                    break;

                case 100:                       // A device has appeared
                    deviceAppearanceManager.processDeviceAppearanceMessage(msg);
                    break;

                case 101:                       // A new device has been discovered
                    deviceAppearanceManager.deviceDiscovered(msg);
                    break;

                case 207:                       // Firmware version
                    firmWareVersion();
                    break;

                case 102:                       // A device has been associated
                    deviceAssociator.deviceAssociated(msg);
                    break;

                case 217:                       // A device association has been requested
                    deviceAssociator.associatingDevice(msg);
                    break;

                case 201:                       // An association timeout has occurred
                    deviceAssociator.timeout(msg);
                    break;

                case 222:                       // Actuator value acknowledged
                    actuatorValueACK();
                    break;
                case 210:                       // Device info such as model and group ids
                    configDeviceInfo();
                    break;

                case 204:                       // Number of groups a device belongs to
                    groupNumGroupIds();
                    break;

                case 205:                       // Model and group ids for a group a device belongs to
                    groupModelGroupId();
                    break;

                case 209:                       // Power state of a group or device
                    feedbackProcessor.powerState(msg);
                    break;

                case 208:                       // Light state of a group or device
                    feedbackProcessor.lightState(msg);
                    break;

                case 223:                       // Battery state of a group or device
                    batteryState(msg);
                    break;

                case 213:                       // Send message transaction success
                    feedbackProcessor.dataSent(msg);
                    break;

                case 214:                       // Two way/One way feedback
                    feedbackProcessor.receiveStreamData(msg);
                    break;

                case 215:                       // This device has received a block of data from the mesh cloud
                    feedbackProcessor.receiveBlockData(msg);
                    break;

                case 216:                       // End of a data stream from the mesh cloud
                    feedbackProcessor.receiveStreamDataEnd(msg);
                    break;

                case 225:                       // Association has been cancelled
                    transactionCancelled();
                    break;

                case 226:                       // Association hasn't been cancelled
                    transactionNotCancelled();
                    break;
                case 218:                       // A Sensor value received asynchronously
                    sensorValue(msg);
                    break;

            }
        }

        private void sensorValue(Message msg) {
            int deviceId = msg.getData().getInt("DEVICEID");
            SensorValue sensorvalue = msg.getData().getParcelable("SENSORVALUE1");

            if (msg.getData().containsKey("SENSORVALUE2")) {
                SensorValue sensorvalue2 = msg.getData().getParcelable("SENSORVALUE2");
            }
        }


        private void batteryState(Message msg) {
            int deviceId = msg.getData().getInt("DEVICEID");
            byte batteryLevel = msg.getData().getByte("BATTERYLEVEL");
            byte batteryState = msg.getData().getByte("BATTERYSTATE");
        }

        private void actuatorValueACK() {
        }

        private void firmWareVersion() {
        }

        private void groupModelGroupId() {
        }

        private void groupNumGroupIds() {
        }

        private void configDeviceInfo() {

        }

        private void transactionCancelled() {
        }

        private void transactionNotCancelled() {
            Toast.makeText(context, "Association couldn't be cancelled.", Toast.LENGTH_SHORT).show();
        }


    }

}
