/*
 * Declares three tracing callbacks, each taking a tag and a message, with the third also taking an
 * exception.
 */
package com.solleria.greenhouse.mqttservice;

public interface MqttTraceHandler {

	void traceDebug(String tag, String message);

	void traceError(String tag, String message);

	void traceException(String tag, String message, Exception e);
}
