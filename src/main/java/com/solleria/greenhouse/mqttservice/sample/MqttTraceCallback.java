/*
 * Forwards each trace to CustomLog under the tag it comes with: debug traces at debug level,
 * errors and exceptions at error level, exceptions together with the throwable.
 */
package com.solleria.greenhouse.mqttservice.sample;

import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.mqttservice.MqttTraceHandler;

/**
 * Writes the MQTT client's traces to the app log.
 */
public class MqttTraceCallback implements MqttTraceHandler {

    @Override
    public void traceDebug(String tag, String message) {
        CustomLog.logD(tag, message);
    }

    @Override
    public void traceError(String tag, String message) {
        CustomLog.logE(tag, message);
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        CustomLog.logE(tag, message, e);
    }
}
