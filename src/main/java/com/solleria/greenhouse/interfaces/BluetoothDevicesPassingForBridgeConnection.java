/*
 * Despite its get name, getBluetoothDevices receives a list of Android BluetoothDevice objects
 * rather than returning one.
 */
package com.solleria.greenhouse.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public interface BluetoothDevicesPassingForBridgeConnection {

    void getBluetoothDevices(ArrayList<BluetoothDevice> devices);

}
