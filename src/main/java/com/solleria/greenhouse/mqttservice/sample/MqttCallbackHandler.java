/*
 * Receives Paho client callbacks for one connection and turns them into app state changes.
 * connectionLost clears the static MQTT flags on ConnectivityManager and updates the home views.
 * messageArrived routes each message by its topic to feedback parsing, user data import,
 * bridge-state handling or wifi device handlers, matching the topics ActionListener subscribes to.
 */
package com.solleria.greenhouse.mqttservice.sample;

import android.content.Context;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.interfaces.InsertDataFromJson;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.mesh.HandlerFunctions;

import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttCallbackHandler implements MqttCallback {
    /**
     * Static so ActionListener can reset it to 0 after each successful connect.
     */
    public static int connectRetryCount = 0;
    private final int maxRetryCount = 3;
    private HandlerFunctions handlerFunctions;
    private Context context;
    private Connection connection;
    private UpdateHomeActivityViews updateHomeActivityViews;
    /**
     * Static but assigned in the constructor, so every instance uses the manager passed to the
     * most recently built handler.
     */
    static ConnectivityManager connectivityManager;

    public MqttCallbackHandler(Context context, Connection connection, UpdateHomeActivityViews updateHomeActivityViews, ConnectivityManager connectivityManager) {
        this.context = context;
        this.connection = connection;
        handlerFunctions = new HandlerFunctions(this.context);
        this.updateHomeActivityViews = updateHomeActivityViews;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void connectionLost(Throwable cause) {


        // A null cause leaves all state untouched.
        if (cause != null) {
            CustomLog.print("mqtt connection lost");
            setConnectionStatusAndNotify();
        }
    }

    /**
     * The connection status and static flags are cleared before the observer sync, so the
     * observers and the refreshed views see the disconnected state.
     */
    private void setConnectionStatusAndNotify() {
        connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        connectivityManager.isMqttConnected = false;
        connectivityManager.isWebBrokerConnected = false;
        SmartHomeLiteBase.connectionObserverManager.syncActiveConnectionObserver();
        updateHomeActivityViews.setTvMqtt("disconnected");
        updateHomeActivityViews.refreshDataset();
        connectivityManager.connectivityListener.onMqttConnectionException();
    }


    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        try {
            String[] args = new String[2];
            // Decodes the payload with the platform default charset; branches below parse this
            // text.
            args[0] = new String(message.getPayload());
            args[1] = topic + ";qos:" + message.getQos() + ";retained:" + message.isRetained();

            CustomLog.print("mqttCallbackHandler " + topic + " " + args[0]);


            // The first matching branch wins: exact topics are tested first, then substrings, so a
            // topic containing "oksensors/wifi" is dropped before the later wifi checks can see
            // it.
            if (topic.equals("sh/feedback/" + connectivityManager.routerInfo.getRouterMacAddress())) {
                processFeedback((message.getPayload()));
            } else if (topic.equals("sh/mydevice/" + LoggedInUser.userHomeLink.getUser().getEmail())) {
                try {
                    // MqttMessage.toString gives the payload as text; HTTP_STATUS must be the
                    // integer 200, because equals(200) compares against an Integer and the string
                    // "200" would not match.
                    JSONObject messageJson = new JSONObject(message.toString());
                    if (messageJson.getJSONObject("MESSAGE").get("HTTP_STATUS").equals(200)) {
                        InsertDataFromJson insertDataFromJson = GetNewObject.getNewInsertNewUserWithProgressDialog(messageJson.getJSONObject("data"), context);
                        insertDataFromJson.setObserver(new Observer() {
                            @Override
                            public void onUpdate(boolean isFeedbackSuccess, Object... extra) {
                                if (isFeedbackSuccess) {
                                    updateHomeActivityViews.loadTopAndBottomViewData();
                                }
                            }
                        });
                        // Existing data is cleared before the new user data is inserted; the
                        // observer reloads the top and bottom views only on success.
                        insertDataFromJson.clearData();
                        insertDataFromJson.insertData();
                    } else {
                        CustomLog.print("no user found");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (topic.equals("$SYS/broker/connection/+/state".replace("+", connectivityManager.routerInfo.getRouterMacAddress()))) {
                // A payload of 0 sets the sub-mode "BD" and any other number sets "BC"; a
                // non-numeric payload throws NumberFormatException, an IllegalArgumentException,
                // which the catch below turns into a connectivity listener notification.
                int conn = Integer.parseInt(args[0]);
                if (conn == 0) {
                    connectivityManager.isWebLocalBridgeConnected = false;
                    ActionListener.mqttConnectionSubMode = "BD";
                    updateHomeActivityViews.setTvMqtt(ActionListener.mqttConnectionMode + ActionListener.mqttConnectionSubMode);
                } else {
                    connectivityManager.isWebLocalBridgeConnected = true;
                    ActionListener.mqttConnectionSubMode = "BC";
                    updateHomeActivityViews.setTvMqtt(ActionListener.mqttConnectionMode + ActionListener.mqttConnectionSubMode);
                }
                SmartHomeLiteBase.connectionObserverManager.syncActiveConnectionObserver();
                updateHomeActivityViews.refreshDataset();
            } else if (topic.contains("lightSensor")) {
                // Light sensor indoor and outdoor data goes to the views as raw payload bytes.
                updateHomeActivityViews.updateData(topic, message.getPayload());
            } else if (topic.contains("oksensors/wifi")) {
                // ignored
            } else if (topic.contains("/sensors/wifi/esp/")) {
                // ESP topics such as command_ac and esp_status are matched here, before the
                // generic wifi status branch.
                handlerFunctions.processFeedbackForWifiDevice(topic, message.getPayload());
            } else if (topic.contains("/sensors/wifi/") && topic.endsWith("/status")) {
                // sh/<routerMac>/sensors/wifi/<strId hex>/status of a wifi light controller, light sensor or blind
                String[] parts = topic.split("/");
                // The second-to-last segment is the hex device id, e.g. ".../wifi/1A/status" gives
                // 26; a payload that is not a JSON object throws JSONException, which is not
                // caught here and leaves messageArrived.
                handlerFunctions.processWifiBlockDataCommand(Integer.parseInt(parts[parts.length - 2], 16), new JSONObject(args[0]));
                updateHomeActivityViews.refreshDataset();
            }
        } catch (IllegalArgumentException e) {
            CustomLog.logE("knk", e.getMessage());
            if (connectivityManager.connectivityListener != null) {
                connectivityManager.connectivityListener.onMqttConnectionException();
            }
        }
    }


    /**
     * Needs at least 12 bytes: the first two give the device id through convertTwoBytesToInt and
     * the next ten, indices 2 to 11, go on as block data; null or shorter input is logged and
     * dropped, and bytes after index 11 are ignored, so a 14-byte payload loses its last two.
     */
    public void processFeedback(byte[] rcvdBytes) {
        if (rcvdBytes == null || rcvdBytes.length < 12) {
            CustomLog.logE("knk", "feedback too short: " + (rcvdBytes == null ? 0 : rcvdBytes.length));
            return;
        }
        int devId = CommonTask.convertTwoBytesToInt(rcvdBytes[0], rcvdBytes[1]);
        CustomLog.logE("knk", "feedback from: " + devId);
        CustomLog.print("asso feedback " + Arrays.toString(rcvdBytes));
        byte[] rcvbytes = new byte[10];
        for (int i = 0; i < 10; i++) {
            rcvbytes[i] = rcvdBytes[i + 2];
        }
        handlerFunctions.processBlockData(devId, rcvbytes);

    }


    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }


}
