// Stand-in for the Hikvision NetSDK (HCNetSDK) of a DVR (the SDK and its devices are not served
// here). It plays one DVR whose settings a run gives through system properties:
//   hcnetsdk.dvr.ip, hcnetsdk.dvr.port, hcnetsdk.dvr.user, hcnetsdk.dvr.password,
//   hcnetsdk.dvr.channels (analog channels numbered from 1; default 4).
// Login checks the app's address and credentials against them; a live view sends the callback
// a stream header and then numbered frames on its own thread until it is stopped.
// Written from the app's calls only; it opens no connection.
package com.hikvision.netsdk;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HCNetSDK {

    /** Data type of the stream header, the first block a live view sends. */
    public static final int NET_DVR_SYSHEAD = 1;
    /** Data type of the stream data blocks after the header. */
    private static final int NET_DVR_STREAMDATA = 2;

    /** Length of the stream header and its leading magic. */
    private static final int HEADER_SIZE = 40;
    public static final byte[] HEADER_MAGIC = {'I', 'M', 'K', 'H'};
    /** Each frame: frame number, channel, then a payload. */
    private static final int FRAME_SIZE = 1024;

    private static final int ERROR_NONE = 0;
    private static final int ERROR_PASSWORD = 1;
    private static final int ERROR_NOT_INITIALISED = 3;
    private static final int ERROR_CHANNEL = 4;
    private static final int ERROR_NOT_LOGGED_IN = 5;
    private static final int ERROR_CONNECT = 7;
    private static final int ERROR_PARAMETER = 17;

    private static final long FRAME_INTERVAL_MS = 40;

    private static HCNetSDK instance;

    private boolean initialised;
    private int lastError = ERROR_NONE;
    private int nextId = 0;
    /** Logged-in user id to its channel count. */
    private final Map<Integer, Integer> logins = new HashMap<>();
    /** Live-view handle to its streaming thread; a stream runs while its handle is here. */
    private final Map<Integer, Thread> liveViews = new ConcurrentHashMap<>();

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) {
            instance = new HCNetSDK();
        }
        return instance;
    }

    public synchronized boolean NET_DVR_Init() {
        initialised = true;
        lastError = ERROR_NONE;
        return true;
    }

    /**
     * Nothing is logged by this stand-in; it only asks for an initialised SDK.
     */
    public synchronized boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDelete) {
        return checkInitialised();
    }

    public synchronized int NET_DVR_GetLastError() {
        return lastError;
    }

    /**
     * Returns a user id (0 or more) and fills the device info when the address and credentials
     * are the DVR's, else -1.
     */
    public synchronized int NET_DVR_Login_V30(String ip, int port, String user, String password,
                                              NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (!checkInitialised()) {
            return -1;
        }
        String dvrIp = System.getProperty("hcnetsdk.dvr.ip");
        if (dvrIp == null || !dvrIp.equals(ip)
                || !String.valueOf(port).equals(System.getProperty("hcnetsdk.dvr.port"))) {
            lastError = ERROR_CONNECT;
            return -1;
        }
        if (!System.getProperty("hcnetsdk.dvr.user", "").equals(user)
                || !System.getProperty("hcnetsdk.dvr.password", "").equals(password)) {
            lastError = ERROR_PASSWORD;
            return -1;
        }
        int channels = Integer.parseInt(System.getProperty("hcnetsdk.dvr.channels", "4"));
        deviceInfo.byChanNum = (byte) channels;
        deviceInfo.byStartChan = 1;
        deviceInfo.byIPChanNum = 0;
        deviceInfo.byHighDChanNum = 0;
        deviceInfo.byStartDChan = 0;

        int userId = nextId++;
        logins.put(userId, channels);
        lastError = ERROR_NONE;
        return userId;
    }

    /**
     * Starts the live view of a channel of a logged-in DVR and returns its handle, else -1.
     */
    public synchronized int NET_DVR_RealPlay_V40(int userId, NET_DVR_PREVIEWINFO previewInfo,
                                                 final RealPlayCallBack callBack) {
        if (!checkInitialised()) {
            return -1;
        }
        Integer channels = logins.get(userId);
        if (channels == null) {
            lastError = ERROR_NOT_LOGGED_IN;
            return -1;
        }
        if (previewInfo == null || callBack == null) {
            lastError = ERROR_PARAMETER;
            return -1;
        }
        final int channel = previewInfo.lChannel;
        if (channel < 1 || channel > channels) {
            lastError = ERROR_CHANNEL;
            return -1;
        }

        final int handle = nextId++;
        final byte[] header = ByteBuffer.allocate(HEADER_SIZE).put(HEADER_MAGIC)
                .putInt(channel).putInt(previewInfo.dwStreamType).array();
        Thread stream = new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.fRealDataCallBack(handle, NET_DVR_SYSHEAD, header, header.length);
                int frameNumber = 0;
                while (liveViews.containsKey(handle)) {
                    byte[] frame = ByteBuffer.allocate(FRAME_SIZE).putInt(frameNumber++).putInt(channel).array();
                    callBack.fRealDataCallBack(handle, NET_DVR_STREAMDATA, frame, frame.length);
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "HCNetSDK-live-" + handle);
        stream.setDaemon(true);
        liveViews.put(handle, stream);
        stream.start();
        lastError = ERROR_NONE;
        return handle;
    }

    /**
     * Stops a live view and waits (up to a second) for the callback it may be in to return, so
     * no data arrive after this.
     */
    public boolean NET_DVR_StopRealPlay(int realHandle) {
        Thread stream;
        synchronized (this) {
            stream = liveViews.remove(realHandle);
            if (stream == null) {
                lastError = ERROR_PARAMETER;
                return false;
            }
            lastError = ERROR_NONE;
        }
        stream.interrupt();
        if (stream != Thread.currentThread()) {
            try {
                stream.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    private boolean checkInitialised() {
        if (!initialised) {
            lastError = ERROR_NOT_INITIALISED;
        }
        return initialised;
    }
}
