/*
 * Pairs a byte payload with its sequence number. The no-argument constructor leaves the payload
 * null with sequence -1, and the array is held by reference as passed in.
 */
package com.solleria.greenhouse.entities;

/**
 * Data packet with sequence number.
 *
 */
public class DataPacket {

    private byte[] mData;
    private int mSqn;

    public DataPacket() {
        mData = null;
        mSqn = -1;
    }

    public DataPacket(byte[] data, int squn) {
        mData = data;
        mSqn = squn;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] mData) {
        this.mData = mData;
    }

    public int getSqn() {
        return mSqn;
    }

    public void setSqn(int mSqn) {
        this.mSqn = mSqn;
    }
}
