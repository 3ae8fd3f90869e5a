// Stand-in for the Hikvision NetSDK's preview settings (the SDK is not served here): which channel
// to stream, the stream type and whether the stream blocks. Written from the app's calls only.
package com.hikvision.netsdk;

public class NET_DVR_PREVIEWINFO {
    public int lChannel;
    public int dwStreamType;
    public int bBlocked;
}
