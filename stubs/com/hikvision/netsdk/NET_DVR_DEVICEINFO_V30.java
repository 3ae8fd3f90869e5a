// Stand-in for the Hikvision NetSDK's device info (the SDK is not served here): the channel
// numbering a DVR reports at login. Written from the app's calls only.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
    /** Analog channels: count and first number. */
    public byte byChanNum;
    public byte byStartChan;
    /** IP (digital) channels: count (low byte, high byte) and first number. */
    public byte byIPChanNum;
    public byte byHighDChanNum;
    public byte byStartDChan;
}
