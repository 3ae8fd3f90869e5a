/*
 * Receives an MQTT message as a topic string and a raw byte payload.
 */
package com.solleria.greenhouse.interfaces;

public interface UpdateSpecificRVPositionFromMqtt {

    void updateData(String topic, byte[] payload);

}
