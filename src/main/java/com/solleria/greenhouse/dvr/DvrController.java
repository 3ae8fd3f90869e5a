/*
 * Drives a networked DVR through HCNetSDK: it initialises the SDK, logs in with camera settings,
 * and starts or stops a live preview whose stream callback feeds MediaPlayerManager. The
 * constructor initialises the SDK but does not log in. initCameraConfig with a non-empty IP has to
 * run before startStreaming, which passes loginId to the preview call. loginId and playId use -1
 * for none, and the channel range learned at login drives getTotalChannelCount.
 */
package com.solleria.greenhouse.dvr;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;
import com.hikvision.netsdk.RealPlayCallBack;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.CameraConfig;
import com.solleria.greenhouse.interfaces.CameraView;
import com.solleria.greenhouse.repositories.CameraRepository;

public class DvrController {

    private CameraView cameraSurfaceView = null;
    private MediaPlayerManager playerManager = null;
    private HCNetSDK sdk = null;
    private int loginId = -1;
    private int playId = -1;
    /**
     * The defaults 0 and -1 make getTotalChannelCount return 0 until a login reports channels.
     */
    private int startChannelNum = 0;// device channel number
    private int endChannelNum = -1;// device channel number
    private final String TAG = "DVR";
    private CameraConfig cameraConfig;

    public DvrController(CameraView cameraView) {
        this.cameraSurfaceView = cameraView;
        playerManager = new MediaPlayerManager();
        cameraConfig = new CameraRepository().getCameraConfig();
        initSdk();
    }

    private boolean initSdk() {
        boolean isSuccess = true;
        sdk = HCNetSDK.getInstance();
        // initialize SDK
        if (!sdk.NET_DVR_Init()) {
            isSuccess = false;
            CustomLog.logE(TAG, "HCNetSDK init is failed!");
        } else
            // Save SDK log
            sdk.NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/", true);

        return isSuccess;
    }

    /**
     * An empty IP leaves the config and the login state unchanged.
     */
    public void initCameraConfig(CameraConfig cameraConfig) {
        if (!cameraConfig.getIp().equals("")) {
            this.cameraConfig = cameraConfig;
            loginToDvr();
        }
    }

    /**
     * Starts a preview only when none is active; while playId is valid the call does nothing, so
     * switching cameras needs releaseVideoProperties first. cameraId is used directly as the SDK
     * channel, with stream type 0 and bBlocked 1. Exceptions are printed and swallowed.
     */
    public void startStreaming(int cameraId) {

        try {
            if (isPlayIdInvalid()) {
                RealPlayCallBack fRealDataCallBack = getRealPlayerCbf();
                if (null == fRealDataCallBack) {
                    CustomLog.logE(TAG, "fRealDataCallBack object is failed!");
                    return;
                }
                {
                    CustomLog.logD(TAG, "m_iStartChan:" + cameraId);

                    NET_DVR_PREVIEWINFO previewInfo = new NET_DVR_PREVIEWINFO();
                    previewInfo.lChannel = cameraId;
                    previewInfo.dwStreamType = 0;
                    previewInfo.bBlocked = 1;

                    // HCNetSDK start preview
                    playId = sdk.NET_DVR_RealPlay_V40(loginId, previewInfo,
                            fRealDataCallBack);
                    if (isPlayIdInvalid()) {
                        CustomLog.logE(TAG, "NET_DVR_RealPlay is failed!Err:" + sdk.NET_DVR_GetLastError());
                        return;
                    }
                    CustomLog.logD(TAG, "NetSdk Play sucess ***************************************************");
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * If the SDK refuses to stop, playId is kept, so a later call retries. Only after a successful
     * stop is playId cleared and the decoder shut down, which lets startStreaming open a new
     * preview.
     */
    public void releaseVideoProperties() {
        if (!isPlayIdInvalid()) {
            if (!sdk.NET_DVR_StopRealPlay(playId)) {
                CustomLog.logE(TAG, "StopRealPlay is failed!Err:" + sdk.NET_DVR_GetLastError());
                return;
            }
            playId = -1;
            playerManager.stopPlayer();
        }
    }

    /**
     * Example: start 1 and end 4 give 4 channels; the defaults 0 and -1 give 0.
     */
    public int getTotalChannelCount() {
        return (endChannelNum - startChannelNum) + 1;
    }

    /**
     * The callback runs for each stream packet and passes it, with the target view, to the player
     * manager, which uses the data type to decide whether to open or feed the decoder.
     */
    private RealPlayCallBack getRealPlayerCbf() {
        RealPlayCallBack cbf = new RealPlayCallBack() {
            @Override
            public void fRealDataCallBack(int iRealHandle, int iDataType,
                                          byte[] pDataBuffer, int iDataSize) {
                playerManager.openPlayer(iDataType, pDataBuffer, iDataSize, cameraSurfaceView);
            }
        };
        return cbf;
    }

    /**
     * Returns the login handle, or -1 on failure, in which case the channel range is reset so the
     * count reads 0.
     */
    private int loginToDvr() {
        NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
        if (null == m_oNetDvrDeviceInfoV30) {
            CustomLog.logE(TAG, "HKNetDvrDeviceInfoV30 new is failed!");
            return -1;
        }
        {
            loginId = sdk.NET_DVR_Login_V30(cameraConfig.getIp(), cameraConfig.getPort(), cameraConfig.getUserName(),
                    cameraConfig.getPassword(), m_oNetDvrDeviceInfoV30);
            if (!isSuccessfullyLoggedIn()) {
                startChannelNum = 0;
                endChannelNum = -1;
                return -1;
            } else {
                // Analog channels take precedence. IP channels are used only when no analog ones
                // are reported, and if both counts are zero the previous range is kept.
                if (m_oNetDvrDeviceInfoV30.byChanNum > 0) {
                    startChannelNum = m_oNetDvrDeviceInfoV30.byStartChan;
                    endChannelNum = m_oNetDvrDeviceInfoV30.byStartChan + m_oNetDvrDeviceInfoV30.byChanNum - 1;
                } else if (m_oNetDvrDeviceInfoV30.byIPChanNum > 0) {
                    startChannelNum = m_oNetDvrDeviceInfoV30.byStartDChan;
                    // The IP channel count is split into a low byte and a high byte. Example:
                    // start 33 with 8 low and 1 high gives an end of 33 + 8 + 256 - 1 = 296.
                    endChannelNum = m_oNetDvrDeviceInfoV30.byStartDChan + m_oNetDvrDeviceInfoV30.byIPChanNum + m_oNetDvrDeviceInfoV30.byHighDChanNum * 256 - 1;
                }

                CustomLog.logD(TAG, "NET_DVR_Login is Successful!");
            }

            return loginId;
        }
    }

    /**
     * Any non-negative handle counts as logged in.
     */
    public boolean isSuccessfullyLoggedIn() {
        boolean isSuccessfullyLoggedIn = true;
        if (loginId < 0) {
            CustomLog.logE(TAG, "please login on device first");
            isSuccessfullyLoggedIn = false;
        }
        return isSuccessfullyLoggedIn;
    }

    private boolean isPlayIdInvalid() {
        boolean isPlayIdInvalid = false;
        if (playId < 0) {
            CustomLog.logE(TAG, "playId < 0");
            isPlayIdInvalid = true;
        }
        return isPlayIdInvalid;
    }
}
