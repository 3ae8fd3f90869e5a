/*
 * Handles completion of asynchronous Paho actions for one connection, with each instance built for
 * a single Action that onSuccess and onFailure switch on. A successful connect sets the static
 * connection flags on ConnectivityManager and writes the mode label, which is held in static
 * fields. It then subscribes to the home's feedback, user, bridge-state and device topics,
 * refreshes the home views and may publish the configuration backup. A failed connect marks the
 * connection disconnected and switches to BLE, at most once until the next successful connect.
 * MqttCallbackHandler reads and rewrites the same static mode fields when bridge-state messages
 * arrive.
 */
package com.solleria.greenhouse.mqttservice.sample;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.ConnectivityEnums;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.utils.BackupOperation;
import com.solleria.greenhouse.utils.NumberConverter;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionListener implements IMqttActionListener {
    /**
     * Static, so every listener shares one value and MqttCallbackHandler reads it too; it changes
     * only when setConnectedStatus finds one of its four states, otherwise the previous value
     * stays.
     */
    public static String mqttConnectionMode = "";
    public static String mqttConnectionSubMode = "";
    String broker = "";
    /**
     * Static guard shared by all instances: the first connect failure sets it and triggers the BLE
     * switch, later failures do nothing until a successful connect clears it.
     */
    private static boolean errorHappened = false;
    private Context context;
    private Action action;
    private Connection connection;
    private String[] additionalArgs;
    private VolleyResponseActions volleyResponseActions;
    /**
     * Handed back in both publish callbacks; stays 0 if setRequestId is never called.
     */
    private int requestId;

    private UpdateHomeActivityViews updateHomeActivityViews;

    ConnectivityManager connectivityManager;

    /**
     * What additionalArgs holds depends on the action: a SUBSCRIBE listener gets the subscribed
     * topic array, which is only logged, while a PUBLISH listener reads its first entry as text of
     * the form "key:value".
     */
    public ActionListener(Context context, Action action, Connection connection, UpdateHomeActivityViews updateHomeActivityViews,
                          ConnectivityManager connectivityManager, String... additionalArgs) {


        this.context = context;
        this.action = action;
        this.connection = connection;
        this.additionalArgs = additionalArgs;
        this.updateHomeActivityViews = updateHomeActivityViews;
        this.connectivityManager = connectivityManager;
    }

    public void setVolleyResponseActions(VolleyResponseActions volleyResponseActions) {
        this.volleyResponseActions = volleyResponseActions;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        CustomLog.logE("knk", "something happened: " + action);
        switch (action) {
            case CONNECT:
                CustomLog.logE("knk", "something happened connected: " + action);
                // An exception in any connect step stops the steps after it; an
                // IllegalArgumentException also notifies the connectivity listener when one is
                // registered, while any other exception is only logged.
                try {
                    connect();
                } catch (IllegalArgumentException e) {
                    CustomLog.logD("knk", e.getMessage());
                    if (connectivityManager.connectivityListener != null) {
                        connectivityManager.connectivityListener.onMqttConnectionException();
                    }
                } catch (Exception e) {
                    CustomLog.logD("knk", e.getMessage());
                }

                break;
            case DISCONNECT:
                CustomLog.logE("knk", "something happened disconnected: " + action);
                disconnect();
                break;
            case SUBSCRIBE:
                subscribe();
                break;
            case PUBLISH:
                publish();
                break;
        }
    }


    private void publish() {
        connectivityManager.hideProgressDialog();
        // Shows the toast and calls back only when the text after the first colon of the first
        // argument is "true", e.g. "x:true" splits to ["x","true"]; an empty array skips this, and
        // a first argument must contain a colon because index 1 is read unchecked.
        if (additionalArgs.length > 0 && additionalArgs[0].split(":")[1].equals("true")) {
            Toast.makeText(context, "Published Successfully", Toast.LENGTH_SHORT).show();
            if (volleyResponseActions != null) {
                try {
                    // Success is reported with the stored requestId and an empty JSON object.
                    volleyResponseActions.onApiCallSuccess(requestId, new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        CustomLog.logE("mqtt", "publish successful");
    }

    private void subscribe() {
        CustomLog.logE("subscribe topics", Arrays.toString(additionalArgs));
    }

    private void disconnect() {


        // The manager is told this connection is gone before the connectivity listener is
        // notified.
        connectivityManager.onMqttDisconnect(connection);
        connectivityManager.connectivityListener.onMqttConnectionException();
        CustomLog.print("mqtt disconnected");
    }

    private void connect() {
        CustomLog.logE("knk", "mqtt Connected ");

        // Clearing the guard lets the next connect failure fall back to BLE again.
        errorHappened = false;

        ConnectivityManager.isMqttConnected = true;

        connectivityManager.dismissAllDialog();

        // The retry counter kept in MqttCallbackHandler starts over after every successful
        // connect.
        MqttCallbackHandler.connectRetryCount = 0;

        // Runs before syncActiveConnectionObserver, so that sync already sees the bridge flag set
        // for the SH and SN states.
        setWebLocalBridgeConnectionFlag();

        SmartHomeLiteBase.connectionObserverManager.syncActiveConnectionObserver();

        // Reset first so a non-SSL connection never keeps true from an earlier SSL session; only
        // SSL connections set it and start command-receipt checking.
        ConnectivityManager.isWebBrokerConnected = false;
        if (connection.isSSL()) {
            ConnectivityManager.isWebBrokerConnected = true;
            CommonTask.startCheckingCommandReceiving(context);
        }


        // The label is written before subscribing, so the view shows the mode even if the
        // subscribe call throws.
        setConnectedStatus();

        subscribeToTopics();
        updateHomeActivityViews.refreshDataset();

        publishConfiguration();
    }

    /**
     * Builds one batch subscription at QoS 2 for the router feedback topic, the logged-in user's
     * topic, the router's bridge-state topic and two topics per active wifi AC controller, then
     * subscribes each wifi light controller, light sensor and blind status topic separately
     * through ConnectivityManager.
     */
    private void subscribeToTopics() {
        try {

            List<String> topicList = new ArrayList<>();

            topicList.add("sh/feedback/" + connectivityManager.routerInfo.getRouterMacAddress());
            topicList.add("sh/mydevice/" + LoggedInUser.userHomeLink.getUser().getEmail());
            // Putting the router MAC in place of the wildcard subscribes to that router's bridge
            // state only, the exact topic MqttCallbackHandler compares against.
            topicList.add("$SYS/broker/connection/+/state".replace("+", connectivityManager.routerInfo.getRouterMacAddress()));

            DeviceRepository deviceRepository = new DeviceRepository();

            List<Device> deviceList = deviceRepository.getActiveDevicesOfDeviceType(DeviceType.SMART_WIFI_AC_CONTROLLER.getDeviceType());

            for (Device device : deviceList) {
                String mac = CommonTask.getMacForPubSubTopic(device.getMacAddress());
                // Fills the "mac" and "strId" placeholders with the MAC from getMacForPubSubTopic
                // and the hex device id; the same pair is used for both the command_ac and
                // esp_status topics.
                String topic = "sh/feedback/mac/sensors/wifi/esp/strId/command_ac".replace("mac", mac).replace("strId", NumberConverter.int2Hex(device.getDeviceId()));
                topicList.add(topic);
                topic = "sh/feedback/mac/sensors/wifi/esp/strId/esp_status".replace("mac", mac).replace("strId", NumberConverter.int2Hex(device.getDeviceId()));
                topicList.add(topic);
            }


            String[] topics = topicList.toArray(new String[0]);
            int[] qosArray = new int[topics.length];
            // Every topic in the batch gets QoS 2, and the QoS array is sized to match the topic
            // array as the Paho call expects.
            Arrays.fill(qosArray, 2);
            // The SUBSCRIBE listener receives the topic array so its success handler can log it.
            connection.getClient().subscribe(topics,
                    qosArray,
                    null,
                    new ActionListener(context, Action.SUBSCRIBE, connection, updateHomeActivityViews, connectivityManager, topics));

            // These per-device topics use the router MAC of the default home from
            // BrokerRepository, not connectivityManager.routerInfo as the batch above does.
            BrokerRepository brokerRepository = new BrokerRepository();

            DeviceRepository repository = new DeviceRepository();

            // Per-device status topics for wifi lights, light sensors and curtains
            for (Device device : repository.getAllDevice()) {
                if (device.getDeviceType() == DeviceType.SMART_WIFI_LIGHT_CONTROLLER.getDeviceType() || device.getDeviceType() == DeviceType.SMART_WIFI_LIGHT_SENSOR.getDeviceType() || device.getDeviceType() == DeviceType.BLIND_CURTAIN_H.getDeviceType()) {
                    String strId = NumberConverter.int2Hex(device.getDeviceId());
                    Log.d("knk1", "uuid: " + device.getDeviceUuid() + " strid: " + strId);
                    String topic = "sh/" + brokerRepository.getRouterInfoOfDefaultHome().getRouterMacAddress() + "/sensors/wifi/" + strId + "/status";
                    connectivityManager.subscribe(context, topic);
                    // Light sensors also get indoor and outdoor data topics, which
                    // MqttCallbackHandler routes by their "lightSensor" substring.
                    if (device.getDeviceType() == DeviceType.SMART_WIFI_LIGHT_SENSOR.getDeviceType()) {
                        String indoorTopic = "sh/" + brokerRepository.getRouterInfoOfDefaultHome().getRouterMacAddress() + "/sensors/wifi/" + strId + "/lightSensor/indoor/data";
                        String outdoorTopic = "sh/" + brokerRepository.getRouterInfoOfDefaultHome().getRouterMacAddress() + "/sensors/wifi/" + strId + "/lightSensor/outdoor/data";
                        connectivityManager.subscribe(context, indoorTopic);
                        connectivityManager.subscribe(context, outdoorTopic);
                    }

                }
            }

        } catch (MqttException e) {
            // A failure of the batch subscribe also skips the per-device subscriptions, since both
            // sit in this one try.
            e.printStackTrace();
        }
    }

    /**
     * Only ever sets the flag to true; MqttCallbackHandler clears it when a bridge-state message
     * reports 0.
     */
    private void setWebLocalBridgeConnectionFlag() {
        if (connectivityManager.getConnectivityStatus() == ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED || connectivityManager.getConnectivityStatus() == ConnectivityEnums.CONNECTION_STATE.SH_CONNECTED) {
            ConnectivityManager.isWebLocalBridgeConnected = true;
        }
    }

    /**
     * Publishes the database backup, wrapped by DataSendingRequestGenerator, to the router's
     * ConfigurationProcess topic at QoS 0, only when the home configuration preference is exactly
     * "DEFAULT" and the logged-in user is an admin.
     */
    private void publishConfiguration() {
        if (CommonTask.getHomeConfigurationPrefValue(context).equals("DEFAULT")
                && LoggedInUser.userHomeLink.isAdmin()) {

            // The sent flag is stored before the publish call is made.
            CommonTask.setIsConfigurationSentToRouter(context, Boolean.toString(true));

            connectivityManager.publish("sh/configuration/" + connectivityManager.routerInfo.getRouterMacAddress() + "/ConfigurationProcess",
                    DataSendingRequestGenerator.getEncryptedStringWrappedJson(BackupOperation.backUpDatabaseAsJson()).toString()
                    , null
                    , 0);
            // The backup is built a second time just for this log line.
            CustomLog.print(BackupOperation.backUpDatabaseAsJson());
        }
    }

    /**
     * Maps connectivity state to the label, e.g. SH_CONNECTED gives "local " + "(SH)" = "local
     * (SH)" and DATA_CONNECTED gives "3G BD"; any other state reuses the previous static values.
     */
    private void setConnectedStatus() {
        if (connectivityManager.getConnectivityStatus() == ConnectivityEnums.CONNECTION_STATE.SH_CONNECTED) {
            mqttConnectionMode = "local ";
            mqttConnectionSubMode = "(SH)";
        } else if (connectivityManager.getConnectivityStatus() == ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED) {
            mqttConnectionMode = "local ";
            mqttConnectionSubMode = "(SN)";
        } else if (connectivityManager.getConnectivityStatus() == ConnectivityEnums.CONNECTION_STATE.CONNECTED) {
            mqttConnectionMode = "wifi ";
            mqttConnectionSubMode = "BD";
        } else if (connectivityManager.getConnectivityStatus() == ConnectivityEnums.CONNECTION_STATE.DATA_CONNECTED) {
            mqttConnectionMode = "3G ";
            mqttConnectionSubMode = "BD";
        }
        broker = mqttConnectionMode + mqttConnectionSubMode;

        updateHomeActivityViews.setTvMqtt(broker);

    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        switch (action) {
            case CONNECT:

                connect(exception);
                break;
            case DISCONNECT:
                disconnect(exception);
                break;
            case SUBSCRIBE:
                subscribe(exception);
                break;
            case PUBLISH:
                publish(exception);
                break;
        }
    }

    /**
     * A failed publish reaches the same onApiCallSuccess callback as a successful one, with the
     * stored requestId and an empty JSON object, but without the toast or hiding the progress
     * dialog.
     */
    private void publish(Throwable exception) {
        if (volleyResponseActions != null) {
            try {
                volleyResponseActions.onApiCallSuccess(requestId, new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void subscribe(Throwable exception) {

    }

    /**
     * The connection is marked disconnected even though the disconnect action itself failed.
     */
    private void disconnect(Throwable exception) {
        connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        CustomLog.print("mqtt disconnect failed");
    }

    /**
     * Sets the status to ERROR and then DISCONNECTED before the manager switches to BLE; the
     * static guard lets only the first failure since the last successful connect do this.
     */
    private void connect(Throwable exception) {
        if (!errorHappened) {
            errorHappened = true;
            connection.changeConnectionStatus(Connection.ConnectionStatus.ERROR);
            connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            CustomLog.print("switchToBle connect error");
            connectivityManager.switchToBle();
        }
    }

    public enum Action {
        CONNECT,
        DISCONNECT,
        SUBSCRIBE,
        PUBLISH
    }
}
