/*
 * Carries a mesh request id, a device id, an int data array and a counter for one logged command.
 * It is held in memory only. toString prints the array contents through Arrays.toString.
 */
package com.solleria.greenhouse.entities;

import java.util.Arrays;

/**
 * Command log info
 *
 */
public class CommandLogInfo {

    private int mMeshRequestId;
    private int mDeviceId;
    /**
     * Stored and returned by reference, so later changes a caller makes to the array passed to
     * setData, or returned by getData, show up here.
     */
    private int [] mData;
    private int mCounter;

    /**
     * Sets the device id and counter to -1 and the data to null. mMeshRequestId is not assigned
     * and stays 0.
     */
    public CommandLogInfo(){
        mDeviceId = -1;
        mData = null;
        mCounter = -1;
    }

    public CommandLogInfo(int meshRequestId, int deviceId, int[] data, int counter){
        mMeshRequestId = meshRequestId;
        mDeviceId = deviceId;
        mData = data;
        mCounter = counter;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int[] getData() {
        return mData;
    }

    public void setData(int[] mData) {
        this.mData = mData;
    }

    public int getCounter() {
        return mCounter;
    }

    public void setCounter(int mCounter) {
        this.mCounter = mCounter;
    }

    public int getMeshRequestId() {
        return mMeshRequestId;
    }

    public void setMeshRequestId(int mMeshRequestId) {
        this.mMeshRequestId = mMeshRequestId;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a null array instead of throwing, so this also works on
        // a default-constructed instance.
        return "CommandLogInfo{" +
                "mMeshRequestId=" + mMeshRequestId +
                ", mDeviceId=" + mDeviceId +
                ", mData=" + Arrays.toString(mData) +
                ", mCounter=" + mCounter +
                '}';
    }
}
