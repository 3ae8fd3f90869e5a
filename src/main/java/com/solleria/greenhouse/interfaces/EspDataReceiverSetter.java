/*
 * Accepts the EspDataReceiver implementation to use.
 */
package com.solleria.greenhouse.interfaces;

public interface EspDataReceiverSetter {
    void setEspDataReceiver(EspDataReceiver dataReceiver);
}
