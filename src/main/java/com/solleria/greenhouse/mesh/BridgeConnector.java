/*
 * Tries to connect to the bridge candidates found by the scan in BridgeFinder, one device per
 * attempt, and goes back to scanning when the attempts run out. The constructor starts a scan if
 * the adapter is enabled. A finished scan passes its device list to getBluetoothDevices, which
 * stops scanning and calls connect. Each connect posts connectTimeout on the shared mesh handler.
 * When the timeout fires, it tries the next device, or after the third attempt resets the count
 * and scans again.
 */
package com.solleria.greenhouse.mesh;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.solleria.greenhouse.entities.CustomLog;

import java.util.ArrayList;

public class BridgeConnector extends BridgeFinder implements Runnable {

    /**
     * Each connect request gets this long before connectTimeout fires, unless
     * ConnectionFeedback.leConnected removes the timeout first.
     */
    private final static int CONNECT_WAIT_TIME_MS = 8000;

    /**
     * Trace: connect raises the count to 1, and the timeouts at 1 and 2 call connect again. At 3
     * the timeout resets the count and rescans, so each cycle makes three attempts.
     */
    private final static int CONNECT_RETRIES = 3;

    private int mNumConnectAttempts = 0;

    /**
     * ConnectionFeedback reads this to check whether the bridge is a known device.
     */
    BluetoothDevice bridgeDeviceUsedForConnectingBridge;

    public static boolean isBridgeConnected = false;

    int mDeviceIndex = 0;

    private ArrayList<BluetoothDevice> BridgeDevices = new ArrayList<BluetoothDevice>();

    private Context context;


    public BridgeConnector(Context context) {
        super(context);
        if (btManager.getAdapter().isEnabled() == true) {
            startSearching();
        }
    }

    /**
     * mDeviceIndex is not reset here, so the first attempt uses whatever index the last cycle
     * left.
     */
    public void getBluetoothDevices(ArrayList<BluetoothDevice> pArray) {
        BridgeDevices.clear();
        BridgeDevices = pArray;
        stopSearching();
        connect();
    }

    public void connect() {
        if(!BridgeDevices.isEmpty()){

            // A new list can be shorter than the saved index; in that case the index resets and a
            // fresh scan starts instead of a connect.
            if ((mDeviceIndex < BridgeDevices.size()) ) {
                BluetoothDevice bridgeDevice = BridgeDevices.get(mDeviceIndex);

                // Advance to the next device for the following attempt, wrapping around
                if (mDeviceIndex < (BridgeDevices.size() - 1)) {
                    mDeviceIndex++;
                } else {
                    mDeviceIndex = 0;
                }

                mNumConnectAttempts++;

                // connectTimeout is armed before the request so that a silent failure still leads
                // to the next attempt.
                MeshObjectInstances.mMeshHandler.postDelayed(connectTimeout, CONNECT_WAIT_TIME_MS);

                MeshObjectInstances.mService.connectBridge(bridgeDevice);
                bridgeDeviceUsedForConnectingBridge=bridgeDevice;
                CustomLog.print("on x connect to bridge "+bridgeDevice.getAddress()+" "+bridgeDevice.toString());
            } else {

                mDeviceIndex = 0;
                startSearching();
            }

        }
    }



    public Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {

            if (mNumConnectAttempts < CONNECT_RETRIES) {
                connect();
            }
            else
            {
                mNumConnectAttempts = 0;
                startSearching();
                MeshObjectInstances.mMeshHandler.removeCallbacks(BridgeConnector.this.connectTimeout);
            }
        }
    };

    @Override
    public void run() {

        if (mNumConnectAttempts < CONNECT_RETRIES) {
            connect();
        }
        else
        {
            mNumConnectAttempts = 0;
            startSearching();
            MeshObjectInstances.mMeshHandler.removeCallbacks(BridgeConnector.this);
        }

    }
}
