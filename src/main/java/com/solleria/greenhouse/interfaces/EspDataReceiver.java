/*
 * Receives raw bytes tagged with a BLE address string.
 */
package com.solleria.greenhouse.interfaces;

public interface EspDataReceiver {
    void onReceiveData(String bleAddress, byte[] data);
}
