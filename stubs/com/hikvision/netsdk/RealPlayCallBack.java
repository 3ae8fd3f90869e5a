// Stand-in for the Hikvision NetSDK's live-view callback (the SDK is not served here): gets the
// stream header (NET_DVR_SYSHEAD) and then the stream data. Written from the app's calls only.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
    void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
