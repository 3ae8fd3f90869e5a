/*
 * Wraps a Paho MqttAsyncClient so that every action listener and MqttCallback event reaches the
 * caller on the main thread through one Handler. The Paho client is created on the first connect
 * and then shared by publish, subscribe and disconnect. Each of connect, publish and subscribe
 * reports a missing client or a failure to start the request to its listener. The volatile
 * registered flag gates every posted runnable. Once unregisterResources clears the flag,
 * closeIfReleased closes and drops the client as soon as it is not connected. That can happen at
 * once, after a disconnect, after a failed connect, or after a late connect has been torn down.
 */
package com.solleria.greenhouse.mqttservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT client for the app's screens: the work is done by a Paho MqttAsyncClient, and every
 * listener and callback is delivered on the main thread, since the handlers touch views.
 * It is a BroadcastReceiver because callers unregister it as one; it never registers itself, so
 * that unregister throws IllegalArgumentException, which the callers catch. unregisterResources()
 * stops the delivery of callbacks and releases the Paho client once it is disconnected.
 */
public class MqttAndroidClient extends BroadcastReceiver {
    private static final String TAG = "MqttAndroidClient";

    private final String serverURI;
    private final String clientId;
    /**
     * Bound to the main looper, so every post() runs on the UI thread whichever Paho thread calls
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null before the first connect and again after closeIfReleased closes it; publish and
     * subscribe treat null as not connected.
     */
    private MqttAsyncClient client;
    private MqttCallback callback;
    private MqttTraceHandler traceCallback;
    /**
     * Volatile because it is written on the caller's thread and read on Paho's threads and in
     * posted runnables. It starts true and is only ever set false.
     */
    private volatile boolean registered = true;

    /**
     * The context is not kept; only the URI and client id are stored, for the Paho client that
     * connect builds later.
     */
    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        this.serverURI = serverURI;
        this.clientId = clientId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Never registered: callbacks come through the main-thread handler.
    }

    /**
     * Read when each posted event runs, so a callback set after connect still receives later
     * events.
     */
    public void setCallback(MqttCallback callback) {
        this.callback = callback;
    }

    public void setTraceCallback(MqttTraceHandler traceCallback) {
        this.traceCallback = traceCallback;
    }

    public boolean isConnected() {
        // False before the first connect and after the client has been closed and dropped.
        return client != null && client.isConnected();
    }

    /**
     * A failure to start the connection (bad URI, already connecting) is reported to the
     * listener, as for a failed connection.
     */
    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener) throws MqttException {
        traceDebug("connect " + serverURI + " as " + clientId);
        try {
            // Built once and reused on later connects, keeping the same in-memory persistence and
            // callback wrapper.
            if (client == null) {
                client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
                client.setCallback(new MainThreadCallback());
            }
            // The caller's listener is first moved to the main thread, then wrapped so that a
            // connect finishing after unregisterResources is torn down instead of reported.
            return client.connect(options, userContext, connectListener(onMainThread(listener)));
        } catch (MqttException | IllegalArgumentException e) {
            traceException("connect failed", e);
            // The caller gets a fresh token at once; onFailure follows later on the main thread,
            // only if still registered.
            return failed(userContext, listener, e);
        }
    }

    /**
     * Without a connection there is nothing to close, and nothing happens.
     */
    public IMqttToken disconnect(long quiesceTimeout) throws MqttException {
        // Covers both a client never connected and one already closed, since isConnected also
        // checks for null.
        if (!isConnected()) {
            traceDebug("disconnect: not connected");
            return new MqttToken(clientId);
        }
        traceDebug("disconnect");
        // Both outcomes try to close, because a released client is closed only once it is no
        // longer connected.
        return client.disconnect(quiesceTimeout, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                closeIfReleased();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                traceError("disconnect failed: " + exception);
                closeIfReleased();
            }
        });
    }

    /**
     * A connection that completes after unregisterResources() is closed again at once.
     */
    private IMqttActionListener connectListener(final IMqttActionListener listener) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                // Read on the Paho thread rather than left to post(), so the just-opened link is
                // actually closed, not merely left unreported.
                if (!registered) {
                    try {
                        // The listener that disconnect installs calls closeIfReleased, which then
                        // closes and drops the client.
                        disconnect(0);
                    } catch (MqttException e) {
                        traceException("late connection not closed", e);
                    }
                } else if (listener != null) {
                    // listener is already the main-thread wrapper, so this only posts.
                    listener.onSuccess(asyncActionToken);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                // A failed connect leaves the client disconnected, so a released client can be
                // closed right here.
                closeIfReleased();
                if (listener != null) {
                    listener.onFailure(asyncActionToken, exception);
                }
            }
        };
    }

    public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, Object userContext,
                                      IMqttActionListener listener) throws MqttException {
        // setQos rejects values outside 0 to 2 with IllegalArgumentException, which is not caught
        // below and reaches the caller.
        MqttMessage message = new MqttMessage(payload);
        message.setQos(qos);
        message.setRetained(retained);
        try {
            if (client == null) {
                throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
            }
            return client.publish(topic, message, userContext, onMainThread(listener));
        } catch (MqttException e) {
            traceException("publish to " + topic + " failed", e);
            return failed(userContext, listener, e);
        }
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener listener) throws MqttException {
        // A single topic becomes one-element arrays, so both forms share one path and one failure
        // report.
        return subscribe(new String[]{topic}, new int[]{qos}, userContext, listener);
    }

    /**
     * qos[i] applies to topics[i]; both arrays go to Paho as given.
     */
    public IMqttToken subscribe(String[] topics, int[] qos, Object userContext, IMqttActionListener listener) throws MqttException {
        try {
            if (client == null) {
                throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
            }
            return client.subscribe(topics, qos, userContext, onMainThread(listener));
        } catch (MqttException e) {
            traceException("subscribe failed", e);
            return failed(userContext, listener, e);
        }
    }

    /**
     * After this no listener or callback of this client runs any more.
     */
    public void unregisterResources() {
        // Cleared first so that runnables already queued on the main handler are dropped when they
        // run.
        registered = false;
        // While still connected nothing closes here; the close then waits for a disconnect to
        // complete.
        closeIfReleased();
    }

    /**
     * Synchronized because it is called from the caller's thread and from Paho listener threads;
     * nulling the client makes a second close impossible.
     */
    private synchronized void closeIfReleased() {
        if (!registered && client != null && !client.isConnected()) {
            try {
                client.close();
                // Afterwards isConnected is false and publish and subscribe fail, until a new
                // connect builds another client.
                client = null;
            } catch (MqttException e) {
                // still disconnecting: closed when the disconnect completes
                traceDebug("close deferred: " + e.getMessage());
            }
        }
    }

    private MqttDeliveryToken failed(Object userContext, final IMqttActionListener listener, final Throwable exception) {
        // An MqttDeliveryToken also serves as the IMqttToken that connect and subscribe return.
        final MqttDeliveryToken token = new MqttDeliveryToken(clientId);
        token.setUserContext(userContext);
        if (listener != null) {
            // Posted rather than called, so the caller holds the returned token before onFailure
            // runs.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(token, exception);
                }
            });
        }
        return token;
    }

    private IMqttActionListener onMainThread(final IMqttActionListener listener) {
        if (listener == null) {
            // No wrapper for a null listener, so Paho gets null as well.
            return null;
        }
        return new IMqttActionListener() {
            @Override
            public void onSuccess(final IMqttToken asyncActionToken) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(asyncActionToken);
                    }
                });
            }

            @Override
            public void onFailure(final IMqttToken asyncActionToken, final Throwable exception) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(asyncActionToken, exception);
                    }
                });
            }
        };
    }

    private void post(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so events queued before
                // unregisterResources are dropped too.
                if (registered) {
                    runnable.run();
                }
            }
        });
    }

    private void traceDebug(String message) {
        // Without a trace handler all traces are skipped.
        if (traceCallback != null) {
            traceCallback.traceDebug(TAG, message);
        }
    }

    private void traceError(String message) {
        if (traceCallback != null) {
            traceCallback.traceError(TAG, message);
        }
    }

    private void traceException(String message, Exception e) {
        if (traceCallback != null) {
            traceCallback.traceException(TAG, message, e);
        }
    }

    /**
     * Hands the Paho callbacks to the main thread; a message is passed on as it arrived.
     */
    private class MainThreadCallback implements MqttCallback {
        @Override
        public void connectionLost(final Throwable cause) {
            // Traced on the Paho thread at once, even after release; only the app callback waits
            // on the registered check.
            traceError("connection lost: " + cause);
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.connectionLost(cause);
                    }
                }
            });
        }

        @Override
        public void messageArrived(final String topic, final MqttMessage message) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        try {
                            // Exceptions from the app handler are traced, not rethrown, since on
                            // the main looper they would end the app.
                            callback.messageArrived(topic, message);
                        } catch (Exception e) {
                            traceException("message on " + topic + " not handled", e);
                        }
                    }
                }
            });
        }

        @Override
        public void deliveryComplete(final IMqttDeliveryToken token) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.deliveryComplete(token);
                    }
                }
            });
        }
    }
}
