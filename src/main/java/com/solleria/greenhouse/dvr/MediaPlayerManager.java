/*
 * Decodes and displays the live stream delivered by DvrController through the PlayM4 Player
 * singleton. openPlayer is called for each packet: the system-header packet allocates a port and
 * opens a real-time stream drawn on the camera view's SurfaceHolder, and every other packet is
 * pushed into that stream. port is the shared state, with -1 meaning nothing is open. stopPlayer
 * tears the stream down and resets port, so the next header starts a fresh session. The
 * SurfaceHolder callbacks attach or detach the video window on the current port.
 */
package com.solleria.greenhouse.dvr;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hikvision.netsdk.HCNetSDK;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.interfaces.CameraView;

import org.MediaPlayer.PlayM4.Player;

public class MediaPlayerManager implements SurfaceHolder.Callback {

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, passed to openStream as the stream buffer size.
     */
    private static final int BUFFER_SIZE = 2 * 1024 * 1024;
    private static final String TAG = "mPlayer";
    private int port = -1; // Play handle
    private Player mediaPlayer = Player.getInstance();

    public MediaPlayerManager() {
    }

    public void openPlayer(int iDataType, byte[] pDataBuffer, int iDataSize, CameraView cameraSurfaceView) {
        if (HCNetSDK.NET_DVR_SYSHEAD == iDataType)
            playForSysheadDatatype(pDataBuffer, iDataSize, cameraSurfaceView);
        else
            playForAllDataTypeExceptSyshead(pDataBuffer, iDataSize);
    }

    /**
     * The steps run in the order stop, closeStream, freePort, and stop at the first failure
     * without resetting port. Only full success returns port to -1, which lets the next header
     * packet reopen it.
     */
    public void stopPlayer() {
        mediaPlayer.stopSound();
        if (stopMediaPlayerFailed()
                || closeMediaStreamFailed()
                || freePlayerPortFailed()) {
            return;
        }

        initPort();
    }

    private boolean freePlayerPortFailed() {
        boolean failed = false;
        if (!mediaPlayer.freePort(port)) {
            CustomLog.logE(TAG, "freePort is failed!" + port);
            failed = true;
            return failed;
        }
        return failed;
    }

    private boolean closeMediaStreamFailed() {
        boolean failed = false;
        if (!mediaPlayer.closeStream(port)) {
            CustomLog.logE(TAG, "closeStream is failed!");
            failed = true;
            return failed;
        }
        return failed;
    }

    private boolean stopMediaPlayerFailed() {
        boolean failed = false;
        if (!mediaPlayer.stop(port)) {
            CustomLog.logE(TAG, "stop is failed!");
            failed = true;
            return failed;
        }
        return failed;
    }

    /**
     * Only -1 counts as invalid; any other value is treated as an open port.
     */
    public boolean isInvalidPort() {
        boolean isInvalidPort = false;
        if (port == -1) {
            CustomLog.logE(TAG, "getPort is failed with: " + mediaPlayer.getLastError(port));
            isInvalidPort = true;
        }
        return isInvalidPort;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CustomLog.logD(TAG, "surface is created" + port);
        // The window is attached only after a header packet has allocated a port.
        if (isInvalidPort()) {
            return;
        }
        if (true == holder.getSurface().isValid()) {
            if (!mediaPlayer.setVideoWindow(port, 0, holder)) {
                CustomLog.logE(TAG, "Player setVideoWindow failed!");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * Detaches the window by passing null, but only while the surface still reports itself valid.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CustomLog.logD(TAG, "Player setVideoWindow release!" + port);

        if (isInvalidPort()) {
            return;
        }
        if (true == holder.getSurface().isValid()) {
            if (!mediaPlayer.setVideoWindow(port, 0, null)) {
                CustomLog.logE(TAG, "Player setVideoWindow failed!");
            }
        }
    }

    private void playForSysheadDatatype(byte[] pDataBuffer, int iDataSize, CameraView cameraSurfaceView) {
        // A held port means the stream is already open, so repeated header packets are ignored
        // until stopPlayer resets port.
        if (port >= 0) {
            return;
        }
        port = Player.getInstance().getPort();
        if (isInvalidPort()) {
            return;
        }
        CustomLog.logD(TAG, "getPort succ with: " + port);
        // An empty header leaves the port allocated but the stream unopened. Otherwise the steps
        // run in the order real-time mode, openStream with the header bytes, play, playSound, and
        // stop at the first failure while keeping the port.
        if (iDataSize > 0) {
            if (streamRealtimeModeFailed()) {
                return;
            }

            if (openStreamModeFailed(pDataBuffer, iDataSize)) {
                return;
            }

            if (playFailed(cameraSurfaceView)) {
                return;
            }

            if (playSoundFailed()) {
                return;
            }
        }
    }

    private void playForAllDataTypeExceptSyshead(byte[] pDataBuffer, int iDataSize) {
        // When the decoder refuses data, the packet is retried up to 4000 times with a 10 ms
        // sleep, so one packet can block the caller for about 40 seconds before it is dropped. An
        // error is logged at i = 0, 100, 200 and so on.
        if (!mediaPlayer.inputData(port, pDataBuffer, iDataSize)) {
            for (int i = 0; i < 4000; i++) {
                if (mediaPlayer.inputData(port, pDataBuffer, iDataSize)) {
                    break;
                }
                if (i % 100 == 0) {
                    CustomLog.logE(TAG, "inputData failed with: " + mediaPlayer.getLastError(port) + ", i:" + i);
                }

                // An interrupt is printed and the retries continue.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean playSoundFailed() {
        boolean failed = false;
        if (!mediaPlayer.playSound(port)) {
            CustomLog.logE(TAG, "playSound failed with error code:" + mediaPlayer.getLastError(port));
            failed = true;
            return failed;
        }
        return failed;
    }

    private boolean playFailed(CameraView cameraSurfaceView) {
        boolean failed = false;
        // The CameraView's view is cast to SurfaceView, so playback needs a SurfaceView-backed
        // view such as CameraViewSurface.
        if (!mediaPlayer.play(port, ((SurfaceView) cameraSurfaceView.getView()).getHolder())) {
            CustomLog.logE(TAG, "play failed");
            failed = true;
            return failed;
        }
        return failed;
    }

    private boolean openStreamModeFailed(byte[] pDataBuffer, int iDataSize) {
        boolean failed = false;
        if (!mediaPlayer.openStream(port, pDataBuffer, iDataSize, BUFFER_SIZE)) {
            CustomLog.logE(TAG, "openStream failed");
            failed = true;
            return failed;
        }
        return failed;
    }

    private boolean streamRealtimeModeFailed() {
        boolean failed = false;
        if (!mediaPlayer.setStreamOpenMode(port, Player.STREAM_REALTIME)) {
            CustomLog.logE(TAG, "setStreamOpenMode failed");
            failed = true;
            return failed;
        }
        return failed;
    }

    private void initPort() {
        port = -1;
    }
}
