/*
 * Keeps one broker connection's client id, host, port, client, SSL flag, connect options and
 * status, and logs every status change through CustomLog. Status starts at NONE and changes only
 * through changeConnectionStatus.
 */
package com.solleria.greenhouse.mqttservice.sample;

import android.content.Context;

import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.mqttservice.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * State of one broker connection: its client, where it goes, the options and the status.
 */
public class Connection {
    private static final String TAG = "Connection";

    private final String clientId;
    private final String host;
    private final int port;
    private final MqttAndroidClient client;
    private final boolean sslConnection;
    private MqttConnectOptions connectionOptions;
    private ConnectionStatus status = ConnectionStatus.NONE;

    public enum ConnectionStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        ERROR,
        NONE
    }

    public Connection(String clientId, String host, int port, Context context, MqttAndroidClient client, boolean sslConnection) {
        this.clientId = clientId;
        this.host = host;
        this.port = port;
        this.client = client;
        this.sslConnection = sslConnection;
    }

    public void changeConnectionStatus(ConnectionStatus connectionStatus) {
        status = connectionStatus;
        // Logged as clientId@host:port followed by the status name.
        CustomLog.logD(TAG, clientId + "@" + host + ":" + port + " " + status);
    }

    public boolean isConnectedOrConnecting() {
        // ERROR, DISCONNECTED and NONE all count as neither.
        return status == ConnectionStatus.CONNECTED || status == ConnectionStatus.CONNECTING;
    }

    public boolean isSSL() {
        return sslConnection;
    }

    public MqttAndroidClient getClient() {
        return client;
    }

    public void addConnectionOptions(MqttConnectOptions connectOptions) {
        connectionOptions = connectOptions;
    }

    /**
     * The client of a replaced connection: it is already disconnected, so only its callbacks are
     * stopped and it is released.
     */
    public void closeConnection() {
        // The status change is logged before the client stops delivering callbacks and tries to
        // close.
        changeConnectionStatus(ConnectionStatus.DISCONNECTED);
        client.unregisterResources();
    }
}
