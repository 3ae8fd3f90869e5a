/*
 * Holds the eight numbered bytes of a command message as ints. Each byte is read and written
 * through its own getter and setter. The no-argument constructor marks fields with -1, and the
 * full constructor takes all eight values in byte order 0 to 7.
 */
package com.solleria.greenhouse.entities;

/**
 * Command message attributes
 *
 */
public class CommandAttributes {

    private int mByte0VersionAndDirection;
    private int mByte1CommandId;
    private int mByte2ChannelId;
    private int mByte3Data0;
    private int mByte4Data1;
    private int mByte5Data2;
    /**
     * Declared before byte 6, but both fields are assigned and read by name, so their order here
     * changes nothing.
     */
    private int mByte7Data4;
    private int mByte6Data3;

    /**
     * Sets seven fields to -1. mByte6Data3 is not assigned here, so it keeps Java's default of 0
     * and will not read back as -1.
     */
    public CommandAttributes(){
        mByte0VersionAndDirection = -1;
        mByte1CommandId = -1;
        mByte2ChannelId = -1;
        mByte3Data0 = -1;
        mByte4Data1 = -1;
        mByte5Data2 = -1;
        mByte7Data4 = -1;
    }

    /**
     * Stores each argument unchanged with no range check, so values outside 0..255 are kept
     * exactly as given.
     */
    public CommandAttributes(int versionAndDirection, int commandId, int channelId, int data0, int data1, int data2, int data3, int data4){
        mByte0VersionAndDirection = versionAndDirection;
        mByte1CommandId = commandId;
        mByte2ChannelId = channelId;
        mByte3Data0 = data0;
        mByte4Data1 = data1;
        mByte5Data2 = data2;
        mByte6Data3 = data3;
        mByte7Data4 = data4;
    }

    public int getByte0VersionAndDirection() {
        return mByte0VersionAndDirection;
    }

    public void setByte0VersionAndDirection(int mByte0VersionAndDirection) {
        this.mByte0VersionAndDirection = mByte0VersionAndDirection;
    }

    public int getByte1CommandId() {
        return mByte1CommandId;
    }

    public void setByte1CommandId(int mByte1CommandId) {
        this.mByte1CommandId = mByte1CommandId;
    }

    public int getByte2ChannelId() {
        return mByte2ChannelId;
    }

    public void setByte2ChannelId(int mByte2ChannelId) {
        this.mByte2ChannelId = mByte2ChannelId;
    }

    public int getByte3Data0() {
        return mByte3Data0;
    }

    public void setByte3Data0(int mByte3Data0) {
        this.mByte3Data0 = mByte3Data0;
    }

    public int getByte4Data1() {
        return mByte4Data1;
    }

    public void setByte4Data1(int mByte4Data1) {
        this.mByte4Data1 = mByte4Data1;
    }

    public int getByte5Data2() {
        return mByte5Data2;
    }

    public void setByte5Data2(int mByte5Data2) {
        this.mByte5Data2 = mByte5Data2;
    }

    public int getByte6Data3() {
        return mByte6Data3;
    }

    public void setByte6Data3(int mByte6Data3) {
        this.mByte6Data3 = mByte6Data3;
    }

    public int getByte7Data4() {
        return mByte7Data4;
    }

    public void setByte7Data4(int mByte7Data4) {
        this.mByte7Data4 = mByte7Data4;
    }

    @Override
    public String toString() {
        // Lists the fields in byte order 0 to 7, not in declaration order, so byte 6 appears
        // before byte 7.
        return "CommandAttributes{" +
                "mByte0VersionAndDirection=" + mByte0VersionAndDirection +
                ", mByte1CommandId=" + mByte1CommandId +
                ", mByte2ChannelId=" + mByte2ChannelId +
                ", mByte3Data0=" + mByte3Data0 +
                ", mByte4Data1=" + mByte4Data1 +
                ", mByte5Data2=" + mByte5Data2 +
                ", mByte6Data3=" + mByte6Data3 +
                ", mByte7Data4=" + mByte7Data4 +
                '}';
    }
}
