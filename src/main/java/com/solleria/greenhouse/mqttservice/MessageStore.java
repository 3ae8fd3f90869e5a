/*
 * Declares a store of arrived MQTT messages kept per client handle: storing returns a String, one
 * message is discarded by handle and id, and all of a handle's messages can be listed as
 * StoredMessage or cleared before the store is closed.
 */
package com.solleria.greenhouse.mqttservice;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

interface MessageStore {

	boolean discardArrived(String clientHandle, String id);

	String storeArrived(String clientHandle, String topic, MqttMessage message);

	Iterator<StoredMessage> getAllArrivedMessages(String clientHandle);

	void clearArrivedMessages(String clientHandle);

	void close();

	interface StoredMessage {

		String getMessageId();

		String getClientHandle();

		String getTopic();

		MqttMessage getMessage();
	}
}
