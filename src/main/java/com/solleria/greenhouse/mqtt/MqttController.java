/*
 * Builds, starts and stops the MQTT client and publishes messages through it. startMqtt calls
 * initConnectionParams, which takes server, port and credentials from the web broker info when ssl
 * is set, or from the router info otherwise. That setup replaces any existing client and
 * Connection, sets connect options and a last-will message, and then connects with an
 * ActionListener that reports to the home views. client and connection are static, so every
 * instance shares and overwrites them. When the client is not connected, the byte publish tears it
 * down and nulls it, while the string publish hands that case to stopMqtt; in both cases startMqtt
 * must run again before publishing works.
 */
package com.solleria.greenhouse.mqtt;

import android.content.Context;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.RandomStringGenerator;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.mqttservice.MqttAndroidClient;
import com.solleria.greenhouse.mqttservice.sample.ActionListener;
import com.solleria.greenhouse.mqttservice.sample.ActivityConstants;
import com.solleria.greenhouse.mqttservice.sample.Connection;
import com.solleria.greenhouse.mqttservice.sample.MqttCallbackHandler;
import com.solleria.greenhouse.mqttservice.sample.MqttTraceCallback;

import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttController {
    public static MqttAndroidClient client = null;
    public static Connection connection = null;
    /**
     * Passed as an action argument to the ActionListener of each string publish.
     */
    public static final String showNotification = "notification:true";
    private Context context;
    private ConnectivityManager connectivityManager;
    private ActionListener callback;
    private String[] actionArgs;
    private boolean doConnect = true;
    private MqttConnectOptions conOpt = new MqttConnectOptions();
    private boolean ssl = false;
    private int timeout = 10, keepAlive = 15;
    private final Boolean retained = false;
    private final boolean cleanSession = true;
    UpdateHomeActivityViews updateHomeActivityViews;

    public MqttController(Context context, boolean ssl_connection, UpdateHomeActivityViews updateHomeActivityViews, ConnectivityManager connectivityManager) {
        this.context = context;
        ssl = ssl_connection;
        this.updateHomeActivityViews = updateHomeActivityViews;
        this.connectivityManager = connectivityManager;
        conOpt = null;
        conOpt = new MqttConnectOptions();
        // Clears the shared Connection, so the next initConnectionParams builds a fresh one
        // instead of closing an old one.
        connection = null;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    private void initConnectionParams(boolean ssl_connect) throws MqttException {
        String server = getServer(ssl_connect);
        int port = getPort(ssl_connect);
        String uri = getUriType(ssl_connect);
        uri = getCompleteUri(uri, server, port);
        CustomLog.logE("knk", uri);

        // Adds a new random suffix to the base client id on every start.
        String clientId = ActivityConstants.clientId + new RandomStringGenerator().randomString(5, true);

        if (client == null) {
            client = new MqttAndroidClient(context, uri, clientId);
            CustomLog.logE("knk", "new client");
        } else {
            CustomLog.logE("knk", "old client");
            // An old client is disconnected with zero quiesce time and has its receiver
            // unregistered before it is replaced. unregisterReceiver throws
            // IllegalArgumentException if the receiver was never registered, and that exception is
            // ignored.
            client.disconnect(0);
            try {
                context.unregisterReceiver(client);
            } catch (IllegalArgumentException i) {
                //Receiver not registered exception ignored
                i.printStackTrace();
            }
            client = new MqttAndroidClient(context, uri, clientId);
        }

        if (connection == null) {
            connection = new Connection(clientId, server, port, context, client, ssl_connect);
            CustomLog.logE("knk", "new connection");
        } else {
            CustomLog.logE("knk", "old connection");
            // Closes the old Connection before building one bound to the new client and id.
            connection.closeConnection();
            connection = new Connection(clientId, server, port, context, client, ssl_connect);
        }
        initActionArgs(clientId);
        connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
        initConnectOptions(ssl_connect);
        // Credentials follow the ssl field rather than ssl_connect; startMqtt passes ssl, so the
        // two agree on that path.
        initUserAndPass();
        callback = new ActionListener(context, ActionListener.Action.CONNECT, connection, updateHomeActivityViews, connectivityManager, actionArgs);
        if (!"message".equals(ActivityConstants.empty)
                || !"testTopic".equals(ActivityConstants.empty)) {
            try {
                // Registers a last-will message on testTopic with QoS 2, not retained. If this
                // throws, doConnect is cleared for good, so later startMqtt calls skip connecting,
                // and the listener receives the failure.
                conOpt.setWill("testTopic", "message".getBytes(), Integer.parseInt("2"), retained);
            } catch (Exception e) {
                CustomLog.logE(getClass().getCanonicalName(), "Exception Occured", e);
                doConnect = false;
                callback.onFailure(null, e);
            }
        }
        // Incoming messages and connection loss are handled by MqttCallbackHandler.
        client.setCallback(new MqttCallbackHandler(context, connection, updateHomeActivityViews, connectivityManager));
        client.setTraceCallback(new MqttTraceCallback());
        connection.addConnectionOptions(conOpt);
    }

    private void initUserAndPass() {

        // Uses web broker credentials on the ssl path and local broker credentials otherwise; a
        // null password from either throws on toCharArray.
        if (ssl) {
            conOpt.setUserName(connectivityManager.webBrokerInfo.getBrokerUsername());
            conOpt.setPassword(connectivityManager.webBrokerInfo.getBrokerPassword().toCharArray());
        } else {
            conOpt.setUserName(connectivityManager.routerInfo.getLocalBrokerUserName());
            conOpt.setPassword(connectivityManager.routerInfo.getLocalBrokerPassword().toCharArray());
        }
    }

    private void initConnectOptions(boolean ssl_connect) {
        conOpt.setCleanSession(cleanSession);

        if (ssl_connect) {
            // Adds to the fields in place, so each ssl start raises them again: the first gives 30
            // and 35 seconds, the second 50 and 55.
            timeout = timeout + 20;
            keepAlive = keepAlive + 20;
        }
        conOpt.setConnectionTimeout(timeout);
        conOpt.setKeepAliveInterval(keepAlive);

    }


    private void initActionArgs(String clientId) {
        actionArgs = new String[1];
        // The client id becomes the single argument passed to the connect ActionListener.
        actionArgs[0] = clientId;
    }

    private String getServer(boolean ssl_connect) {
        // Uses the web broker IP for ssl; otherwise uses the router's external broker IP if the
        // router is marked external, else its local broker IP.
        return (ssl_connect) ? connectivityManager.webBrokerInfo.getBrokerIp() : (connectivityManager.routerInfo.isExternal()) ? connectivityManager.routerInfo.getLocalBrokerExternalIp() : connectivityManager.routerInfo.getLocalBrokerIp();
    }

    private int getPort(boolean ssl_connect) {
        // The port is fixed at 1883 on the ssl path; otherwise it is the router's external or
        // local broker port, matching the chosen IP.
        return (ssl_connect) ? 1883 : (connectivityManager.routerInfo.isExternal()) ? connectivityManager.routerInfo.getLocalBrokerExternalPort() : connectivityManager.routerInfo.getLocalBrokerPort();
    }

    private String getUriType(boolean ssl_connect) {
        return "tcp://";
    }

    private String getCompleteUri(String uri, String server, int port) {
        return uri + server + ":" + port;
    }

    public void startMqtt() {
        updateHomeActivityViews.setTvMqtt(ActionListener.mqttConnectionMode + "connecting");
        // doConnect is only ever cleared, by a failed setWill; after that, startMqtt only updates
        // the label.
        if (doConnect) {
            try {
                // An MqttException during setup is only printed, and connect still runs with
                // whatever client and options exist.
                initConnectionParams(ssl);
            } catch (MqttException e) {
                e.printStackTrace();
            }
            try {
                client.connect(conOpt, null, callback);
            } catch (MqttException e) {
                CustomLog.logE(getClass().getCanonicalName(), "MqttException Occured", e);
            }
        }

    }

    public boolean stopMqtt() {
        boolean isConnected = false;
        if (client != null) {
            // Tears down only when the connection is connected or connecting, and returns true
            // just in that case.
            if (connection.isConnectedOrConnecting()) {
                CustomLog.logE("knk", "stopping MQTT");
                try {
                    // Clears the bridge flag before notifying ConnectivityManager, so observers
                    // that check both flags treat the link as down.
                    ConnectivityManager.isWebLocalBridgeConnected = false;
                    connectivityManager.onMqttDisconnect(connection);
                    client.disconnect(0);
                    client.unregisterResources();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                // client is nulled even if disconnect threw, so both publish methods do nothing
                // until startMqtt runs again.
                client = null;
                isConnected = true;
            }
        }
        return isConnected;
    }

    public void publish(String topicName, String message, VolleyResponseActions volleyResponseActions, int requestId) {
        if (client != null) {
            if (client.isConnected()) {
                try {
                    // Each publish gets its own listener carrying the caller's response callback
                    // and request id, so the result is reported per request; the message is sent
                    // with QoS 2 and not retained.
                    ActionListener callback = new ActionListener(context, ActionListener.Action.PUBLISH, connection, null, connectivityManager, showNotification);
                    callback.setVolleyResponseActions(volleyResponseActions);
                    callback.setRequestId(requestId);
                    client.publish(topicName, message.getBytes(), 2, false, null, callback);
                    CustomLog.print("asso cmd " + message);

                } catch (MqttException e) {
                    e.printStackTrace();
                }
            } else
                stopMqtt();
        }

    }

    /**
     * Byte variant with a caller-chosen QoS and retain flag; its listener has no response callback
     * or request id.
     */
    public void publish(String topicName, byte[] messageBytes, int qos, boolean retained) {
        if (client != null) {
            if (client.isConnected()) {
                try {
                    ActionListener callback = new ActionListener(context, ActionListener.Action.PUBLISH, connection, null, connectivityManager);
                    client.publish(topicName, messageBytes, qos, retained, null, callback);
                    CustomLog.print("asso cmd " + Arrays.toString(messageBytes));

                } catch (MqttException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Unlike stopMqtt, this teardown skips the connected-or-connecting check and
                    // leaves isWebLocalBridgeConnected unchanged.
                    connectivityManager.onMqttDisconnect(connection);
                    client.disconnect(0);
                    client.unregisterResources();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                client = null;
            }
        }

    }
}
